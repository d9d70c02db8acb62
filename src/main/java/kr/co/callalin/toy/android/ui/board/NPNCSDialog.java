package kr.co.callalin.toy.android.ui.board;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.Map;

/**
 * The customer-service (help desk) page under a title bar. The game's user data (a JSON object)
 * goes to the page as query parameters.
 */
public class NPNCSDialog extends NPWebDialogTitleBar {

    public static NPNCSDialog newInstance(String title, String url, String paramsJson) {
        NPNCSDialog dialog = new NPNCSDialog();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Map<?, ?> params = paramsJson == null ? null : new Gson().fromJson(paramsJson, Map.class);
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                builder.appendQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        dialog.setArguments(makeArguments(title, builder.build().toString()));
        return dialog;
    }
}
