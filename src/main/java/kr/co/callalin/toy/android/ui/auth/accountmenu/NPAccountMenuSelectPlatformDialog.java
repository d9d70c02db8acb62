/*
 * Shows a dialog that asks which platform the other device runs on, as one step of linking an
 * account to another device. onCreate sets the content view, then calls setFrame, setLayout and
 * setOnClickListener in that order. The click handlers use the button fields that setLayout
 * assigns, so that order matters. The Android button shows a message dialog and closes this one.
 * The iOS button sends an async CreateMGTokenForGcid request and, back on the UI thread, opens the
 * generate-code dialog with its result. Pressing back reopens the link menu unless isProcessing is
 * set.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.toy.api.request.NXToyCreateMGTokenForGcidRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuSelectPlatformDialog extends NPAccountMenuDialogBase {

    //region Field
    private TextView accountMenuSelectOsLinkOtherDeviceDesc;
    private Button accountMenuSelectAndroidLinkOtherDeviceBtn;
    private Button accountMenuSelectiosLinkOtherDeviceBtn;
    // endregion

    //region Constructor
    public NPAccountMenuSelectPlatformDialog(Activity activity, NPListener listener) {
        super(activity, listener);
    }
    // endregion

    //region Private Method
    private void createMGTokenForGcid(final NPListener listener) {
        // The request type and the inherited sessionManager select the request, so the cast must
        // match NXToyRequestType.CreateMGTokenForGcid. The result is passed on unchanged from
        // onComplete, so callers must not assume they are on the UI thread.
        NXToyCreateMGTokenForGcidRequest createRequest = (NXToyCreateMGTokenForGcidRequest) NXToyRequestUtil.create(NXToyRequestType.CreateMGTokenForGcid, sessionManager);
        createRequest.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
        // Returns at once, and the result arrives later through the listener set above.
        createRequest.execAsync();
    }

    private void setLayout() {
        // The title reuses the add-device button text, so the dialog is titled after the menu
        // entry that opened it.
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        accountMenuSelectOsLinkOtherDeviceDesc       = (TextView) findViewById(R.id.account_menu_select_os_link_other_device_desc);
        accountMenuSelectAndroidLinkOtherDeviceBtn   = (Button) findViewById(R.id.account_menu_select_android_link_other_device_btn);
        accountMenuSelectiosLinkOtherDeviceBtn       = (Button) findViewById(R.id.account_menu_select_ios_link_other_device_btn);

        accountMenuSelectOsLinkOtherDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_select_desc));
        accountMenuSelectAndroidLinkOtherDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_android));
        accountMenuSelectiosLinkOtherDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_ios));

        // Colors apply only when the inherited strings pass NXStringUtil.isNotNull.
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        if (NXStringUtil.isNotNull(textColor)) {
            accountMenuSelectOsLinkOtherDeviceDesc.setTextColor(Color.parseColor(textColor));
        }

        if (NXStringUtil.isNotNull(btnTextColor)) {
            accountMenuSelectAndroidLinkOtherDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
            accountMenuSelectiosLinkOtherDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
        }

        // Both buttons use the same background image name, so they always look alike.
        setImage(accountMenuSelectAndroidLinkOtherDeviceBtn, BUTTON_IMG_NAME);
        setImage(accountMenuSelectiosLinkOtherDeviceBtn, BUTTON_IMG_NAME);
    }
    //endregion

    //region Override Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setLayout, because findViewById returns views only from the content
        // that is set.
        this.setContentView(R.layout.account_menu_select_os_link_device);

        setFrame();
        setLayout();
        setOnClickListener();
    }

    @Override
    public void onBackBtnClick() {
        super.onBackBtnClick();
    }

    @Override
    public void onCloseBtnClick() {
        super.onCloseBtnClick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed runs first. The link menu is then reopened only while no work is in
        // progress, so back moves one level up instead of just closing.
        if (!isProcessing) {
            new NPAccountMenuLinkDialog(mActivity, listener).show();
        }
    }

    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();

        accountMenuSelectAndroidLinkOtherDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickable guards each handler, so taps that are rejected there do nothing.
                if (isClickable()) {
                    String message = localeManager.getString(R.string.npres_account_menu_link_other_device_os_select_fail);
                    // The Android choice never starts linking. It shows the os_select_fail
                    // message, whose confirm leads back to the link menu, then dismisses this dialog.
                    new NPAccountMenuMessageDialog(mActivity, NPAccountMenuMessageDialog.CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_OS_SELECT, message, listener).show();
                    onDismiss();
                }
            }
        });

        accountMenuSelectiosLinkOtherDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable()) {
                    createMGTokenForGcid(new NPListener() {
                        @Override
                        public void onResult(final NXToyResult result) {
                            // The request may complete off the main thread, so the dialog work is
                            // posted to the UI thread. The generate-code dialog is shown before
                            // this one is dismissed, so the screen is never left empty.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new NPAccountMenuGenerateCodeDialog(mActivity, (NXToyCreateMGTokenForGcidResult) result, listener).show();
                                    onDismiss();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    //endregion
}
