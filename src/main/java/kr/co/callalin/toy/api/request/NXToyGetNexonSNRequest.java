/*
 * Requests an SN for an ID and password. The password is sent as an HMAC-SHA256 hex string when
 * the ID contains "@" and sent as given otherwise. On code 0, onPostExec copies the submitted id
 * and pw into the result before passing it to the base class. Afterwards it blanks both the
 * request fields and the result's copies. Callers must call set first, because null values make
 * onPreExec report code 10005 to the listener and return false.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.mdev.crypt.NXCrypto;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyNexonSNResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * nexon id(email or id)를 이용하여 nexon sn을 가져오기 위한 request
 */
public class NXToyGetNexonSNRequest extends NXToyRequest {

    public static final String kUserID  = "userID";
    public static final String kPasswd  = "passwd";
    public static final String kUUID    = "uuid";

    private String id                   = null;
    private String pw                   = null;

    private String uuid                 = null;

    public NXToyGetNexonSNRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);

        uuid    = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        return NXToyNexonSNResult.class;
    }

    @Override
    public boolean onPreExec() {

        boolean bSuccess;

        if (id!=null && pw != null ) {
            String shaPw                = pw;

            // An ID such as "a@b" gets the hashed password, while "abc" sends the password
            // unchanged. If hashing throws, the trace is printed and shaPw keeps the plain
            // password.
            if(id.contains("@")) {
                try {
                    String key = "YOUR_HMAC_KEY";
                    shaPw                   = NXCrypto.encodeHmacSha256ToHexString(key, pw);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            addParam(kUserID, id);
            addParam(kPasswd, shaPw);
            addParam(kUUID, uuid);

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
    public void onComplete(byte[] data) {
        super.onComplete(data);
    }

    @Override
    public void onPostExec(NXToyResult baseResult) {
        // The cast depends on getResultClass returning NXToyNexonSNResult.
        NXToyNexonSNResult result = (NXToyNexonSNResult)baseResult;
        if (baseResult.errorCode == 0) {
            // The submitted credentials are copied into the result only on code 0.
            result.result.id = id;
            result.result.pw = pw;
        }

        // The base class handles the result while id and pw are still filled in. Right after it
        // returns, they are set to empty strings.
        super.onPostExec(result);

        // clear sensitive data
        this.id = "";
        this.pw = "";

        // Whoever keeps a reference to this result will find empty id and pw once this method
        // returns.
        result.result.id = "";
        result.result.pw = "";

    }

    public void set(String id, String pw)
    {
        this.id = id;
        this.pw = pw;
    }
}
