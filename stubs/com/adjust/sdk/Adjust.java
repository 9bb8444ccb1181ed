// Stand-in for the Adjust attribution service: logs each tracked event and the push token, under the tag "Adjust".
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.token + event.revenue);
    }

    public static void setPushToken(String token, Context context) {
        Log.i("Adjust", "setPushToken " + token);
    }
}
