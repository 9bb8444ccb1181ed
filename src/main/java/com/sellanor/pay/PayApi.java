/*
 * Singleton bridge between the Play Billing library and a payment server for in-app products. An
 * init call connects the BillingClient. Once setup succeeds, owned purchases are queried, and each
 * one with an order id is stored by purchase token in buyLists and then consumed. New purchases
 * arrive in onPurchasesUpdated and take the same store-then-consume path. When a consume succeeds,
 * consumelistener looks the purchase up by token, and pay posts it with uid, sid and its signature
 * to Config.PAY_URL, retrying once. The outcome reaches the PurchaseResponseListener as a JSON
 * string.
 */
package com.sellanor.pay;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sellanor.login.SellanorParam;
import com.sellanor.login.util.Config;
import com.sellanor.login.util.HttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PayApi implements PurchasesUpdatedListener
{
	private BillingClient mBillingClient = null;


	private Activity activity = null;
	private RequestSkuDetailsListener requestSkuDetailsListener = null;
	private PurchaseResponseListener purchaseResponseListener = null;

	/**
	 * Purchases waiting for server delivery, keyed by purchase token. Entries are added before
	 * consumeAsync and removed in each of pay's response callbacks.
	 */
	private HashMap<String, Purchase> buyLists = new HashMap<>();
	private HashMap<String, Purchase> buyOldLists = new HashMap<>();

	/**
	 * Runs after Play finishes a consume. On OK it fetches the stored purchase by token from the
	 * singleton's map and forwards it to pay, so set must run before consumeAsync. Non-OK codes
	 * are dropped, and the entry stays in buyLists.
	 */
	ConsumeResponseListener consumelistener = new ConsumeResponseListener() {
		@Override
		public void onConsumeResponse(int respCode, String purchaseToken) {


			if(respCode == BillingResponse.OK)
			{

				Purchase purchase = PayApi.getInstance().get(purchaseToken);
				PayApi.getInstance().pay(purchase);
			}
		}
	};


	public BillingClient getmBillingClient() {
		return mBillingClient;
	}

	public PurchaseResponseListener getPurchaseResponseListener() {
		return this.purchaseResponseListener;
	}

	public void set(String key, Purchase value)
	{
		buyLists.put(key, value);
	}

	public Purchase get(String key)
	{
		return buyLists.get(key);
	}



	public Activity getActivity() {
		return activity;
	}

	public ConsumeResponseListener getConsumeListener()
	{
		return consumelistener;
	}

	/**
	 * Player identifiers sent with every pay request. Both start empty, and queryPurchaseHistory
	 * skips all work until both are non-empty.
	 */
	private String uid = "";
	private String sid = "";


	/**
	 * Holder idiom: the instance is created on the first getInstance call, and the JVM does this
	 * once.
	 */
	private static final class InstanceHolder
	{
		static final PayApi instance = new PayApi();
	}

	public static PayApi getInstance()
	{

		return InstanceHolder.instance;
	}



	public void checkSdkInit()
	{
		if(SellanorParam.getInstance().getActivity() != null)
		{

		}
	}


	/**
	 * Stores the activity that start needs and builds a client that routes purchase results to
	 * this object's onPurchasesUpdated. This overload leaves uid and sid untouched, so the history
	 * query after setup does work only if an earlier call already set them.
	 */
	public PayApi init(Activity activity)
	{
		this.activity = activity;
		mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
				.setListener(this).build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
				if (billingResponseCode == BillingResponse.OK) {

					PayApi.getInstance().queryPurchaseHistory();


				}
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
		return this;
	}

	public RequestSkuDetailsListener getRequestSkuDetailsListener() {
		return requestSkuDetailsListener;
	}

	/**
	 * Sets uid and sid before connecting, so the history query at setup sees them non-empty. It
	 * reuses an existing client but calls startConnection again, and after a successful setup it
	 * also requests details for skus. This overload never assigns activity, so start still relies
	 * on the single-argument init.
	 */
	public void init(Activity activity, String uid, String sid,  List<String> skus, RequestSkuDetailsListener requestSkuDetailsListener)
	{
		this.uid = uid;
		this.sid = sid;
		if(mBillingClient == null)
		{
			mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
					.setListener(this).build();
		}
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
				if (billingResponseCode == BillingResponse.OK) {
					PayApi.getInstance().queryPurchaseHistory();
					PayApi.getInstance().initSku(skus, requestSkuDetailsListener);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}

	/**
	 * mBillingClient is assigned only in the init methods, so this must follow one of them.
	 */
	public boolean isPayAvaible()
	{
		return mBillingClient.isReady();
	}

	public void initSku(List<String> skus, RequestSkuDetailsListener requestSkuDetailsListener)
	{
		// An empty list returns before the listener is stored, so any earlier listener stays in
		// place and no callback fires.
		if(skus.isEmpty())
		{
			return;
		}
		this.requestSkuDetailsListener = requestSkuDetailsListener;
		List<String> skuList = new ArrayList<> ();
		int sz = skus.size();
		for(int i = 0; i< sz; i++)
		{
			skuList.add(skus.get(i));
		}
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		// Details reach the stored listener through the singleton only when the code is OK and the
		// list is non-null. Any other outcome produces no callback.
		mBillingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
						if (responseCode == BillingResponse.OK && skuDetailsList != null) {

							PayApi.getInstance().getRequestSkuDetailsListener().skuDetailsUpdate(skuDetailsList);

						}
					}
				});
	}



	/**
	 * Records the listener and identifiers that pay and onPurchasesUpdated later use, then opens
	 * the purchase screen for one in-app sku. The outcome returns through onPurchasesUpdated.
	 */
	public void start(String sku, String uid, String sid, PurchaseResponseListener purchaseResponseListener)
	{
		Log.d("pay", uid);
		this.purchaseResponseListener = purchaseResponseListener;
		this.uid = uid;
		this.sid = sid;
		BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
				.setSku(sku).setType(BillingClient.SkuType.INAPP);
		mBillingClient.launchBillingFlow(activity, builder.build());
	}

	public void queryPurchaseHistory()
	{
		// Both ids are required because pay sends them. With either one empty, owned purchases are
		// not processed here.
		if(!sid.equals("") && !uid.equals(""))
		{
			// queryPurchases returns the owned in-app items synchronously. Each item with an order
			// id is recorded by token and consumed, which leads to pay through consumelistener.
			Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
			List<Purchase> purchases = purchasesResult.getPurchasesList();
			for(Purchase purchase:purchases)
			{
				// Purchases with an empty order id are skipped and never sent to the server.
				if(purchase.getOrderId().equals(null) || purchase.getOrderId().equals(""))
				{
					continue;
				}
					System.out.println("--------2");
					System.out.println(purchase.getOriginalJson());
					System.out.println("--------2");

					PayApi.getInstance().set(purchase.getPurchaseToken(), purchase);

					PayApi.getInstance().getmBillingClient().consumeAsync(purchase.getPurchaseToken(), PayApi.getInstance().getConsumeListener());

			}

		}
	}

	/**
	 * Sends one purchase to the payment server: purchase_data carries the raw purchase JSON and
	 * receipt carries the signature, while role_name and extra_data go empty.
	 */
	public void pay(final Purchase purchase)
	{

		Log.d("pay", purchase.getOriginalJson());

		final AsyncHttpClient client = HttpClient.getInstance().getClientInstance();
		RequestParams params = new RequestParams();
		params.put("role_name", "");
		params.put("purchase_data", purchase.getOriginalJson());
		params.put("sid", sid);
		params.put("code", SellanorParam.getInstance().getCode());
		params.put("receipt", purchase.getSignature());
		params.put("uid", uid);
		params.put("extra_data", "");

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,

								  Throwable error) {

				PayApi.this.buyLists.remove(purchase.getPurchaseToken());
				// The tag counts attempts. The handler starts at 1, so the first failure sets it
				// to 2 and resends the same params with the same handler, and a second failure
				// reports {"result":"failed"}. At most two posts are made per purchase, and the
				// token leaves buyLists on the first failure.
				if (this.getTag().equals(1)) {
					this.setTag(2);
					client.post(Config.PAY_URL, params, this);
				} else {

					// Any exception while building or delivering the result is swallowed, and the
					// listener then gets no notice.
					try {
						JSONObject resultJson = new JSONObject();
						resultJson.put("result", "failed");

						PayApi.this.purchaseResponseListener.notify(resultJson.toString());

					} catch (Exception e) {

					}

				}
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The success notice includes the sku so the caller can tell which product was
				// delivered. The response body is never inspected.
				PayApi.this.buyLists.remove(purchase.getPurchaseToken());
				try {
					JSONObject resultJson = new JSONObject();
					resultJson.put("result", "ok");
					resultJson.put("sku", purchase.getSku());

					PayApi.this.purchaseResponseListener.notify(resultJson.toString());

				} catch (Exception e) {

				}
			}

		};
		handler.setTag(1);
		client.post(Config.PAY_URL, params, handler);
	}

    @Override
    public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, @Nullable List<Purchase> purchases) {

		// ITEM_ALREADY_OWNED with a list is treated like OK, so those items are stored and
		// consumed too. Other codes are sent as a decimal number; for example, a code of 6 yields
		// {"result":"6"}.
		String result = "";

		if ((responseCode == BillingResponse.OK || responseCode == BillingResponse.ITEM_ALREADY_OWNED) && purchases != null) {

			for(Purchase purchase:purchases)
			{
				if(purchase.getOrderId().equals(null) || purchase.getOrderId().equals(""))
				{
					continue;
				}
					System.out.println("--------1");
					System.out.println(purchase.getOriginalJson());
					System.out.println("--------1");

					PayApi.getInstance().set(purchase.getPurchaseToken(), purchase);

					PayApi.getInstance().getmBillingClient().consumeAsync(purchase.getPurchaseToken(), PayApi.getInstance().getConsumeListener());


			}


			// "success" is sent as soon as consumption is requested, before the server call. The
			// listener later gets a second notice from pay, with ok or failed.
			result = "success";
		} else if (responseCode == BillingResponse.USER_CANCELED) {

			result = "cancel";
		} else {

			// Handle any other error codes.
			result = String.format("%d", responseCode);

		}
		// Each callback builds exactly one notice carrying only the result key, and it reads the
		// listener from the singleton.
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("result", result);

			PayApi.getInstance().getPurchaseResponseListener().notify(resultJson.toString());
		} catch (Exception e) {

		}
    }
}
