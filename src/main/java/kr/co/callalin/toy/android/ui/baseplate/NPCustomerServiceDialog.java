/*
 * Builds a customer service screen from two JSON strings kept in the fragment arguments, showing a
 * menu list and a game rating table. onCreate captures display metrics, which decide the 72- or
 * 48-pixel icons, the icon sizes and the row layouts. Both onCreateDialog and
 * onConfigurationChanged call setLayout, which inflates the portrait or landscape layout, wires
 * the close button and runs dataViewSetting to re-parse the info and bind every view.
 * CustomAdapter rows dispatch on the item code to FAQ, Notice, Question or Term, and these open an
 * in-SDK screen, a dialog, a web view or a browser intent depending on the item's type and meta.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.model.NXToyCustomerServiceItemInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.app.NXToyRequestFactory;

/**
 * 
 * 
 * 고객센터 다이얼로그 클래스
 *
 */
public class NPCustomerServiceDialog extends NPDialogFragment { 

	/** 태그 **/
	public static final String TAG = "NPCustomerServiceDialog";
	/** 파라메터가 key bundle **/
	public static final String KEY_PARAMS_DATA		= "params";
	/** Customer Service Info key bundle **/
	public static final String KEY_CS_INFO			= "csInfo";
	
	/**
	 * Singleton used by FAQ, Notice and Question to open in-SDK screens.
	 */
	private NPAccount account;
	/**
	 * Filled once in onCreate; the 480-pixel checks in this class all read it.
	 */
	private DisplayMetrics metrics;
	private Map params;
	
	/**
	 * 고객센터 다이얼로그 생성자 
	 * 
	 * @param params 파라미터 데이터
	 * @param csInfo 고객센터 정보 데이터
	 */
	public static NPCustomerServiceDialog newInstance(String params, String csInfo) {
		NPCustomerServiceDialog newFragment = new NPCustomerServiceDialog();
		Bundle arg 		 = new Bundle();
		arg.putInt("android:theme",R.style.ToyDialogTheme);
		arg.putString(KEY_PARAMS_DATA,params);
		arg.putString(KEY_CS_INFO	,csInfo);
		newFragment.setArguments(arg);
		return newFragment;
	}
	
	/** 
	 * DataView 초기 세팅 
	 * 
	 * @param dialog 띄울 다이얼로그
	 */
	private void dataViewSetting(Dialog dialog){

		Activity  mainContext = getActivity();
		
		Gson gson = new Gson();
		// Parsed again on every setLayout call, so rotating rebuilds all views from the arguments.
		NXToyCustomerServiceInfoResult.ResultSet csInfo = gson.fromJson(getArguments().getString(KEY_CS_INFO), NXToyCustomerServiceInfoResult.ResultSet.class);

		LinearLayout gradeLayout = (LinearLayout)dialog.findViewById(R.id.gameGrbInfo);
		ImageView imgAge = (ImageView)dialog.findViewById(R.id.imgAgeRating);

		NXToyLocaleManager local = NXToyLocaleManager.getInstance();
		
		//세로, 가로일 경우 (layout에 따라서 Item_View가 다름)
		ArrayList<NXToyCustomerServiceItemInfo> menus = (ArrayList<NXToyCustomerServiceItemInfo>)csInfo.items;
		// Titles kept index-aligned with menus, because the adapter draws rows from menus by
		// position.
		ArrayList<String> items = new ArrayList<String>();
		ListView list = (ListView)dialog.findViewById(R.id.customServiceItemList);

		// Entries without a title are removed, and i is stepped back so the element that shifts
		// into slot i is not skipped; e.g. titles [A, null, B] become menus [A, B] and items [A,
		// B].
		for(int i=0; i<menus.size(); i++){
			if(NXStringUtil.isNull(menus.get(i).title))
			{
				menus.remove(i);
				i--;
			}else{
				items.add(menus.get(i).title);
			}
		}

		// getView below inflates its own row layout and does not call the superclass, so rows
		// never come from this resource.
		list.setAdapter(new CustomAdapter(mainContext,R.layout.customerservice_item_landscape, items, menus));
		
		//------------------------------------------------------------------------
		//게임 ------------------------------------------------------------------- 
		//------------------------------------------------------------------------
		/**
		 * #005500 : 전체이용가
		   #000077 : 12세이용가
		   #ffcc00 : 15세이용가
		   #440000 : 18세이용가
		 * 
		 */
		//GRB등급
		if(csInfo.grbRating == 0){
			// Only ratings 0, 12, 15, 18 and 99 restyle the table; any other value leaves the
			// colors, texts and age icon as the layout defines them.
			setGrbRating(dialog, csInfo, "#005500" , "#003c00" , local.getString(R.string.npres_grbrating_all)  , "#ffffff" , "#80aa80");
			setGrbRatingItemImage(R.drawable.icon_all_72, R.drawable.icon_all_48, imgAge);
		}else if(csInfo.grbRating == 12){
			setGrbRating(dialog, csInfo, "#000077" , "#000056" , local.getString(R.string.npres_grbrating_12)   , "#ffffff" , "#8080bb");
			setGrbRatingItemImage(R.drawable.icon_12_72, R.drawable.icon_12_48, imgAge);
		}else if(csInfo.grbRating == 15){
			setGrbRating(dialog, csInfo, "#ffcc00" , "#cca300" , local.getString(R.string.npres_grbrating_15) , "#000000" , "#7f6600");
			setGrbRatingItemImage(R.drawable.icon_15_72, R.drawable.icon_15_48, imgAge);
		}else if(csInfo.grbRating == 18){
			setGrbRating(dialog, csInfo, "#440000" , "#360000" , local.getString(R.string.npres_grbrating_18) , "#ffffff" , "#a28080");
			setGrbRatingItemImage(R.drawable.icon_18_72, R.drawable.icon_18_48, imgAge);
		}else if(csInfo.grbRating == 99){
			setGrbRating(dialog, csInfo, "#005500" , "#003c00" , local.getString(R.string.npres_grbrating_test) , "#ffffff" , "#80aa80");
			setGrbRatingItemImage(R.drawable.icon_test_72, R.drawable.icon_test_48, imgAge);
		}

		//그 외 규제 항목들 (icon 들)
		for(int i=0; i<csInfo.grbField.size(); i++){

			// One icon view is added to gradeLayout for each content field.
			ImageView gameItem = new ImageView(mainContext);

			LinearLayout.LayoutParams layout_param = null;

			int  layout_width = metrics.widthPixels;
			int  layout_height = metrics.heightPixels;
			
			// Both dimensions must exceed 480 for the large size; e.g. 720x1280 gets px_100 by
			// px_116, while 480x800 gets px_63 by px_73.
			if(layout_width > 480 && layout_height > 480){
				layout_param = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px_100), (int)getResources().getDimension(R.dimen.px_116));
				layout_param.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px_10), 0);
			}else{
				layout_param = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px_63), (int)getResources().getDimension(R.dimen.px_73));
				layout_param.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px_6), 0);
			}

			gameItem.setLayoutParams(layout_param);
			
			// Fields are matched against localized strings, and a field matching none of them
			// still adds an ImageView with no image, which takes up space in the row.
			if(csInfo.grbField.get(i).equals(local.getString(R.string.npres_grbfield_sexuality))){
				setGrbRatingItemImage(R.drawable.icon_sexuality_72, R.drawable.icon_sexuality_48, gameItem);
			}else if(csInfo.grbField.get(i).equals(local.getString(R.string.npres_grbfield_violence))){
				setGrbRatingItemImage(R.drawable.icon_violence_72, R.drawable.icon_violence_48, gameItem);
			}else if(csInfo.grbField.get(i).equals(local.getString(R.string.npres_grbfield_drug))){
				setGrbRatingItemImage(R.drawable.icon_drug_72, R.drawable.icon_drug_48, gameItem);
			}else if(csInfo.grbField.get(i).equals(local.getString(R.string.npres_grbfield_horror))){
				setGrbRatingItemImage(R.drawable.icon_horror_72, R.drawable.icon_horror_48, gameItem);
			}else if(csInfo.grbField.get(i).equals(local.getString(R.string.npres_grbfield_crime))){
				setGrbRatingItemImage(R.drawable.icon_crime_72, R.drawable.icon_crime_48, gameItem);
			}else if(csInfo.grbField.get(i).equals(local.getString(R.string.npres_grbfield_language))){
				setGrbRatingItemImage(R.drawable.icon_language_72, R.drawable.icon_language_48, gameItem);
			}else if(csInfo.grbField.get(i).equals(local.getString(R.string.npres_grbfield_gambling))){
				setGrbRatingItemImage(R.drawable.icon_gambling_72, R.drawable.icon_gambling_48, gameItem);
			}
	
			gradeLayout.addView(gameItem);
		}
	}


	/**
	 * Gamegrid View 세팅 
	 * 
	 * @param dialog 다이얼로그 
	 * @param infoSet 고객센터 정보 데이터 
	 * @param tableColor 테이블 배경 색상 
	 * @param lineColor 라인 색상 
	 * @param ageTxt 나이  
	 * @param ratingTxtColor 레이팅 텍스트 색상
	 * @param textColor 텍스트 색상
	 */
	public void setGrbRating(Dialog dialog, NXToyCustomerServiceInfoResult.ResultSet infoSet, String tableColor, String lineColor, String ageTxt, String ratingTxtColor, String textColor) {

		// The nine separator views are all recolored with the same line color.
		int lineIds[] = {R.id.grbLine1,R.id.grbLine2,R.id.grbLine3,R.id.grbLine4,R.id.grbLine5,R.id.grbLine6,R.id.grbLine7,R.id.grbLine8,R.id.grbLine9};
		TextView info = (TextView)dialog.findViewById(R.id.ageRating);
		LinearLayout cusLine = (LinearLayout)dialog.findViewById(R.id.customerservice_table);

		for(int i =0; i < lineIds.length;i++){
			View line = dialog.findViewById(lineIds[i]);
			// Color.parseColor throws IllegalArgumentException on an unparseable string, and every
			// caller here passes "#rrggbb" literals.
			line.setBackgroundColor(Color.parseColor(lineColor));
		}

		cusLine.setBackgroundColor(Color.parseColor(tableColor));

		//연령가능 정보
		info.setText(ageTxt);
		info.setTextColor(Color.parseColor(ratingTxtColor));
		
		
		//운영사 정보
		TextView oper = (TextView)dialog.findViewById(R.id.serviceTitle);
		oper.setText(infoSet.title);
		oper.setTextColor(Color.parseColor(ratingTxtColor));
		
		//회사명
		TextView cusName = (TextView)dialog.findViewById(R.id.companyName);
		cusName.setText(infoSet.company);
		cusName.setTextColor(Color.parseColor(ratingTxtColor));
		
	
		//사업자번호
		TextView companyNo = (TextView)dialog.findViewById(R.id.companyNo);
		companyNo.setText(infoSet.companyNo);
		companyNo.setTextColor(Color.parseColor(ratingTxtColor));


		//대표번호
		TextView telNumCordi = (TextView)dialog.findViewById(R.id.tel);
		if(NXStringUtil.isNotNull(infoSet.tel)){
			// The label is a fixed Korean prefix; an empty or null phone clears the field.
			telNumCordi.setText("대표전화  "+infoSet.tel);
		}else{
			telNumCordi.setText("");
		}
	
		((TextView)dialog.findViewById(R.id.serviceTitleMenu)).setTextColor(Color.parseColor(textColor));
		((TextView)dialog.findViewById(R.id.companyNameMenu)).setTextColor(Color.parseColor(textColor));
		((TextView)dialog.findViewById(R.id.ageRatingMenu)).setTextColor(Color.parseColor(textColor));
		((TextView)dialog.findViewById(R.id.companyNoMenu)).setTextColor(Color.parseColor(textColor));

	}

	/**
	 * 게임 아이콘 이미지 배경을 넣어준다.
	 * 
	 *@param resId72 72의 img 아이디.
	 *@param resId48 48의 img 아이디.
	 *@param itemImage 아이템 이미지 뷰. 
	 *
	 */
	public void setGrbRatingItemImage(int resId72, int resId48, ImageView itemImage) {
		// The same threshold as the icon sizing in dataViewSetting, so the image resolution
		// matches the view size chosen there.
		int  layout_width = metrics.widthPixels;
		int  layout_height = metrics.heightPixels;
		
		if(layout_width > 480 && layout_height > 480){
			itemImage.setImageResource(resId72);
		}else{
			itemImage.setImageResource(resId48);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		account = NPAccount.getInstance();
		metrics = new DisplayMetrics();
		// Measured once from the activity's default display; the rotation path does not
		// re-measure.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
	
	/**
	 * 레이아웃을 세팅한다.
	 * 
	 * @param dialog 다이얼로그
	 * @param orientation 화면 방향
	 */
	private void setLayout(Dialog dialog, int orientation){
		
		// Any orientation that is not portrait, including undefined, gets the landscape layout.
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			dialog.setContentView(R.layout.customerservice_portrait);
		}else{
			dialog.setContentView(R.layout.customerservice_landscape);
		}
		
		TextView title = (TextView)dialog.findViewById(R.id.title);
		
		//닫기 
		Button button = (Button)dialog.findViewById(R.id.customerservice_end_btn);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		//dataView 세팅 
		NXLog.debug("Log: DataView() call");
		// Must run after setContentView, because it looks up views in the freshly inflated layout.
		dataViewSetting(dialog);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		setLayout(dialog, getActivity().getResources().getConfiguration().orientation);
		// Makes the dialog window fill the screen in both directions.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		return dialog;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// Re-inflating replaces every view, including gradeLayout, so the rating icons are added
		// again to an empty container rather than duplicated.
		setLayout(getDialog(), newConfig.orientation);
		
	}
	
	/**
	 * show FAQ
	 * 
	 * @param type 타입 - sdk 또는 web
	 * @param url faq url
	 */
	public void FAQ(String type, String url){
				
		// "sdk" opens the in-SDK FAQ and ignores url; any other type opens url in a browser.
		if(type.equals("sdk")){
			account.showFAQ(getActivity());
		}
		else{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}
	
	/**
	 * show Notice
	 * 
	 * @param type 타입 - sdk 또는 web
	 * @param url Notice url
	 */
	public void Notice(String type, String url){
		
		if(type.equals("sdk")){
			account.showNotice(getActivity());
		}
		else{
        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	startActivity(browserIntent);
        }
		
	}
	
	/**
	 * show Question
	 * 
	 * @param type 타입 - sdk 또는 web
	 * @param url question url
	 */
	public void Question(String type, String url){
	    // For non-sdk types, URLs containing the substring below open in NPNCSDialog, and every
	    // other URL opens through account.showWeb.
	    if(!type.equals("sdk"))
	    {
	        if(url.contains("helpdesk.example")){
	            NPNCSDialog.newInstance("1:1문의하기", url, null).show(getActivity().getFragmentManager(), "NPCSDialog");
	        }
	        else{
	            account.showWeb(getActivity(), "1:1문의하기", url);
	        }
	    }
	}
	
	/**
	 * show Term
	 * 
	 * @param type 타입 - sdk 또는 web
	 * @param term_Id termId
	 */
	public void Term(String type, final String term_Id){
		
		// For "sdk", meta carries a numeric term id fetched from the server; otherwise it is a URL
		// opened in a browser.
		if(type.equals("sdk")){

			NXToyRequestListener requestListener = new NXToyRequestListener() {

				@Override
				public void onComplete(NXToyResult result) {
					NXToyTermResult termResult = (NXToyTermResult)result;
					NXLog.debug(termResult.toString());

					final List<NXToyTerm> terms = termResult.result.terms;

					// Posted to the UI thread so the dialog is shown where views and fragment
					// transactions must be handled.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Only the first returned term is displayed.
							NPTermsViewDialog dialog = NPTermsViewDialog.newInstance(terms.get(0).title, terms.get(0).contents);
							dialog.show(getActivity().getFragmentManager(), "NPTermsViewDialog");
						}
					});

				}
			};
			
			NXToyGetTermsRequest request = (NXToyGetTermsRequest)NXToyRequestFactory.createRequest(NXToyRequestType.GetTerms, 
					NXToySessionManager.getInstance(getActivity()).getSession()
					);
			// Integer.parseInt throws NumberFormatException when the meta is not a decimal number.
			request.setTermID(Integer.parseInt(term_Id));

			request.setListener(requestListener);
			request.execAsync();
		}
		else{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(term_Id)); 
			startActivity(browserIntent);
		}
	}
	

	/** 커스텀 어댑터 클래스 */
	class CustomAdapter extends ArrayAdapter<String> {

		/**
		 * The same list as menus in dataViewSetting, with null-title entries already removed, so
		 * position indexes both adapters alike.
		 */
		private List<NXToyCustomerServiceItemInfo> csItemInfo;
		
		public CustomAdapter(Context context, int resource,
				List<String> objects, List<NXToyCustomerServiceItemInfo> infoData) {
				super(context, resource, objects);
				csItemInfo = infoData;
		}

		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			
			View v=convertView;
			int  layout_width = metrics.widthPixels;
		
			if (v == null) {
				
				// Only width is checked here, unlike the icon checks, and a recycled convertView
				// keeps the layout chosen when it was first inflated.
				if(layout_width > 480){
					//가로
					LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.customerservice_item_landscape, null);
				}else{
					//세로 
					LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.customerservice_item_portrait, null);
				}
			}
			
			// Reads from csItemInfo rather than the adapter's title list; both line up because of
			// the removal loop in dataViewSetting.
			String text = csItemInfo.get(position).title;
			String menu = csItemInfo.get(position).code;
			
		
				if(NXStringUtil.isNotNull(text)){
					
					NXLog.debug("Log: CustomerCenter Button Click");
					
					Button button = null;
					
					// The two row layouts use different button ids, so the lookup must follow the
					// same width test used at inflation.
					if(layout_width > 480)
						button =(Button)v.findViewById(R.id.customerServiceItems);
					else
						button =(Button)v.findViewById(R.id.customerServiceItemsPortrait);
					
					if(button!=null){
					
						button.setText(text);
						// The item is stored as the tag so each listener reads type and meta from
						// the clicked view, which still works when rows are recycled for other
						// positions.
						button.setTag(csItemInfo.get(position));
						
						// Only the codes question, faq, notice and term set a listener.
						if(menu.equals("question")){
	
							button.setOnClickListener(new NXClickListener(){

								@Override
								public void onClick(View v) {
									super.onClick(v);
									NXToyCustomerServiceItemInfo info = (NXToyCustomerServiceItemInfo)v.getTag();
									Question(info.type, info.meta);
								}
	
							});
	
						}else if(menu.equals("faq")){
	
							button.setOnClickListener(new NXClickListener(){
	
								@Override
								public void onClick(View v) {
									super.onClick(v);
									NXToyCustomerServiceItemInfo info = (NXToyCustomerServiceItemInfo)v.getTag();
									FAQ(info.type, info.meta);
								}
	
							});
	
						}else if(menu.equals("notice")){
	
							button.setOnClickListener(new NXClickListener(){
	
								@Override
								public void onClick(View v) {
									super.onClick(v);
									NXToyCustomerServiceItemInfo info = (NXToyCustomerServiceItemInfo)v.getTag();
									Notice(info.type, info.meta);
								}
	
							});
	
						}else if(menu.equals("term")){
	
							button.setOnClickListener(new NXClickListener(){
	
								@Override
								public void onClick(View v) {
									super.onClick(v);
									NXToyCustomerServiceItemInfo info = (NXToyCustomerServiceItemInfo)v.getTag();
									Term(info.type, info.meta);
								}
	
							});
	
						}
					}
				}
				return v;
			}
	 }

	
}
