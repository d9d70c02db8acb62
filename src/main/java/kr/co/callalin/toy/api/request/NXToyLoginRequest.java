/*
 * Logs in with an ID, password and login type, adding device details and optional metadata, and
 * updates the shared session from the response. Callers call set, and optionally setEmail, before
 * the request runs. onPreExec reports code 10005 and returns false when the credentials or login
 * type are missing or the UUID is empty. onPostExec stores the account data on success, keeps
 * temporary login info for codes 1202 and 1301, and then clears the password, uuid and email.
 */
package kr.co.callalin.toy.api.request;

import java.util.HashMap;

import kr.co.callalin.mdev.crypt.NXCrypto;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyLoginRequest extends NXToyRequest {

    public static final String kUserID = "userID";

    public static final String kPasswd = "passwd";

    public static final String kUUID = "uuid";

    public static final String kUUID2 = "uuid2";

    public static final String kMemType = "memType";

    public static final String kEmail = "email";

    public static final String kDevice = "device";

    public static final String kDeviceName = "name";

    public static final String kOptional = "optional";

    public static final String kMapClientMetadata = "mapClientMetadata";

    private String id = null;

    private String pw = null;

    private String uuid = null;

    /**
     * -1 means set has not been called, and onPreExec rejects it.
     */
    private int loginType = -1;

    private String email = null;

    private String mapClientMetadata = null;

    public NXToyLoginRequest(NXToySession session,
                             NXToyRequestType type,
                             NXToyRequestTools tools) {
        super(session, type, tools);
        uuid = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        return NXToyLoginResult.class;
    }

    @Override
    public boolean onPreExec() {

        boolean executeBl = false;

        // This header depends on the session's current type, not on this request's loginType, so a
        // non-guest session sends npsn "0".
        if (toySession.getType() != NPAccount.LoginTypeGuest) {
            putHeader("npsn", "0");
        }

        // Credentials are checked first, then the UUID. Both failures use code 10005 but give
        // different detail texts.
        if (id != null && pw != null && loginType >= 0) {

            if (NXStringUtil.isNull(uuid)) {
                if (listener != null) {
                    NXToyResult result = tools.getResultMaker().makeBaseResult(getResultClass());
                    result.errorCode = 10005;
                    result.errorDetail = "UUID is null";
                    listener.onComplete(result);
                }
            } else {

                // A guest login sends no userID at all.
                if (loginType != NPAccount.LoginTypeGuest) {
                    addParam(kUserID, id);
                }

                String encryptPw = pw;

                // The password is hashed only for NXNet with an "@" in the ID. If hashing throws,
                // the plain password is sent.
                if (loginType == NPAccount.LoginTypeNXNet && id.contains("@")) {
                    try {
                        String key = "YOUR_HMAC_KEY";
                        encryptPw = NXCrypto.encodeHmacSha256ToHexString(key, pw);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                addParam(kPasswd, encryptPw);
                addParam(kUUID, uuid);
                addParam(kMemType, loginType);
                addParam(kUUID2, tools.getPlatformInfo().getUuid2());

                // The optional map always has the device model, an empty device name and the
                // email, which is null if setEmail was not called. Metadata is added only when
                // NXStringUtil.isNotNull accepts it.
                HashMap<String, Object> optional = new HashMap<>();
                optional.put(kDevice, tools.getPlatformInfo().getModel());
                optional.put(kDeviceName, "");
                optional.put(kEmail, email);
                if (NXStringUtil.isNotNull(mapClientMetadata)) {
                    optional.put(kMapClientMetadata, mapClientMetadata);
                }
                addParam(kOptional, optional);

                executeBl = true;
            }
        } else {
            if (listener != null) {
                NXToyResult result = tools.getResultMaker().makeBaseResult(getResultClass());
                result.errorCode = 10005;
                result.errorDetail = "ID or password error";

                listener.onComplete(result);
            }
        }

        return executeBl;
    }

    @Override
    public void onPostExec(NXToyResult response) {

        // On success the npsn goes both into the session and, as a decimal string, into
        // NPMapWrapper. The session type becomes this request's loginType.
        if (response.errorCode == 0) {
            NXToyLoginResult result = (NXToyLoginResult) response;
            NXToyLoginResult.ResultSet resultSet = result.result;

            toySession.setNpsn(resultSet.npSN);
            NPMapWrapper.setNpsn(String.valueOf(resultSet.npSN));

            toySession.setNPToken(resultSet.npToken);
            toySession.setUMKey(resultSet.umKey);
            toySession.setType(loginType);

            // The submitted ID is saved as the account ID only for NXNet, Email and type 6. Other
            // types leave the session's account ID as it was.
            switch (loginType) {
                case NPAccount.LoginTypeNXNet:
                case NPAccount.LoginTypeEmail:
                case 6:
                    toySession.setAccountId(id);
                    break;
                default:
                    break;
            }
        }

        // For codes 1202 and 1301, the plain ID and password are kept with the login type as
        // temporary login info.
        switch (response.errorCode) {
            case 1202:
            case 1301:
                HashMap<String, Object> tempLoginInfo = new HashMap<>();
                tempLoginInfo.put("id", this.id);
                tempLoginInfo.put("pw", this.pw);
                tempLoginInfo.put("loginType", this.loginType);
                toySession.setTempUserLoginInfo(tempLoginInfo);
                break;
        }

        // These fields are cleared before the base class runs, but id and loginType are kept. To
        // reuse this instance, call set again, or an empty password passes the null check and is
        // sent.
        this.pw = ""; // clear sensitive data
        this.uuid = "";
        this.email = "";
        super.onPostExec(response);
    }

    /**
     * The metadata is set here, while the email is set separately through setEmail.
     */
    public void set(String nexonId, String nexonPw, int loginType, String mapClientMetadata) {
        this.id = nexonId;
        this.pw = nexonPw;
        this.loginType = loginType;
        this.mapClientMetadata = mapClientMetadata;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
