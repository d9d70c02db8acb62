/*
 * Shows the code a player enters on another device to link it, built from the token result passed
 * in. On success the token's first 16 characters are split into four groups of four. On failure
 * the description is hidden and an already-added message is shown in smaller text. Back reopens
 * the platform selection dialog unless work is in progress.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuGenerateCodeDialog extends NPAccountMenuDialogBase {

	private TextView accountMenuReceiveCodeLinkOtherDevice;
	private TextView accountMenuReceiveCodeLinkOtherDeviceDesc;

	private NXToyCreateMGTokenForGcidResult result;
	private String code;
	
	
	public NPAccountMenuGenerateCodeDialog(Activity activity, NXToyCreateMGTokenForGcidResult result, NPListener listener) {
		super(activity, listener);
		this.result = result;
	}
	
	private void setLayout() {
		setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));
		
		accountMenuReceiveCodeLinkOtherDeviceDesc = (TextView) findViewById(R.id.account_menu_receive_code_link_other_device_desc);
		accountMenuReceiveCodeLinkOtherDevice = (TextView) findViewById(R.id.account_menu_receive_code_link_other_device);

		if (NXStringUtil.isNotNull(textColor)) {
			accountMenuReceiveCodeLinkOtherDeviceDesc.setTextColor(Color.parseColor(textColor));
			accountMenuReceiveCodeLinkOtherDevice.setTextColor(Color.parseColor(textColor));
		}
		
		// An errorCode of 0 means the token request succeeded and result.result holds the token.
		if (result.errorCode == 0) {
			String token = result.result.mgToken;
			// The token needs at least 16 characters, or substring throws; "ABCD1234EFGH5678"
			// becomes "ABCD 1234 EFGH 5678".
			code = token.substring(0, 4) + " " + token.substring(4, 8) + " " + token.substring(8, 12) + " " + token.substring(12, 16);

			accountMenuReceiveCodeLinkOtherDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_code_desc));
			accountMenuReceiveCodeLinkOtherDevice.setText(code);	
		} else {
			accountMenuReceiveCodeLinkOtherDeviceDesc.setVisibility(View.GONE);
			
			accountMenuReceiveCodeLinkOtherDevice.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_fail_already_add));
			// The size is in scaled pixels, shrinking the longer failure message.
			accountMenuReceiveCodeLinkOtherDevice.setTextSize(12);
		}
	}

	@Override
	public void onBackBtnClick() {
		super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// super.onBackPressed has already dismissed this dialog, so the previous step replaces it.
		if (!isProcessing) {
			new NPAccountMenuSelectPlatformDialog(mActivity, listener).show();
		}
	}

	@Override
	public void onCloseBtnClick() {
		super.onCloseBtnClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setFrame and setLayout look up their views.
		setContentView(R.layout.account_menu_receive_code_link_other_device);
		setFrame();
		setLayout();
		setOnClickListener();
	}
}
