/*
 * Queued background job that, when run, sets the Firebase status flag in SellanorService and hands
 * the current instance-ID token to the registered listener, if there is one.
 */
package com.sellanor.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sellanor.thirdstatistics.SellanorService;

public class SellanorRegJobIntentService extends JobIntentService {
    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 42;


    static final int JOB_MESSAGE_ID = 43;




    /**
     * Convenience method for enqueuing work.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService requires that every enqueue under one job ID names the same service
        // class.
        enqueueWork(context, SellanorRegJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SellanorService.getInstance().setFirebaseQuestionStatus(true);
        if(SellanorService.getInstance().getFirebaseListen()!=null){
            // The token is read when the job runs, not when it is queued.
            SellanorService.getInstance().getFirebaseListen().result(FirebaseInstanceId.getInstance().getToken());
        }
    }
}
