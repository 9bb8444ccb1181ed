/*
 * Forwards activity lifecycle events and purchases to the Facebook SDK through static methods that
 * keep no state. onCreate initializes the SDK and activates app-event logging, and onResume
 * activates it again. purchase parses a currency-tagged amount string and logs it as a purchase
 * event.
 */
package com.sellanor.thirdstatistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class SellanorAD {

    public static void onCreate(Activity activity){
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity.getApplication());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void onResume(Activity activity) {
        AppEventsLogger.activateApp(activity.getApplication());
    }


    // The amount is the part after the first '$' separator; a currency code may stand before it
    public static void purchase(Activity activity, String amount){
        String currencyAmount = "";
        // USD remains the currency whenever parsing throws before a branch assigns another one.
        Currency currency = Currency.getInstance("USD");
        try {
            String[] purchaseData = amount.split("\\$");
            // Splitting "EUR$9.99" gives ["EUR", "9.99"], which selects EUR, while "$4.50" gives
            // ["", "4.50"], which selects the device locale's currency.
            if (purchaseData[0].equals("")){
                currencyAmount = purchaseData[1];
                currency = Currency.getInstance(Locale.getDefault());
            }else{
                currencyAmount = purchaseData[1];
                // An unknown code makes getInstance throw after the amount is set, so the purchase
                // is still logged in USD.
                currency = Currency.getInstance(purchaseData[0]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            Context context = activity.getApplicationContext();
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // Input without a '$' leaves the amount empty, so Double.valueOf throws here and
            // nothing is logged.
            logger.logPurchase(BigDecimal.valueOf(Double.valueOf(currencyAmount)), currency);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
