/*
 * Lists the request kinds, each paired with a number, and holds the server and page server URLs as
 * static state shared by all constants. loadServerURLs(Context) replaces the built-in defaults
 * with values from the app's manifest meta-data. Until it runs, getServerURL() and
 * getPageServerURL() return the defaults.
 */
package kr.co.callalin.toy.api.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The platform server's request types. Each is sent as POST &lt;server URL&gt;/&lt;name&gt;; its code is the
 * requestTag of the result. The codes from 901 on tag local replies only and are never sent.
 */
public enum NXToyRequestType {
    /**
     * Codes run from 1 to 82 in declaration order with no gaps. A new constant needs its own
     * unused code, because getCode(), not ordinal(), gives the number.
     */
    Login(1),
    LoginWithTwitter(2),
    LoginWithEmail(3),
    LoginWithDaumChannel(4),
    LoginWithNaverChannel(5),
    LoginWithNaver(6),
    LoginWithKakao(7),
    LoginWithGoogleSignIn(8),
    LoginWithFB(9),
    LoginWithGuest(10),
    LoginWithNX(11),
    LoginWithNXOneId(12),
    LoginWithMapleId(13),
    LoginWithPlayPark(14),
    LoginWithNXNet(15),
    LoginWithLegoId(16),
    LoginWithGCID(17),
    GetTerms(18),
    AgreeTerms(19),
    Logout(20),
    UnregisterSVC(21),
    GetUserInfo(22),
    CreateNPToken(23),
    RegisterPush(24),
    UnregisterPush(25),
    GetSvcInfo(26),
    EncryptForJoinNXKWithGPlus(27),
    EncryptForNXKRealNameAuthentication(28),
    GetBannerList(29),
    GetNexonSN(30),
    GetInitData(31),
    PutCouponPin(32),
    IncrBannerClickCount(33),
    GetSvcInfoForCS(34),
    RecoverUser(35),
    RecoverUserWithGcid(36),
    CheckEmailAccountRegistered(37),
    EmailAccountSignUp(38),
    EmailAccountResetPassword(39),
    GetClientID(40),
    GetPlateInfo(41),
    GetTermsList(42),
    GetGameInfo(43),
    GetNPSNs(44),
    GetCountry(45),
    GetEmailUserInfo(46),
    CreateMGToken(47),
    CreateMGTokenForGcid(48),
    ValidateMGToken(49),
    ValidateMGTokenForGcid(50),
    GetMigrationInfo(51),
    Migration(52),
    MigrationForGcid(53),
    EnterToy(54),
    GetNPSN(55),
    GetNpsnWithTwitter(56),
    GetNpsnWithEmail(57),
    GetNpsnWithDaumChannel(58),
    GetNpsnWithNaverChannel(59),
    GetNpsnWithNaver(60),
    GetNpsnWithGPlus(61),
    GetNpsnWithFB(62),
    GetNpsnWithGuest(63),
    GetNpsnWithNX(64),
    GetNpsnWithNXOneId(65),
    SNSConnect(66),
    SNSConnectWithFacebook(67),
    SNSConnectWithTwitter(68),
    SNSConnectWithGPlus(69),
    SNSDisconnect(70),
    SNSDisconnectWithFacebook(71),
    SNSDisconnectWithTwitter(72),
    SNSDisconnectWithGPlus(73),
    LinkPaidGoogleAccount(74),
    CheckPaidGoogleAccount(75),
    OnPush(76),
    OffPush(77),
    GetPolicy(78),
    ValidatePolicy(79),
    GetPromotion(80),
    IsNewGCID(81),
    LinkGCIDToNPSN(82),
    /**
     * These jump to 901, so the code and ordinal() differ: ShowAccountMenu has ordinal 82 but code
     * 901.
     */
    ShowAccountMenu(901),
    ShowNotice(902),
    PlateButtonClick(903),
    GetLoginType(904);

    /**
     * These are the manifest meta-data keys that loadServerURLs() reads.
     */
    public static final String META_SERVER_URL = "kr.co.callalin.toy.SERVER_URL";
    public static final String META_PAGE_SERVER_URL = "kr.co.callalin.toy.PAGE_SERVER_URL";

    /**
     * These defaults stay in use until loadServerURLs() finds a value. Because they are static,
     * one load changes them for every constant.
     */
    private static String serverURL = "https://api.toy.callalin.example";
    private static String pageServerURL = "https://page.toy.callalin.example";

    /**
     * The number returned by getCode(), fixed per constant.
     */
    private final int code;

    NXToyRequestType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Reads the server and page server URLs from the application's manifest meta-data
     * (kr.co.callalin.toy.SERVER_URL, kr.co.callalin.toy.PAGE_SERVER_URL). Values left out keep
     * the defaults.
     */
    public static void loadServerURLs(Context context) {
        try {
            // GET_META_DATA is needed for info.metaData to be filled. Without it the Bundle comes
            // back null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // An app with no meta-data at all keeps both defaults.
            if (meta != null) {
                // getString with a default returns the current value when the key is missing, so
                // each URL can be overridden on its own.
                serverURL = meta.getString(META_SERVER_URL, serverURL);
                pageServerURL = meta.getString(META_PAGE_SERVER_URL, pageServerURL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the trace is printed and both URLs keep their current values.
            e.printStackTrace();
        }
    }

    public static String getServerURL() {
        return serverURL;
    }

    public static String getPageServerURL() {
        return pageServerURL;
    }
}
