/*
 * Fills in a user-facing error message for a request result when none is set, choosing it from the
 * numeric error code and a locale string. convertLocalizedText keeps any text already present,
 * filters to known codes and hands off to getText, which maps each code to one of the ResourceId
 * message kinds. getLocaleText then picks a per-language table, falling back to English. All
 * tables are fixed strings produced on each call, with no shared state.
 */
package kr.co.callalin.toy.api.request.error;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.NXToyResult;

public class NXToyErrorText {
	
	/**
	 * Message kinds that each language table has a text for; getText never maps a code to
	 * idpw_error, so that text is reached only by calling getLocaleText directly.
	 */
	public enum ResourceId {
		request_failed,
		check_network,
		invalid_args_error,
		idpw_error,
	}
	
	public static void convertLocalizedText(String locale, NXToyResult result) {
		
		// An existing message is kept, so a text already supplied with the result is never
		// overwritten by the generic one.
		if (NXStringUtil.isNotNull(result.errorText)) {
			return;
		} 
		
		// Only these eight codes get a text; others, such as 10006 or 10007, leave errorText as it
		// was. The list matches the codes getText handles, so an accepted code never yields an
		// empty string.
		switch (result.errorCode) {
		case 10001:
		case 10002:
		case 10003:
		case 10004:
		case 10005:
		case 10008:
		case 10009:
		case 10010:
			result.errorText = getText(locale, result.errorCode);
			break;
		default :
			break;
		}
		
	}
	
	/**
	 * Matches the locale string exactly and case-sensitively, so "ko_KR" gets Korean while "ko_kr"
	 * or "fr_FR" fall through to English. A null locale throws NullPointerException at the first
	 * equals call.
	 */
	public static String getLocaleText(String locale, ResourceId resourceId) {
		String text = "";
		if( locale.equals("de_DE") ) {
			text = getTextDEDE(resourceId);
		}else if( locale.equals("ja_JP") ) {
	    	text = getTextJAJP(resourceId);
		}else if( locale.equals("ko_KR") ) {
	    	text = getTextKOKR(resourceId);
		}else if( locale.equals("es_ES") ) {
	    	text = getTextESES(resourceId);
		}else if( locale.equals("pt_BR") ) {
			text = getTextPTBR(resourceId);
		}else if( locale.equals("ru_RU") ) {
			text = getTextRURU(resourceId);
		}else if( locale.equals("zh_CN") ) {
			text = getTextZHCN(resourceId);
		}else if( locale.equals("zh_TW") ) {
			text = getTextZHTW(resourceId);
		}else{
			text = getTextENUS(resourceId);
		}
		return text;
	}
	
	/**
	 * Groups codes into three message kinds: 10001 to 10003 give request_failed, 10005 gives
	 * invalid_args_error, and 10004 and 10008 to 10010 give check_network. Example: code 10008
	 * with "de_DE" returns the German check-network sentence. Any other code returns the empty
	 * string.
	 */
	public static String getText(String locale, int errorCode) {
		
		String text = "";
		switch (errorCode) {
		case 10001:
		case 10002:
		case 10003:
			text = getLocaleText(locale, ResourceId.request_failed);
			break;
		case 10005:
			text = getLocaleText(locale, ResourceId.invalid_args_error);
			break;
		case 10004:
		case 10008:
		case 10009:
		case 10010:
			text = getLocaleText(locale, ResourceId.check_network);
			break;
		}
		return text;
	}
	
	/**
	 * Every per-language method has this same shape, one fixed string per ResourceId, so adding a
	 * message kind means adding a case to each table.
	 */
	private static String getTextDEDE(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "Anfrage gescheitert.";
			break;
		case check_network:
			txt = "Anfrage gescheitert. Bitte Netzwerk überprüfen.";
			break;
		case invalid_args_error:
			txt = "Fehler bei Eingabeparametern";
			break;
		case idpw_error:
			txt = "Fehler bei Kennung oder Passwort";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
	
	private static String getTextENUS(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "Request failed.";
			break;
		case check_network:
			txt = "Request failed. Please check your network settings.";
			break;
		case invalid_args_error:
			txt = "Please check input parameters";
			break;
		case idpw_error:
			txt = "ID or password error";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
	
	private static String getTextESES(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "Error de solicitud";
			break;
		case check_network:
			txt = "Error de solicitud. Compruebe las conexiones de red.";
			break;
		case invalid_args_error:
			txt = "Errores relacionados al ingreso de parámetros";
			break;
		case idpw_error:
			txt = "Error de ID o Contraseña";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
	
	private static String getTextJAJP(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "要請に失敗しました。";
			break;
		case check_network:
			txt = "要請に失敗しました。ネットワーク環境をチェックしてください。";
			break;
		case invalid_args_error:
			txt = "入力パラメーターエラーです。";
			break;
		case idpw_error:
			txt = "IDまたはパスワードのエラーです。";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
	
	private static String getTextKOKR(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "요청에 실패하였습니다.";
			break;
		case check_network:
			txt = "요청에 실패하였습니다. 네트워크 환경을 체크해주세요.";
			break;
		case invalid_args_error:
			txt = "입력 파라미터 오류 입니다.";
			break;
		case idpw_error:
			txt = "아이디 또는 비밀번호 오류입니다.";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
	
	private static String getTextPTBR(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "Falhou ao pedido.";
			break;
		case check_network:
			txt = "Falho ao pedido. Confirme a condição do rede.";
			break;
		case invalid_args_error:
			txt = "Erro de parâmetro";
			break;
		case idpw_error:
			txt = "Erro de ID ou senha";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
	
	private static String getTextRURU(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "Не удалось отправить запрос.";
			break;
		case check_network:
			txt = "Не удалось отправить запрос. Проверьте состояние сети.";
			break;
		case invalid_args_error:
			txt = "Ошибка ввода параметра";
			break;
		case idpw_error:
			txt = "Ошибка логина или пароля";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
	
	private static String getTextZHCN(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "请求失败。";
			break;
		case check_network:
			txt = "请求失败，请确认网络环境。";
			break;
		case invalid_args_error:
			txt = "输入参数错误。";
			break;
		case idpw_error:
			txt = "ID或帐号错误。";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
	
	private static String getTextZHTW(ResourceId resourceId) {
		String txt = "";
		switch( resourceId )
		{
		case request_failed:
			txt = "請求失敗。";
			break;
		case check_network:
			txt = "請求失敗。請確認網路環境。";
			break;
		case invalid_args_error:
			txt = "輸入參數錯誤";
			break;
		case idpw_error:
			txt = "ID或錯誤帳號";
			break;
		default:
			txt = "";
			break;
		}
		return txt;
	}
}
