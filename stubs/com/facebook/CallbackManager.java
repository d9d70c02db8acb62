// Stand-in for the Facebook SDK 4.x CallbackManager (com.facebook.CallbackManager, not served here):
// the login stand-in answers at once, so no activity result is ever its to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
