/*
 * Runs one session in order against a local game server: init, token and login, then pay calls and
 * events. Each Unity and Adjust log line is printed at the end.
 */
package com.sellanor.heroz;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.sellanor.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): launches MainActivity, plays the game's part and prints what the game receives and what is tracked. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void play() throws Exception {
        GameServer server = new GameServer();
        Harness.pointClientAt(server.getPort());
        BillingClient.catalogue.put("heroz.gems.small", new SkuDetails("heroz.gems.small", "$0.99", "USD", "60 gems"));
        BillingClient.catalogue.put("heroz.gems.large", new SkuDetails("heroz.gems.large", "$4.99", "USD", "330 gems"));

        MainActivity activity = Harness.launch();
        activity.sendFirstTimeOpenEvent();
        activity.SDKInit("server1");
        activity.InitToken();
        activity.SDKlogin();
        // Login answers arrive through the main looper, so this waits for the setAndrodData
        // message. The wait's result is ignored, so the example goes on even after a timeout.
        Harness.await(() -> Harness.logged("Unity").toString().contains("setAndrodData"));
        activity.sendLoadingCompleteEvent();
        // heroz.gems.vip is not in the catalogue, so its details are left out.
        activity.InitPay("heroz.gems.small-heroz.gems.vip-heroz.gems.large");
        // Nothing here sets BillingClient paid, so with its default false this purchase ends
        // USER_CANCELED.
        activity.PayPurchase("heroz.gems.large");
        activity.switchPurchase("heroz.gems.large");
        activity.sendFBLevelEvent("5");
        activity.sendGeneralPassCompleteEvent("1");
        activity.sendMonsterEvent("dragon");
        server.stop();

        for (String message : Harness.logged("Unity")) {
            System.out.println("game receives: " + message);
        }
        for (String message : Harness.logged("Adjust")) {
            System.out.println("Adjust: " + message);
        }
    }
}
