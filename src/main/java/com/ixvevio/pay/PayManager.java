/*
 * Keeps one process-wide payment manager that reads the app key and secret once, when the first
 * instance is built, and then drives a payment flow. openPayWay stores the caller's PayInfo and
 * callback and opens PayWayAct. From there, requestPayment runs a RequestPayTask, and
 * requestPayInfo or retryPayInfo runs an OrderStatusTask. Each replaces a still-running task of
 * its kind and is given a listener built around this manager. setKeys must come before the first
 * getInstance to take effect, and release drops the instance so the next getInstance reads keys
 * again.
 */
package com.ixvevio.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class PayManager {
    
	private final String tag = "XMXPayManager";
    private Credentials credentials;
    private RequestPayTask paymentTask; 
    PayCallback callback;
    private OrderStatusTask infoTask;
    public static String appKey;
    public static String appSecret;
    
    private boolean initialized= false;
    
    Context context;
    
    PayInfo payInfo = null;//支付中

    /**
     * Holds the application context rather than the one passed in, so the long-lived singleton
     * does not keep a caller's activity.
     */
    private PayManager(Context context) {
        this.context = context.getApplicationContext();
    }

    int state =0;
    
    public static interface PayCallback{
    		public void onPayResult(int code, PayInfo info);
    }
    
    private static PayManager instance;
    
    /** get instance
     * */
    public static PayManager getInstance(Context context){
    		Log.d("xmxpay", "getInstance "+ Thread.currentThread().getName()+"  "+Thread.currentThread().getId());

    		synchronized (PayManager.class) {
    			// With no instance yet and a null context, nothing is built and null is returned.
    			if(null==instance&&null!=context ){
                    Log.d("xmxpay", "getInstance null == manager ");
                    instance = new PayManager(context);                 
                    PackageManager pm = context.getPackageManager();
					PackageInfo pi;
					try {
						pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						pi=null;
					}
					if(null!=pi){
						
						// With no metadata bundle and no keys from setKeys(), credentials are never
						// set, and openPayWay() will throw.
						Bundle b = pi.applicationInfo.metaData;
						
						if(null!=b || null!=appKey){
							
							String key;
							
							String secret;

							// Keys from setKeys win over manifest metadata, and each value is
							// looked up on its own, so a key from setKeys can pair with a secret
							// from metadata. If the bundle is null, the secret lookup throws, the
							// catch leaves it null, and the empty check below throws.
							if(null==appKey){
								try {
									key = b.getString("pay.shafa.key");
								} catch (Exception e) {
									e.printStackTrace();
									key = null;
								}
							} else {
								key = appKey;
							}

							if(null==appSecret){
								try {
									secret = b.getString("pay.shafa.secret").toString();
								} catch (Exception e) {
									secret = null;
									e.printStackTrace();
								}
							} else {
								secret = appSecret;
							}
							
							if(TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)){
	                            Log.d("xmxpay", "getInstance empty key or secert");
								// Cleared before throwing so a later getInstance tries again
								// instead of returning a manager without credentials.
								instance = null;
								throw new RuntimeException("pay.shafa.key and pay.shafa.secret must add to metadata in manifest");
							}
							instance.initCredentials(key, secret);
						}

						
					} else {
	                    Log.d("xmxpay", "getInstance null package info");
					}
					
    			}
    		}
    		
    		return instance;
    }


    public static void setKeys(String key, String secret) {
    	appKey = key;    
    	appSecret = secret;

    }
 

	public static void release(){
    		synchronized (PayManager.class) {
			instance = null;
		}
    }
    
	/** 获取订单信息
	 * */
    protected void retryPayInfo(){
        state=0;
		requestPayInfo(payInfo);
	}
	
	/** 获取订单信息
	 * */
    final void requestPayInfo(PayInfo payInfo){
        if(payInfo!=null) {

            // A running status task is cancelled so that only the newest query reports to
            // infoListener.
            if (null != infoTask && infoTask.getStatus() == AsyncTask.Status.RUNNING)
            infoTask.cancel(true);
            infoTask = new OrderStatusTask(payInfo, credentials);
            infoTask.listener = infoListener;
            infoTask.execute();
        }
    }
    
    
	/** 发起支付
	 * */
    protected void requestPayment(PayInfo payInfo){


            // Fails on missing keys before any task is created or cancelled.
            if(credentials==null || TextUtils.isEmpty(credentials.appKey) || TextUtils.isEmpty(credentials.appSecret)) {
                throw new RuntimeException("Appkey and AppSecret can not be null!");
			}
			if(null != paymentTask && paymentTask.getStatus() == AsyncTask.Status.RUNNING)
				paymentTask.cancel(true);
			paymentTask = new RequestPayTask(payInfo, credentials);
			paymentTask.listener = paymentListener;
			paymentTask.execute();

    }
    
    private void initCredentials(String appKey, String appSecret) {
        Log.d("xmxpay", "init pay manager ");
        credentials = new Credentials(appKey, appSecret);
        initialized = true;
    }
    
    
    public void openPayWay(PayInfo info, PayCallback callback){
        Log.d("xmxpay", "pay info callback ");

        if(!initialized){
            Log.d("xmxpay", "pay info callback error not init");
            throw new RuntimeException("You must call method init first!");
		}
        Toast.makeText(context, "打开支付选择界面", Toast.LENGTH_LONG).show();

		// PayWayAct reads this info back through getPayInfo, so it must be stored before the
		// activity starts.
		this.callback = callback;
		this.payInfo=info;

		Intent intent = new Intent();
		// Needed because context is the application context, not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, PayWayAct.class);
		context.startActivity(intent);
	}
    

    private RequestPayTask.RequestPayListener paymentListener = new RequestPayResultHandler(this);


	protected PayInfo getPayInfo() {
		return payInfo;
	}

    private OrderStatusTask.OrderStatusListener infoListener  = new PayStatusHandler(this); 


    /** 取消支付 */
    public void cancelPay(){

		if(paymentTask!=null)
			paymentTask.cancel(true);
		// Reports code 7 with the current info; the callback runs even when no payment task
		// existed.
		if(callback!=null)
			callback.onPayResult(7, payInfo);
    }
    

}
