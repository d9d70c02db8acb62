package com.lanlevel.nxsignal.utils;

import android.app.Activity;
import android.os.Build;

import com.lanlevel.nxsignal.NxSignalOptions;

public class NxDeviceInfo {

    private static NxDeviceInfo sharedInstance = null;
    /**
     * Stays null until setApiKey is called.
     */
    private String apiKey;
    private Activity mainActivity = null;
    private NxSignalOptions options;

    private NxDeviceInfo() {
        super();
        // Options start as a fresh default object, so getOptions returns non-null unless
        // setOptions is given null.
        options = new NxSignalOptions();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns that same object.
     */
    public static synchronized NxDeviceInfo getInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new NxDeviceInfo();
        }
        return sharedInstance;
    }

    /**
     * This method returns device manufacturer's name.
     *
     * @return A device manufacturer's name as a String.
     */
    public String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    /**
     * This method returns device model.
     *
     * @return A device model as a String.
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * This method returns device's name.
     *
     * @return A device name as a String.
     */
    public String getDeviceName() {
        return Build.DEVICE;
    }


    public String getOSName() {
        // Prefixes the release string, e.g. a release of "13" yields "Android 13".
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getOSPlatform() {
        return "Android";
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public NxSignalOptions getOptions() {
        return options;
    }

    public void setOptions(NxSignalOptions options) {
        this.options = options;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }
}
