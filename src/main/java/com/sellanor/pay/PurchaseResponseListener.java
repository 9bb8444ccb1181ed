/*
 * Abstract callback that receives a purchase outcome as a JSON string with a result field.
 */
package com.sellanor.pay;

public abstract class PurchaseResponseListener {
    public abstract void notify(String result);
}
