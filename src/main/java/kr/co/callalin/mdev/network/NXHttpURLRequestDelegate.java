package kr.co.callalin.mdev.network;

/**
 * What an NXHttpURLRequest reports: each chunk of the body as it arrives, then the whole answer, or
 * the error that stopped it.
 */
public interface NXHttpURLRequestDelegate {
	void onComplete(NXHttpURLRequestResult result);

	void onDataReceive(byte[] data, int size, int receivedLen);

	void onError(Exception e);
}
