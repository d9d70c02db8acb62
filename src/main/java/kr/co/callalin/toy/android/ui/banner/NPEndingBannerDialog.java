/*
 * Shows an exit banner dialog built from a JSON banner passed in the fragment arguments, and fills
 * in localized default text, image and landing URLs wherever the banner or one of its fields is
 * missing. newInstance stores the theme and JSON in the arguments. onCreate fetches the banner
 * manager, and onCreateDialog parses the JSON, applies the defaults and wires the image, custom
 * button and quit row. Image taps, button taps, quit taps and back presses all go to
 * clickEndingBanner with a request code naming the action. Each call passes endingBanner, so the
 * manager receives the defaults filled in here, and onCreate must run first because it sets
 * bannerManager.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

/**
 * 종료 배너 창 
 * 
 */
public class NPEndingBannerDialog extends NPDialogFragment{
	
	/** 태그 **/
	public static final String TAG = "NPEndingBannerDialog";
	/** 종료 배너 데이터를 넘기기 위한 키값 **/
	public static final String KEY_ENDING_BANNER_DATA	= "endingBannerData";
	
	/**
	 * Parsed banner; null until onCreateDialog, after which the fallback branch guarantees it is
	 * non-null before any listener can fire.
	 */
	private NXToyBanner endingBanner;
	/**
	 * Set in onCreate; every click path and onBackPressed depend on it.
	 */
	private NXBannerManager bannerManager;
	
	/** 버튼 타입 - 없음 **/
	private static final int WORK_ON_BTN_TYPE_NONE = 2;
	
	/**
	 * 생성자
	 */
	public NPEndingBannerDialog(){
		super();
	}
	
	/**
	 * 종료 배너 dialog 생성자.
	 * 
	 * @param endingBannerData 종료 배너 데이터.
	 */
	public static NPEndingBannerDialog newInstance(String endingBannerData) {
		// Data travels in the arguments Bundle rather than in fields, because Android restores
		// fragment arguments when the fragment is recreated.
		NPEndingBannerDialog newFragment = new NPEndingBannerDialog();
		Bundle arg 		 = new Bundle();
		arg.putInt("android:theme",R.style.ToyDialogTheme);
		arg.putString(KEY_ENDING_BANNER_DATA,endingBannerData);
		newFragment.setArguments(arg);
		return newFragment;
	}

	/**
	 * 종료 배너 데이터를 등록한다.
	 * 
	 * @param endingBannerData 종료 배너 데이터
	 */
	private void setEnddingBannerData(String endingBannerData) {

		NXLog.debug("endingBannerJson:"+endingBannerData);
		
		// When the helper rejects the string, endingBanner stays null, and onCreateDialog treats
		// that as no banner and builds the default one.
		if(NXStringUtil.isNotNull(endingBannerData)){
			Gson gson = new Gson();

			// Gson maps JSON keys onto NXToyBanner fields by name and throws a JsonSyntaxException
			// on malformed JSON.
			endingBanner = gson.fromJson(endingBannerData, NXToyBanner.class);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Back press is reported as a dismiss request before the superclass handles the key.
		bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), this, endingBanner, NXBannerManager.REQ_ENDINGBANNER_DISMISS);
		
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		bannerManager = NXBannerManager.getInstance(getActivity());
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.endingbanner);

		NXToyLocaleManager manager = NXToyLocaleManager.getInstance();

		// The JSON is re-read and re-parsed every time the dialog is created, so a recreated
		// dialog rebuilds the same banner.
		final String  endingBannerData = this.getArguments().getString(KEY_ENDING_BANNER_DATA);
		setEnddingBannerData(endingBannerData); 

		ImageView img				   = (ImageView)dialog.findViewById(R.id.npendingbanner_img);
		Button button 				   = (Button)dialog.findViewById(R.id.npendingbanner_custom_btn);
		LinearLayout endgame		   = (LinearLayout)dialog.findViewById(R.id.npendingbanner_endgame_btn);

		TextView task 				   = (TextView)dialog.findViewById(R.id.npendingbanner_go_text_tv);
		task.setText(manager.getString(R.string.quit_game));

		// Nothing usable was parsed, so a complete default banner is built with land types 0 and
		// localized URLs.
		if(endingBanner == null){

			endingBanner = new NXToyBanner();
			endingBanner.buttonText = manager.getString(R.string.npendingbanner_btn_text);
			endingBanner.imgLandType = 0;
			endingBanner.imgLandURL = manager.getString(R.string.npendingbanner_img_landurl);
			endingBanner.imgURL = "";
			endingBanner.landType = 0;
			endingBanner.landURL = manager.getString(R.string.npendingbanner_btn_landurl);

			//이미지 배너 default
			img.setImageResource(R.drawable.endingbanner_default_72);
			//버튼 default
			button.setText(endingBanner.buttonText);

		}else{
			
			if(NXStringUtil.isNotNull(endingBanner.imgURL)){
				
				//다음 비트맵 로딩을 위해 잠시 셧다운 한다.
				if(ImageLoader.getInstance().isInited()){
					// UIL's init has no effect on an already initialized loader, so the singleton
					// is torn down first to let the configuration below apply.
					ImageLoader.getInstance().destroy();
				}
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.build();

				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
				.defaultDisplayImageOptions(options)
				.build();

				ImageLoader.getInstance().init(configuration);
				// Loads asynchronously into img and caches on disk per the options.
				ImageLoader.getInstance().displayImage(endingBanner.imgURL,img,options);	
				
			}else{
				
				// Without an image URL, the image landing fields are reset along with the picture
				// so an image tap uses the default target.
				endingBanner.imgLandType = 0;
				endingBanner.imgLandURL = manager.getString(R.string.npendingbanner_img_landurl);
				endingBanner.imgURL = "";
				img.setImageResource(R.drawable.endingbanner_default_72);
				
			}

			if(NXStringUtil.isNotNull(endingBanner.buttonText)){
				// A land type equal to the constant (2) means the button has no action, so text
				// and landing are replaced; e.g. text "Go" with landType 2 ends as the default
				// text with landType 0.
				if(endingBanner.landType != WORK_ON_BTN_TYPE_NONE){
					button.setText(endingBanner.buttonText);
				}else{
					endingBanner.landType = 0;
					endingBanner.buttonText = manager.getString(R.string.npendingbanner_btn_text);
					endingBanner.landURL = manager.getString(R.string.npendingbanner_btn_landurl);
					button.setText(endingBanner.buttonText);
				}
			}else{

				// Missing button text gets the same default text, land type and URL as the
				// no-action case.
				endingBanner.landType = 0;
				endingBanner.buttonText = manager.getString(R.string.npendingbanner_btn_text);
				endingBanner.landURL = manager.getString(R.string.npendingbanner_btn_landurl);
				button.setText(endingBanner.buttonText);
				
			}
		}

		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			
				// Each listener sends its own request code so the manager can tell the image,
				// button and quit actions apart.
				bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, NXBannerManager.REQ_ENDINGBANNER_CLICK_IMG);

			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, NXBannerManager.REQ_ENDINGBANNER_CLICK_BTN);
				

			}
		});

		endgame.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				
				// Only the quit row dismisses the dialog itself, right after reporting the end
				// request.
				bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, NXBannerManager.REQ_ENDINGBANNER_CLICK_END);
				NPEndingBannerDialog.this.dismiss();
			}
		});

		return dialog;

	}
	
}
