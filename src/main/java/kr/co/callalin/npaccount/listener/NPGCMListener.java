package kr.co.callalin.npaccount.listener;

/**
 * Result of NPGcmUtil.gcmInit: a ConnectionResult code (SUCCESS or the Play services status).
 */
public interface NPGCMListener {
	void onResult(int result);
}
