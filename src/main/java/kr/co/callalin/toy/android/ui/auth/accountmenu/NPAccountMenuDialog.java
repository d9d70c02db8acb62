/*
 * Shows an account menu that first loads the user's info and then, based on the current login
 * type, reveals one of two button panels whose buttons open a follow-up link or change dialog.
 * onCreate shows a progress dialog and calls getUserInfo. On the UI thread it then either builds
 * the layout and wires the buttons, or passes the error to the caller's listener and dismisses.
 * setLayout must run before setOnClickListener, because the button fields are only assigned in
 * setLayout.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

/*
 * 계정 변경 / 계정 연동 UI!
 */
public class NPAccountMenuDialog extends NPAccountMenuDialogBase
{
	private TextView accountMenuDesc;
	private Button accountMenuLinkAccountBtn;
	private Button accountMenuLinkOtherDeviceBtn;
	private LinearLayout linLayout;
	private ImageView accountMenuCurrentLoginType;

	/**
	 * Read once when the object is built, after the base constructor has run. Both setLayout and
	 * setOnClickListener branch on this same stored value, so their panels and buttons always
	 * agree.
	 */
	private int loginType = npAccount.getLoginType();

	/**
	 * Created at construction against the base class's activity, so it can be shown as soon as
	 * onCreate starts the user info request.
	 */
	private NXProgressDialog progressDialog = new NXProgressDialog(mActivity);

	public NPAccountMenuDialog(Activity activity, NPListener listener)
	{
		super(activity,listener);
	}

	/*
	 * 레이아웃을 설정한다.
	 */
	private void setLayout()
	{
		setTitle(localeManager.getString(R.string.npres_account_menu_link_account_btn));
		// The -1 is only a placeholder; it is overwritten from the login type before it is used.
		int loginIconResId = -1;

		accountMenuCurrentLoginType = (ImageView)findViewById(R.id.account_menu_current_login_type);
		accountMenuCurrentLoginType.setVisibility(View.VISIBLE);

		accountMenuDesc = (TextView)findViewById(R.id.account_menu_desc);
		// Fills the description template with the display name of the current login type; the
		// guest branch below extends this text.
		String desc = String.format(localeManager.getString(R.string.npres_account_menu_desc), NPLoginUIUtil.getNameFromLoginType(loginType));

		loginIconResId = NPLoginUIUtil.loginIconType(loginType);

		accountMenuCurrentLoginType.setImageResource(loginIconResId);

		// 9998 : gcid, 9999 : 게스트
		if(loginType == NPAccount.LoginTypeGameCenter)
		{
			linLayout = (LinearLayout)findViewById(R.id.account_menu_gcid);
			accountMenuLinkAccountBtn = (Button)findViewById(R.id.account_menu_gcid_link_account_btn);
			accountMenuLinkOtherDeviceBtn = (Button)findViewById(R.id.account_menu_link_other_device_btn);

			linLayout.setVisibility(View.VISIBLE);

			accountMenuDesc.setText(desc);

			accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_change_account_btn));
			accountMenuLinkOtherDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
		}
		else if(loginType == NPAccount.LoginTypeGuest)
		{
			linLayout = (LinearLayout)findViewById(R.id.account_menu_etc);
			accountMenuLinkAccountBtn = (Button)findViewById(R.id.account_menu_etc_link_account_btn);

			linLayout.setVisibility(View.VISIBLE);

			desc += "\n" + localeManager.getString(R.string.npres_account_menu_desc_guset);

			accountMenuDesc.setText(desc);
			accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_link_account_btn));
		}
		else
		{
			linLayout = (LinearLayout)findViewById(R.id.account_menu_etc);
			accountMenuLinkAccountBtn = (Button)findViewById(R.id.account_menu_etc_link_account_btn);

			linLayout.setVisibility(View.VISIBLE);

			accountMenuDesc.setText(desc);
			accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_change_account_btn));
		}


		// Color.parseColor throws IllegalArgumentException for an unrecognised colour string, so
		// textColor must be a valid colour when it is not null.
		if(NXStringUtil.isNotNull(textColor))
		{
			accountMenuDesc.setTextColor(Color.parseColor(textColor));
		}

		setImage(accountMenuLinkAccountBtn, BUTTON_IMG_NAME);

		// The other-device button is only looked up in the Game Center branch, so it is only
		// styled there.
		if(loginType == NPAccount.LoginTypeGameCenter)
		{
			setImage(accountMenuLinkOtherDeviceBtn, BUTTON_IMG_NAME);
		}

		if(NXStringUtil.isNotNull(btnTextColor))
		{
			accountMenuLinkAccountBtn.setTextColor(Color.parseColor(btnTextColor));


			if(loginType == NPAccount.LoginTypeGameCenter)
			{
				accountMenuLinkOtherDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
			}
		}

	}

	@Override
	protected void setOnClickListener()
	{
		// Calls the base first so its own listeners are still registered before the menu buttons
		// are wired.
		super.setOnClickListener();
		// Game Center sends the other-device button to the link dialog and the main button to the
		// change dialog; the other two branches send their single button to the change dialog.
		if(loginType == NPAccount.LoginTypeGameCenter)
		{
			accountMenuLinkOtherDeviceBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Every handler checks isClickable first so that a click arriving while clicks
					// are blocked is dropped.
					if(false==isClickable())
						return;

					new NPAccountMenuLinkDialog(mActivity, listener).show();

					// The next dialog is shown before this one is dismissed, so the chain of
					// dialogs continues without a gap.
					onDismiss();
				}
			});
			accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(false==isClickable())
						return;

					new NPAccountMenuChangeDialog(mActivity, listener).show();

					onDismiss();
				}
			});
		}
		else if(loginType == NPAccount.LoginTypeGuest)
		{
			accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if(false==isClickable())
						return;

					new NPAccountMenuChangeDialog(mActivity, listener).show();

					onDismiss();
				}
			});
		}
		else
		{
			accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(false==isClickable())
						return;

					new NPAccountMenuChangeDialog(mActivity, listener).show();

					onDismiss();
				}
			});

		}
	}

	/*
	 * 취소 버튼 클릭 시
	 * @see kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuDialogBase#onCloseBtnClick()
	 */
	@Override
	public void onCloseBtnClick()
	{
		super.onCloseBtnClick();
	}

	/*
	 * 뒤로 가기 버튼 클릭 시
	 * @see kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuDialogBase#onBackBtnClick()
	 */
	@Override
	public void onBackBtnClick()
	{
		// Routes the back button through the close handling, so both buttons end the dialog the
		// same way.
		super.onCloseBtnClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_menu);
		setFrame();

		disableBackBtn(false);

		progressDialog.show();

		npAccount.getUserInfo(new NPListener()
		{
			@Override
			public void onResult(final NXToyResult result)
			{
				// Hops to the UI thread because the result handler dismisses the progress dialog
				// and inflates views.
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.dismiss();

						// An errorCode of 0 means success; any other code ends the dialog without
						// building the menu.
						if(result.errorCode == 0)
						{
							setLayout();
							setOnClickListener();
						}
						else
						{
							if(listener != null)
								listener.onResult(new NXToyResult(result.errorCode,result.errorText, result.errorDetail, NXToyRequestType.ShowAccountMenu.getCode()));

							onDismiss();
						}
					}
				});
			}
		});

	}

	@Override
	public void onBackPressed()
	{
		// Reports code 99999 with the localised cancel text before the base class handles the back
		// press.
		listener.onResult(new NXToyResult(99999, localeManager.getString(R.string.npres_cancel), "", NXToyRequestType.ShowAccountMenu.getCode()));
		super.onBackPressed();
	}
}
