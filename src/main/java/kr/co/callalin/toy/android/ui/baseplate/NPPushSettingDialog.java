package kr.co.callalin.toy.android.ui.baseplate;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Push and SMS notices on or off. A tap on the push line asks the server (OnPush / OffPush) and
 * keeps its answer; a tap on the SMS line keeps the choice (the time it was given). On close the
 * listener hears the last answer, or success when nothing changed.
 */
public class NPPushSettingDialog extends NPPlateListDialog {

    private NPListener listener;
    private NXToyResult lastResult = new NXToyResult(0, "", "");

    public static NPPushSettingDialog newInstance(String title, String pushLabel, String phoneLabel) {
        NPPushSettingDialog dialog = new NPPushSettingDialog();
        dialog.setArguments(makeArguments(title));
        dialog.getArguments().putString("pushLabel", pushLabel);
        dialog.getArguments().putString("phoneLabel", phoneLabel);
        return dialog;
    }

    public void setListener(NPListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<String> getLines() {
        NXToyLocaleManager local = NXToyLocaleManager.getInstance();
        NPCommonPrefCtl pref = NPCommonPrefCtl.getInstance();
        List<String> lines = new ArrayList<>();
        lines.add(getArguments().getString("pushLabel") + ": " + local.getString(pref.getPushAgree() == 1 ? R.string.npres_on : R.string.npres_off));
        lines.add(getArguments().getString("phoneLabel") + ": " + local.getString(pref.getPhoneNumberSaveTime() > 0 ? R.string.npres_on : R.string.npres_off));
        return lines;
    }

    @Override
    protected void onLineClick(int position) {
        final NPCommonPrefCtl pref = NPCommonPrefCtl.getInstance();
        if (position == 1) {
            pref.setPhoneNumberSaveTime(pref.getPhoneNumberSaveTime() > 0 ? 0 : System.currentTimeMillis());
            refresh();
            return;
        }
        final int agree = pref.getPushAgree() == 1 ? 0 : 1;
        NXToyRequest request = NXToyRequestUtil.create(agree == 1 ? NXToyRequestType.OnPush : NXToyRequestType.OffPush, NXToySessionManager.getInstance(getActivity()));
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                lastResult = result;
                if (result.errorCode == 0) {
                    pref.setPushAgree(agree);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        });
        request.execAsync();
    }

    private void refresh() {
        if (getDialog() != null) {
            ((ListView) getDialog().findViewById(R.id.infoList)).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.plate_info_line, getLines()));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onResult(lastResult);
            listener = null;
        }
    }
}
