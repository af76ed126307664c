package com.velsavex.quiztopia;

import android.media.MediaPlayer;

/**
 * Forwards prepareAsync completion to the bridge, which starts playback.
 */
class RadioPrepared implements MediaPlayer.OnPreparedListener {
    private final AppBridge b;

    RadioPrepared(AppBridge b) {
        this.b = b;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        b.onPrepared(mp);
    }
}
