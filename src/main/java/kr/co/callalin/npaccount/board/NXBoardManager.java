package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.android.ui.board.NPEventWebDialog;
import kr.co.callalin.toy.android.ui.board.NPFAQDialog;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.android.ui.board.NPNoticeDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.api.request.NXToyRequestType;

/**
 * Opens the boards and web pages: notice, FAQ, titled and untitled pages, the event board (the
 * session's headers go with each load), the forum and the help center (page server /forum, /help).
 */
public class NXBoardManager {
	public static final String TAG = "NXBoardManager";

	private static NXBoardManager instance;
	private Context applicationContext;

	public static NXBoardManager getInstance(Context _context) {
		if (NXBoardManager.instance == null) {
			NXBoardManager.instance = new NXBoardManager(_context.getApplicationContext());
		}
		return NXBoardManager.instance;
	}

	private NXBoardManager(Context context) {
		this.applicationContext = context;
	}

	/** The notice board; the listener (may be null) hears it close. */
	public void showNotice(Activity activity, NPCloseListener closeListener) {
		NPNoticeDialog dialog = NPNoticeDialog.newInstance();
		dialog.setCloseListener(closeListener);
		dialog.show(activity.getFragmentManager(), NPNoticeDialog.TAG);
	}

	public void showFAQ(Activity activity) {
		NPFAQDialog.newInstance().show(activity.getFragmentManager(), NPFAQDialog.TAG);
	}

	/** A web page under a title bar. */
	public void showWeb(Activity activity, String title, String url) {
		NPWebDialogTitleBar.newInstance(title, url).show(activity.getFragmentManager(), "NPWebDialogTitleBar");
	}

	/** A full-screen web page with no title bar (a banner's board landing). */
	public void showWebNotitle(Activity activity, String url) {
		NPWebDialogFullScreen.newInstance(url).show(activity.getFragmentManager(), NPWebDialogFullScreen.class.getSimpleName());
	}

	/** The event board: the page gets the session's and locale's headers. */
	public void showEvent(Activity activity, String url) {
		NPEventWebDialog.newInstance(url).show(activity.getFragmentManager(), NPEventWebDialog.TAG);
	}

	/** The forum (one forum when forumId is not -1) on the event board. */
	public void showForum(Activity activity, int forumId) {
		showEvent(activity, pageURL("/forum") + (forumId == -1 ? "" : "&forumId=" + forumId));
	}

	/** The help center; the game's user data (JSON object, may be null) goes with it. */
	public void showHelpCenter(Activity activity, String userDataJson) {
		NPNCSDialog.newInstance(NXToyLocaleManager.getInstance(activity).getString(R.string.npres_help_center), pageURL("/help"), userDataJson)
				.show(activity.getFragmentManager(), "NPNCSDialog");
	}

	private String pageURL(String path) {
		return NXToyRequestType.getPageServerURL() + path + "?client_id=" + NPCommonPrefCtl.getInstance().getServiceClientId();
	}
}
