/*
 * Forwards MediaPlayer errors to AppBridge.onRadioError, which notifies the page and releases the
 * player; returning true marks the error handled.
 */
package com.velsavex.quiztopia;

import android.media.MediaPlayer;

class RadioError implements MediaPlayer.OnErrorListener {
    private final AppBridge bridge;

    RadioError(AppBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        bridge.onRadioError();
        return true;
    }
}
