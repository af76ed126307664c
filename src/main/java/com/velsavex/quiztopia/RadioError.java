package com.velsavex.quiztopia;

import android.media.MediaPlayer;

/**
 * Returning true marks the error handled, so no completion callback follows.
 */
class RadioError implements MediaPlayer.OnErrorListener {
    private final AppBridge b;

    RadioError(AppBridge b) {
        this.b = b;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        b.onRadioError();
        return true;
    }
}
