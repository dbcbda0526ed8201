/*
 * Sets up process-wide state when the app starts: one Volley request queue, JPush with its debug
 * logging turned off, and a static run flag.
 */
package com.example.jpushdemo;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ExampleApplication extends Application {
	private static final String TAG = "JPush";
	/**
	 * Assigned in onCreate, so getHttpQueue returns null if it is called before the application
	 * object has been created.
	 */
	static RequestQueue requestQueue;

	/**
	 * Starts false in each new process; setisrun can only turn it on, and nothing here turns it
	 * off again.
	 */
	private static boolean isrun = false;

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		JPushInterface.setDebugMode(false); 	// 关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
	}
	
	public static RequestQueue getHttpQueue() {
		return requestQueue;

	}

	public static boolean getisrun() {
		return isrun;
	}
	public static void setisrun()
	{
		isrun= true;
	}
}
