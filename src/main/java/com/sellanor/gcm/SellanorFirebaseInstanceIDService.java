/*
 * Receives Firebase instance-ID token refreshes, stores the new token and a status flag in the
 * shared SellanorService singleton, then passes the token to that singleton's current listener.
 */
package com.sellanor.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sellanor.thirdstatistics.SellanorService;

public class SellanorFirebaseInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Firebase ID", "Refreshed token: " + refreshedToken);
        SellanorService.getInstance().setFirebaseQuestionStatus(true);
        SellanorService.getInstance().setFirebaseToken(refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {


        // No listener is set until the game registers one, so an early token is kept only by the
        // setFirebaseToken call above.
        if(SellanorService.getInstance().getFirebaseListen()!=null){
            SellanorService.getInstance().getFirebaseListen().result(refreshedToken);
        }



    }
}
