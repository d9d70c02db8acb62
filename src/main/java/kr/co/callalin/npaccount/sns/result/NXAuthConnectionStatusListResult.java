/*
 * Result type for a list of auth connection statuses: NXToyResult carries the error code, message
 * and raw JSON, and the result field, created with the object, holds the parsed entries.
 */
package kr.co.callalin.npaccount.sns.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.npaccount.sns.result.model.NXAuthConnectionStatus;
import kr.co.callalin.toy.api.result.NXToyResult;

public class NXAuthConnectionStatusListResult extends NXToyResult {

	public ResultSet result = new ResultSet();

	public NXAuthConnectionStatusListResult() {
		super();
	}

	public NXAuthConnectionStatusListResult(int errorCode,
			String errorMessage) {
		super(errorCode, errorMessage);
	}

	public NXAuthConnectionStatusListResult(int errorCode,
			String errorMessage, String jsonResult) {
		super(errorCode, errorMessage, jsonResult);
	}

	/**
	 * Inner non-static class, so each ResultSet instance belongs to an enclosing result object.
	 */
	public class ResultSet extends NXClassInfo {
		public List<NXAuthConnectionStatus> list;
	}
}
