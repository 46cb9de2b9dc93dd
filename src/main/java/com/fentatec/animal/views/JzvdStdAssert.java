/*
 * Video player view extending JzvdStd whose onPrepared marks the player prepared and then shows
 * the playing state.
 */
package com.fentatec.animal.views;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

public class JzvdStdAssert extends JzvdStd {

    public JzvdStdAssert(Context context) {
        super(context);
    }

    public JzvdStdAssert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepared() {
        state = STATE_PREPARED;
        // Playback starts only when not preloading, but onStatePlaying runs either way.
        if (!preloading) {
            mediaInterface.start();
            preloading = false;
        }
        onStatePlaying();
    }

}
