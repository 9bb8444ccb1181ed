/*
 * Adds uid and sid string fields, each with a getter and setter, to the JSON text that Response
 * holds.
 */
package com.sellanor.login.response;

public class LoginResponse extends Response {
    private String uid;
    private String sid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
