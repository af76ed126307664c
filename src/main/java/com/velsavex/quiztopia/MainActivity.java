/*
 * Hosts the whole app in a single WebView. onCreate turns on scripting and storage, hands any
 * non-asset navigation to an external viewer, exposes an AppBridge as window.Android, then loads a
 * bundled HTML page picked by the installed version name. The back button steps through WebView
 * history before leaving, and onDestroy stops any stream before tearing the WebView down.
 */
package com.velsavex.quiztopia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

public class MainActivity extends Activity {

    private WebView web;
    private AppBridge bridge;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowContentAccess(true);
        s.setAllowFileAccessFromFileURLs(true);
        s.setAllowUniversalAccessFromFileURLs(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setMediaPlaybackRequiresUserGesture(false); // allow media playback without a user gesture
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bundled asset pages load inside the WebView by returning false. Any other URL is
                // handed to an external viewer and the load is cancelled by returning true, even
                // when no app can open it or the URL is null.
                if (url != null && url.startsWith("file:///android_asset/")) return false;
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Throwable ignored) {
                }
                return true;
            }
        });
        // The bridge keeps this WebView so its stream callbacks can post JavaScript back into the
        // page.
        bridge = new AppBridge(this, web);
        web.addJavascriptInterface(bridge, "Android");
        setContentView(web);

        String ver = null;
        try {
            ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable ignored) {
        }
        // With version name 1.2, app-1.2.html is used if that asset exists. With no version name,
        // an empty one, or no such asset, app.html loads.
        String file = "app.html";
        if (ver != null && ver.length() > 0) {
            String tried = "app-" + ver + ".html";
            try {
                // Opening the asset only tests that it exists, so the stream is closed at once.
                InputStream is = getAssets().open(tried);
                is.close();
                file = tried;
            } catch (Throwable ignored) {
                // fall back to app.html if that versioned asset is missing
            }
        }
        web.clearCache(true);
        web.loadUrl("file:///android_asset/" + file);
    }

    @Override
    public void onBackPressed() {
        if (web != null && web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the stream releases the MediaPlayer. The interface is removed before destroy so
        // the page can no longer reach the bridge.
        try { if (bridge != null) bridge.stopStream(); } catch (Throwable ignored) {}
        try { if (web != null) { web.removeJavascriptInterface("Android"); web.destroy(); } } catch (Throwable ignored) {}
        web = null;
        bridge = null;
        super.onDestroy();
    }
}
