// Stand-in for the ExoPlayer 2.7/2.8 API, which can't be had here: only 2.14/2.19 are served and they lack it. Draws a black video area with no controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Ignored; the real view shows the player's video.
     */
    public void setPlayer(Player player) {
    }

    public void setUseController(boolean useController) {
    }

    public void showController() {
    }

    public void hideController() {
    }
}
