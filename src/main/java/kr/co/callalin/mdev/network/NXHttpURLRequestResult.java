package kr.co.callalin.mdev.network;

/**
 * The answer of an NXHttpURLRequest: bErr is set (with the status line's message in errmsg) when
 * the server answers with an error status.
 */
public class NXHttpURLRequestResult {
	public boolean bErr;
	public int httpStatus;
	public String errmsg;
	public byte[] bytes;
}
