/*
 * Requests the current user's info, adding a third-party token as "memToken" when one is set and
 * always adding an "adid" value. onPreExec never rejects the request. After the response,
 * onPostExec fills npsn, npToken and a string form of npsn from the session, whatever the error
 * code, and then passes the result on.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyUserInfoResult;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetUserInfoRequest extends NXToyRequest {

    private String thirdPartyToken;

    private String advertisingId;

    public NXToyGetUserInfoRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyUserInfoResult.class;
    }

    @Override
    public boolean onPreExec() {
        if(thirdPartyToken != null) {
            addParam("memToken", thirdPartyToken);
        }

        // A null advertising ID becomes an empty string, so the "adid" param is always present.
        if(advertisingId == null){
            advertisingId = "";
        }

        addParam("adid",advertisingId);

        return true;
    }

    @Override
    protected void onPostExec(NXToyResult result) {
        // These fields are filled even when errorCode is not 0, using the session values current
        // at completion.
        NXToyUserInfoResult userInfoResult = (NXToyUserInfoResult)result;
        userInfoResult.result.npsn = toySession.getNpsn();
        userInfoResult.result.npToken = toySession.getNptoken();
        // This is the same npsn in decimal text, so 12345 becomes "12345".
        userInfoResult.result.npsnString = String.valueOf(toySession.getNpsn());


        super.onPostExec(userInfoResult);
    }


    public void setThirdPartyToken(String token) {
        thirdPartyToken = token;
    }

    public void setAdvertisingId(String advertisingId){
        this.advertisingId = advertisingId;
    }
}
