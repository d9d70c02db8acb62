/*
 * Shows the signed-in account on top of NPPlateListDialog. The type and preLoginId passed to
 * newInstance travel in the arguments bundle. The npsn is read from the current session each time
 * getLines runs.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.session.NXToySession;

/**
 * The signed-in account: its login type, npsn and the login id it was opened with.
 */
public class NPUserInfoDialog extends NPPlateListDialog {

    public static NPUserInfoDialog newInstance(String preLoginId, int type) {
        NPUserInfoDialog dialog = new NPUserInfoDialog();
        // The title comes from the locale manager when the dialog is created, not from the caller.
        dialog.setArguments(makeArguments(NXToyLocaleManager.getInstance().getString(R.string.npres_userinfo_title)));
        dialog.getArguments().putString("preLoginId", preLoginId);
        dialog.getArguments().putInt("type", type);
        return dialog;
    }

    @Override
    protected List<String> getLines() {
        NXToyLocaleManager local = NXToyLocaleManager.getInstance();
        NXToySession session = NXToySessionManager.getInstance(getActivity()).getSession();
        List<String> lines = new ArrayList<>();
        // The type is shown as its raw integer, with no mapping to a name.
        lines.add(local.getString(R.string.npres_userinfo_type) + ": " + getArguments().getInt("type"));
        lines.add("NPSN: " + session.getNpsn());
        String preLoginId = getArguments().getString("preLoginId");
        // The id line is added only when NXStringUtil.isNotNull accepts the value, so the list has
        // either two or three lines.
        if (NXStringUtil.isNotNull(preLoginId)) {
            lines.add(local.getString(R.string.npres_userinfo_id) + ": " + preLoginId);
        }
        return lines;
    }
}
