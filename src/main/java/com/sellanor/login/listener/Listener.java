/*
 * Callback contract that hands a single Response to the implementer's result method.
 */
package com.sellanor.login.listener;

import com.sellanor.login.response.Response;

public interface Listener {
    void result(Response res);
}
