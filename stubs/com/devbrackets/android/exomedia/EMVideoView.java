// Stand-in for ExoMedia's EMVideoView (a player; a plain stand-in) on the platform's VideoView:
// the app plays, pauses, seeks and sets the URI and the listeners through VideoView's own
// methods; release() stops playback.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class EMVideoView extends VideoView {
    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops playback and releases the player. */
    public void release() {
        stopPlayback();
    }
}
