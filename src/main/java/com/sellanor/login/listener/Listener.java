package com.sellanor.login.listener;

import com.sellanor.login.response.Response;

public interface Listener {
    abstract public void result(Response res);
}
