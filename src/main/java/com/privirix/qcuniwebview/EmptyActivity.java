/*
 * Full-screen activity that lays a WebView over a blank placeholder view and loads the address
 * held in WebEntrace.url. onCreate stores the activity and placeholder in static fields, and
 * onStartService then reads those fields to build and configure the WebView. For file uploads, the
 * page's callback is kept in one of two fields, a picker is started with a fixed request code, and
 * onActivityResult sends the chosen URIs back to that callback. The activity also asks the user
 * for location access for each origin, and it finishes itself when the page navigates to
 * about:blank.
 */
package com.privirix.qcuniwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class EmptyActivity extends Activity {
    /**
     * Links the chooser started in openChooserActivity to the branch in onActivityResult that
     * handles its result.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 101;
    private static final String TAG = "WebEntrace";
    /**
     * Filled by the single-URI openFileChooser handlers. It is cleared after a value is delivered,
     * so each callback receives only one answer.
     */
    ValueCallback<Uri> uploadMessage;
    /**
     * Filled by onShowFileChooser. When both fields are set, this one takes priority in
     * onActivityResult.
     */
    ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Public statics set in onCreate and cleared in onDestroy only while they still refer to the
     * same instance.
     */
    public static Activity currActivity;
    public static View currentView ;
    WebView webView;
    WebSettings webSettings;
    /**
     * Used only for the null check before loading. The load itself reads WebEntrace.url again.
     */
    String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank view becomes the content, so that its parent, the window's content frame, can
        // receive the WebView on top of it.
        View contentView = new View(this);
        setContentView(contentView);
        currentView = contentView;
        currActivity = this;
        // Must run after the two statics are set, because the runnable reads both of them.
        onStartService();
    }

    public void onStartService(){
        pageUrl = WebEntrace.url;
        // onCreate already runs on the UI thread, so runOnUiThread executes this body immediately
        // rather than posting it.
        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView = new WebView(currActivity);
                webView.setId(10086);
                currentView.setBackgroundColor(Color.TRANSPARENT);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // If the placeholder has no parent, nothing is built; the error is only logged and
                // the activity stays blank.
                ViewParent viewParent = currentView.getParent();
                if (viewParent != null) {
                    // The cast assumes the content parent is a FrameLayout, which is what a plain
                    // Activity provides.
                    FrameLayout parent = (FrameLayout) viewParent;
                    parent.setBackgroundColor(Color.TRANSPARENT);
                    parent.addView(webView);

                    webView.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            return super.onJsAlert(view, url, message, result);
                        }

                        @Override
                        public void onShowCustomView(View view, CustomViewCallback callback) {
                            super.onShowCustomView(view, callback);
                        }


                        @Override
                        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                            super.onGeolocationPermissionsShowPrompt(origin, callback);
                            // The user answers for this origin, and the answer is not retained.
                            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button grants permission and any other button
                                    // denies it. The false argument means the answer is not
                                    // remembered. If the dialog is dismissed without pressing a
                                    // button, invoke is never called.
                                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                                }
                            };
                            new AlertDialog.Builder(currActivity).setTitle(origin).setMessage("Allow this page to use your location?")
                                    .setPositiveButton(android.R.string.ok, answer).setNegativeButton(android.R.string.cancel, answer).show();
                        }

                        //当js需要打开文件选择器文件的时候会自动调用此函数
                        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                            // Stores the callback but starts no chooser, unlike onShowFileChooser.
                            uploadMessage = uploadMsg;
                        }

                        //当js需要打开文件选择器文件的时候会自动调用此函数
                        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                            uploadMessage = uploadMsg;
                        }

                        //当js需要打开文件选择器文件的时候会自动调用此函数。其中，用户点击选择文件按钮之后会调用此函数
                        @Override
                        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                            // The accept types in fileChooserParams are ignored and every file
                            // type is offered. Returning true tells the WebView that this callback
                            // will be answered, which onActivityResultAboveL does even on cancel.
                            uploadMessageAboveL = valueCallback;
                            Log.i(TAG, "onShowFileChooser start: ======================================================");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                String type = "*/*";
                                Log.i(TAG, "点击的type：" + type);
                                openChooserActivity("*/*");
                                Log.i(TAG, "onShowFileChooser end: ======================================================");
                            }
                            return true;
                        }
                    });
                    webView.setWebViewClient(new WebViewClient() {

                        //监听到了新打开的链接地址，newUrl为要启动的链接地址
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                            Log.i(TAG, "shouldOverrideUrlLoading: 当前要load的网页地址为：" + newUrl);
                            // about:blank closes the activity and returns false. http and https
                            // addresses are loaded in this same WebView, and other schemes return
                            // false so the WebView handles them itself.
                            if (newUrl.startsWith("about:blank")) {
                                Log.i(TAG, "shouldOverrideUrlLoading: 当前要跳转到blank网页，用户要关闭当前页面");
                                currActivity.finish();
                            } else if (newUrl.startsWith("http://") || newUrl.startsWith("https://")) {
                                view.loadUrl(newUrl);
                                return true;
                            }
                            return false;
                        }

                        //刚开始加载页面
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            Log.i(TAG, "onPageStarted: 当前启动的web地址为：" + url);
                        }

                        //页面加载结束
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            // Every SSL error ends in cancel, whatever its primary error, so pages
                            // with certificate problems never load.
                            int primaryError = error.getPrimaryError();
                            if (primaryError == SslError.SSL_UNTRUSTED||primaryError == SslError.SSL_INVALID) {
                                handler.cancel();
                            }
                            handler.cancel();
                        }
                    });
                    webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDomStorageEnabled(true);

                    //让js兼容http和https同时访问
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Lets an https page load http resources, on versions that support the
                        // setting.
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        try {
                            // Calls the static setter through reflection and passes null as the
                            // receiver. Any failure is swallowed, which leaves debugging at its
                            // default.
                            Class<?> clazz = Class.forName("android.webkit.WebView");
                            Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                            if (method != null) {
                                method.setAccessible(true);
                                // Remote debugging is turned on only when the app's
                                // FLAG_DEBUGGABLE bit is set, that is, for debuggable builds.
                                boolean debuggable = (currActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                                method.invoke(null, debuggable);
                            }
                        } catch(Exception e) {

                        }
                    }
                    webSettings.setUseWideViewPort(true); // 自适应屏幕
                    webSettings.setLoadWithOverviewMode(true);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webSettings.setLoadWithOverviewMode(true);

                    webSettings.setSupportZoom(true); //支持缩放
                    webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
                    webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setAllowFileAccessFromFileURLs(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setLoadsImagesAutomatically(true);
                    webSettings.setDefaultTextEncodingName("utf-8");
                    // The last cache mode applied is the one in effect, so the page always loads
                    // from the network.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // If WebEntrace.url was null when it was copied, a fixed fallback page is
                    // loaded instead.
                    if (pageUrl == null) {
                        webView.loadUrl("https://www.baidu.com/");
                    }else {
                        webView.loadUrl(WebEntrace.url);
                    }

                } else {
                    Log.e("异常报错：", "run: 获取parent失败");
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the page, and the statics that would keep this activity alive.
        if (webView != null) {
            webView.destroy();
        }
        // A newer instance may already have replaced the statics, so they are cleared only if they
        // still point at this activity.
        if (currActivity == this) {
            currActivity = null;
            currentView = null;
        }
        super.onDestroy();
    }

    private void openChooserActivity(String acceptType) {
        // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        Log.i(TAG, "openChooserActivity: ====================================== type = " +acceptType);
        i.setType(acceptType);
        startActivityForResult(Intent.createChooser(i, acceptType+" Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "onActivityResult: 进入func requestCode = " + requestCode+"  resultCode = "+resultCode);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Log.i(TAG, "onActivityResult:收到选择文件夹文件的消息 requestCode = FILE_CHOOSER_RESULT_CODE");
            // A result with no stored callback is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) return;
            // null stands for cancel, a missing intent, or any result code other than RESULT_OK.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            Log.i(TAG, "onActivityResult: 获取到的文件地址：" + result);
            if (uploadMessageAboveL != null) {
                Log.i(TAG, "onActivityResult: 进入 uploadMessageAboveL分支 " + uploadMessageAboveL);
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Log.i(TAG, "onActivityResult: 进入 uploadMessage分支 " + uploadMessage);
                // The single-URI callback also receives null on cancel, and is then cleared so the
                // next request starts fresh.
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResultAboveL: 进入多文件上传方法");
        // Repeats the request-code and callback checks, so this method does nothing when called
        // directly without a pending callback.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "onActivityResultAboveL: resultCode == Activity.RESULT_OK");
            if (intent != null) {
                Log.i(TAG, "onActivityResultAboveL: intent != null");
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select returns one URI for each clip item; for example, two picked files
                // give an array of length 2.
                if (clipData != null) {
                    Log.i(TAG, "onActivityResultAboveL: clipData != null");
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                        Log.i(TAG, "用户选择的文件路径: " + results[i]);
                    }
                }
                // When the intent carries both data and a clip list, this single data URI replaces
                // the array built from the clip items.
                if (dataString != null) {
                    Log.i(TAG, "onActivityResultAboveL: results = " + dataString);
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Always answers the callback, with null when the pick failed or was canceled, then clears
        // the field so the next chooser can be opened.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
