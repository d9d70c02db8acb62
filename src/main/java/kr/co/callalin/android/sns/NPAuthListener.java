package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * The answer of a sign-in plugin: a code (0 is success), a message and the plugin's data, which may
 * be null.
 */
public interface NPAuthListener {
	void onResult(int code, String message, Bundle data);
}
