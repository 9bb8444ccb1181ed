/*
 * Checks the Facebook glue. onCreate and onResume must start the SDK with its application id, and
 * purchase must log fb_mobile_purchase events, read back from the SDK's debug log.
 * onActivityResult must pass results to callbacks registered with the SDK.
 */
package com.sellanor.thirdstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.sellanor.heroz.Harness;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SellanorADTest {

    @Test
    public void startsTheSdkAndLogsPurchasesInTheirCurrencyOnceAMalformedAmountIsCaught() throws Exception {
        Activity activity = Harness.launch();
        // the SDK's background work and flushes would go to Facebook's servers: kept off here
        FacebookSdk.setExecutor(task -> { });
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // Debug logging of app events makes each logged event appear under the
        // FacebookSDK.AppEvents tag read below.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        SellanorAD.onCreate(activity);
        SellanorAD.onResume(activity);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("000000000000000", FacebookSdk.getApplicationId());

        // With the default locale GERMANY, a bare "$" amount is expected to log in EUR.
        Locale.setDefault(Locale.GERMANY);
        SellanorAD.purchase(activity, "$4.99");
        // Four calls but three events expected: "4.99", with no '$', is expected to log nothing,
        // since the next event read is the JPY one.
        SellanorAD.purchase(activity, "4.99");
        SellanorAD.purchase(activity, "JPY$500");
        Locale.setDefault(Locale.ENGLISH);
        SellanorAD.purchase(activity, "$1.99");
        List<JSONObject> purchases = new ArrayList<>();
        for (String message : Harness.logged("FacebookSDK.AppEvents")) {
            if (message.contains("fb_mobile_purchase")) {
                // The event's parameters are taken as the JSON between the first '{' and the last
                // '}' of the message.
                purchases.add(new JSONObject(message.substring(message.indexOf('{'), message.lastIndexOf('}') + 1)));
            }
        }
        assertEquals(3, purchases.size());
        assertEquals(4.99, purchases.get(0).getDouble("_valueToSum"), 0.001);
        assertEquals("EUR", purchases.get(0).getString("fb_currency"));
        // a code before the '$' is the currency; a locale without a country falls back to USD
        assertEquals("JPY", purchases.get(1).getString("fb_currency"));
        assertEquals("USD", purchases.get(2).getString("fb_currency"));
    }

    @Test
    public void activityResultIsHandedOn() {
        List<Integer> results = new ArrayList<>();
        // Request code 4242 is registered directly, so the result goes only to this callback.
        CallbackManagerImpl.registerStaticCallback(4242, (resultCode, data) -> results.add(resultCode));
        SellanorAD.onActivityResult(4242, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(Activity.RESULT_OK), results);
    }
}
