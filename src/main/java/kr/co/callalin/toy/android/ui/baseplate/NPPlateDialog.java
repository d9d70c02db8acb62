/*
 * Shows a full-screen menu of plate items decoded from JSON arguments and runs the action tied to
 * the tapped item's code. newInstance packs the plate JSON and an extra parameter JSON into the
 * arguments, and onCreate decodes them with Gson. onCreateDialog then derives the title list, and
 * setLayout inflates the portrait or landscape layout and hands the titles to NPPlateAdapter,
 * which calls onItemClick back with a position. That position indexes both itemList and
 * plateInfo.items, so the two lists must stay parallel. Several actions report results to the
 * listener set by setPlateListener and then dismiss the dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Map;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;
import kr.co.callalin.toy.api.result.model.NXToyPlateInfo;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

public class NPPlateDialog extends NPDialogFragment implements NPPlateAdapter.ItemClickListener {

    public static final String TAG = "NPPlateDialog";

    public static final String KEY_PLATE_INFO = "plateInfo";
    public static final String KEY_PARAM_DATA = "params";

    private NPPlateListener plateListener;

    private NXToyBasePlate plateInfo;
    private ArrayList<String> itemList;
    private NPAccount account;
    /**
     * Free-form parameters decoded from the params argument. They are passed to the help center
     * and turned back into JSON for NPNCSDialog.
     */
    private Map<String, Object> params;

    public static NPPlateDialog newInstance(String plateInfo, String param) {
        NPPlateDialog dialog = new NPPlateDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_PLATE_INFO, plateInfo);
        args.putString(KEY_PARAM_DATA, param);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = NPAccount.getInstance();

        plateInfo = new Gson().fromJson(getArguments().getString(KEY_PLATE_INFO), NXToyBasePlate.class);
        params = new Gson().fromJson(getArguments().getString(KEY_PARAM_DATA), Map.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Rebuilt on each dialog creation from plateInfo.items in the same order, so a row
        // position maps directly back to its item in onItemClick.
        itemList = new ArrayList<>();
        for (NXToyPlateInfo info : plateInfo.items) {
            itemList.add(info.title);
        }

        setLayout(dialog, getActivity().getResources().getConfiguration().orientation);
        return dialog;
    }

    /**
     * Replaces the whole content view, so calling it again on rotation discards the old rows and
     * wires fresh views and a new adapter. The title falls back to "Setting" when
     * NXStringUtil.isNotNull rejects the plate title.
     */
    private void setLayout(final Dialog dialog, int orient) {
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            dialog.setContentView(R.layout.plate_portrait);
        } else {
            dialog.setContentView(R.layout.plate_landscape);
        }
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // These lookups search the layout set just above, so setContentView must run first.
        TextView title = (TextView) dialog.findViewById(R.id.title);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);
        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);

        if (NXStringUtil.isNotNull(plateInfo.title)) {
            title.setText(plateInfo.title);
        } else {
            title.setText("Setting");
        }

        backBtn.setVisibility(View.GONE);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        NPPlateAdapter adapter = new NPPlateAdapter(getActivity(), dialog, itemList);
        adapter.setOnItemClickListener(this);
        adapter.showItem(orient);
    }

    @Override
    public void onItemClick(int position) {
        Activity activity = getActivity();
        NXToyPlateInfo plateInfo = this.plateInfo.items.get(position);
        String code = plateInfo.code;

        // Codes are compared case-insensitively. A code that matches no branch does nothing, and
        // this method itself never dismisses the dialog.
        if (code.equalsIgnoreCase("notice")) {
            account.showNotice(activity);
        } else if (code.equalsIgnoreCase("faq")) {
            account.showFAQ(activity);
        } else if (code.equalsIgnoreCase("terms")) {
            account.showTermsList(activity, plateInfo.title);
        } else if (code.equalsIgnoreCase("account")) {
            account.showMyAccount(activity, plateInfo.title);
        } else if (code.equalsIgnoreCase("gameinfo")) {
            account.showGameInfo(activity);
        } else if (code.equalsIgnoreCase("cc")) {
            account.showHelpCenter(activity, params);
        } else if (code.equalsIgnoreCase("url")) {
            handleURL(plateInfo);
        } else if (code.equalsIgnoreCase("url_extern")) {
            handleURLExtern(plateInfo);
        } else if (code.equalsIgnoreCase("meta_js")) {
            handleMeta(plateInfo);
        } else if (code.equalsIgnoreCase("forum")) {
            handleForum(plateInfo);
        } else if (code.equalsIgnoreCase("game_data_migration_backup")) {
            handleDataBackup(plateInfo);
        } else if (code.equalsIgnoreCase("game_data_migration_restore")) {
            handleDataRestore(plateInfo);
        } else if (code.equalsIgnoreCase("push_sms")) {
            handlePushSetting(plateInfo);
        } else if (code.equalsIgnoreCase("today")) {
            // Uses the plate-wide group, read through this because the local plateInfo variable
            // shadows the field.
            int group = this.plateInfo.group;
            account.showToday(activity, group);
        }
    }

    public void setPlateListener(NPPlateListener listener) {
        this.plateListener = listener;
    }

    /**
     * The url meta value is used as-is; without it, the intent is built from an empty string.
     * FLAG_ACTIVITY_NEW_TASK lets the external viewer start in a task of its own.
     */
    public void handleURLExtern(NXToyPlateInfo info) {
        String url = "";
        if (info.meta.containsKey("url")) {
            Object objURL = info.meta.get("url");
            url = objURL.toString();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    private void handleURL(NXToyPlateInfo info) {
        String url = "";
        if (!info.meta.isEmpty() && info.meta.containsKey("url")) {
            Object objURL = info.meta.get("url");
            url = objURL.toString();
        }

        if (info.meta.containsKey("query")) {
            Object query = info.meta.get("query");
            url += "?" + query.toString();
        }

        // The decoded params are serialized back to JSON because NPNCSDialog takes them as a
        // string argument.
        String paramData = new Gson().toJson(params, Map.class);

        // URLs containing the support host string open in NPNCSDialog along with the params; all
        // others go to the general web view.
        if (url.contains("support.vendor.example")) {
            NXLog.debug(url);
            NPNCSDialog dialog = NPNCSDialog.newInstance(info.title, url, paramData);
            dialog.show(getActivity().getFragmentManager(), "NPNCSDialog");
        } else {
            account.showWeb(getActivity(), info.title, url);
        }
    }

    public void handleMeta(NXToyPlateInfo info) {
        // The result is built from 0 and two empty strings and tagged as a plate button click. Its
        // result field carries the item's meta as JSON, or an empty string when meta is null. In
        // both cases the listener is notified before the dialog is dismissed.
        NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(0, "", "");
        result.requestTag = NXToyRequestType.PlateButtonClick.getCode();
        if (info.meta != null) {
            NXLog.debug("meta " + info.meta.toString());
            String json = new JSONObject(info.meta).toString();
            result.result = json;
            this.plateListener.onActionPerformedResult(result);
            this.dismiss();
        } else {
            result.result = "";
            this.plateListener.onActionPerformedResult(result);
            this.dismiss();
        }
    }

    public void handleForum(NXToyPlateInfo info) {
        // -1 is passed when meta has no forumId. The value goes through Double.parseDouble and an
        // int cast, so both 12 and 12.0 become 12, and any fraction is truncated.
        int forumId = -1;
        if (info.meta.containsKey("forumId")) {
            Object objForumId = info.meta.get("forumId");
            forumId = (int) Double.parseDouble(objForumId.toString());
        }
        account.showForum(getActivity(), forumId);
    }

    public void handleDataBackup(NXToyPlateInfo info) {
        // The result from the backup screen is forwarded unchanged to the plate listener, and then
        // the dialog closes. The restore and push-setting handlers below follow the same pattern.
        account.showDataBackup(getActivity(), info.title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                dismiss();
            }
        });
    }

    private void handleDataRestore(NXToyPlateInfo info) {
        account.showDataRestore(getActivity(), info.title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout for the new orientation on the existing dialog rather than creating
        // a new one.
        setLayout(getDialog(), newConfig.orientation);
    }

    private void handlePushSetting(NXToyPlateInfo info) {
        String pushLabel = "";
        // Both labels default to empty strings when meta lacks them.
        if (!info.meta.isEmpty() && info.meta.containsKey("push_label")) {
            pushLabel = info.meta.get("push_label").toString();
        }

        String phoneLabel = "";
        if (!info.meta.isEmpty() && info.meta.containsKey("phone_label")) {
            phoneLabel = info.meta.get("phone_label").toString();
        }

        account.showPushNSmsSetting(getActivity(), info.title, pushLabel, phoneLabel, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                dismiss();
            }
        });
    }
}
