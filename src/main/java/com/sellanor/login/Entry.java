/*
 * Singleton client for the account server. Each request method builds form parameters from its
 * arguments and the shared SellanorParam state, posts them asynchronously, and reports the raw
 * response JSON to the caller's listener. init must come first to fill device ID, code and
 * activity; login's reply is passed to SellanorParam.initLoginResponse, which stores the t,
 * accessToken and uid that later requests send when the reply's status is 1. Each request is
 * retried once on failure, with the handler's tag counting attempts, and after a second failure
 * the listener gets an empty JSON string. login, switchLogin, createUser and bind also send an MD5
 * token over some fields plus the current time in seconds.
 */
package com.sellanor.login;

import android.app.Activity;
import android.util.Log;

import com.sellanor.login.listener.Listener;
import com.sellanor.login.listener.LoginListener;
import com.sellanor.login.response.LoginResponse;
import com.sellanor.login.response.Response;
import com.sellanor.login.util.HttpClient;
import com.sellanor.login.util.JsonHelper;
import com.sellanor.login.util.MD5;
import com.sellanor.login.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;

public class Entry {


    /**
     * SellanorHolder's class initialisation creates the one instance on first call, and the JVM
     * runs that initialisation once even under concurrent calls.
     */
    public static Entry getInstance() {
        return SellanorHolder.INSTANCE;
    }

    /**
     * Overwrites the shared values; every later request reads whatever the last init stored.
     */
    public void init(Activity activity,String code,String deviceId){

        SellanorParam.getInstance().setCode(code);
        SellanorParam.getInstance().setDeviceId(deviceId);
        SellanorParam.getInstance().setActivity(activity);
    }
    public void init(Activity activity,String code){
        // Derives the device ID with Util.getUUID and delegates to the three-argument form.
        String deviceId= Util.getUUID(activity);
        init(activity,code,deviceId);
    }
    public void setDebug(String debug){
        SellanorParam.getInstance().setDebug(debug);
    }


    /**
     * Becomes the client parameter of login and createUser.
     */
    public void setVersion(String version){
        SellanorParam.getInstance().setVersion(version);
    }


    /**
     * Stores sid in SellanorParam; login and createUser send their sid argument instead.
     */
    public void setSid(String sid){
        SellanorParam.getInstance().setSid(sid);
    }

    //登录
    public void login(String sid,final LoginListener loginListener){
        // Seconds, not milliseconds; the same value is sent as time and mixed into the token, so
        // both describe one instant.
        long time = System.currentTimeMillis()/1000;

        String device_id =  SellanorParam.getInstance().getDeviceId();
        String client =  SellanorParam.getInstance().getVersion();
        String code =  SellanorParam.getInstance().getCode();

        // Token is the MD5 of device ID, time and the fixed suffix concatenated, e.g. device "abc"
        // at time 100 hashes "abc100" followed by the suffix.
        final String token = MD5.GetMD5Code(device_id + time +"TOKEN_SALT_PLACEHOLDER");


        // params is final and reused by the retry, so the second attempt repeats the same time and
        // token.
        final AsyncHttpClient client1 = HttpClient.getInstance().getClientInstance();
        final RequestParams params = new RequestParams();
        params.put("device_id", device_id);
        params.put("client", client);
        params.put("time", Long.toString(time));
        params.put("sid", sid);
        params.put("code",code);
        params.put("token", token);

        // tag 1 marks the first attempt; a failed first attempt is posted once more
        AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String ds = "";
                LoginResponse baseDs = null;
                try {
                    // Bytes decode with the platform default charset before JSON parsing.
                    ds = new String(responseBody);
                    Map dsMap = JsonHelper.toMap(ds);

                    baseDs = (LoginResponse) JsonHelper.toJavaBean(new LoginResponse(),dsMap);
                }catch (JSONException e){
                    baseDs = new LoginResponse();
                    ds = "";
                }
                baseDs.setJson(ds);
                // Credentials are stored before the listener runs, so code in the listener can
                // already make the session-bound requests.
                SellanorParam.getInstance().initLoginResponse(ds);
                loginListener.result(baseDs);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println(error);

                // getTag returns an Object and equals compares it with boxed Integer 1: the first
                // failure changes the tag to 2 and reposts with this same handler, and a second
                // failure reports an empty JSON.
                if(getTag().equals(1)){
                    setTag(2);
                    client1.post( "https://sdk.login-service.example/login.do", params, this);
                }else{
                    // An empty JSON string is how a failed login reaches the caller; SellanorParam
                    // is not touched.
                    LoginResponse baseDs = new LoginResponse();
                    baseDs.setJson("");
                    loginListener.result(baseDs);
                }


            }
        };
        // Tag 1 is set before the first post, because onFailure chooses between retrying and
        // giving up by comparing the tag with 1.
        handler.setTag(1);
        // The request runs asynchronously; login returns before any callback.
        client1.post("https://sdk.login-service.example/login.do", params, handler);
    }

    //验证是否已经绑定
    public void isBind(String device_id,String code,String uid,final Listener isBindListener){

        // No signed token here; the request is tied to the session by t and accessToken as stored
        // by the last successful login.
        final AsyncHttpClient client1 = HttpClient.getInstance().getClientInstance();
        final RequestParams params = new RequestParams();
        params.put("device_id", device_id);
        params.put("code", code);
        params.put("uid", uid);
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Response ds = new Response();
                String dds = "";
                try {
                    // If reading the body throws, dds stays empty, so the listener sees the same
                    // empty JSON as after a final failure.
                    dds = new String(responseBody);
                }catch (Exception e){

                }
                ds.setJson(dds);
                // The caller receives the raw JSON and parses it itself.
                isBindListener.result(ds);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same single retry as in login, reusing params and this handler.
                if(getTag().equals(1)){
                    setTag(2);
                    client1.post( "https://sdk.login-service.example/isbind.do", params, this);
                }else{
                    Response baseDs = new Response();
                    baseDs.setJson("");
                    isBindListener.result(baseDs);
                }
            }
        };
        handler.setTag(1);
        client1.post("https://sdk.login-service.example/isbind.do", params, handler);
    }

    //切换登录
    public void switchLogin(String email,String password,String sid,String uid,String facebook,String flag,final Listener switchListener){
        // Device ID and code come from SellanorParam, so init must have run.
        String deviceId =  SellanorParam.getInstance().getDeviceId();
        String codes =  SellanorParam.getInstance().getCode();
        String md5token = "";
        long time = System.currentTimeMillis()/1000;

        // Hash covers email, password, facebook and time, not the device ID, e.g. "a@b", "pw", ""
        // at time 100 hashes "a@bpw100" plus the suffix.
        md5token = MD5.GetMD5Code(email + password +facebook+ time +"TOKEN_SALT_PLACEHOLDER");


        final AsyncHttpClient client1 = HttpClient.getInstance().getClientInstance();
        final RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("token", md5token);
        params.put("password", password);
        params.put("time", Long.toString(time));
        params.put("device_id",deviceId);
        params.put("uid",uid);
        params.put("code",codes);
        params.put("facebook",facebook);
        params.put("flag",flag);
        // Session values from the last successful login, as in isBind.
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Response ds = new Response();
                String dds = "";
                try {
                    dds = new String(responseBody);
                    Log.d("Response", dds);
                }catch (Exception e){
                    dds = "";
                }
                ds.setJson(dds);
                switchListener.result(ds);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(getTag().equals(1)){
                    setTag(2);
                    client1.post( "https://sdk.login-service.example/switch.do", params, this);
                }else{
                    Response baseDs = new Response();
                    baseDs.setJson("");
                    switchListener.result(baseDs);
                }
            }
        };
        handler.setTag(1);
        client1.post("https://sdk.login-service.example/switch.do", params, handler);
    }



    //注册
    public void createUser(String sid,String email,String password,final LoginListener loginListener){
        // Device ID, code and client version all come from SellanorParam as set by init and
        // setVersion.
        String deviceId =  SellanorParam.getInstance().getDeviceId();
        String code =  SellanorParam.getInstance().getCode();
        String client =  SellanorParam.getInstance().getVersion();

        String md5token = "";
        long time = System.currentTimeMillis()/1000;
        // Like login, the token covers only device ID and time, though email and password are also
        // sent.
        md5token = MD5.GetMD5Code(deviceId + time +"TOKEN_SALT_PLACEHOLDER");
        final AsyncHttpClient client1 = HttpClient.getInstance().getClientInstance();
        final RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("client", client);
        params.put("time", Long.toString(time));
        params.put("sid", sid);
        params.put("code", code);
        params.put("email", email);
        params.put("password", password);
        params.put("token", md5token);
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());
        // uid comes from the stored session, not from an argument.
        params.put("uid", SellanorParam.getInstance().getUid());
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String ds = "";
                LoginResponse baseDs = null;
                try {
                    ds = new String(responseBody);
                    Map dsMap = JsonHelper.toMap(ds);
                    baseDs = (LoginResponse) JsonHelper.toJavaBean(new LoginResponse(),dsMap);
                }catch (JSONException e){
                    ds = "";
                    baseDs = new LoginResponse();
                }
                // Unlike login, the reply is not given to initLoginResponse, so stored session
                // values stay as they were.
                baseDs.setJson(ds);
                loginListener.result(baseDs);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(getTag().equals(1)){
                    setTag(2);
                    // On a second failure the listener gets an empty LoginResponse, as in login.
                    client1.post( "https://sdk.login-service.example/create.do", params, this);
                }else{
                    LoginResponse baseDs = new LoginResponse();
                    baseDs.setJson("");
                    loginListener.result(baseDs);
                }

            }
        };
        handler.setTag(1);
        client1.post("https://sdk.login-service.example/create.do", params, handler);
    }

    //绑定
    public void bind(String email,String password,String flag,String code,String sid,String uid,String facebook,final Listener bindListener){
        String md5token = "";
        long time = System.currentTimeMillis()/1000;

        // Same hash shape as switchLogin: email, password, facebook, time, suffix.
        md5token = MD5.GetMD5Code(email + password+facebook + time +"TOKEN_SALT_PLACEHOLDER");

        final AsyncHttpClient client1 = HttpClient.getInstance().getClientInstance();
        final RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("token", md5token);
        params.put("password", password);
        params.put("time", Long.toString(time));
        params.put("flag",flag);
        params.put("uid",uid);
        params.put("code",code);
        params.put("facebook",facebook);
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Response ds = new Response();
                String dds = "";
                try {
                    dds = new String(responseBody);
                    Log.d("Response", dds);
                }catch (Exception e){
                    dds = "";
                }
                ds.setJson(dds);
                bindListener.result(ds);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(getTag().equals(1)){
                    setTag(2);
                    // Same single retry; after that an empty Response.
                    client1.post( "https://sdk.login-service.example/bind.do", params, this);
                }else{
                    Response baseDs = new Response();
                    baseDs.setJson("");
                    bindListener.result(baseDs);
                }
            }
        };
        handler.setTag(1);
        client1.post("https://sdk.login-service.example/bind.do", params, handler);
    }




    //解绑
    public void revokeBind(String deviceId,String code,String uid,String loginFlag,final Listener revokeLoginListener){

        // No token; device ID and code come from the arguments here, not from SellanorParam.
        final AsyncHttpClient client1 = HttpClient.getInstance().getClientInstance();
        final RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("code", code);
        params.put("uid", uid);
        params.put("loginFlag",loginFlag);
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());
        AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Response ds = new Response();
                String dds = "";
                try {
                    dds = new String(responseBody);
                }catch (Exception e){

                }
                ds.setJson(dds);
                revokeLoginListener.result(ds);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Retried once, as the other requests are.
                if(getTag().equals(1)){
                    setTag(2);

                    client1.post( "https://sdk.login-service.example/unbind.do", params, this);
                }else{
                    Response baseDs = new Response();
                    baseDs.setJson("");
                    revokeLoginListener.result(baseDs);
                }

            }
        };
        handler.setTag(1);
        client1.post("https://sdk.login-service.example/unbind.do", params, handler);
    }


    /**
     * Holder class whose static field is created on first access by getInstance.
     */
    private static final class SellanorHolder {
        static final Entry INSTANCE = new Entry();
    }
}
