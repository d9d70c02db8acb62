/*
 * Sends an email sign-up with user ID, password and two device UUIDs, and stores the returned
 * session credentials on success. Callers supply the credentials through set before the request
 * runs. If either is null, onPreExec returns false and reports code 10005 straight to the
 * listener. onPostExec updates the shared session on code 0, saves the ID and password as
 * temporary login info on codes 1202 or 1301, and then passes the result to the base class.
 */
package kr.co.callalin.toy.api.request;

import java.util.HashMap;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyEmailAccountSignUpRequest extends NXToyRequest {
    private String userID           =null;
    private String passwd           =null;
    private String uuid             =null;

    public static final String kUserID  = "userID";
    public static final String kPasswd  = "passwd";
    public static final String kUUID    = "uuid";
    public static final String kUUID2   = "uuid2";
    public static final String kMemType = "memType";

    public NXToyEmailAccountSignUpRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
        // uuid is captured once at construction, while uuid2 is read fresh each time onPreExec
        // runs.
        uuid    = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        // onPostExec relies on this class when it casts the result to NXToyLoginResult.
        return NXToyLoginResult.class;
    }

    @Override
    public boolean onPreExec() {

        boolean bSuccess;

        // Only null is rejected, so empty strings pass and are sent as they are.
        if (userID!=null && passwd != null ) {
            addParam(kUserID, userID);
            addParam(kPasswd, passwd);
            addParam(kUUID, uuid);
            addParam(kUUID2, tools.getPlatformInfo().getUuid2());
            bSuccess        = true;
        }
        else
        {
            bSuccess            = false;

            if (listener != null) {
                // The failure result is made locally and delivered to the listener at once, not
                // from a server response.
                NXToyResult result  = tools.getResultMaker().makeBaseResult(getResultClass());
                result.errorCode    = 10005;
                result.errorText    = "";
                result.errorDetail  = "ID or password error";

                listener.onComplete(result);
            }
        }
        return bSuccess;
    }

    @Override
    public void onPostExec(NXToyResult result) {
        // On success the session takes npSN, npToken and umKey from the response, the login type
        // is fixed to email, and the submitted userID becomes the account ID.
        if(result.errorCode == 0)
        {
            NXToyLoginResult.ResultSet resultSet   = ((NXToyLoginResult)result).result;
            toySession.setNpsn(resultSet.npSN);
            toySession.setNPToken(resultSet.npToken);
            toySession.setUMKey(resultSet.umKey);
            toySession.setType(NPAccount.LoginTypeEmail);
            toySession.setAccountId(userID);
        }

        // This check runs separately from the success block. Codes 1202 and 1301 save the
        // submitted ID and password, with the email login type, as the session's temporary login
        // info.
        switch(result.errorCode){
            case 1202:
            case 1301:
                HashMap<String, Object> tempLoginInfo = new HashMap<String, Object>();
                tempLoginInfo.put("id", this.userID);
                tempLoginInfo.put("pw", this.passwd);
                tempLoginInfo.put("loginType", NPAccount.LoginTypeEmail);
                toySession.setTempUserLoginInfo(tempLoginInfo);
                break;
        }


        // The base class runs last, so anything it notifies already sees the updated session.
        super.onPostExec(result);
    }

    public void set(String aUserID, String aPasswd)
    {
        userID      =aUserID;
        passwd      =aPasswd;
    }
}
