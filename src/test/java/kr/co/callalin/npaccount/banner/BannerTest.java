/*
 * Shows banners and the ending banner through GameHost and checks the callback text each tap
 * produces, plus the click counts ToyServer records per banner ID. tapWhenShown retries a tap
 * until its text is on screen; showEndingBanner calls ExecuteMethod directly and then idles the
 * host. errorCode expects an OnBannerFailed reply and returns its errorCode.
 */
package kr.co.callalin.npaccount.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import standin.server.ToyServer;
import standins.GameHost;

/** The banner and the ending banner as the game reaches them (NPAccountForUnity), from the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private GameHost host;

    @Before
    public void setUp() {
        host = GameHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps text once it shows (the banner comes after a request). */
    private void tapWhenShown(String text) {
        // host.tap throws AssertionError while the text is absent, so that error becomes false and
        // until tries again.
        host.until(() -> {
            try {
                host.tap(text);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
    }

    private void showEndingBanner(String callbackID) {
        host.unity.ExecuteMethod(host.activity, "showEndingBanner", "", callbackID);
        host.idle();
    }

    private int errorCode(String callbackID) {
        GameHost.Reply reply = host.await(callbackID);
        assertEquals("OnBannerFailed", reply.method);
        return JsonParser.parseString(reply.json()).getAsJsonObject().get("errorCode").getAsInt();
    }

    @Test
    public void bannersOfTheGroupShowAndReportClickAndClose() {
        host.call("showBanner", "[1]", "b1");
        tapWhenShown("Event");
        // The Event banner opens its link in another activity; after Close, Get reports item=gem,
        // and banners 101 and 102 must both reach click counts {0, 1}.
        assertEquals("https://example.com/event", shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.tap("Close");
        host.tap("Get");
        assertEquals("OnBannerClick item=gem$b1", host.await("b1").toString());
        host.until(() -> Arrays.equals(new int[]{0, 1}, ToyServer.state().bannerClicks.get(101))
                && Arrays.equals(new int[]{0, 1}, ToyServer.state().bannerClicks.get(102)));

        host.call("showBanner", "[1]", "b2");
        tapWhenShown("Close");
        host.tap("Close");
        // Closing without a click answers OnBannerDismiss with an empty payload.
        assertEquals("OnBannerDismiss $b2", host.await("b2").toString());
    }

    @Test
    public void endingBannerReportsImageButtonQuitAndBack() {
        // Waits until the ending banner has been stored in preferences before showing it.
        host.until(() -> !NPCommonPrefCtl.getInstance().getEndingBanner().isEmpty());
        showEndingBanner("e1");
        host.tap("Ending banner image");
        assertEquals("OnEndingBannerClick shop=ending$e1", host.await("e1").toString());
        showEndingBanner("e2");
        host.tap("Visit shop");
        assertEquals("OnEndingBannerClick shop=ending$e2", host.await("e2").toString());
        // The image tap and the Visit shop tap together must leave banner 201 at {1, 1}.
        host.until(() -> Arrays.equals(new int[]{1, 1}, ToyServer.state().bannerClicks.get(201)));

        showEndingBanner("e3");
        host.tap("Quit game");
        assertEquals("OnEndingBannerExit $e3", host.await("e3").toString());
        showEndingBanner("e4");
        host.back();
        assertEquals("OnEndingBannerDismiss $e4", host.await("e4").toString());
    }

    @Test
    public void bannersNotShownTodayAnswer90002() {
        host.call("showBanner", "[1]", "b1");
        tapWhenShown("Don't show today");
        // After Don't show today is chosen, the next showBanner for group 1 must fail with 90002.
        host.tap("Don't show today");
        host.await("b1");

        host.call("showBanner", "[1]", "b2");
        assertEquals(90002, errorCode("b2"));
    }

    @Test
    public void emptyBannerListAnswers90001() {
        // Emptying group 1 on the server makes showBanner fail with 90001.
        ToyServer.state().banners.get(1).clear();
        host.call("showBanner", "[1]", "b1");
        assertEquals(90001, errorCode("b1"));
    }
}
