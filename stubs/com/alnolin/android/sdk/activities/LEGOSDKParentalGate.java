// Stand-in for the LEGO ID sign-in SDK's parental gate activity (not in the tree): an empty screen
// that closes on Back.
package com.alnolin.android.sdk.activities;

import android.app.Activity;

public class LEGOSDKParentalGate extends Activity {
}
