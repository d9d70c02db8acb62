/*
 * Shows one result message for the add-device flow, choosing its layout section and button from a
 * type code passed at construction. Type 0 shows text only, types 1 and 2 add a confirm button
 * that reopens the link dialog, and type 3 adds one that only dismisses. Back reopens the link
 * dialog for type 2 and the platform selection dialog for types 0, 1 and 3. Any other code makes
 * no section visible, and back only dismisses.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuMessageDialog extends NPAccountMenuDialogBase {

	/**
	 * Type codes that choose which section of the message layout is shown and where confirm and
	 * back lead.
	 */
	public static final int CODE_ACCOUNT_MENU_RESULT_TYPE_TEXT = 0;
	public static final int CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_OS_SELECT = 1;
	public static final int CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_LINK_DEVICE = 2;
	public static final int CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_CLOSE_DIALOG = 3;

	private LinearLayout linearLayout;
	private TextView accountMenuMessage;
	private Button accountMenuMessageBtn;
	private int resultMessageType;
	private String resultMessage;
	
	public NPAccountMenuMessageDialog(Activity activity, int resultMessageType, String resultMessage, NPListener listener) {
		super(activity, listener);
		this.resultMessageType = resultMessageType;
		this.resultMessage = resultMessage;
	}
	
	private void setLayout() {
		setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));

		// The layout holds a text-only section and a text-with-button section; only the chosen one
		// is made visible here, and this code leaves the other's visibility unchanged.
		if (resultMessageType == CODE_ACCOUNT_MENU_RESULT_TYPE_TEXT) {
			linearLayout = (LinearLayout) findViewById(R.id.account_menu_message_text);
			linearLayout.setVisibility(View.VISIBLE);
			
			accountMenuMessage = (TextView) findViewById(R.id.account_menu_message_text_desc);
			accountMenuMessage.setText(resultMessage);
	        
			if (NXStringUtil.isNotNull(textColor)) {
				linearLayout = (LinearLayout) findViewById(R.id.account_menu_message_text_btn);
				accountMenuMessage.setTextColor(Color.parseColor(textColor));
			}
		} else if (resultMessageType == CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_OS_SELECT
				|| resultMessageType == CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_LINK_DEVICE) {
			// Types 1 and 2 share one section and one confirm behavior; they differ only in where
			// back leads.
			linearLayout = (LinearLayout) findViewById(R.id.account_menu_message_text_btn);
			linearLayout.setVisibility(View.VISIBLE);
			
			accountMenuMessage = (TextView) findViewById(R.id.account_menu_message_text_btn_desc);
			accountMenuMessage.setText(resultMessage);
			
			accountMenuMessageBtn = (Button) findViewById(R.id.account_menu_message_btn);
			accountMenuMessageBtn.setText(localeManager.getString(R.string.confirm));
			
			if (NXStringUtil.isNotNull(textColor)) {
				linearLayout = (LinearLayout) findViewById(R.id.account_menu_message_text_btn);
				accountMenuMessage.setTextColor(Color.parseColor(textColor));
			}
			
			if (NXStringUtil.isNotNull(btnTextColor)) {
				accountMenuMessageBtn.setTextColor(Color.parseColor(btnTextColor));
			}
			
			// The button background uses the optional custom button image, keeping the current
			// background when the asset is missing.
			setImage(accountMenuMessageBtn, BUTTON_IMG_NAME);

			accountMenuMessageBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isClickable()) {
						// Confirm shows the link dialog before dismissing this one, for both type
						// 1 and type 2.
						new NPAccountMenuLinkDialog(mActivity, listener).show();
						onDismiss();
					}
				}
			});
		} else if (resultMessageType == CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_CLOSE_DIALOG) {
			// Same section and view ids as types 1 and 2, but confirm ends the flow here without
			// opening another dialog.
			linearLayout = (LinearLayout) findViewById(R.id.account_menu_message_text_btn);
			linearLayout.setVisibility(View.VISIBLE);
			
			accountMenuMessage = (TextView) findViewById(R.id.account_menu_message_text_btn_desc);
			accountMenuMessage.setText(resultMessage);
			
			accountMenuMessageBtn = (Button) findViewById(R.id.account_menu_message_btn);
			accountMenuMessageBtn.setText(localeManager.getString(R.string.confirm));
			
			if (NXStringUtil.isNotNull(textColor)) {
				linearLayout = (LinearLayout) findViewById(R.id.account_menu_message_text_btn);
				accountMenuMessage.setTextColor(Color.parseColor(textColor));
			}
			
			if (NXStringUtil.isNotNull(btnTextColor)) {
				accountMenuMessageBtn.setTextColor(Color.parseColor(btnTextColor));
			}
			
			setImage(accountMenuMessageBtn, BUTTON_IMG_NAME);

			accountMenuMessageBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isClickable()) {
						// Dismisses without reporting to the listener, unlike the close button,
						// which sends the cancel result.
						onDismiss();
					}
				}
			});
		}
	}

	@Override
	public void onBackBtnClick() {
		super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!isProcessing) {
			// Runs after the base handler has dismissed this dialog; the type recorded at
			// construction picks the previous step.
			if (resultMessageType == CODE_ACCOUNT_MENU_RESULT_TYPE_TEXT
					|| resultMessageType == CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_OS_SELECT
					|| resultMessageType == CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_CLOSE_DIALOG) {
				new NPAccountMenuSelectPlatformDialog(mActivity, listener).show();
			} else if (resultMessageType == CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_LINK_DEVICE) {
				new NPAccountMenuLinkDialog(mActivity, listener).show();
			}
		}
	}

	@Override
	public void onCloseBtnClick() {
		super.onCloseBtnClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One layout holds every section, so setLayout only picks which one to show.
		setContentView(R.layout.account_menu_message);
		setFrame();
		setLayout();
		setOnClickListener();
	}
}
