package com.applovin.impl;

import android.app.Activity;

/** Stand-in for a base activity inside the AppLovin ad SDK: the ad service isn't here. */
public class e7 extends Activity {
}
