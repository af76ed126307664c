package com.velsavex.quiztopia;

import android.webkit.WebView;

/**
 * Runs one script on the WebView thread and discards its result.
 */
class JsCall implements Runnable {
    private final WebView w;
    private final String code;

    JsCall(WebView w, String code) {
        this.w = w;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            w.evaluateJavascript(code, null);
        } catch (Throwable ignored) {
        }
    }
}
