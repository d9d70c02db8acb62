package kr.co.callalin.npaccount.listener;

/**
 * The answer to a runtime permission request, as Activity.onRequestPermissionsResult gives it.
 */
public interface NPRuntimePermissionListener {
	void onResult(int requestCode, String[] permissions, int[] grantResults);
}
