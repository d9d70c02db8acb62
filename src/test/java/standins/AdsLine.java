package standins;

import com.adjust.sdk.Adjust;
import com.callalin.mpub.ads.NXAdsUnityPlugin;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.tnkfactory.ad.TnkSession;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Host-example helper: runs an `ads <method> [args]` line as the game does (NXAdsUnityPlugin's static
 * method of that name, the words after it as its arguments), then prints what the ad stand-ins
 * received since the last line.
 */
final class AdsLine {

    private static int adjust, tnk, facebook, adwords;

    private AdsLine() {
    }

    static void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        for (Method m : NXAdsUnityPlugin.class.getMethods()) {
            if (m.getName().equals(words[0]) && m.getParameterCount() == words.length - 1) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String w = words[i + 1];
                    args[i] = types[i] == double.class ? Double.parseDouble(w) : types[i] == boolean.class ? Boolean.parseBoolean(w) : w;
                }
                boolean started = Adjust.config != null;
                m.invoke(null, args);
                if (!started && Adjust.config != null) {
                    System.out.println("adjust: started, " + Adjust.config + (TnkSession.started ? "; tnk: started" : "")
                            + (FacebookSdk.initialized ? "; facebook: initialized" : ""));
                }
                adjust = print("adjust", Adjust.events, adjust);
                tnk = print("tnk", TnkSession.received, tnk);
                facebook = print("facebook", AppEventsLogger.received, facebook);
                adwords = print("adwords", AdWordsConversionReporter.received, adwords);
                return;
            }
        }
        System.out.println("ads: no method " + line);
    }

    private static int print(String service, List<?> received, int from) {
        for (int i = from; i < received.size(); i++) {
            System.out.println(service + ": " + received.get(i));
        }
        return received.size();
    }
}
