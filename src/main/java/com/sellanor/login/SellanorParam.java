/*
 * Process-wide holder for the login SDK's state: Entry.init fills device ID, code and activity,
 * setVersion the client version, and initLoginResponse copies uid, t and accessToken out of a
 * login reply for the requests Entry sends afterwards. Fields are plain values with no
 * synchronisation.
 */
package com.sellanor.login;

import android.app.Activity;

import com.sellanor.login.util.JsonHelper;

import java.util.Map;

public class SellanorParam {
    private String deviceId;
    private String code;

    private String version;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Set from the login reply by initLoginResponse or through setUid.
     */
    private String uid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    private String sid;
    private String debug;

    /**
     * t and accessToken are filled by initLoginResponse and sent with the session-bound requests.
     */
    private String t;
    private String accessToken;

    private Activity activity;

    public static SellanorParam getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * An empty string, which Entry passes when the login reply is not valid JSON, is skipped.
     * status may be the number 1 or the string "1"; e.g.
     * {"status":1,"accessToken":"x","t":"y","uid":5} stores uid "5". A missing key throws and is
     * caught, so fields already assigned stay updated: a reply with accessToken but no t changes
     * only accessToken.
     */
    public void initLoginResponse (String json){
        if(!json.equals("")){
            try {
                Map map = JsonHelper.toMap(json);
                System.out.println(map.get("status"));
                if(map.get("status").equals(1)||map.get("status").equals("1")){
                    this.accessToken = map.get("accessToken").toString();
                    this.t = map.get("t").toString();
                    this.uid = map.get("uid").toString();
                }

            }catch (Exception e){

            }

        }
    }

    private static final class InstanceHolder {
        static final SellanorParam INSTANCE = new SellanorParam();
    }
}
