package com.velsavex.quiztopia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * JavaScript bridge exposed as window.Android.
 *
 * Two capabilities:
 *  1. openBrowser(url)  — open a URL in an external viewer.
 *  2. playStream/stopStream — play an internet audio stream (native MediaPlayer).
 *
 * mediaPlaybackRequiresUserGesture is disabled in MainActivity.
 */
public class AppBridge {

    private final Activity act;
    private final WebView web;
    private MediaPlayer player;

    public AppBridge(Activity act, WebView web) {
        this.act = act;
        this.web = web;
    }

    private String versionName() {
        try {
            PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            // An empty or missing versionName falls back to "0.1", so api() always reports a
            // non-empty "ver".
            if (pi != null && pi.versionName != null && pi.versionName.length() != 0) return pi.versionName;
        } catch (Throwable ignored) {}
        return "0.1";
    }

    @JavascriptInterface
    public String ping() { return "pong"; }

    @JavascriptInterface
    public String api() {
        // Any failure while building the JSON returns "{}" instead of throwing into JavaScript.
        try {
            JSONObject o = new JSONObject();
            o.put("sdk", Build.VERSION.SDK_INT);
            o.put("ver", versionName());
            o.put("bridge", true);
            return o.toString();
        } catch (Throwable e) { return "{}"; }
    }

    @JavascriptInterface
    public boolean openBrowser(String url) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(it);
            return true;
        } catch (Throwable ignored) { return false; }
    }

    /** Start playing an internet audio stream.
     *  Always (re)builds a fresh MediaPlayer and prepares it asynchronously;
     *  failures are reported to the web layer via evaluateJavascript. */
    @JavascriptInterface
    public synchronized void playStream(String url, final String name) {
        // A null or empty url is ignored: no callback fires and any current stream keeps playing.
        if (url == null || url.length() == 0) return;
        stopPlayer(); // resets/releases the previous player (player -> null)
        try {
            MediaPlayer mp = new MediaPlayer();
            // Stored at once so that a failure below, or stopStream during
            // preparation, releases this player through stopPlayer.
            player = mp;
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(url);
            mp.setOnPreparedListener(new RadioPrepared(this));
            mp.setOnErrorListener(new RadioError(this));
            mp.prepareAsync();
        } catch (Throwable e) {
            js("window.__onRadioError&&window.__onRadioError()");
            stopPlayer();
        }
    }

    @JavascriptInterface
    public void stopStream() { stopPlayer(); }

    /** Called once prepareAsync() succeeds → start + tell JS. */
    void onPrepared(MediaPlayer mp) {
        // A failed start is swallowed, and JS is still told that playback began.
        try { mp.start(); } catch (Throwable ignored) {}
        js("window.__onRadioPlaying&&window.__onRadioPlaying()");
    }

    /** Called when the stream fails → tell JS and release the player. */
    void onRadioError() {
        js("window.__onRadioError&&window.__onRadioError()");
        stopPlayer();
    }

    /**
     * player always ends up null, even if reset or release throws, so the next playStream starts
     * fresh.
     */
    private synchronized void stopPlayer() {
        try {
            if (player != null) {
                player.reset();
                player.release();
            }
        } catch (Throwable ignored) {}
        player = null;
    }

    /**
     * Bridge methods run off the UI thread, so scripts are posted to the WebView to be evaluated
     * on its thread.
     */
    void js(String code) {
        try { web.post(new JsCall(web, code)); } catch (Throwable ignored) {}
    }
}
