/*
 * Result type whose payload is a single name and an integer type; each constructor passes the
 * error code, message and optional raw JSON straight to NXToyResult.
 */
package kr.co.callalin.npaccount.sns.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.NXToyResult;

public class NXAuthResult extends NXToyResult {

	public ResultSet result = new ResultSet();

	public NXAuthResult() {
		super();
	}

	public NXAuthResult(int errorCode,
			String errorMessage) {
		super(errorCode, errorMessage);
	}

	public NXAuthResult(int errorCode,
			String errorMessage, String jsonResult) {
		super(errorCode, errorMessage, jsonResult);
	}

	public class ResultSet extends NXClassInfo{
		public String name;
		public int type;
	}
}
