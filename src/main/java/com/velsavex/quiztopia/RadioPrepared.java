/*
 * Passes the asynchronous prepared callback to AppBridge.onPrepared, which starts playback and
 * tells the page.
 */
package com.velsavex.quiztopia;

import android.media.MediaPlayer;

class RadioPrepared implements MediaPlayer.OnPreparedListener {
    private final AppBridge bridge;

    RadioPrepared(AppBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        bridge.onPrepared(mp);
    }
}
