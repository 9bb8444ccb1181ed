/*
 * Abstract callback that receives the SkuDetails list after a successful product details query.
 */
package com.sellanor.pay;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public abstract class RequestSkuDetailsListener
{
    public abstract void skuDetailsUpdate(List<SkuDetails> skuDetails);
}
