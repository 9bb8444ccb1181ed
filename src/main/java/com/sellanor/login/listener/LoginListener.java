/*
 * Callback contract delivering a LoginResponse to the implementer's result method.
 */
package com.sellanor.login.listener;

import com.sellanor.login.response.LoginResponse;

public interface LoginListener {
    void result(LoginResponse res);
}
