/*
 * Shows a payment page in a WebView loaded from the notify_url intent extra, with a progress
 * spinner over it and a JavaScript bridge named js2java whose back() call is posted to the main
 * thread. The URL is loaded on every onResume. Any finish, whether from the back key or the
 * bridge, asks PayManager to query the order status again. Without the extra, no layout is set at
 * all.
 */
package com.ixvevio.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;

public class XMXPayActivity extends Activity {

	private final String tag = "XMXPayActivity";
	ProgressBar progressBar;
	WebView webView;
	private String notifyUrl = null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null)
        		notifyUrl = getIntent().getStringExtra("notify_url");

        // Created on the main thread in onCreate so that bridge calls, which WebView makes on a
        // background thread, can be posted back to it.
        handler = new Handler();

        if(notifyUrl!=null){
        	FrameLayout layout = new FrameLayout(this);
            webView = new WebView(this);
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            layout.addView(webView);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,  FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity=Gravity.CENTER;
            layout.addView(progressBar, lp);
            WebSettings settings = webView.getSettings();
            settings.setNeedInitialFocus(true);
            settings.setLightTouchEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setJavaScriptEnabled(true);
            // Exposes back() to page scripts as js2java.back(); only methods marked with
            // JavascriptInterface can be called from the page.
            webView.addJavascriptInterface(new JsBridge(), "js2java");
            webView.requestFocusFromTouch();
            
            settings.setLoadsImagesAutomatically(true);
            settings.setLoadWithOverviewMode(true);

            // 开启 DOM storage API 功能
            settings.setDomStorageEnabled(true);
            //开启 application Cache 功能
            settings.setAppCacheEnabled(true);
            File appcacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE);
            // 设置Application Caches 缓存目录
            settings.setAppCachePath(appcacheDir.getPath());
            // Replaces the LOAD_NO_CACHE mode set above, so the page uses normal caching.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 10 * 1024 * 1024 = 10485760 bytes for the application cache.
            settings.setAppCacheMaxSize(1024 * 1024 * 10);

            // 设置可以访问文件
            settings.setAllowFileAccess(true);
            // 启用数据库
            settings.setDatabaseEnabled(true);
            File databaseDir = getApplicationContext().getDir("database", Context.MODE_PRIVATE);
            String databaseDirPath = databaseDir.getPath();
            // 设置数据库路径
            settings.setDatabasePath(databaseDirPath);
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(databaseDirPath);
            settings.setPluginsEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(webClient);
            webView.requestFocusFromTouch();

            setContentView(layout);
        }
    }

	
	private Handler handler;
 
	public final class JsBridge {
		@JavascriptInterface
		public final void back() {
			handler.post(backRunnable);
		}
	}


	
	private Runnable backRunnable = new FinishActivityRunnable(this);

	@Override
    public void onBackPressed() {
	    // Steps back through the page history first; the activity finishes only when there is no
	    // history left.
	    if (webView != null && webView.canGoBack()) {
	    		webView.goBack();
	    }else{
	      finish();
	    }
	}
	
	@Override
	public void finish() {
		super.finish();
		// retryPayInfo resets the manager's state to 0 and starts a new OrderStatusTask for the
		// manager's current PayInfo, doing nothing when that is null.
		PayManager.getInstance(getApplicationContext()).retryPayInfo();
	}
	
    WebChromeClient chromeClient  = new XMXPayChromeClient(this);
    
    private WebViewClient webClient = new XMXPayWebViewClient(this);
    
    @Override
    protected void onResume() {
    		// An empty or absent URL skips loading; with an empty extra, the WebView was still
    		// built in onCreate but stays blank.
    		if(!TextUtils.isEmpty(notifyUrl)){
    			webView.loadUrl(notifyUrl);
    		}
        super.onResume();
    }
}
