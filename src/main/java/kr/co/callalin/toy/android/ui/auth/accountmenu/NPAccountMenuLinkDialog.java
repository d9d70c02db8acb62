/*
 * Offers two ways to add a device: generate a code here, which opens the platform selection
 * dialog, or enter a code received from another device. The receive choice first checks the
 * session, then opens either a message dialog or the code-entry dialog. Each choice shows the next
 * dialog and dismisses this one, and back returns to the main account menu dialog.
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
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuLinkDialog extends NPAccountMenuDialogBase {
	
	private TextView accountMenuSendDeviceDesc;
	private TextView accountMenuReceiveDeviceDesc;
	private Button accountMenuSendDeviceBtn;
	private Button accountMenuReceiveDeviceBtn;
	
	public NPAccountMenuLinkDialog(Activity activity, NPListener listener) {
		super(activity, listener);
	}
	
	private void setLayout() {
		setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));
		
		accountMenuSendDeviceDesc = (TextView) findViewById(R.id.account_menu_select_link_other_device_code_desc);
		accountMenuSendDeviceBtn = (Button) findViewById(R.id.account_menu_select_link_other_device_code_btn);
		
		accountMenuReceiveDeviceDesc = (TextView) findViewById(R.id.account_menu_select_receive_code_link_other_device_desc);
		accountMenuReceiveDeviceBtn = (Button) findViewById(R.id.account_menu_select_receive_code_link_other_device_btn);
		
		accountMenuSendDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_desc));
		accountMenuSendDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_link_other_device));
		
		accountMenuReceiveDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device_desc));
		accountMenuReceiveDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device));

		// Description texts take textColor and buttons take btnTextColor, both read in setFrame
		// and applied only when the host app defines them.
		if (NXStringUtil.isNotNull(textColor)) {
			accountMenuSendDeviceDesc.setTextColor(Color.parseColor(textColor));
			accountMenuReceiveDeviceDesc.setTextColor(Color.parseColor(textColor));
		}
		
		if (NXStringUtil.isNotNull(btnTextColor)) {
			accountMenuSendDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
			accountMenuReceiveDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
		}
		
		// Both buttons get the same optional custom button image as their background.
		setImage(accountMenuSendDeviceBtn, BUTTON_IMG_NAME);
		setImage(accountMenuReceiveDeviceBtn, BUTTON_IMG_NAME);
	}

	@Override
	public void onBackBtnClick() {
		super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after the base handler has dismissed this dialog; when isProcessing is true nothing
		// happens at all.
		if (!isProcessing) {
			new NPAccountMenuDialog(mActivity, listener).show();
		}
	}

	@Override
	public void onCloseBtnClick() {
		super.onCloseBtnClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_menu_select_link_device);
		setFrame();
		setLayout();
		setOnClickListener();
	}

	@Override
	protected void setOnClickListener() {
		// Wires the shared back and close buttons first; the two choice buttons exist only after
		// setLayout, which onCreate runs before this.
		super.setOnClickListener();
		
		accountMenuSendDeviceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isClickable()) {
					new NPAccountMenuSelectPlatformDialog(mActivity, listener).show();
					// The next dialog is shown before this one is dismissed; mLastClickTime is an
					// instance field, so the new dialog starts with its own debounce window.
					onDismiss();
				}
			}
		});
		
		accountMenuReceiveDeviceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isClickable()) {
					// A session that already has an agcId can't receive a link code
					if (NXStringUtil.isNotNull(sessionManager.getSession().getAgcId())) {
						// The LINK_DEVICE type makes both the message dialog's confirm and its
						// back lead back to this dialog.
						new NPAccountMenuMessageDialog(mActivity, NPAccountMenuMessageDialog.CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_LINK_DEVICE, localeManager.getString(R.string.npres_account_menu_receive_link_other_device_fail_already_add), listener).show();
					} else {
						new NPAccountConfirmCodeDialog(mActivity, listener).show();
					}
					// Dismisses in either branch, after the next dialog is shown.
					onDismiss();
				}
			}
		});
	}
}
