package com.sellanor.heroz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.sellanor.login.util.HttpClient;

import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What the tests and the example share: the launch, the route to the stand-in server, and what the game and Adjust got. */
public class Harness {

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Points the app's shared HTTP client at a server on this machine; the code's URLs stay as written. */
    public static void pointClientAt(int port) {
        AsyncHttpClient client = HttpClient.getInstance().getClientInstance();
        client.setProxy("127.0.0.1", port);
        client.getHttpClient().getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
    }

    /** What was logged under the tag: "Unity" for what the game received, "Adjust" for what was tracked. */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
