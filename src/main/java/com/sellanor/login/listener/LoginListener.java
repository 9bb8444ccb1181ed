package com.sellanor.login.listener;

import com.sellanor.login.response.LoginResponse;

public interface LoginListener {
    abstract public void result(LoginResponse res);
}
