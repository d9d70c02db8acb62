package kr.co.callalin.npaccount.listener;

/**
 * Result of NPGcmUtil.gcmInit: a ConnectionResult code (SUCCESS, the Play services status, or
 * NETWORK_ERROR when registration fails).
 */
public interface NPGCMListener {
	void onResult(int result);
}
