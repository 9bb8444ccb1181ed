/*
 * Holds fixed endpoint addresses for user creation, binding checks, binding, login, account
 * switching, unbinding and payment, plus a secret string. All members are static constants, and
 * PayApi reads PAY_URL from here when it posts purchases.
 */
package com.sellanor.login.util;

public class Config {
    public static final String CREATE_USER_CACHE_UPDATE = "https://api.example/create.do";
    public static final String IS_BIND_CACHE_URL_UPDATE = "https://api.example/isbind.do";
    public static final String BIND_CACHE_URL_UPDATE = "https://api.example/bind.do";
    public static final String LOGIN_CACHE_URL = "https://api.example/login.do";
    public static final String SWITCH_LOGIN_URL_UPDATE = "https://api.example/switch.do";
    public static final String REVOKE_BIND_CACHE_URL_UPDATE = "https://api.example/unbind.do";
    public static final String PAY_URL = "https://api.example/pay.do";
    public static final String SECRET = "YOUR_SECRET";

    public static void main(String[] args) {
    }
}
