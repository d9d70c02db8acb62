/*
 * Builds the request object for an NXToyRequestType, together with the tools it is sent with.
 * createRequest first calls makeTool, which asks makeCrypt for a cipher chosen by type, picks an
 * HTTP network class from the session's global flag, and packs crypt, network, default platform
 * info and a JSON result maker into one NXToyRequestTools. It then maps the type to a concrete
 * request class and hands each one the same session, type and tools. makeCrypt has four outcomes:
 * pass-through, AES with the shared class key, AES with a key derived from the session's npsn, or
 * shared-key encryption whose decrypt returns the body unchanged. Any exception while building the
 * tools makes createRequest return null instead of a request.
 */
package kr.co.callalin.toy.app;

import java.util.Locale;

import kr.co.callalin.mdev.crypt.NXCrypto;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXByteUtil;
import kr.co.callalin.toy.api.request.NXToyAgreeTermsRequest;
import kr.co.callalin.toy.api.request.NXToyCheckEmailAccountRegisteredRequest;
import kr.co.callalin.toy.api.request.NXToyCheckPaidGoogleAccountRequest;
import kr.co.callalin.toy.api.request.NXToyCreateMGTokenForGcidRequest;
import kr.co.callalin.toy.api.request.NXToyCreateMGTokenRequest;
import kr.co.callalin.toy.api.request.NXToyCreateTokenRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountResetPasswordRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountSignUpRequest;
import kr.co.callalin.toy.api.request.NXToyEncryptForJoinNXKWithGPlus;
import kr.co.callalin.toy.api.request.NXToyEncryptForNXKRealNameAuthentication;
import kr.co.callalin.toy.api.request.NXToyEnterRequest;
import kr.co.callalin.toy.api.request.NXToyGetBannerListRequest;
import kr.co.callalin.toy.api.request.NXToyGetClientIDRequest;
import kr.co.callalin.toy.api.request.NXToyGetCountryRequest;
import kr.co.callalin.toy.api.request.NXToyGetCustomerServiceInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetGameInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetInitDataRequest;
import kr.co.callalin.toy.api.request.NXToyGetMigrationInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetNPSNsRequest;
import kr.co.callalin.toy.api.request.NXToyGetNexonSNRequest;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetPolicyRequest;
import kr.co.callalin.toy.api.request.NXToyGetPromotionRequest;
import kr.co.callalin.toy.api.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyGetUserInfoRequest;
import kr.co.callalin.toy.api.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.toy.api.request.NXToyIsNewGCIDRequest;
import kr.co.callalin.toy.api.request.NXToyLinkGCIDToNPSNRequest;
import kr.co.callalin.toy.api.request.NXToyLinkMemIDToNPSNRequest;
import kr.co.callalin.toy.api.request.NXToyLinkPaidGoogleAccount;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyLoginWithGCIDRequest;
import kr.co.callalin.toy.api.request.NXToyLogoutRequest;
import kr.co.callalin.toy.api.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.toy.api.request.NXToyMigrationRequest;
import kr.co.callalin.toy.api.request.NXToyOffPushRequest;
import kr.co.callalin.toy.api.request.NXToyOnPushRequest;
import kr.co.callalin.toy.api.request.NXToyPutCouponRequest;
import kr.co.callalin.toy.api.request.NXToyRecoverUserRequest;
import kr.co.callalin.toy.api.request.NXToyRecoverUserWithGcidRequest;
import kr.co.callalin.toy.api.request.NXToyRegisterPushRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyUnlinkMemIDToNPSNRequest;
import kr.co.callalin.toy.api.request.NXToyUnregisterPushRequest;
import kr.co.callalin.toy.api.request.NXToyUnregisterRequest;
import kr.co.callalin.toy.api.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.toy.api.request.NXToyValidatePolicyRequest;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.request.tools.crypt.NXToyAesCrypt;
import kr.co.callalin.toy.api.request.tools.crypt.NXToyCrypt;
import kr.co.callalin.toy.api.request.tools.net.NXToyAwsHttpNetwork;
import kr.co.callalin.toy.api.request.tools.net.NXToyHttpNetwork;
import kr.co.callalin.toy.api.request.tools.net.NXToyKorHttpNetwork;
import kr.co.callalin.toy.api.request.tools.net.logger.NXToyNetworkLogger;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.request.tools.result.NXToyJsonResultMaker;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Holds only static methods and one constant, so nothing carries over between calls; each
 * createRequest call builds fresh tools and a fresh request object.
 */
public class NXToyRequestFactory {

    /**
     * Hex text of the shared key, used by the common-key types and by the four types whose
     * responses are left undecrypted; makeCrypt converts it with NXByteUtil.HexStringToBytes on
     * every call rather than once.
     */
    private static final String commonAESKey = "B0FE6A93FBCE6A253A126B2D40F00091";

    public static NXToyRequest createRequest(NXToyRequestType type) {
        return null;
    }

    /**
     * Same as the three-argument form without a network logger, so the network object later
     * receives setNetworkLogger(null).
     */
    public static NXToyRequest createRequest(NXToyRequestType type, NXToySession session) {
        return createRequest(type, session, null);
    }

    /**
     * Tools are built before the switch, so a failure ends here with a printed stack trace and a
     * null return, and callers must check for null. For example, a null type makes the enum switch
     * in makeCrypt throw a NullPointerException, and a null session makes getNpsn or isGlobal
     * throw one. Each case passes the type on, so a class shared by several types can tell them
     * apart.
     */
    public static NXToyRequest createRequest(NXToyRequestType type, NXToySession session, NXToyNetworkLogger logger) {
        NXToyRequestTools tool = null;
        try {
            tool = makeTool(type, session, logger);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        NXToyRequest request = null;
        // Types that share case labels reach the same class: all sixteen login variants above
        // LoginWithGCID, eleven GetNpsn variants, four connect and four disconnect variants, and
        // the two ValidateMGToken variants. LoginWithGCID has its own class even though its crypt
        // matches the other logins.
        switch (type) {
            case GetTerms:
                request = new NXToyGetTermsRequest(session, type, tool);
                break;
            case AgreeTerms:
                request = new NXToyAgreeTermsRequest(session, type, tool);
                break;
            case Login:
            case LoginWithTwitter:
            case LoginWithEmail:
            case LoginWithDaumChannel:
            case LoginWithNaverChannel:
            case LoginWithNaver:
            case LoginWithKakao:
            case LoginWithGoogleSignIn:
            case LoginWithFB:
            case LoginWithGuest:
            case LoginWithNX:
            case LoginWithNXOneId:
            case LoginWithMapleId:
            case LoginWithPlayPark:
            case LoginWithNXNet:
            case LoginWithLegoId:
                request = new NXToyLoginRequest(session, type, tool);
                break;
            case LoginWithGCID:
                request = new NXToyLoginWithGCIDRequest(session, type, tool);
                break;
            case Logout:
                request = new NXToyLogoutRequest(session, type, tool);
                break;
            case UnregisterSVC:
                request = new NXToyUnregisterRequest(session, type, tool);
                break;
            case GetUserInfo:
                request = new NXToyGetUserInfoRequest(session, type, tool);
                break;
            case CreateNPToken:
                request = new NXToyCreateTokenRequest(session, type, tool);
                break;
            case RegisterPush:
                request = new NXToyRegisterPushRequest(session, type, tool);
                break;
            case UnregisterPush:
                request = new NXToyUnregisterPushRequest(session, type, tool);
                break;
            case GetSvcInfo:
                request = new NXToyGetSvcInfoRequest(session, type, tool);
                break;
            case EncryptForJoinNXKWithGPlus:
                request = new NXToyEncryptForJoinNXKWithGPlus(session, type, tool);
                break;
            case EncryptForNXKRealNameAuthentication:
                request = new NXToyEncryptForNXKRealNameAuthentication(session, type, tool);
                break;
            case GetBannerList:
                request = new NXToyGetBannerListRequest(session, type, tool);
                break;
            case GetNexonSN:
                request = new NXToyGetNexonSNRequest(session, type, tool);
                break;
            case GetInitData:
                request = new NXToyGetInitDataRequest(session, type, tool);
                break;
            case PutCouponPin:
                request = new NXToyPutCouponRequest(session, type, tool);
                break;
            case IncrBannerClickCount:
                request = new NXToyIncrBannerClickCountRequest(session, type, tool);
                break;
            case GetSvcInfoForCS:
                request = new NXToyGetCustomerServiceInfoRequest(session, type, tool);
                break;
            case RecoverUser:
                request = new NXToyRecoverUserRequest(session, type, tool);
                break;
            case RecoverUserWithGcid:
                request = new NXToyRecoverUserWithGcidRequest(session, type, tool);
                break;
            case CheckEmailAccountRegistered:
                request = new NXToyCheckEmailAccountRegisteredRequest(session, type, tool);
                break;
            case EmailAccountSignUp:
                request = new NXToyEmailAccountSignUpRequest(session, type, tool);
                break;
            case EmailAccountResetPassword:
                request = new NXToyEmailAccountResetPasswordRequest(session, type, tool);
                break;
            case GetClientID:
                request = new NXToyGetClientIDRequest(session, type, tool);
                break;
            case GetPlateInfo:
                request = new NXToyGetPlateInfoRequest(session, type, tool);
                break;
            case GetTermsList:
                request = new NXToyGetTermsListRequest(session, type, tool);
                break;
            case GetGameInfo:
                request = new NXToyGetGameInfoRequest(session, type, tool);
                break;
            case GetNPSNs:
                request = new NXToyGetNPSNsRequest(session, type, tool);
                break;
            case GetCountry:
                request = new NXToyGetCountryRequest(session, type, tool);
                break;
            case GetEmailUserInfo:
                request = new NXToyGetEmailUserInfoRequest(session, type, tool);
                break;
            case CreateMGToken:
                request = new NXToyCreateMGTokenRequest(session, type, tool);
                break;
            case CreateMGTokenForGcid:
                request = new NXToyCreateMGTokenForGcidRequest(session, type, tool);
                break;
            case ValidateMGToken:
            case ValidateMGTokenForGcid:
                request = new NXToyValidateMGTokenRequest(session, type, tool);
                break;
            case GetMigrationInfo:
                request = new NXToyGetMigrationInfoRequest(session, type, tool);
                break;
            case Migration:
                request = new NXToyMigrationRequest(session, type, tool);
                break;
            case MigrationForGcid:
                request = new NXToyMigrationForGcidRequest(session, type, tool);
                break;
            case EnterToy:
                request = new NXToyEnterRequest(session, type, tool);
                break;
            case GetNPSN:
            case GetNpsnWithTwitter:
            case GetNpsnWithEmail:
            case GetNpsnWithDaumChannel:
            case GetNpsnWithNaverChannel:
            case GetNpsnWithNaver:
            case GetNpsnWithGPlus:
            case GetNpsnWithFB:
            case GetNpsnWithGuest:
            case GetNpsnWithNX:
            case GetNpsnWithNXOneId:
                request = new NXToyGetNpsnRequest(session, type, tool);
                break;
            case SNSConnect:
            case SNSConnectWithFacebook:
            case SNSConnectWithTwitter:
            case SNSConnectWithGPlus:
                request = new NXToyLinkMemIDToNPSNRequest(session, type, tool);
                break;
            case SNSDisconnect:
            case SNSDisconnectWithFacebook:
            case SNSDisconnectWithTwitter:
            case SNSDisconnectWithGPlus:
                request = new NXToyUnlinkMemIDToNPSNRequest(session, type, tool);
                break;
            case LinkPaidGoogleAccount:
                request = new NXToyLinkPaidGoogleAccount(session, type, tool);
                break;
            case CheckPaidGoogleAccount:
                request = new NXToyCheckPaidGoogleAccountRequest(session, type, tool);
                break;
            case OnPush:
                request = new NXToyOnPushRequest(session, type, tool);
                break;
            case OffPush:
                request = new NXToyOffPushRequest(session, type, tool);
                break;
            case GetPolicy:
                request = new NXToyGetPolicyRequest(session, type, tool);
                break;
            case ValidatePolicy:
                request = new NXToyValidatePolicyRequest(session, type, tool);
                break;
            case GetPromotion:
                request = new NXToyGetPromotionRequest(session, type, tool);
                break;
            case IsNewGCID:
                request = new NXToyIsNewGCIDRequest(session, type, tool);
                break;
            case LinkGCIDToNPSN:
                request = new NXToyLinkGCIDToNPSNRequest(session, type, tool);
                break;
        }

        // Types with no case above get an anonymous NXToyRequest subclass with no overrides, which
        // still carries the session, the type and the tools built for it.
        if (request == null) {
            request = new NXToyRequest(session, type, tool) {
            };
        }
        return request;
    }

    /**
     * Returns the cipher the tools use for this type. A type named in none of the cases gets null,
     * and that null is handed to the builder unchanged. The method is protected static, so
     * same-package code and subclasses can call it directly.
     */
    protected static NXToyCrypt makeCrypt(NXToyRequestType type, NXToySession session) {
        NXToyCrypt crypt = null;

        switch (type) {
            // GetEmailUserInfo bodies go out and come back untouched, because both methods return
            // the very array they receive.
            case GetEmailUserInfo:
                crypt = new NXToyCrypt() {
                    @Override
                    public byte[] encrypt(byte[] data) throws Exception {
                        return data;
                    }

                    @Override
                    public byte[] decrypt(byte[] data) throws Exception {
                        return data;
                    }
                };
                break;
            // These types encrypt and decrypt with the shared key from commonAESKey and read
            // nothing from the session here; a fresh NXToyAesCrypt is made from a freshly
            // converted byte array on each call.
            case Login:
            case LoginWithTwitter:
            case LoginWithEmail:
            case LoginWithDaumChannel:
            case LoginWithNaverChannel:
            case LoginWithNaver:
            case LoginWithKakao:
            case LoginWithGoogleSignIn:
            case LoginWithFB:
            case LoginWithGuest:
            case LoginWithNX:
            case LoginWithNXOneId:
            case LoginWithMapleId:
            case LoginWithPlayPark:
            case LoginWithNXNet:
            case LoginWithLegoId:
            case LoginWithGCID:
            case EncryptForJoinNXKWithGPlus:
            case GetSvcInfo:
            case GetBannerList:
            case GetNexonSN:
            case GetSvcInfoForCS:
            case RecoverUser:
            case RecoverUserWithGcid:
            case EmailAccountSignUp:
            case EmailAccountResetPassword:
            case GetClientID:
            case GetPlateInfo:
            case GetTermsList:
            case GetGameInfo:
            case GetCountry:
            case MigrationForGcid:
            case GetNPSN:
            case GetNpsnWithTwitter:
            case GetNpsnWithEmail:
            case GetNpsnWithDaumChannel:
            case GetNpsnWithNaverChannel:
            case GetNpsnWithNaver:
            case GetNpsnWithGPlus:
            case GetNpsnWithFB:
            case GetNpsnWithGuest:
            case GetNpsnWithNX:
            case GetNpsnWithNXOneId:
            case CheckEmailAccountRegistered:
            case RegisterPush:
            case UnregisterPush:
            case ValidateMGToken:
            case ValidateMGTokenForGcid:
            case GetMigrationInfo:
            case Migration:
            case GetPromotion:
            case IsNewGCID:
                crypt = new NXToyAesCrypt(NXByteUtil.HexStringToBytes(commonAESKey));
                break;

            // These types need a session that holds an npsn, because the key comes from
            // session.getNpsn(). A null session throws here, and createRequest turns that into a
            // null request.
            case AgreeTerms:
            case Logout:
            case UnregisterSVC:
            case GetUserInfo:
            case CreateNPToken:
            case EncryptForNXKRealNameAuthentication:
            case PutCouponPin:
            case GetNPSNs:
            case CreateMGToken:
            case CreateMGTokenForGcid:
            case SNSConnect:
            case SNSConnectWithFacebook:
            case SNSConnectWithTwitter:
            case SNSConnectWithGPlus:
            case SNSDisconnect:
            case SNSDisconnectWithFacebook:
            case SNSDisconnectWithTwitter:
            case SNSDisconnectWithGPlus:
            case LinkPaidGoogleAccount:
            case CheckPaidGoogleAccount:
            case OnPush:
            case OffPush:
            case GetPolicy:
            case ValidatePolicy:
            case LinkGCIDToNPSN:
                // session key is derived from the zero-padded npsn
                long npsn = session.getNpsn();
                // Example: npsn 12345 formats to the 19-digit 0000000000000012345. substring(4)
                // gives the 15-character plaintext 000000000012345, and substring(3) gives the
                // 16-character key 0000000000012345. A full 19-digit npsn loses its top four
                // digits from the plaintext and its top three from the key.
                String plainText = String.format(Locale.ENGLISH, "%019d", npsn).substring(4);
                String key = String.format(Locale.ENGLISH, "%019d", npsn).substring(3);
                // Starts as an empty array so the variable is definitely assigned. If
                // encryptWithAES128 throws, the break leaves crypt null, and this array is never
                // used.
                byte[] keyBytes = {};
                try {
                    // The request key is whatever NXCrypto.encryptWithAES128 returns for the key
                    // digits and the plaintext's bytes. getBytes() with no argument uses the
                    // platform default charset.
                    keyBytes = NXCrypto.encryptWithAES128(key, plainText.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                crypt = new NXToyAesCrypt(keyBytes);
                break;

            // These types encrypt outgoing bodies with the shared key, but decrypt is overridden
            // to log and return the response body exactly as received, so their replies are read
            // without decryption.
            case GetTerms:
            case GetInitData:
            case IncrBannerClickCount:
            case EnterToy:
                crypt = new NXToyAesCrypt(NXByteUtil.HexStringToBytes(commonAESKey)) {
                    @Override
                    public byte[] decrypt(byte[] data) throws Exception {
                        NXLog.debug("not decrypt response body " + data);
                        return data;
                    }
                };
                break;
        }

        return crypt;
    }

    /**
     * makeCrypt runs before any network object is created, so its exceptions surface first. Any
     * exception here, including a NullPointerException from isGlobal on a null session, propagates
     * to createRequest, which returns null.
     */
    private static NXToyRequestTools makeTool(NXToyRequestType type, NXToySession session, NXToyNetworkLogger logger) throws Exception {
        NXToyRequestTools.Builder toolBuilder = new NXToyRequestTools.Builder();
        NXToyCrypt crypt = makeCrypt(type, session);

        toolBuilder.setCrypt(crypt);
        NXToyHttpNetwork http;
        // A global session selects NXToyAwsHttpNetwork and any other session selects
        // NXToyKorHttpNetwork; both are constructed per request with the type.
        if (session.isGlobal()) {
            http = new NXToyAwsHttpNetwork(type);
        } else {
            http = new NXToyKorHttpNetwork(type);
        }
        // The logger may be null, which is what the two-argument createRequest passes.
        http.setNetworkLogger(logger);
        toolBuilder.setNetwork(http);
        // Platform info is the shared default rather than anything taken from the session, while
        // the result maker is a new NXToyJsonResultMaker built for this type.
        toolBuilder.setPlatformInfo(NXToyPlatformInfo.getDefaultPlatformInfo());
        toolBuilder.setResultMaker(new NXToyJsonResultMaker(type));

        // The four parts set above are combined without checks here, so a null crypt from
        // makeCrypt reaches the built tools as it is.
        return toolBuilder.build();
    }

}
