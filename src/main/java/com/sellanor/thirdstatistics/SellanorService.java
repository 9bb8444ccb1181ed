/*
 * Holds process-wide Firebase messaging state in one lazily created instance: the current
 * activity, a result listener, a stored token and a status flag, each with a plain getter and
 * setter. getFirebaseMessageToken reads the token from Firebase directly rather than from the
 * stored field.
 */
package com.sellanor.thirdstatistics;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;

public class SellanorService {

    private SellanorNotify firebaseListen = null;

    private Activity activity = null;

    private boolean firebaseQuestionStatus = false;
    /**
     * Starts empty and changes only through setFirebaseToken; getFirebaseMessageToken does not
     * fill it.
     */
    private String firebaseToken = "";

    public static SellanorService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * This class loads on the first getInstance call, so the instance is created only then, and
     * exactly once.
     */
    private static final class InstanceHolder {
        static final SellanorService INSTANCE = new SellanorService();
    }


    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public SellanorNotify getFirebaseListen() {
        return firebaseListen;
    }

    public void setFirebaseListen(SellanorNotify firebaseListen) {
        this.firebaseListen = firebaseListen;
    }

    public void setFirebaseToken(String token) {
        this.firebaseToken = token;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public boolean isFirebaseQuestionStatus() {
        return firebaseQuestionStatus;
    }

    public void setFirebaseQuestionStatus(boolean firebaseQuestionStatus) {
        this.firebaseQuestionStatus = firebaseQuestionStatus;
    }

    public String getFirebaseMessageToken(){
        String result = "";
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token yields an empty string, so callers never receive null.
        if(token != null && !token.isEmpty()){
            result = token;
        }
        return result;
    }

    public void checkGoogleApi(){
    }
}
