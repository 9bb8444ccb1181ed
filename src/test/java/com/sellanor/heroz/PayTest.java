/*
 * Drives MainActivity's payment calls against BillingClient's catalogue, its paid flag and a local
 * game server. setUp resets the store, lists two skus, logs in and keeps the sid from the login
 * message, so each test starts with two Unity messages. The tests cover the details sent for
 * listed skus, a cancelled purchase, a paid one that is consumed, posted and tracked, and a held
 * purchase restored when billing connects.
 */
package com.sellanor.heroz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.Store;
import com.sellanor.login.SellanorParam;
import com.sellanor.pay.PayApi;
import com.sellanor.server.GameServer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private GameServer server;
    private MainActivity activity;
    private String sid;

    @Before
    public void setUp() throws Exception {
        // BillingClient's state is static, so it is cleared first; otherwise a paid flag or an
        // owned purchase would carry over from an earlier test.
        Store.reset();
        BillingClient.catalogue.put("heroz.gems.small", new SkuDetails("heroz.gems.small", "$0.99", "USD", "60 gems"));
        BillingClient.catalogue.put("heroz.gems.large", new SkuDetails("heroz.gems.large", "$4.99", "USD", "330 gems"));
        server = new GameServer();
        Harness.pointClientAt(server.getPort());
        activity = Harness.launch();
        activity.SDKInit("s1");
        activity.SDKlogin();
        assertTrue(Harness.await(() -> Harness.logged("Unity").size() == 2));
        sid = new JSONObject(Harness.logged("Unity").get(1).substring("Game.setAndrodData ".length())).getString("sid");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initPayGivesTheDetailsOfTheSkusTheStoreSells() {
        activity.InitPay("heroz.gems.small-heroz.gems.none-heroz.gems.large");
        // heroz.gems.none is not in the catalogue, so it is left out; each listed sku becomes
        // sku-price-currency-description followed by an underscore.
        assertEquals("Game.setPayData heroz.gems.small-$0.99-USD-60 gems_heroz.gems.large-$4.99-USD-330 gems_",
                Harness.logged("Unity").get(2));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndNothingIsTracked() {
        activity.InitPay("heroz.gems.large");
        activity.PayPurchase("heroz.gems.large");
        // Index 2 holds InitPay's details, so the purchase's messages are at 3 and 4. With paid
        // false, launchBillingFlow reports USER_CANCELED with no purchase.
        assertEquals(List.of("Game.setPayState 1", "Game.setPayState 999"), Harness.logged("Unity").subList(3, 5));
        assertEquals(List.of(), Harness.logged("Adjust"));
        assertEquals(List.of(), server.getPayments());
    }

    @Test
    public void paidPurchaseIsConsumedPostedAndTrackedWithItsPrice() throws Exception {
        Store.setPaid();
        activity.InitPay("heroz.gems.large");
        activity.PayPurchase("heroz.gems.large");
        assertTrue(Harness.await(() -> !Harness.logged("Adjust").isEmpty()));
        String[] tracked = Harness.logged("Adjust").get(0).split(" ");
        // The Adjust line reads "trackEvent 8fig58 revenue 4.99 USD" when split on spaces, so word
        // 1 is the token and word 3 the revenue.
        assertEquals("8fig58", tracked[1]);
        assertEquals(4.99, Double.parseDouble(tracked[3]), 0.001);
        Map<String, String> payment = server.getPayments().get(0);
        assertEquals(SellanorParam.getInstance().getUid(), payment.get("uid"));
        assertEquals(sid, payment.get("sid"));
        assertEquals("heroz.gems.large", new JSONObject(payment.get("purchase_data")).getString("productId"));
        assertTrue(!payment.get("receipt").isEmpty());
        assertEquals("Game.setPayState 999", Harness.logged("Unity").get(Harness.logged("Unity").size() - 1));
    }

    @Test
    public void purchaseHeldUnconsumedIsRestoredWhenBillingConnects() throws Exception {
        Store.setPaid();
        // The purchase goes through a client with an empty listener, so it stays owned and
        // unconsumed until InitPay runs.
        BillingClient.newBuilder(activity).setListener((code, purchases) -> { }).build().launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku("heroz.gems.small").setType(BillingClient.SkuType.INAPP).build());
        String token = BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList().get(0).getPurchaseToken();
        activity.InitPay("heroz.gems.small");
        // until pay.do's answer is handled too, so that it reaches no later test
        assertTrue(Harness.await(() -> server.getPayments().size() == 1 && PayApi.getInstance().get(token) == null));
        assertEquals("heroz.gems.small", new JSONObject(server.getPayments().get(0).get("purchase_data")).getString("productId"));
        // Once consumed, the purchase is gone from the owned list.
        assertEquals(List.of(), BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
    }
}
