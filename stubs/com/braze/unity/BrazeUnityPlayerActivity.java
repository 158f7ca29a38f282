package com.braze.unity;

import com.unity3d.player.UnityPlayerActivity;

/** Stand-in for Braze's Unity player activity: the engagement service isn't here, only Unity's. */
public class BrazeUnityPlayerActivity extends UnityPlayerActivity {
}
