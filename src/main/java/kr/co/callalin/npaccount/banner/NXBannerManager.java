/*
 * Shows start and ending banner dialogs, handles clicks on them and reports counted clicks to the
 * server. showBanner fetches a group's banner list, drops banners whose stored not-show date
 * equals today, and shows the rest in a full banner dialog on the UI thread. showEndingBanner
 * shows the ending banner kept in preferences and makes no request. Each show call stores the
 * listener it is given in a field, and the click and dismiss handlers report through those fields.
 */
package kr.co.callalin.npaccount.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.api.request.NXToyGetBannerListRequest;
import kr.co.callalin.toy.api.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.listener.NPListener;

public class NXBannerManager {
	/**
	 * Group codes sent with click counts: ending banner clicks use "0" and start banner clicks use
	 * "1".
	 */
	public static final String BANNER_GROUPCODE_ENDING_BANNER = "0";
	public static final String BANNER_GROUPCODE_STARTING_BANNER = "1";

	public static final int REQ_BANNER_CLICK_IMG = 0;
	public static final int REQ_BANNER_CLICK_BTN = 1;

	/**
	 * Click area codes are passed on to the click count request. The ending set adds 2 for the end
	 * button and 3 for dismissal, and neither of these is counted.
	 */
	public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
	public static final int REQ_ENDINGBANNER_CLICK_BTN = 1;
	public static final int REQ_ENDINGBANNER_CLICK_END = 2;
	public static final int REQ_ENDINGBANNER_DISMISS = 3;

	/**
	 * Single shared instance, built lazily by getInstance and cleared by disposeOfInstance.
	 */
	private static NXBannerManager instance;
	private NXToySessionManager sessionManager;
	private NPCommonPrefCtl commonPrefCtl;
	private NXToyLocaleManager localeManager;

	/**
	 * Set by showBanner and showEndingBanner; the handlers notify whichever listener was stored
	 * last.
	 */
	private NPBannerListener bannerListener;
	private NPEndingBannerListener endingBannerListener;

	/** 모듈 해제를 위한 소멸자 */
	public static void disposeOfInstance() {
		if (NXBannerManager.instance != null) {
			// After clearing, the next getInstance builds a new manager from the context it is
			// given and fetches its helper singletons again.
			NXBannerManager.instance = null;
		}
	}

	/** Banners를 위한 상태 업데이트 객체 반환
	 * @param _context API 서비스, 리시버 등을 위한 Context (getApplicationContext 권장)
	 */
	public static NXBannerManager getInstance(Context _context) {
		if (NXBannerManager.instance == null) {
			// Checked again under the class lock, so two threads that pass the first check
			// together create only one manager.
			synchronized (NXBannerManager.class) {
				if (NXBannerManager.instance == null) {
					NXBannerManager.instance = new NXBannerManager(_context);
				}
			}
		}
		return instance;
	}

	/** 생성자 */
	private NXBannerManager(Context context) {
		this.sessionManager = NXToySessionManager.getInstance(context);
		this.commonPrefCtl = NPCommonPrefCtl.getInstance();
		this.localeManager = NXToyLocaleManager.getInstance();
	}

	/**
	 * @param groupCode '0':엔딩배너그룹코드, '1':스타팅배너그룹코드
	 * @param bannerSn  배너 일련번호
	 * @param clickArea 0:이미지클릭, 1:버튼클릭
	 */
	private void incrBannerClickCount(final String groupCode, final int bannerSn, final int clickArea) {
		// Built with the current session and sent asynchronously. No listener is attached here, so
		// the caller learns nothing of the outcome.
		NXToyIncrBannerClickCountRequest request = (NXToyIncrBannerClickCountRequest) NXToyRequestFactory.createRequest(NXToyRequestType.IncrBannerClickCount, sessionManager.getSession());
		request.set(groupCode, bannerSn, clickArea);
		request.execAsync();
	}

	/*
	 * 시작배너 클릭 이벤트 처리
	 */
	public void clickBanner(Activity activity, NPFullBannerDialog bannerDialog, NXToyBanner noticeAreaInfo, int clickAreaCode) {
		// 시작배너의 landType이 webpage 라면
		if (noticeAreaInfo.landType == 0) {
			try {
				// The click is counted before navigation, so it is recorded even if opening the
				// URL fails.
				incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, noticeAreaInfo.sn, clickAreaCode);

				// An exception from building or starting the intent is logged, and the banner
				// dialog stays open.
				Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(noticeAreaInfo.landURL));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				NXLog.debug("FullBanner uri moving failed. exception:" + e.toString());
			}
		} else if (noticeAreaInfo.landType == 2) {
			// 시작배너의 landType이 Nothing 라면
		} else if (noticeAreaInfo.landType == 3) { // 새창 게시판으로 보여줌
			// Board landing (landType 3) opens through the board manager while the banner dialog
			// stays open.
			incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, noticeAreaInfo.sn, clickAreaCode);

			NXBoardManager boardManager = NXBoardManager.getInstance(activity.getApplicationContext());
			boardManager.showWebNotitle(activity, noticeAreaInfo.landURL);
		} else {
			// Any other landType, such as 1, is handed to the app: the dialog closes, and the
			// listener receives landInfo if one is set.
			incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, noticeAreaInfo.sn, clickAreaCode);

			bannerDialog.dismiss();
			if (this.bannerListener != null) {
				this.bannerListener.onBannerClick(activity, noticeAreaInfo.landInfo);
			}
		}
	}

	/*
	 * 끝배너 클릭 이벤트 처리
	 */
	public void clickEndingBanner(Activity activity, NPEndingBannerDialog bannerDialog, NXToyBanner noticeButtonInfo, int clickAreaCode) {
		// Image and button clicks are counted before the land type or URL is checked, so a click
		// with a null URL is still counted. The end and dismiss codes are not counted, and any
		// other code does nothing.
		if (clickAreaCode == REQ_ENDINGBANNER_CLICK_IMG) {
			incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, noticeButtonInfo.sn, clickAreaCode);

			if (noticeButtonInfo.imgLandType == 0) {
				if (noticeButtonInfo.imgLandURL == null) {
					return;
				}

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(noticeButtonInfo.imgLandURL));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
					NXLog.debug("endingBanner image uri moving failed. exception:" + e.toString());
				}
			} else if (noticeButtonInfo.imgLandType == 2) {
				// landType 2: 아무 동작 없음
			} else {

				// Landing types other than 0 and 2 close the dialog and pass landInfo to the
				// ending banner listener; the button branch below does the same.
				bannerDialog.dismiss();

				this.endingBannerListener.onBannerClick(activity, noticeButtonInfo.imgLandInfo);
			}
		} else if (clickAreaCode == REQ_ENDINGBANNER_CLICK_BTN) {
			incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, noticeButtonInfo.sn, clickAreaCode);

			if (noticeButtonInfo.landType == 0) {
				if (noticeButtonInfo.landURL == null) {
					return;
				}

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(noticeButtonInfo.landURL));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
					NXLog.debug("endingBanner button uri moving failed. exception:" + e.toString());
				}
			} else if (noticeButtonInfo.landType == 2) {
				// landType 2: 아무 동작 없음
			} else {
				bannerDialog.dismiss();

				this.endingBannerListener.onBannerClick(activity, noticeButtonInfo.landInfo);
			}
		} else if (clickAreaCode == REQ_ENDINGBANNER_CLICK_END) {
			// End and dismiss go straight to the listener, with no click count and no dialog
			// dismissal here.
			this.endingBannerListener.onExit(activity);
		} else if (clickAreaCode == REQ_ENDINGBANNER_DISMISS) {
			this.endingBannerListener.onDismissBanner();
		}
	}

	public void dismissBannerDialog(Dialog dialog) {
		// The dialog closes before the listener is told. The listener call is skipped if
		// showBanner has not stored one.
		dialog.dismiss();

		if (this.bannerListener != null) {
			bannerListener.onDismissBanner();
		}
	}

	public void getBanners(int groupCode, final NPListener listener) {
		// Unlike showBanner, the raw result goes to the listener, success or failure, with no
		// not-show-date filter and no dialog.
		final NXToyGetBannerListRequest request = NXToyRequestUtil.create(NXToyRequestType.GetBannerList, sessionManager);
		request.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if (listener != null) {
					listener.onResult(result);
				}
			}
		});
		request.setGroupCode(groupCode);
		request.execAsync();
	}

	public Uri parseUriFromUrlString(final String urlString) {
		// Null or empty input gives null. Input made only of spaces passes this check and trims to
		// an empty string before parsing.
		if (urlString == null || urlString.isEmpty()) {
			NXLog.debug("In parseUriFromUrlString, url is emtpy string:[" + urlString + "]");
			return null;
		}

		return Uri.parse(urlString.trim());
	}

	public void setNotShowDateForBanner(int bannerSn, String date) {
		// showBanner hides a banner only when this stored date equals today's date in yyyyMMdd
		// form, ignoring case, so a date in any other format never hides it.
		commonPrefCtl.setNotShowDateForBanner(bannerSn, date);
	}

	public void showBanner(final Activity activity, final int groupCode, final NPBannerListener bannerListener) {
		// Stored for clickBanner and dismissBannerDialog; the callback below uses the parameter
		// instead.
		this.bannerListener = bannerListener;

		NXToyGetBannerListRequest request = NXToyRequestUtil.create(NXToyRequestType.GetBannerList, sessionManager);
		request.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if (result.errorCode != 0) {
					bannerListener.onFailed(result);
					return;
				}

				NXToyBannerListResult bannerListResult = (NXToyBannerListResult) result;

				ArrayList<NXToyBanner> resultBannerList = new ArrayList<NXToyBanner>(bannerListResult.result.bannerList);

				if (resultBannerList.size() == 0) {
					// No banners are registered for the group: a local result with code 90001 and
					// the not-registered message, tagged with the request type.
					bannerListResult = new NXToyBannerListResult(90001, localeManager.getString(R.string.npres_banner_not_registered));
					bannerListResult.requestTag = NXToyRequestType.GetBannerList.getCode();
					bannerListener.onFailed(bannerListResult);
					return;
				}

				ArrayList<NXToyBanner> showArray = new ArrayList<NXToyBanner>();
				String nowDate = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
				for (NXToyBanner banner : resultBannerList) {
					// A banner stays only if its stored not-show date differs from today. For
					// example, with three banners and one hidden for today, two are shown.
					String notShowDate = commonPrefCtl.getNotShowDateForBanner(banner.sn);

					if (!notShowDate.equalsIgnoreCase(nowDate)) {
						showArray.add(banner);
					}
				}

				if (showArray.size() == 0) {
					// Every banner is hidden for today: code 90002 with the same message, so
					// callers tell the two cases apart by code.
					bannerListResult = new NXToyBannerListResult(90002, localeManager.getString(R.string.npres_banner_not_registered));
					bannerListResult.requestTag = NXToyRequestType.GetBannerList.getCode();
					bannerListener.onFailed(bannerListResult);
					return;
				}

				final NXToyBannerListResult.ResultSet resultSet = bannerListResult.result;
				// The filtered list replaces the list in the result set, and the dialog receives
				// that list.
				resultSet.bannerList = showArray;

				// runOnUiThread moves dialog creation and display onto the UI thread from whatever
				// thread delivers onComplete.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPFullBannerDialog bannerDialog = NPFullBannerDialog.newInstance();
						bannerDialog.setBannerInfoList(resultSet.bannerList);
						bannerDialog.show(activity.getFragmentManager(), NPFullBannerDialog.TAG);
					}
				});
			}
		});
		request.setGroupCode(groupCode);
		request.execAsync();
	}

	public void showEndingBanner(Activity activity, NPEndingBannerListener endingBannerListener) {
		// Stored before the dialog appears so that clickEndingBanner can reach it. The dialog
		// content comes from preferences and needs no server request.
		this.endingBannerListener = endingBannerListener;

		NPEndingBannerDialog endingBannerDialog = NPEndingBannerDialog.newInstance(commonPrefCtl.getEndingBanner());
		endingBannerDialog.show(activity.getFragmentManager(), NPEndingBannerDialog.TAG);
	}
}
