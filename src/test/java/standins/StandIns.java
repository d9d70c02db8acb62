package standins;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

/** Test and host-example helper: points the app's settings (manifest meta-data) at the stand-ins. */
public final class StandIns {

    private StandIns() {
    }

    /** Sets the manifest meta-data {@code name} to {@code value}, as the app reads it at start. */
    public static void setting(String name, String value) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(name, value);
        if (app.getApplicationInfo().metaData == null) {
            app.getApplicationInfo().metaData = new Bundle();
        }
        app.getApplicationInfo().metaData.putString(name, value);
    }
}
