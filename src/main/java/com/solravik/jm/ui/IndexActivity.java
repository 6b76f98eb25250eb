/*
 * Shows a web portal in a WebView while a welcome layer fades out, and checks for an app update in
 * the background. onCreate calls init, which starts the update thread, sets up the WebView with
 * its download, link, certificate and file-chooser handlers, then starts the fade. The update
 * thread reaches the UI only through mHandler messages 1 and 2. Links to other hosts go to the
 * system through openOutside, and picked or captured images return to the page through
 * mUploadMessage in onActivityResult. The back key walks the WebView history first and asks to
 * exit only when none is left.
 */
package com.solravik.jm.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solravik.jm.App;
import com.solravik.jm.R;
import com.solravik.jm.net.LyUpdateNet;
import com.solravik.jm.net.NetworkManager;
import com.solravik.jm.util.AnimationController;
import com.solravik.jm.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IndexActivity extends BaseActivity
{
	
	private String TAG="IndexActivity";
	private WebView wvResult;
	private LinearLayout line_wel;
	private LinearLayout line_wv;

	private LyUpdateNet lyUpdateNet;
	/**
	 * Written only on the update thread. The UI reacts to message 2 rather than reading this
	 * field.
	 */
	private boolean lyUpdateResult;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		LogUtil.d(TAG, "start");
		init();
	}

	private void init()
	{

		// The update check runs on its own thread so onCreate is not held up. initWbView sets
		// wvResult, which onKeyDown later reads.
		new Thread(getVersion).start();
		initWbView();
		initAnimation();
		
	}

	
	private void initAnimation(){
		line_wel = findViewById(R.id.line_index_wel);
		line_wv= findViewById(R.id.line_index_webview);
		
		// The web layer is made visible before the fade starts, so it is already underneath when
		// the welcome layer fades out over it.
		line_wv.setVisibility(View.VISIBLE);
		AnimationController ac1 = new AnimationController();
		ac1.fadeOut(line_wel, 1200, 2200);
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may show toasts and dialogs. Code 1 means no network and code 2 means an update is
	 * available. Any other code is ignored.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 1:
				Toast.makeText(IndexActivity.this, getString(R.string.request_failed), App.TOAST).show();
				break;
			case 2:
				// 弹出提示框
				lyUpdateNet.showUpdateDialog();
				break;
			default:
				break;
			}
		}

	};

	// 从服务器获取更新信息
	private Runnable getVersion = new Runnable()
	{
		// A new LyUpdateNet is built on every run. With no network only message 1 is sent.
		// Otherwise message 2 is sent only when update() returns true, and a false result leaves
		// the UI unchanged.
		public void run()
		{
			lyUpdateNet = new LyUpdateNet(IndexActivity.this);
			// 判断有无网络连接
			if (NetworkManager.noNetworking(IndexActivity.this))
			{
				// 发送信息至handle
				mHandler.sendEmptyMessage(1);
			}
			else
			{
				lyUpdateResult = lyUpdateNet.update();
				LogUtil.d(TAG + "_result",lyUpdateResult + "");
				if (lyUpdateResult)
					mHandler.sendEmptyMessage(2);
			}
		}
	};
	
	 /**
	  * Broadcasts the "ExitApp" action so receivers registered for it can react, then finishes
	  * this activity.
	  */
	 public void myExit()
	    {
	        Intent ifinish = new Intent();
	        ifinish.setAction("ExitApp");
	        sendBroadcast(ifinish);
	        super.finish();
	    }
	    
	    /**
	     * The positive button shows the cancel text and has no listener, so it only dismisses the
	     * dialog. The negative button shows the confirm text and calls myExit.
	     */
	    public void exitDialog(Context context, String value, String title)
	    {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(value);
	        builder.setTitle(title);
	        builder.setPositiveButton(getString(R.string.cancel), null);
	        builder.setNegativeButton(getString(R.string.sure), new DialogInterface.OnClickListener()
	        
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	                myExit();
	            }
	        });
	        builder.create().show();
	        
	    }
	    
	    /**
	     * Back first pops WebView history and consumes the event. With no history it shows the
	     * exit dialog, logs any failure and still consumes the event. Other keys return false
	     * without calling super.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvResult.canGoBack())
	        {
	        	wvResult.goBack();
	            return true;
	        }
	        else if (keyCode == KeyEvent.KEYCODE_BACK)
	        {
	            try
	            {
	                exitDialog(this, getString(R.string.exit_msg), getString(R.string.info));
	            }
	            catch (Exception e)
	            {
	                Log.e(TAG + "_exit", e.toString());
	            }
	            return true;
	        }
	        return false;
	    }

		@SuppressLint("JavascriptInterface")
	public void initWbView()
	    {
		 	wvResult = findViewById(R.id.wbview_index_main);
			WebSettings webSetting = wvResult.getSettings();//获取webview设置属性 
			webSetting.setAllowFileAccess(true);//允许访问文件数据 
			webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局 
			webSetting.setSupportZoom(true);  //支持缩放 
			webSetting.setBuiltInZoomControls(true);  
	     	webSetting.setUseWideViewPort(true); // 根据webview的大小来自适应屏幕     
	     	webSetting.setSupportMultipleWindows(false);
	     	

	        // The app cache limit is set to Long.MAX_VALUE, so the app imposes no size cap of its
	        // own.
	        webSetting.setAppCacheEnabled(true);
	        webSetting.setDomStorageEnabled(true);
	         // 设置支持javascript脚本
	        webSetting.setJavaScriptEnabled(true);
	        webSetting.setGeolocationEnabled(true);
	        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
	        //设置缓存 
	        webSetting.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());  
	        //设置数据库路径  
	        webSetting.setDatabasePath(getDir("databases", MODE_PRIVATE).getPath());  
	        //设置定位的数据库路径  
	        webSetting.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());  
	        webSetting.setPluginState(PluginState.ON_DEMAND);
	        
		    //设置WebChromeClient类 
	        wvResult.setWebChromeClient(new WebChromeClient());
	        
	        // Downloads are handed to the system as a VIEW intent, and whatever app handles the
	        // URL does the transfer.
	        wvResult.setDownloadListener(new DownloadListener() { 
	        	
            	    public void onDownloadStart(String url, String userAgent, 
            	                                String contentDisposition, String mimetype, 
            	                                long contentLength) { 
            	            //交给系统打开下载链接 
            	    Uri uri = Uri.parse(url); 
            	    Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            	    startActivity(intent); 
            	   
            	    } 
            	});
	        
		    //设置WebViewClient类 
	        wvResult.setWebViewClient(new WebViewClient() {
	        	    // Every navigation passes through here. Off-portal URLs go to openOutside and
	        	    // are not loaded. Portal URLs are loaded into this same view. Returning true
	        	    // always keeps the WebView from handling the navigation itself.
	        	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	        //点击后调用方法 
	        	    	LogUtil.d("index", url);
	        	    	if (openOutside(url))
	        	    		return true;
	        	        // 在同一个webview加载新的内容 
	        	        view.loadUrl(url);
	        	        return true;
	        	    }
	        	    // Any certificate error cancels the load, so a page with a failing certificate
	        	    // never displays.
	        	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        	        //证书校验失败时取消加载 
	        	        handler.cancel();
	        	    }
        	});
	        
	        wvResult.setWebChromeClient(new WebChromeClient()
	        {
				// Keeps the page's callback and creates a "TestApp" folder under the public
				// pictures directory. It then builds a target path of the form IMG_<millis>.jpg.
				// The chooser offers content pickers limited to images, plus camera capture into
				// that path and a gallery pick. The answer arrives in onActivityResult under
				// FILECHOOSER_RESULTCODE.
				public void openFileChooser( ValueCallback<Uri> uploadMsg) {
					mUploadMessage = uploadMsg;
					
					File imageStorageDir = new File(
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							, "TestApp");

					if (!imageStorageDir.exists()) {
						imageStorageDir.mkdirs();
					}
					File file = new File( imageStorageDir + File.separator + "IMG_"
							+ String.valueOf(System.currentTimeMillis())
							+ ".jpg");
					// Stored in a field because a camera capture returns no data intent, and
					// onActivityResult then falls back to this Uri.
					imageUri = Uri.fromFile(file);
					
			        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
			        
					final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
					final Intent Photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        final Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
		        // EXTRA_INITIAL_INTENTS lists the camera and gallery intents alongside the apps
		        // that answer GET_CONTENT.
		        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS   , new Parcelable[]{ captureIntent,Photo });  
					startActivityForResult( chooserIntent, FILECHOOSER_RESULTCODE );
			 }
				// Both overloads funnel into the one-argument version. acceptType and capture are
				// ignored, so the chooser always asks for images.
				public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
					openFileChooser( uploadMsg );
				}
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					openFileChooser(uploadMsg);
				}
				// Wraps the array callback in a single-Uri callback. A null result stays null, so
				// a cancel tells the page nothing was chosen. Returning true claims the request.
				public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
					openFileChooser(new ValueCallback<Uri>() {
						public void onReceiveValue(Uri value) {
							filePathCallback.onReceiveValue(value == null ? null : new Uri[]{ value });
						}
					});
					return true;
				}
	        	
	        });

			// The push registration id is read once. It goes out as a header on the first load
			// only, because later loads in shouldOverrideUrlLoading pass no headers.
			final String reg_id = JPushInterface.getRegistrationID(this);
	     	Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Push_reg_id", reg_id);
			// Exposed to pages as the "android" object. Calls from JavaScript arrive off the main
			// thread, so saveDeviceID posts to mHandler before touching the WebView. It then calls
			// the page's saveDeviceID function with the registration id and '2'.
			wvResult.addJavascriptInterface(new Object(){
				
				@JavascriptInterface
				public void saveDeviceID()
				{
					System.out.println("clickOnAndroid被调用了....");
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							wvResult.loadUrl("javascript:saveDeviceID('"+reg_id+"', '2')");
						}
					});
				}
			}, "android");	

			
	     	wvResult.loadUrl("http://portal.example/", extraHeaders);
	    }
	
	
	/**
	 * A second setup of the same WebView. It adds an app token to the user agent, turns caching
	 * off, uses the same link and certificate handling, and loads through loadurl.
	 */
	public void initWbViewT()
    {
	 	wvResult = findViewById(R.id.wbview_index_main);
		
		WebSettings ws = wvResult.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		String ua=ws.getUserAgentString();
		// The appended token lets served pages tell that they are running inside this app.
		ws.setUserAgentString(ua+"; JDJM / com.solravik.android;");
		ws.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(false);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvResult.requestFocus();
		wvResult.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		wvResult.setWebChromeClient(new WebChromeClient());
		wvResult.setWebViewClient(new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        //点击后调用方法 
		    	LogUtil.d("index", url);
		    	if (openOutside(url))
		    		return true;
		        // 在同一个webview加载新的内容 
		        view.loadUrl(url);
		        return true;
		    }
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		        //证书校验失败时取消加载 
		        handler.cancel();
		    }
		});
		
		loadurl(wvResult, "http://portal.example/");
    }
	
	/**
	 * Posts the load to the view's message queue, so it runs on the UI thread after the work
	 * already queued.
	 */
	public void loadurl(final WebView view,final String url){

		view.post(new Runnable(){
            public void run() {
                view.loadUrl(url);
            }
        });
	}

	// 门户以外的链接交给系统打开，不在带 android 接口的 webview 中加载
	private boolean openOutside(String url)
	{
		// The host must equal the portal host exactly. Subdomains and URLs with no host, such as
		// javascript: links, count as outside. For example, a link to another site starts a VIEW
		// intent and returns true. If no app can open it, the error is logged and the link is
		// still dropped.
		Uri uri = Uri.parse(url);
		if ("portal.example".equals(uri.getHost()))
			return false;
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch (ActivityNotFoundException e)
		{
			Log.e(TAG + "_link", e.toString());
		}
		return true;
	}

	/**
	 * Only one pending upload callback is held. A new chooser replaces it, and it is cleared after
	 * each delivery.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private final static int FILECHOOSER_RESULTCODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// A picker result gives its data Uri. A camera capture returns RESULT_OK with a null
		// intent, so the result falls back to imageUri. A cancel delivers null, which still
		// answers the page's callback.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}
			Uri result = intent==null || resultCode != RESULT_OK ? null : intent.getData();
			// 拍照返回时没有 intent，使用预先生成的图片地址
			if (result == null && intent == null && resultCode == RESULT_OK){
				result = imageUri;
			}
			mUploadMessage.onReceiveValue(result);
			// Cleared so a later result under the same request code finds no callback and returns
			// early.
			mUploadMessage = null;
		}
	}
	
	private Uri imageUri;
	private String mCameraFilePath = null;

}
