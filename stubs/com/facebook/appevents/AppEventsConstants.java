// Stand-in for the Facebook SDK 4.x app-event names (com.facebook.appevents.AppEventsConstants,
// not served here).
package com.facebook.appevents;

public class AppEventsConstants {

    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
