package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;

/**
 * Opens the boards and web pages: a full-screen page with no title bar.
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

	/** A full-screen web page with no title bar (a banner's board landing). */
	public void showWebNotitle(Activity activity, String url) {
		NPWebDialogFullScreen.newInstance(url).show(activity.getFragmentManager(), NPWebDialogFullScreen.class.getSimpleName());
	}
}
