/*
 * Runs one JavaScript snippet in a WebView when posted to the WebView's thread; AppBridge.js wraps
 * each callback string this way.
 */
package com.velsavex.quiztopia;

import android.webkit.WebView;

class JsCall implements Runnable {
    private final WebView web;
    private final String code;

    JsCall(WebView web, String code) {
        this.web = web;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            web.evaluateJavascript(code, null);
        } catch (Throwable ignored) {
        }
    }
}
