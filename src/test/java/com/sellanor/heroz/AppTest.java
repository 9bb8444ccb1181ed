/*
 * Checks MainActivity's calls that need no server. These are the event methods and the Adjust
 * tokens they track, the price asset read by getJson, SDKInit's effect on SellanorParam and
 * PayApi, and switchPurchase's message to the game. Each test launches a fresh activity and
 * compares what was logged under "Unity" or "Adjust".
 */
package com.sellanor.heroz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sellanor.login.SellanorParam;
import com.sellanor.pay.PayApi;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launchReadsBothAssets() throws Exception {
        MainActivity activity = Harness.launch();
        activity.sendFBLevelEvent("5");
        assertEquals(List.of("trackEvent c5lvq1"), Harness.logged("Adjust"));
        JSONObject prices = new JSONObject(MainActivity.getJson("SkuToPrice.json", activity));
        // The price is read as a number under each sku's key in the asset.
        assertEquals(4.99, prices.getJSONObject("heroz.gems.large").getDouble("price"), 0.001);
    }

    @Test
    public void sdkInitKeepsCodeVersionAndDeviceAndConnectsBilling() {
        MainActivity activity = Harness.launch();
        activity.SDKInit("s7");
        assertEquals(List.of("Game.setCode s7"), Harness.logged("Unity"));
        SellanorParam param = SellanorParam.getInstance();
        assertEquals("s7", param.getCode());
        assertEquals("1000006", param.getVersion());
        assertSame(activity, PayApi.getInstance().getActivity());
        assertTrue(PayApi.getInstance().isPayAvaible());

        String deviceId = param.getDeviceId();
        assertNotNull(deviceId);
        // Clearing the device id and running SDKInit on a new activity must bring back the same
        // id, so the id is expected to persist across launches rather than be made anew.
        param.setDeviceId(null);
        Harness.launch().SDKInit("s7");
        assertEquals(deviceId, param.getDeviceId());
    }

    @Test
    public void switchPurchaseReachesTheGame() {
        Harness.launch().switchPurchase("heroz.gems.large");
        assertEquals(List.of("Game.switchPurchase heroz.gems.large"), Harness.logged("Unity"));
    }

    @Test
    public void eventsTrackFixedAndLookedUpTokens() {
        MainActivity activity = Harness.launch();
        activity.sendFirstTimeOpenEvent();
        activity.sendCommanderLevelEvent("10");
        activity.sendMonsterEvent("dragon");
        activity.sendElitePassCompleteEvent("99");
        // Four calls but only three tracked events, so one of these calls is expected to track
        // nothing.
        assertEquals(List.of("trackEvent h2ruvx", "trackEvent o10kd2", "trackEvent mdrg55"), Harness.logged("Adjust"));
    }
}
