/*
 * Result type for a list of auth tokens, built like the other results here: NXToyResult holds the
 * error data, and the result field, created with the object, holds the token list.
 */
package kr.co.callalin.npaccount.sns.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.npaccount.sns.result.model.NXAuthToken;
import kr.co.callalin.toy.api.result.NXToyResult;

public class NXAuthTokenResult extends NXToyResult{

	public ResultSet result = new ResultSet();
	
	public NXAuthTokenResult(){
		super();
	}
	
	public NXAuthTokenResult(int errorCode,
			String errorMessage) {
		super(errorCode, errorMessage);
	}
	
	public NXAuthTokenResult(int errorCode,
			String errorMessage, String jsonResult) {
		super(errorCode, errorMessage, jsonResult);
	}
	
	public class ResultSet extends NXClassInfo{
		public List<NXAuthToken> list;
	}
}
