/*
 * Process-wide holder for one asynchronous and one synchronous loopj HTTP client. Each getter
 * builds its client on the first call and returns that same object on later calls.
 */
package com.sellanor.login.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

public class HttpClient
{

	private AsyncHttpClient client = null;
	private SyncHttpClient clientSync = null;
	
	/**
	 * The holder class is initialized only on the first getInstance call, and the JVM runs that
	 * initialization once.
	 */
	private static final class InstanceHolder
	{
		static final HttpClient INSTANCE = new HttpClient();
	}

	public static HttpClient getInstance()
	{
		return InstanceHolder.INSTANCE;
	}
    
	public void init()
	{

	}

	public AsyncHttpClient getClientInstance()
	{  

		if(client == null)
        {
			client = new AsyncHttpClient();
        }
		
		return client;
	}
	
	public SyncHttpClient getClientSyncInstance()
	{  

		if(clientSync == null)
        {
			clientSync = new SyncHttpClient();
        }
		
		return clientSync;
	}
}
