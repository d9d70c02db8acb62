/*
 * Requests an npsn for an ID, password and login type, and on success stores those credentials in
 * the session as temporary login info keyed by the returned npsn. Callers must call set first,
 * because a null id or pw, or a negative login type, makes onPreExec report code 10005 and return
 * false. The password is hashed only for the NXNet login type with an "@" in the ID. The guest
 * type sends no userID.
 */
package kr.co.callalin.toy.api.request;

import java.util.HashMap;

import kr.co.callalin.mdev.crypt.NXCrypto;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyNpsnResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetNpsnRequest extends NXToyRequest {

    public static final String kUserID  = "userID";
    public static final String kPasswd  = "passwd";
    public static final String kUUID    = "uuid";
    public static final String kUUID2   = "uuid2";
    public static final String kMemType = "memType";

    private String id                   =null;
    private String pw                   =null;

    private String uuid                 =null;
    /**
     * -1 marks that set was never called, and the loginType >= 0 check rejects it.
     */
    private int loginType = -1;

    public NXToyGetNpsnRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
        uuid    = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        return NXToyNpsnResult.class;
    }

    @Override
    public boolean onPreExec() {
        boolean bSuccess;



        // All three values are checked together. The default loginType of -1 fails here even when
        // id and pw are present.
        if (id!=null && pw != null && loginType >=0) {

            // loginType 1이고 id가 email 형식인 경우에만 HMAC-SHA256 적용, 그 외에는 그대로 전달
            String shaPw                = pw;

            // loginType 9999의 경우 userID를 보내지 않음
            if(loginType != NPAccount.LoginTypeGuest)
                addParam(kUserID, id);

            // For example, NXNet with "a@b" sends the hash, while NXNet with "abc", or another
            // type with "a@b", sends the password as given. If hashing throws, the password is
            // sent as given.
            if(loginType == NPAccount.LoginTypeNXNet && id.contains("@")) {
                try {
                    String key = "YOUR_HMAC_KEY";
                    shaPw                   = NXCrypto.encodeHmacSha256ToHexString(key, pw);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            addParam(kPasswd, shaPw);
            addParam(kUUID, uuid);
            // memType carries the numeric login type that set received.
            addParam(kMemType, loginType);
            addParam(kUUID2, tools.getPlatformInfo().getUuid2());

            bSuccess        = true;
        }
        else
        {
            bSuccess            = false;

            if (listener != null) {
                NXToyResult result  = tools.getResultMaker().makeBaseResult(getResultClass());
                result.errorCode    = 10005;
                result.errorDetail  = "ID or password error";
                listener.onComplete(result);
            }
        }
        return bSuccess;
    }

    @Override
    public void onPostExec(NXToyResult result) {

        // Only a successful response saves the credentials. The stored pw is the one passed to
        // set, not the hashed value that was sent.
        if(result.errorCode == 0)
        {
            NXToyNpsnResult npsnResult              = (NXToyNpsnResult)result;
            HashMap<String, Object> tempLoginInfo   = new HashMap<String, Object>();
            tempLoginInfo.put("id", this.id);
            tempLoginInfo.put("pw", this.pw);
            tempLoginInfo.put("loginType", this.loginType);

            //로그인 정보를 tempData로 저장
            toySession.setTempUserLoginInfoForNpsn(npsnResult.result.npsn, tempLoginInfo);
        }

        // The session is updated before the base class handles the result.
        super.onPostExec(result);
    }

    /**
     * All three values must be set together before execution, or the validation in onPreExec
     * fails.
     */
    public void set(String aId, String aPw, int aLoginType)
    {
        id              = aId;
        pw              = aPw;
        loginType       = aLoginType;
    }

}
