/*
 * Bridge between the Unity game and the Android SDKs: Unity calls these public methods by name,
 * and results go back through UnitySendMessage to the object "Game". onCreate loads two asset JSON
 * maps, one from event name to Adjust event token and one from SKU to price and diamond count;
 * sendEvent and the purchase callback look values up in them. SDKInit fills the login parameters
 * that SDKlogin sends. SDKlogin's callback stores the sid and uid that InitPay and PayPurchase
 * pass to PayApi, so calling those earlier sends empty strings. InitToken routes Firebase token
 * delivery to Unity and Adjust.
 */
package com.sellanor.heroz;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.SkuDetails;
import com.sellanor.login.Entry;
import com.sellanor.login.listener.LoginListener;
import com.sellanor.login.response.LoginResponse;
import com.sellanor.pay.PayApi;
import com.sellanor.pay.PurchaseResponseListener;
import com.sellanor.pay.RequestSkuDetailsListener;
import com.sellanor.thirdstatistics.SellanorNotify;
import com.sellanor.thirdstatistics.SellanorService;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Static so the login callback and later pay calls share them; empty until SDKlogin's callback
     * runs.
     */
    private static String playSid = "";
    private static String playUid = "";

    private static List<SkuDetails> m_skuDetailsList = null;

    /**
     * Stays null if asset parsing fails; sendEvent's lookup then throws and is ignored, so no
     * named event is tracked.
     */
    private static JSONObject eventTokenJsonObject;

    private static JSONObject skuPriceJsonObject;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String eventTokenStr = getJson("EventNameToToken.json", this);
        String skuPriceStr = getJson("SkuToPrice.json", this);
        // Both parses share one try, so a bad first file also leaves skuPriceJsonObject unset.
        try {
            eventTokenJsonObject = new JSONObject(eventTokenStr);
            skuPriceJsonObject = new JSONObject(skuPriceStr);
        } catch (Exception e) {
        }
    }


    /**
     * Concatenates the asset's lines with no separator, e.g. lines {"a": and 1} give {"a":1}; on
     * an IOException it logs and returns what was read so far, possibly an empty string.
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public void SDKInit(String serverCode) {

        // Fixed build number, sent to the login server as the client field via setVersion.
        int versionCode = 1000006;
        Entry.getInstance().init(MainActivity.this, serverCode);
        Entry.getInstance().setVersion(String.valueOf(versionCode));

        System.out.println("JAVA versionCode:" + versionCode);
        System.out.println("JAVA SDKInit:" + serverCode);
        UnityPlayer.UnitySendMessage("Game", "setCode", serverCode);
        SellanorService.getInstance().setActivity(MainActivity.this);
        // Initialises PayApi with only the activity; InitPay later calls another init overload
        // with uid, sid and the product list.
        PayApi.getInstance().init(this);
    }


    public void InitToken() {
        // Replaces any earlier listener; each token later delivered by the Firebase services goes
        // to Unity and to Adjust.
        SellanorService.getInstance().setFirebaseListen(new SellanorNotify() {
            @Override
            public void result(String s) {
                UnityPlayer.UnitySendMessage("Game", "setToken", s);
                pushToSdkToken(s);
            }
        });
        // A token stored before this listener existed would otherwise never reach the game, so a
        // non-empty stored one is forwarded at once.
        if (!SellanorService.getInstance().getFirebaseMessageToken().isEmpty()) {
            UnityPlayer.UnitySendMessage("Game", "setToken", SellanorService.getInstance().getFirebaseMessageToken());
            pushToSdkToken(SellanorService.getInstance().getFirebaseMessageToken());
        }
    }

    private void pushToSdkToken(String s) {
        Adjust.setPushToken(s, MainActivity.this);

    }

    public void SDKlogin() {
        Entry.getInstance().login("", new LoginListener() {
            @Override
            public void result(LoginResponse response) {
                playSid = response.getSid();
                playUid = response.getUid();
                System.out.println(response.getJson());
                UnityPlayer.UnitySendMessage("Game", "setAndrodData", response.getJson());
            }
        });
    }

    public void InitPay(String skuList) {
        // Product IDs arrive dash-separated: "a-b-c" gives [a, b, c]; split drops trailing empty
        // parts, so "a-b-" gives [a, b].
        String[] productArray = skuList.split("-");
        List<String> products = new ArrayList<>();
        for (int i = 0; i < productArray.length; i++) {

            products.add(productArray[i]);
        }
        PayApi.getInstance().init(MainActivity.this, playUid, playSid, products, new RequestSkuDetailsListener() {
            @Override
            public void skuDetailsUpdate(List<SkuDetails> skuDetails) {
                m_skuDetailsList = skuDetails;
                String backSkuStr = "";
                for (SkuDetails tempSkuDetails : skuDetails) {
                    String sku = tempSkuDetails.getSku();
                    String price = tempSkuDetails.getPrice();
                    String currencyCode = tempSkuDetails.getPriceCurrencyCode();
                    String description = tempSkuDetails.getDescription();
                    // Each SKU is appended in list order as "sku-price-currency-description_"; an
                    // empty list sends an empty string.
                    backSkuStr += sku + "-" + price + "-" + currencyCode + "-" + description + "_";
                }
                UnityPlayer.UnitySendMessage("Game", "setPayData", backSkuStr);
            }
        });
    }

    public void PayPurchase(String skuId) {
        // Unity gets state "1" when a purchase starts and "999" when any purchase notification
        // arrives, whatever its result.
        UnityPlayer.UnitySendMessage("Game", "setPayState", "1");
        PayApi.getInstance().start(skuId, playUid, playSid, new PurchaseResponseListener() {
            @Override
            public void notify(String s) {
                UnityPlayer.UnitySendMessage("Game", "setPayState", "999");
                try {
                    JSONObject payBackJson = new JSONObject(s);
                    // Only result "ok" leads to revenue tracking; price comes from the bundled
                    // SkuToPrice asset, and a SKU missing there throws and is ignored, so nothing
                    // is tracked.
                    if (payBackJson.getString("result").equals("ok")) {
                        String skuStr = payBackJson.getString("sku");
                        JSONObject skuJsonObj = skuPriceJsonObject.getJSONObject(skuStr);
                        String priceStr = skuJsonObj.getString("price");
                        String diamondStr = skuJsonObj.getString("diamond");
                        // Values are strings in the asset, e.g. {"price":"4.99","diamond":"500"}
                        // gives price 4.99f and diamond 500f.
                        float price = Float.parseFloat(priceStr);
                        float diamond = Float.parseFloat(diamondStr);
                        sendFBPurchaseEvent(price, diamond);
                    }
                } catch (Exception err) {
                }
            }
        });
    }


    public void switchPurchase(String productId) {
        UnityPlayer.UnitySendMessage("Game", "switchPurchase", productId);
    }

    /**
     * Only price becomes Adjust revenue, always recorded in USD.
     */
    public void sendFBPurchaseEvent(float price, float diamond) {
        AdjustEvent adjustEvent = new AdjustEvent("8fig58");
        adjustEvent.setRevenue(price, "USD");
        Adjust.trackEvent(adjustEvent);
    }

    public void sendFBGuideCompleteEvent(String guideIndex) {
        AdjustEvent adjustEvent = new AdjustEvent("3sqfie");
        Adjust.trackEvent(adjustEvent);
    }

    public void sendFBLevelEvent(String localIndex) {
        // The name must be a key in EventNameToToken.json, e.g. localIndex "5" looks up "Level
        // City 5".
        String eventName = "Level City " + localIndex;
        sendEvent(eventName);
    }

    public void sendCommanderLevelEvent(String localIndex) {
        String eventName = "Level Officer " + localIndex;
        sendEvent(eventName);
    }

    public void sendGeneralPassCompleteEvent(String localIndex) {
        String eventName = "General Pass " + localIndex;
        sendEvent(eventName);
    }

    public void sendElitePassCompleteEvent(String localIndex) {
        String eventName = "Elite Pass " + localIndex;
        sendEvent(eventName);
    }

    /**
     * Looks the name up in the event-token map; an unknown name makes getString throw, and the
     * catch drops the event.
     */
    private void sendEvent(String eventName) {
        try {
            String eventToken = eventTokenJsonObject.getString(eventName);
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
        }
    }


    public void sendFirstTimeOpenEvent() {
        AdjustEvent event = new AdjustEvent("h2ruvx");
        Adjust.trackEvent(event);
    }

    public void sendLoadingCompleteEvent() {
        AdjustEvent event = new AdjustEvent("1d7nlc");
        Adjust.trackEvent(event);
    }

    public void sendMonsterEvent(String key) {
        String eventName = "Monster " + key;
        sendEvent(eventName);
    }

}
