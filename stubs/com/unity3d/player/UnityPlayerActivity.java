// Stand-in for the Unity player's UnityPlayerActivity (the game's activity). A FragmentActivity,
// so the SDK's dialog screens (account delete) can be shown over the game.
package com.unity3d.player;

import androidx.fragment.app.FragmentActivity;

public class UnityPlayerActivity extends FragmentActivity {
}
