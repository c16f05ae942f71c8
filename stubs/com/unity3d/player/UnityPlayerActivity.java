/*
 * Stand-in for the Unity game's activity (an engine is not rebuilt here): a plain activity under
 * the class name that Constants.UNITY_ACTIVITY_NAME gives.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * This activity is empty, unlike Unity's, which creates and shows the player view.
 */
public class UnityPlayerActivity extends Activity {
}
