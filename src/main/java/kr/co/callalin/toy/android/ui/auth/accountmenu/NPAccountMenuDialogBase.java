/*
 * Base for the account-menu dialogs. It builds a borderless, transparent window, finds the shared
 * title bar and the back and close buttons, skins them from image assets, and tints them from
 * optional string resources. Subclasses call setContentView, then setFrame, then their own layout
 * code, then setOnClickListener, because setFrame fills the view fields that the later steps use.
 * The back and close buttons share one click debounce, and both do nothing while isProcessing is
 * true. Closing reports a cancel result to the listener, while back only dismisses and leaves any
 * next dialog to subclass overrides.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.io.InputStream;

import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.view.dialog.NXDialog;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public abstract class NPAccountMenuDialogBase extends NXDialog {

	/**
	 * Names of optional string resources in the host app that hold color strings, later passed to
	 * Color.parseColor.
	 */
	private String STR_ACCOUNT_MENU_TITLE_COLOR = "toy_account_menu_title_color";
	private String STR_ACCOUNT_MENU_TEXT_COLOR = "toy_account_menu_text_color";
	private String STR_ACCOUNT_MENU_BUTTON_TEXT_COLOR = "toy_account_menu_btn_text_color";

	/**
	 * Asset folder, relative to the app's assets, that holds the optional skin images.
	 */
	private String IMAGE_RES_FOLDER_PATH = "toy/custom/res/drawable/";
	
	private RelativeLayout background;
	private RelativeLayout titleBackground;
    private RelativeLayout backBtn;
    private RelativeLayout closeBtn;

    private ImageView backBtnImg;
    private ImageView closeBtnImg;
    
    protected String btnTextColor;
    protected String textColor;
    protected String titleColor;
	
	private TextView titleText;

	protected Activity mActivity;
	protected NPAccount npAccount;
	protected NXToyLocaleManager localeManager;
	protected NXToySessionManager sessionManager;
	protected NPListener listener;

	/**
	 * Shared by every button routed through isClickable, so one debounce window covers all buttons
	 * of a dialog.
	 */
	private long mLastClickTime = 0;
	private static final long MIN_CLICK_INTERVAL = 1000;
	
	private String BACKGROUND_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_background.png";
	private String BACKGROUND_TITLE_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_title_background.png";
	private String BACK_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_back_button.png";
	private String CLOSE_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_close_button.png";
	public final String BUTTON_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_button.png";
	
	protected int loginType;

	/**
	 * While true, the back key and the back and close buttons do nothing, and subclass back
	 * handlers open no other dialog.
	 */
	protected boolean isProcessing = false;	// 현재 진행 중
	
	public NPAccountMenuDialogBase(Activity activity, NPListener listener) {
		super(activity);
		
		this.mActivity = activity;
		this.npAccount = NPAccount.getInstance();
		this.localeManager = NXToyLocaleManager.getInstance();
        this.sessionManager = NXToySessionManager.getInstance(mActivity);
		this.listener = listener;
		// The login type is read once here, so later changes in NPAccount do not reach this field
		// while the dialog is open.
		this.loginType = npAccount.getLoginType();
	}

	private int getStringResourceId(String resName) {
		String packageName = mActivity.getPackageName();
		// Looks the name up in the host package's string resources; getIdentifier yields 0 when no
		// such resource exists, which setFrame treats as keeping the default color.
		return mActivity.getResources().getIdentifier(resName, "string", packageName);
	}
	
	/**
	 * Passing true shows the back button and false removes it from the layout (GONE); backBtn is
	 * set by setFrame, so call this only after it.
	 */
	protected void disableBackBtn(boolean enable) {
		if (enable) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.GONE);
		}
	}

	// 클릭간 텀 확인
	protected boolean isClickable() {
		long currentClickTime = SystemClock.uptimeMillis();
		long elapsedTime = currentClickTime - mLastClickTime;
		// The time is stored even when the click is rejected, so each rejected tap restarts the
		// window: taps at 5000, 5600 and 6300 ms pass, fail (600) and fail (700), because a tap
		// must come 1000 ms after the latest tap.
		mLastClickTime = currentClickTime;
		return (elapsedTime >= MIN_CLICK_INTERVAL);
	}
	
	public void onBackBtnClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Dialog's default handling cancels and dismisses; skipping it keeps the dialog open while
		// work is in progress.
		if (!isProcessing) {
			super.onBackPressed();
		}
	}

	public void onCloseBtnClick() {
		if (!isProcessing) {
			// Reports a cancel with code 99999 and the localized cancel message for the
			// ShowAccountMenu request, then dismisses without going through onBackPressed, so
			// subclass back navigation does not run.
			listener.onResult(new NXToyResult(99999, localeManager.getString(R.string.npres_cancel), "", NXToyRequestType.ShowAccountMenu.getCode()));
			onDismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which subclasses call after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the window do not dismiss the dialog; it ends only through its buttons
		// or the back key.
		setCanceledOnTouchOutside(false);
	}

	public void onDismiss() {
		dismiss();
	}
	
	/**
	 * Must be called after setContentView, because it looks up views in the inflated layout and
	 * every later step uses these fields.
	 */
	protected void setFrame() {
		titleText = (TextView) findViewById(R.id.account_menu_titleText);

		background = (RelativeLayout) findViewById(R.id.account_menu_background);
		titleBackground = (RelativeLayout) findViewById(R.id.title_background);
		
		backBtn = (RelativeLayout) findViewById(R.id.account_menu_backBtn);
		closeBtn = (RelativeLayout) findViewById(R.id.account_menu_closeBtn);

		backBtnImg = (ImageView) findViewById(R.id.account_menu_back_img);
		closeBtnImg = (ImageView) findViewById(R.id.account_menu_close_img);
		
		// Missing images are tolerated: setImage logs the failure and leaves the view's own
		// background.
		setImage(background, BACKGROUND_IMG_NAME);
		setImage(titleBackground, BACKGROUND_TITLE_IMG_NAME);
		setImage(backBtnImg, BACK_IMG_NAME);
		setImage(closeBtnImg, CLOSE_IMG_NAME);
		
		// 색 변경 처리
		int titleColorId = getStringResourceId(STR_ACCOUNT_MENU_TITLE_COLOR);
        int textColorId = getStringResourceId(STR_ACCOUNT_MENU_TEXT_COLOR);
        int btnTextColorId = getStringResourceId(STR_ACCOUNT_MENU_BUTTON_TEXT_COLOR);
        // Each color stays null unless the host app defines the matching string resource; text and
        // button colors are only stored here for subclasses to apply.
        if (titleColorId != 0) {
        	titleColor = mActivity.getString(titleColorId);
        }
        if (textColorId != 0) {
        	textColor = mActivity.getString(textColorId);
        }
        if (btnTextColorId != 0) {
        	btnTextColor = mActivity.getString(btnTextColorId);
        }
        
        if (NXStringUtil.isNotNull(titleColor)) {
			// Color.parseColor throws IllegalArgumentException if the string is not a valid color
			// such as "#RRGGBB".
			titleText.setTextColor(Color.parseColor(titleColor));
		}
	}
	
	@TargetApi(16)
	protected void setImage(View layout, String imgName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Marks the asset as high-density so the drawable is scaled to the device's density
			// the same way an hdpi resource would be.
			options.inDensity = DisplayMetrics.DENSITY_HIGH;

			InputStream in = mActivity.getAssets().open(imgName);
			Drawable target = Drawable.createFromResourceStream(mActivity.getResources(), null, in, null, options);
			in.close();

			// setBackground exists from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (NXDeviceUtil.isHighApiLevel(mActivity, 16)) {
				layout.setBackground(target);
			} else {
				layout.setBackgroundDrawable(target);
			}
		} catch (Exception e) {
			NXLog.debug("load file error : "+e.getMessage());
		}
	}
	
	public void setListener(NPListener listener) {
		this.listener = listener;
	}

	/**
	 * Requires setFrame first, since backBtn and closeBtn are null until then.
	 */
	protected void setOnClickListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isClickable()) {
					onBackBtnClick();
				}
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isClickable()) {
					onCloseBtnClick();
				}
			}
		});
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}
}
