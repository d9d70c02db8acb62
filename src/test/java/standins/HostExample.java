package standins;

import android.provider.Settings;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.StampServer;
import standin.server.ToyServer;

/**
 * The start: does the Unity host's part (GameHost) and runs a script of lines from the file named
 * by -Dscript (else standard input), printing every UnitySendMessage reply:
 * call &lt;method&gt; &lt;jsonArgs&gt; [callbackID] | get &lt;baseName&gt; | ads &lt;method&gt; [args] |
 * tap &lt;visible text&gt; | type &lt;visible hint or text&gt; &lt;text&gt; | back | shot &lt;file.png&gt; | wait &lt;ms&gt; |
 * push &lt;metaJson&gt; &lt;message&gt; (a remote push through the GCM stand-in) | alarm (fires the next alarm) |
 * keep &lt;name&gt; &lt;view id&gt; (what a view shows, for type ... $name.N) | device &lt;id&gt; (another device from here on) |
 * events (prints the events that the analytics and Facebook stand-ins kept).
 * Kept out of the normal test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        GameHost host = GameHost.start(true);
        String lastToast = null;
        Map<String, String> kept = new HashMap<>();
        try (BufferedReader in = new BufferedReader(script != null ? new FileReader(script) : new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split(" ", 2);
                String rest = words.length > 1 ? words[1] : "";
                switch (words[0]) {
                    case "call": {
                        String[] call = rest.split(" ", 2);
                        String args = call.length > 1 ? call[1].trim() : "";
                        String callbackID = null;
                        int cut = args.lastIndexOf(' ');
                        if (cut > 0 && args.substring(cut + 1).matches("[\\w-]+")) {
                            callbackID = args.substring(cut + 1);
                            args = args.substring(0, cut).trim();
                        }
                        host.call(call[0], args, callbackID == null ? "" : callbackID);
                        if (callbackID != null) {
                            host.await(callbackID);
                        } else if (call[0].equalsIgnoreCase("getLoginType")) {
                            host.await(null);
                        }
                        break;
                    }
                    case "get":
                        System.out.println(rest + " = " + host.get(rest));
                        break;
                    case "ads":
                        AdsLine.run(rest);
                        break;
                    case "tap":
                        host.tap(rest);
                        break;
                    case "type": {
                        int cut = rest.lastIndexOf(' ');
                        String text = rest.substring(cut + 1);
                        host.type(rest.substring(0, cut), text.startsWith("$") ? kept.get(text.substring(1)) : text);
                        break;
                    }
                    case "keep": {
                        // keep <name> <view id>: what the view shows, word by word, as $name.1, $name.2...
                        String[] keep = rest.split(" ");
                        int id = host.activity.getResources().getIdentifier(keep[1], "id", host.activity.getPackageName());
                        String[] shown = ((TextView) host.top().findViewById(id)).getText().toString().split(" ");
                        for (int i = 0; i < shown.length; i++) {
                            kept.put(keep[0] + "." + (i + 1), shown[i]);
                        }
                        System.out.println(keep[0] + " = " + String.join(" ", shown));
                        break;
                    }
                    case "device":
                        // device <id>: from here on the host is another device (its ANDROID_ID).
                        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, rest);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "shot":
                        host.shot(rest);
                        break;
                    case "wait":
                        host.pass(Long.parseLong(rest));
                        break;
                    case "push": {
                        int cut = rest.indexOf(' ');
                        host.push(rest.substring(cut + 1), rest.substring(0, cut));
                        break;
                    }
                    case "alarm":
                        host.alarm();
                        break;
                    case "events":
                        for (Object event : standin.server.SignalServer.events()) {
                            System.out.println("analytics event " + event);
                        }
                        for (String event : com.facebook.appevents.AppEventsLogger.received) {
                            System.out.println("facebook " + event);
                        }
                        break;
                    default:
                        System.out.println("unknown command: " + words[0]);
                }
                String toast = ShadowToast.getTextOfLatestToast();
                if (toast != null && !toast.equals(lastToast)) {
                    System.out.println("toast: " + toast);
                }
                lastToast = toast;
            }
        }
        host.pass(200);
        for (StampServer.Transaction t : StampServer.transactions()) {
            System.out.println("stamp server: " + t.stampId + " " + t.productId + " " + t.history);
        }
        for (Map.Entry<Integer, int[]> e : ToyServer.state().bannerClicks.entrySet()) {
            System.out.println("toy server: banner " + e.getKey() + " clicks (image, button) " + Arrays.toString(e.getValue()));
        }
    }
}
