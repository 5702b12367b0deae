// Stand-in for the ExoPlayer 2.7/2.8 API, which can't be had here: only 2.14/2.19 are served and they lack it. Renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
