// Stand-in for the YouTube Android Player API, which can't be had here: it is not served.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
