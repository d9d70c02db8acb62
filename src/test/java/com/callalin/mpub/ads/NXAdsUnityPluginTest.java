/*
 * Runs under Robolectric with a built Activity as UnityPlayer.currentActivity. setUp clears the
 * static recording state of Adjust, TnkSession, FacebookSdk, AppEventsLogger and
 * AdWordsConversionReporter, then calls NXAdsUnityPlugin.onCreate, so every test starts with the
 * startup effects already recorded. Tests call the plugin's static methods and compare the
 * recorded strings and flags.
 */
package com.callalin.mpub.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.tnkfactory.ad.TnkSession;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's calls to NXAdsUnityPlugin, checked against what the ad stand-ins received. */
@RunWith(RobolectricTestRunner.class)
public class NXAdsUnityPluginTest {

    @Before
    public void setUp() {
        // Assigned before onCreate, which runs last in setUp.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // These fields are static and outlive a single test, so each flag and list is reset here;
        // without this, the size checks below would count earlier tests' events.
        Adjust.config = null;
        Adjust.events.clear();
        TnkSession.started = false;
        TnkSession.received.clear();
        FacebookSdk.initialized = false;
        FacebookSdk.debugEnabled = false;
        FacebookSdk.loggingBehaviors.clear();
        AppEventsLogger.received.clear();
        AdWordsConversionReporter.received.clear();
        // Debug mode is reset before onCreate, so the default setup is the production
        // configuration checked in onCreateStartsEnabledServices.
        NXAdsUnityPlugin.setDebugMode(false);
        NXAdsUnityPlugin.onCreate();
    }

    /**
     * Keeps only each recorded Adjust event's token, in order, so tests can compare sequences
     * without revenue or parameters.
     */
    private static List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent e : Adjust.events) {
            tokens.add(e.eventToken);
        }
        return tokens;
    }

    @Test
    public void onCreateStartsEnabledServices() {
        // These check the effects of the onCreate call in setUp; the single "activateApp" entry is
        // the startup record that later index checks skip past.
        assertEquals("app exampleapp01 production", Adjust.config.toString());
        assertTrue(Adjust.resumed);
        assertTrue(TnkSession.started);
        assertTrue(FacebookSdk.initialized);
        assertEquals(List.of("activateApp"), AppEventsLogger.received);
    }

    @Test
    public void userAndDeviceIdsGoWithLaterEvents() {
        // The id is given with surrounding spaces and appears trimmed in each service's record.
        NXAdsUnityPlugin.setUserId(" user1 ");
        NXAdsUnityPlugin.setNexonDeviceId("device1");
        NXAdsUnityPlugin.trackingEvent("Achievement");
        assertEquals("ach001 {uid=user1, nexon_device_id=device1}", Adjust.events.get(0).toString());
        assertEquals(List.of("action ACHIEVEMENT user user1"), TnkSession.received);
        // Index 1, because index 0 holds the startup activateApp entry.
        assertEquals("fb_mobile_achievement_unlocked uid=user1", AppEventsLogger.received.get(1));
    }

    @Test
    public void trackingEventSendsOneTimeEventOnceAndRepeatEventEachTime() {
        NXAdsUnityPlugin.trackingEvent("Tutorial");
        NXAdsUnityPlugin.trackingEvent("tutorial");
        NXAdsUnityPlugin.trackingEvent("Achievement");
        NXAdsUnityPlugin.trackingEvent("Achievement");
        // The second, differently cased tutorial call adds nothing, while both Achievement calls
        // are sent, giving three Adjust tokens.
        assertEquals(List.of("tut001", "ach001", "ach001"), adjustTokens());
        assertEquals(3, TnkSession.received.size());
        // Four entries: the startup activateApp plus one for each of the three events sent.
        assertEquals(4, AppEventsLogger.received.size());
        // The tutorial label is reported as once, the achievement label as repeatable on both
        // sends.
        assertEquals(List.of("1000000001 tutorialLabel value null once", "1000000001 achievementLabel value null repeatable",
                "1000000001 achievementLabel value null repeatable"), AdWordsConversionReporter.received);
    }

    @Test
    public void trackingPurchaseSendsRevenueToEachService() {
        NXAdsUnityPlugin.setUserId("user1");
        // 4.99 USD shows as 4.99 in Adjust and AdWords but with fifteen decimals,
        // 4.990000000000000, in the AppEventsLogger record.
        NXAdsUnityPlugin.trackingPurchase("gem100", 4.99, "USD");
        AdjustEvent purchase = Adjust.events.get(0);
        assertEquals("buy001 4.99 USD", purchase.eventToken + " " + purchase.revenue + " " + purchase.currency);
        assertEquals(List.of("buy gem100 user user1"), TnkSession.received);
        assertEquals("purchase 4.990000000000000 USD fb_content_id=gem100 uid=user1", AppEventsLogger.received.get(1));
        assertEquals(List.of("1000000001 purchaseLabel value 4.99 USD repeatable"), AdWordsConversionReporter.received);
    }

    @Test
    public void debugModeSwitchesServicesToSandboxAndDebugLogging() {
        NXAdsUnityPlugin.setDebugMode(true);
        // onCreate runs a second time after debug mode is turned on, replacing the configuration
        // made in setUp.
        NXAdsUnityPlugin.onCreate();
        assertEquals("app exampleapp01 sandbox log VERBOSE", Adjust.config.toString());
        assertTrue(FacebookSdk.debugEnabled);
        assertEquals(LoggingBehavior.APP_EVENTS, FacebookSdk.loggingBehaviors.iterator().next());
    }

    @Test
    public void eventMissingFromKeyFileSendsNothing() {
        // "LevelUp" has no entry in the key file, so no service receives anything and
        // AppEventsLogger keeps only its startup entry.
        NXAdsUnityPlugin.trackingEvent("LevelUp");
        assertTrue(Adjust.events.isEmpty());
        assertTrue(TnkSession.received.isEmpty());
        assertEquals(List.of("activateApp"), AppEventsLogger.received);
        assertTrue(AdWordsConversionReporter.received.isEmpty());
    }
}
