/*
 * Callback that receives a single string result from the service.
 */
package com.sellanor.thirdstatistics;

public interface SellanorNotify {
    void result(String str);
}
