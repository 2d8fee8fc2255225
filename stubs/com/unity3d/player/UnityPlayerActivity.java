// Stand-in for the Unity player's UnityPlayerActivity (the game's activity): a plain Activity, as
// the host's is.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
