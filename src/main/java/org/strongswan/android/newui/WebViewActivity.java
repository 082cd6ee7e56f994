/*
 * Shows the page named by the intent's "url" extra in a WebView, but first probes that address
 * with a plain HTTP request. The probe runs in BaseTask's onTaskRunning and records success in the
 * listener's ok field. onTaskResult then either loads the page with no-cache headers or shows a
 * connection-error toast. Caching is switched off in the settings and also cleared after each page
 * finishes loading.
 */
package org.strongswan.android.newui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrevia.dialog.DialogsHelper;
import com.dalvebex.vpn.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.strongswan.android.app.App;
import org.strongswan.android.ui.HomeTabActivity;

public class WebViewActivity extends Activity {
    private WebView adWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout uses its strings.
        HomeTabActivity.setLanguage(this, HomeTabActivity.locale);
        this.setContentView(R.layout.signin);
        setTitle(App.instance.getTitle());
        adWebView = (WebView) findViewById(R.id.wv);
        WebSettings wws = adWebView.getSettings();
        // Text without a declared charset is decoded as gb2312.
        wws.setDefaultTextEncodingName("gb2312");
        wws.setJavaScriptEnabled(true);
        wws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wws.setAppCacheEnabled(false);
        checkConn();
        @SuppressWarnings("deprecation")
        WebViewClient client = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Passing true also deletes the disk cache files after each finished page.
                view.clearCache(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView stops loading the page.
                view.stopLoading();
            }
        };
        adWebView.setWebViewClient(client);
    }

    @SuppressWarnings("deprecation")
    private void loadUrl() {
        // Both headers ask servers and proxies not to serve a cached copy.
        Map<String, String> extraHeaders = new HashMap<String, String>(
                2);
        extraHeaders.put("Pragma", "no-cache");
        extraHeaders.put("Cache-Control", "no-cache");
        adWebView.loadUrl(getIntent().getStringExtra("url"), extraHeaders);
    }

    private void checkConn() {
        BaseTask.run(new BaseTask.TaskListener() {
            // Carries the probe outcome to onTaskResult, since onTaskRunning always returns null.
            boolean ok = false;

            @Override
            public void onTaskPrepare(int taskid, Object params) {
            }

            @Override
            public Object onTaskRunning(int taskid, Object params) {
                HttpClient httpClient = null;
                HttpGet get = null;
                try {
                    httpClient = HttpsClientBuilder.getBelieverHttpsClient();
                    get = new HttpGet(WebViewActivity.this.getIntent().getStringExtra("url"));
                    // Any response, whatever its status, sets ok; only an exception leaves it
                    // false.
                    httpClient.execute(get);
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each cleanup step has its own catch, so a failure in one does not skip the
                    // other. For example, get may still be null after the client build threw.
                    try {
                        get.abort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        httpClient.getConnectionManager().closeExpiredConnections();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onTaskResult(int taskid, Object result) {
                if (ok) {
                    WebViewActivity.this.loadUrl();
                } else {
                    DialogsHelper.showToast(WebViewActivity.this, R.string.connectionerror);
                }
            }

            @Override
            public void onTaskProgress(int taskid, Object[] values) {
            }

            @Override
            public void onTaskCancelled(int taskid) {
            }

        });

    }
}
