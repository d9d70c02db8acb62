package kr.co.callalin.android.sns;

import android.os.Bundle;

import java.util.List;

/**
 * The answer of a plugin's friend list: a code, a message, whether more friends follow, and the
 * friends (null when there are none).
 */
public interface NPAuthFriendsListener {
	void onResult(int code, String message, boolean hasMore, List<Bundle> friends);
}
