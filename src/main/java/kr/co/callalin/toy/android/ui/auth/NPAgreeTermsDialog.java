/*
 * Shows a full-screen dialog that fetches the terms the user must accept, lists them with
 * checkboxes and reports the outcome to the listener given in setResultListener. onCreateDialog
 * builds the layout, shows a loading dialog and starts an async terms request with this fragment
 * as its listener. onComplete fills the term lists, narrows them to the ids passed to newInstance,
 * adds the phone-number collection terms from the policy lookup in Korea, and hands the list to
 * showTermList on the UI thread. onAgreeBtnClick either returns the terms directly
 * (saveTermsListFlag) or sends them through account.agree, and onBackPressed chooses among a
 * cancel confirmation, an automatic submit and a login-canceled result. The listener should be set
 * before the fetch completes, since most result paths call it without a null check.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXToast;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyAgreeTermResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.listener.NPListener;

public class NPAgreeTermsDialog extends NPDialogFragment implements NXToyRequestListener {

	public static final String TAG = "NPAgreeTermsDialog";

	private NPAccount account;

	private NXToySessionManager sessionManager;
	private NXToyLocaleManager localeManager;
	private NPLoadingDialog progressDialog;

	/**
	 * Terms returned by the fetch, rebuilt on each successful onComplete; only these decide
	 * whether the start button is enabled.
	 */
	private List<NXToyTerm> requiredTermsList;
	/**
	 * Phone-number collection terms added from the Korean policy lookup; they never block
	 * agreement but are submitted with the required ones.
	 */
	private List<NXToyTerm> optionalTermsList;
	private NPListener resultListener;
	private Button agreeButton;
	private LinearLayout termsListLayout;
	private View rootView;

	/**
	 * When true, backing out first asks for confirmation if a required term is still unchecked;
	 * set through setIsCancelConfirmFlag.
	 */
	private boolean cancelConfirmFlag = false;
	/**
	 * Set by getAllowTermsList when a shown term's type contains "toast"; in Korea it triggers the
	 * push-agreement toast after agreeing.
	 */
	private boolean viewToastFlag = false;
	private boolean saveTermsListFlag = false;
	/**
	 * True when no displayed term has isOptional == -1; back then submits a refusal of the
	 * optional terms instead of cancelling login.
	 */
	private boolean isOnlyOptionalTerms = false;

	public static final int UTC_KOREA = 9;
	public static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";

	//전화번호 수집 항목 코드
	private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;

	private static final String KEY_ADDITIONAL_TERMS_LIST = "additionalTermsList";

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Returns the required terms to display and marks the rest as already agreed. With no id list,
	 * all are shown; otherwise a term is shown only if its termID is in the list, e.g. required
	 * ids 10, 11 and 12 with list [11] set 10 and 12 to isAgree = 1 and return only 11.
	 */
	private List<NXToyTerm> getAllowTermsList(List<Integer> additionalTermsList) {
		List<NXToyTerm> resultsList = new ArrayList<NXToyTerm>();

		for(NXToyTerm term : requiredTermsList){
			boolean isAddTerm = false;

			if(additionalTermsList != null) {
				for (int index = 0; index < additionalTermsList.size(); index++) {
					if (term.termID == additionalTermsList.get(index).intValue()) {
						isAddTerm = true;
					}
				}

				if (!isAddTerm) {
					term.isAgree = 1;
				} else {
					resultsList.add(term);
				}
			}else{
				resultsList.add(term);
			}
		}

		for(NXToyTerm term : resultsList){
			if(term.type.contains("toast")) viewToastFlag = true;
		}

		return resultsList;
	}

	/**
	 * Checks only requiredTermsList, so optional terms never block, and an empty list counts as
	 * all agreed.
	 */
	private boolean isAgreeAllTerms(){
		boolean isAgreeAll = true;

		if(!requiredTermsList.isEmpty()) {
			for (NXToyTerm nxToyTerm : requiredTermsList) {
				if (nxToyTerm.isAgree == 0) {
					isAgreeAll = false;
					break;
				}
			}
		}

		return isAgreeAll;
	}

	/**
	 * Builds one row: the checkbox toggles the term's isAgree and refreshes the start button, and
	 * tapping the text opens the term's full content.
	 */
	private View makeTermsItem(NXToyTerm term) {
		Activity activity = getActivity();

		View itemView = activity.getLayoutInflater().inflate(R.layout.npterms_item, null, false);
		final LinearLayout checkbox = (LinearLayout) itemView.findViewById(R.id.npterms_agree_checkbox);
		final TextView title = (TextView) itemView.findViewById(R.id.npterms_item_title);
		LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.npterms_item_view);

		String optionalString = "";
		// The label prefix is added only in Korea: isOptional 0 gets the optional label, any other
		// value the required label.
		if(localeManager.getCountry() == NXLocale.COUNTRY.Korea){
			if(term.isOptional == 0){
				optionalString = String.format("(%s)", getActivity().getResources().getString(R.string.npterms_optional));
			}else{
				optionalString = String.format("(%s)", getActivity().getResources().getString(R.string.npterms_required));
			}
		}
		title.setText(optionalString + term.title);

		checkbox.setTag(term);
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View viewItem) {
				final LinearLayout checkView = (LinearLayout) viewItem;
				// The layout is expected to hold the check icon as the first child of the checkbox
				// container.
				final ImageView checkIcon = (ImageView) checkView.getChildAt(0);
				final NXToyTerm toyTerm = (NXToyTerm) checkView.getTag();
				if (toyTerm.isAgree == 0) {
					checkIcon.setImageResource(R.drawable.check_t);
					toyTerm.isAgree = 1;
				} else {
					checkIcon.setImageResource(R.drawable.check_n);
					toyTerm.isAgree = 0;
				}

				// Re-evaluated on every toggle so the start button follows the current state of
				// all required terms.
				if(isAgreeAllTerms()){
					agreeButton.setClickable(true);
					agreeButton.setBackgroundResource(R.drawable.btn_b01_n);
				}else {
					agreeButton.setClickable(false);
					agreeButton.setBackgroundResource(R.drawable.btn_b03_n);
				}
			}
		});

		itemLayout.setTag(term);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View viewItem) {
				final NXToyTerm toyTerm = (NXToyTerm) viewItem.getTag();
				// Global accounts load the term page from the page server by termID; others show
				// the contents string returned by the fetch.
				if (account.isGlobal()) {
					String termUrl = NXToyRequestType.getPageServerURL() + "/term/text/" + toyTerm.termID;
					NPWebDialogTitleBar.newInstance(toyTerm.title, termUrl).show(getActivity().getFragmentManager(), "NPWebDialogTitleBar");
				} else {
					NPTermsViewDialog.newInstance(toyTerm.title, toyTerm.contents).show(getActivity().getFragmentManager(), "NPTermsViewDialog");
				}
			}
		});

		return itemView;
	}

	/**
	 * The id list is stored in the arguments and read back in onComplete; it must be an ArrayList
	 * or null because of the cast.
	 */
	public static NPAgreeTermsDialog newInstance(List<Integer> additionalTermsList){
		NPAgreeTermsDialog dialog = new NPAgreeTermsDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", R.style.ToyDialogTheme);

		args.putIntegerArrayList(KEY_ADDITIONAL_TERMS_LIST, (ArrayList<Integer>) additionalTermsList);

		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * Confirming clears cancelConfirmFlag before calling onBackPressed again, so the second pass
	 * skips this alert and takes the optional-only or login-canceled branch; the negative button
	 * only closes the alert.
	 */
	private void showCancelConfirmAlert() {

		String msg = localeManager.getString(R.string.npres_term_cancel_confirm_msg);
		String confirmString = localeManager.getString(R.string.confirm);
		String cancelString = localeManager.getString(R.string.npres_cancel);

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage(msg)
	    	.setCancelable(false)
	    	.setPositiveButton(confirmString,
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int id) {
		    				cancelConfirmFlag = false;
		    				NPAgreeTermsDialog.this.onBackPressed();
	    				}
	    			})
	    	.setNegativeButton(cancelString, null);
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	private void showTermList(List<NXToyTerm> displayList) {
		final Activity activity = getActivity();

		if(!displayList.isEmpty()) {
			// The flag is set true on each pass and reset to false at the first term whose
			// isOptional is -1.
			for(NXToyTerm term : displayList) {
				if(term.isOptional == -1){
					isOnlyOptionalTerms = false;
					break;
				}

				isOnlyOptionalTerms = true;
			}

			rootView.setVisibility(View.VISIBLE);

			// Before any toggle the button is only made unclickable, keeping its layout
			// background; when all required terms are already agreed it gets the active
			// background.
			if(!isAgreeAllTerms()) {
				agreeButton.setClickable(false);
			}else{
				agreeButton.setBackgroundResource(R.drawable.btn_b01_n);
			}

			for (NXToyTerm toyTerm : displayList) {
				termsListLayout.addView(makeTermsItem(toyTerm));
				findViewById(R.id.nplogin_box).setVisibility(View.VISIBLE);
			}
		} else {
			// Nothing to show: every required term is marked agreed and submitted at once without
			// user input, and the dialog closes when the agree call answers.
			for (NXToyTerm term : requiredTermsList) {
				term.isAgree = 1;
			}

			account.agree(activity, requiredTermsList, new NPListener() {
				@Override
				public void onResult(NXToyResult result) {
					if (resultListener != null) {
						resultListener.onResult(result);
					}
					dismiss();
				}
			});
		}
	}

	/**
	 * Does nothing when the account options skip push agreement; an empty time is replaced by
	 * today's date in DATE_FORMAT_TYPE_B.
	 */
	private void showToastOfPushAgreement(String time){
		if(account.getOptions().isSkipPushAgree()) return;

		if(time.equals("")) {
			time = NXDateUtil.getTodayDateString(DATE_FORMAT_TYPE_B);
		}

		String msg = String.format("[%s] %s \n%s", NPCommonPrefCtl.getInstance().getServiceTitle(), time, localeManager.getString(R.string.npres_push_receive_on));
		NXToast.makeText(getActivity(), msg, 0, 0).show();
	}

	public void onAgreeBtnClick() {
		final Activity activity = getActivity();

		// Required and optional terms are submitted together, so the server sees both in one list.
		List<NXToyTerm> currentTermList = new ArrayList<NXToyTerm>();
		currentTermList.addAll(requiredTermsList);

		// Optional terms are recoded before sending: isOptional becomes 1 when agreed and 2 when
		// refused, replacing the 0 set in onComplete.
		for(NXToyTerm term : optionalTermsList){
			if(term.isAgree == 1){
				term.isOptional = 1;
			}else{
				term.isOptional = 2;
			}
		}
		currentTermList.addAll(optionalTermsList);

		NXLog.debug("currentTermList : " + currentTermList);
		if(currentTermList != null){
			if(!isAgreeAllTerms()) {
				Toast.makeText(activity, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG).show();
			}else {
				// Local mode: instead of calling the server, a successful NXToyTermResult carrying
				// the terms is passed straight to the listener, with contents and title blanked on
				// each term.
				if (saveTermsListFlag) {
					NXToyTermResult result = new NXToyTermResult();
					result.errorCode = 0;
					result.errorText = "";
					result.errorDetail = "";
					result.result.terms = currentTermList;
					for(NXToyTerm term : currentTermList){
						term.contents = "";
						term.title = "";
					}

					if(localeManager.getCountry() == NXLocale.COUNTRY.Korea && viewToastFlag) {
						showToastOfPushAgreement("");
					}
					resultListener.onResult(result);
					getDialog().dismiss();
				} else {
					// Stays visible until the agree call answers, and onBackPressed is ignored
					// while it shows.
					progressDialog.show();

					NPListener agreeListener = new NPListener() {
						@Override
						public void onResult(final NXToyResult result) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();

									// 약관동의 호출 이후 동작
									if (result.errorCode == 0) {
										NXToyAgreeTermResult agreeTermResult = (NXToyAgreeTermResult) result;

										if(localeManager.getCountry() == NXLocale.COUNTRY.Korea && viewToastFlag) {
											String time = agreeTermResult.result.agreeAt;
											// The server's agreeAt is shifted by UTC_KOREA hours
											// in DATE_FORMAT_TYPE_A, then reformatted to
											// DATE_FORMAT_TYPE_B for the toast.
											time = NXDateUtil.changeHour(time, DATE_FORMAT_TYPE_A, UTC_KOREA);
											time = NXDateUtil.formattedDate(time, DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B);

											showToastOfPushAgreement(time);
										}

										resultListener.onResult(agreeTermResult);
										getDialog().dismiss();
									} else {
										// On failure the dialog stays open, so the user can try
										// again.
										Toast.makeText(activity, result.toString(), Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					};

					account.agree(activity, currentTermList, agreeListener);
				}
			}
		}
	}

	/**
	 * Route for the back key, the close button and the confirmation alert.
	 */
	@Override
	public void onBackPressed() {

		if(progressDialog != null){
			if(progressDialog.isShowing()) return;
		}

		if(cancelConfirmFlag) {

			// With confirmation enabled, an unchecked required term opens the alert; otherwise a
			// success result with the AgreeTerms code is reported and the dialog closes.
			if(!isAgreeAllTerms()) {
				showCancelConfirmAlert();
			}else{
				resultListener.onResult(new NXToyResult(0, "", "", NXToyRequestType.AgreeTerms.getCode()));
				super.onBackPressed();
			}
		}else {
			if(isOnlyOptionalTerms){
				//optional 이면 disagree 상태와 동일하게 로그인 호출
				for(NXToyTerm term : optionalTermsList){
					term.isAgree = 0;
				}
				onAgreeBtnClick();
			}else {

				String msg = localeManager.getString(R.string.npres_loginfailed);
				// Anything else is reported as a canceled login carrying the localized failure
				// message.
				resultListener.onResult(new NXToyResult(NPAccount.CODE_LOGIN_CANCELED, msg, msg, NXToyRequestType.AgreeTerms.getCode()));
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onComplete(final NXToyResult result) {

		// A failed fetch closes the loading dialog and this screen, and its result goes to the
		// listener.
		if (result.errorCode == 0) {

			requiredTermsList = new ArrayList<NXToyTerm>();
			optionalTermsList = new ArrayList<NXToyTerm>();

			if (account.isGlobal()) {
				NXToyTermsListResult termsListResult = (NXToyTermsListResult) result;
				NXToyTermsListResult.ResultSet resultSet = termsListResult.result;
				requiredTermsList.addAll(resultSet.terms);
			}else {
				NXToyTermResult termResult = (NXToyTermResult) result;

				requiredTermsList.addAll(termResult.result.terms);
			}

			// A null list here means every required term is shown.
			List<Integer> idList = getArguments().getIntegerArrayList(KEY_ADDITIONAL_TERMS_LIST);

			final List<NXToyTerm> displayList = getAllowTermsList(idList);

			NXLog.debug("termsList :" + displayList);

			// In Korea the list is shown only after the policy lookup answers; a failed lookup
			// still shows the terms, just without the phone-number items.
			if(localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
				account.getPolicy("terms", new NPListener() {
					@Override
					public void onResult(NXToyResult result) {
						if (result.errorCode == 0) {
							NXToyPolicyResult listResult = (NXToyPolicyResult) result;

							List<NXToyPolicy> policyList = listResult.result.policy;

							if (policyList != null) {
								if (policyList.size() != 0) {
									for (NXToyPolicy policy : policyList) {
										if(policy.terms != null) {
											// Only an unagreed policy with the phone-number
											// collection code contributes, and its terms are
											// marked optional so they never block the start
											// button.
											if (policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
												if(policy.isTermsAgree == 0) {
													for (NXToyTerm term : policy.terms) {
														term.isOptional = 0;
													}
													optionalTermsList.addAll(policy.terms);
													displayList.addAll(policy.terms);
												}
											}
										}
									}
								}
							}
						}


						// Showing the list and closing the loading dialog both touch views, so
						// they are posted to the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();

								showTermList(displayList);
							}
						});
					}
				});
			}else{
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();

						showTermList(displayList);
					}
				});
			}
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					resultListener.onResult(result);
					dismiss();
				}
			});
		}
	}

	/**
	 * Creates the loading dialog here so onCreateDialog can show it before the terms request
	 * starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();

		account = NPAccount.getInstance();
		sessionManager = NXToySessionManager.getInstance(activity);
		localeManager = NXToyLocaleManager.getInstance();
		progressDialog = new NPLoadingDialog(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.npterms);

		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		rootView = dialog.findViewById(R.id.terms_layout);


		final TextView title = (TextView) dialog.findViewById(R.id.npterms_title);
		final Button agreeAllButton = (Button) dialog.findViewById(R.id.npterms_agree);
		RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.agree_terms_close_btn);
		termsListLayout = (LinearLayout) dialog.findViewById(R.id.npterms_terms);
		// This view serves as the start button; its clickability and background reflect
		// isAgreeAllTerms.
		agreeButton= (Button) dialog.findViewById(R.id.npterms_disagree);

		// Dismissed in onComplete once the terms are shown or the fetch fails; the back key is
		// ignored until then.
		progressDialog.show();

		title.setText(localeManager.getString(R.string.npterms_terms_header));

		agreeAllButton.setText(localeManager.getString(R.string.npterms_agree_all_and_start_btn));
		agreeButton.setText(localeManager.getString(R.string.npterms_start_btn));


		// Agree-all checks every required and optional term and submits at once, without redrawing
		// the checkbox icons.
		agreeAllButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						for (NXToyTerm term : requiredTermsList) {
							term.isAgree = 1;
						}

						for(NXToyTerm term : optionalTermsList){
							term.isAgree = 1;
						}

						onAgreeBtnClick();
					}
				});

		agreeButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						onAgreeBtnClick();
					}
				});

		// The close button behaves exactly like the back key.
		closeButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						onDisagreeBtnClick(view);
					}
				});

		// Global accounts fetch the terms list for the app; others fetch terms with a different
		// request type, and onComplete casts the result to match.
		if (account.isGlobal()) {
			NXToyGetTermsListRequest request = (NXToyGetTermsListRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetTermsList, sessionManager.getSession());
			request.setTermsMethod("app");
			request.setListener(this);
			request.execAsync();
		}else {
			NXToyGetTermsRequest request = (NXToyGetTermsRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetTerms, sessionManager.getSession());
			request.setListener(this);
			request.execAsync();
		}

		return dialog;
	}

	public void onDisagreeBtnClick(View view) {
		onBackPressed();
	}

	/**
	 * Chooses whether backing out with unchecked required terms asks for confirmation first.
	 */
	public void setIsCancelConfirmFlag(boolean isCancel) {
		this.cancelConfirmFlag = isCancel;
	}

	public void setResultListener(NPListener listener) {
		resultListener = listener;
	}

	/**
	 * When true, agreeing returns the term list to the listener instead of sending it through
	 * account.agree.
	 */
	public void setSaveTermsListFlag(boolean isSaveTermsListFlag){
		this.saveTermsListFlag = isSaveTermsListFlag;
	}
}
