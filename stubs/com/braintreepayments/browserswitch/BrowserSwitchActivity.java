package com.braintreepayments.browserswitch;

import android.app.Activity;

/**
 * Stand-in for Braintree's browser-switch activity (browser-switch 1.x, which no registry here
 * serves): the payment service isn't here.
 */
public class BrowserSwitchActivity extends Activity {
}
