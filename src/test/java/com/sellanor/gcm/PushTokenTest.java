/*
 * Checks that the current push token reaches both the game and Adjust on each of three paths: the
 * activity's InitToken, the instance-id service's onTokenRefresh, and the registration job
 * service's work. It also checks that enqueueWork schedules a job for that service under its
 * JOB_ID.
 */
package com.sellanor.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sellanor.heroz.Harness;
import com.sellanor.heroz.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void tokenReachesTheGameAndAdjustAtInitAndOnEachRefresh() {
        MainActivity activity = Harness.launch();
        String token = FirebaseInstanceId.getInstance().getToken();
        activity.InitToken();
        Robolectric.buildService(SellanorFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        SellanorRegJobIntentService.enqueueWork(activity, new Intent());
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        assertEquals(new ComponentName(activity, SellanorRegJobIntentService.class),
                shadowOf(scheduler).getPendingJob(SellanorRegJobIntentService.JOB_ID).getService());
        // The job is run by hand, since the test scheduler only records pending jobs.
        Robolectric.buildService(SellanorRegJobIntentService.class).create().get().onHandleWork(new Intent());

        // Three entries are expected, one per path, each carrying the token read before any path
        // ran.
        assertEquals(Collections.nCopies(3, "Game.setToken " + token), Harness.logged("Unity"));
        assertEquals(Collections.nCopies(3, "setPushToken " + token), Harness.logged("Adjust"));
    }
}
