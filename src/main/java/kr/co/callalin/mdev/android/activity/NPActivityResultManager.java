/*
 * Routes Android activity results to callbacks through a process-wide table keyed by request code.
 * A caller registers a callback under a request code before starting the activity, and the host
 * forwards its results to onActivityResult here. Each registration is consumed the first time its
 * code comes back, and registering the same code again replaces the earlier callback.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import kr.co.callalin.mdev.log.NXLog;
import com.callalin.platform.NXPFinalizer;

import java.util.concurrent.ConcurrentHashMap;

public class NPActivityResultManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private volatile static NPActivityResultManager instance;
    /**
     * When finalize() is called on this finalizer, the singleton reference is dropped, so the next
     * getInstance builds a fresh manager with an empty table.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };
    private ConcurrentHashMap<Integer,ActivityResultCallback> activityResultCallbacks = new ConcurrentHashMap<>();

    private NPActivityResultManager(){}

    public static NPActivityResultManager getInstance() {
        if(instance == null) {
            synchronized (NPActivityResultManager.class) {
                if(instance == null) {
                    instance = new NPActivityResultManager();
                }
            }
        }
        return instance;
    }

    public void registerActivityResultCallback(int requestCode,ActivityResultCallback activityResultCallback){
        // A null callback is ignored and leaves any existing entry for that code in place.
        if(activityResultCallback != null){
            activityResultCallbacks.put(requestCode, activityResultCallback);
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Using remove rather than get makes each callback one-shot; a second result with the same
        // code finds nothing and is only logged.
        ActivityResultCallback callback = activityResultCallbacks.remove(requestCode);
        NXLog.debug("onActivityResult requestCode :" + requestCode + "  callback :" + callback);
        if(callback != null){
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface ActivityResultCallback{
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
