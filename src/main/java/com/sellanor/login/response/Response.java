/*
 * Carries a response's raw JSON text in one settable string field.
 */
package com.sellanor.login.response;

public class Response {
    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
