/*
 * Hosts the payments settings web view as either a full-screen or a dialog-styled activity,
 * chooses screen orientation from device type and config, and relays web view and redirect-browser
 * events to the static response handler. Static SDK config is written to and read back from the
 * instance-state Bundle so it survives activity recreation. A final outcome flows in through
 * onResult, which stores the Bundle and finishes; onDestroy then delivers that Bundle, or an error
 * Bundle, to the handler.
 */
package com.melravo.pras.sdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.melravo.pras.browser.NavigationListener;
import com.melravo.pras.browser.RedirectBrowser;
import com.melravo.pras.device.DebugLog;
import com.melravo.pras.device.DeviceInfo;
import com.melravo.pras.device.OrientationUtils;
import com.melravo.pras.webview.WebViewListener;
import com.melravo.pras.sdk.network.ResponseCode;
import com.melravo.pras.sdk.network.SdkConfig;
import com.melravo.pras.sdk.network.StagesApi;
import com.melravo.pras.sdk.network.models.results.BillingResult;
import com.melravo.pras.sdk.views.BaseWebViewContainer;

import app.nativebridge.NoticeManager;
import app.stringcache.NativeStringDecoder;
import xy7wL7.touch.TouchEventHelper;

/**
 * Activity hosting the settings web view. When it is destroyed finishing, it sends at most one
 * Bundle to the static responseHandler and then clears the handler.
 */
public class PaymentsSettingsWidget extends AppCompatActivity implements WebViewListener, NavigationListener {

    /**
     * Shared by every instance and read by the browser callbacks and onDestroy; this class only
     * ever clears it, never assigns a non-null value.
     */
    public static PrasSDK.ResponseHandler responseHandler;

    /**
     * Set at the end of onCreate and cleared in every onDestroy, so it is null while no activity
     * is live or between destroy and recreate.
     */
    public static PaymentsSettingsWidget instance;

    /**
     * Stays null until onResult runs; onDestroy uses null versus non-null to choose between
     * delivering this Bundle and an error result.
     */
    public Bundle result;
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The static state of StagesApi and SdkConfig is saved here because onCreate reads
        // SdkConfig to pick layout and orientation after a recreation.
        StagesApi.save(outState);
        SdkConfig.save(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        NoticeManager.onActivityResumed(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        NoticeManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NoticeManager.onActivityCreated(this, savedInstanceState);
        // Restoring comes before any SdkConfig read below, so isFullScreen and getLockOrientation
        // see the saved values rather than defaults.
        if (savedInstanceState != null) {
            StagesApi.restore(savedInstanceState);
            SdkConfig.restore(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        if (SdkConfig.isFullScreen()) {
            setContentView(R.layout.activity_next_gen_payments_settings_widget);
        } else {
            // The dialog theme is set before setContentView so the inflated layout picks it up;
            // the full-screen branch applies no theme here.
            setTheme(R.style.PrasDialogTheme);
            setContentView(R.layout.activity_new_payments_settings_widget);
        }
        // Tablets follow the sensor whatever lock setting is configured.
        if (DeviceInfo.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            String lockOrientation = SdkConfig.getLockOrientation();
            // equals is called on the decoded constant, so a null lock setting matches neither
            // case and falls through to SCREEN_ORIENTATION_SENSOR.
            if (NativeStringDecoder.decodeString("Plbg").equals(lockOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (NativeStringDecoder.decodeString("Plbp").equals(lockOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        instance = this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = TouchEventHelper.interceptTouchEvent(event);
        // A true result means the helper consumed the event and true is returned; on false, the
        // superclass's own answer is returned instead.
        return !result ? super.onTouchEvent(event) : result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = TouchEventHelper.interceptDispatchTouchEvent(event);
        return !result ? super.dispatchTouchEvent(event) : result;
    }

    @Override
    public void onDestroy() {
        NoticeManager.onActivityDestroyed(this);
        // A stored result is delivered only when finishing, and finishing without one reports an
        // error. A destroy that is no finish, such as a recreation, keeps the handler.
        if (isFinishing() && result != null) {
            if (responseHandler != null) {
                responseHandler.onResponse(result);
                responseHandler = null;
            }
        } else if (isFinishing()) {
            Bundle errorResult = new BillingResult(ResponseCode.RESULT_ERROR).toBundle();
            if (responseHandler != null) {
                responseHandler.onResponse(errorResult);
                responseHandler = null;
            }
        }
        // Cleared even when not finishing; a recreated activity sets it again in onCreate.
        instance = null;
        super.onDestroy();
    }

    @Override
    public final void onExternalLinkOpened(String url) {
        DebugLog.log(NativeStringDecoder.decodeString("PlbE"), url);
        // instanceof is false for a null handler, so only extended handlers get browser callbacks,
        // and they receive a fixed decoded string while the url goes only to the log.
        if (responseHandler instanceof PrasSDK.ResponseHandlerEx) {
            ((PrasSDK.ResponseHandlerEx) responseHandler).onBeforeExternalBrowserOpened(NativeStringDecoder.decodeString("Plb4"));
        }
    }

    @Override
    public final void setOrientation(String orientation) {
        setRequestedOrientation(OrientationUtils.fromString(orientation));
    }

    @Override
    public final void onNewWindowRequested(WebView webView) {
        DebugLog.log(NativeStringDecoder.decodeString("PlbP"));
        // Registering this activity as navigation listener routes the redirect browser's open and
        // close events back into the relay methods below.
        RedirectBrowser newInstance = RedirectBrowser.newInstance(this, webView, SdkConfig.useInternalBrowserForRedirects());
        newInstance.setNavigationListener(this);
    }

    @Override
    public final void onPaypalRedirect(String url) {
        DebugLog.log(NativeStringDecoder.decodeString("Plbw"), url);
        // The container fragment may be absent from the current layout, in which case the waiting
        // state is not shown.
        BaseWebViewContainer baseWebViewContainer = (BaseWebViewContainer) getSupportFragmentManager().findFragmentById(R.id.purchaseSettingsWebViewContainerFragment);
        if (baseWebViewContainer != null) {
            baseWebViewContainer.setPaypalWaiting();
        }
    }

    @Override
    public final void onResultUpdate(Bundle bundle) {

    }

    @Override
    public final void onRedirectBrowserClosed() {
        DebugLog.log(NativeStringDecoder.decodeString("Plbv"));
        if (responseHandler instanceof PrasSDK.ResponseHandlerEx) {
            ((PrasSDK.ResponseHandlerEx) responseHandler).onAfterExternalBrowserClosed();
        }
    }

    @Override
    public final void onResult(Bundle bundle) {
        // The Bundle must be stored before finish(), because onDestroy reads it once isFinishing()
        // is true.
        result = bundle;
        finish();
    }

    @Override
    public final void onBeforeExternalBrowserOpened(String url) {
        if (responseHandler instanceof PrasSDK.ResponseHandlerEx) {
            ((PrasSDK.ResponseHandlerEx) responseHandler).onBeforeExternalBrowserOpened(url);
        }
    }

    @Override
    public final void onAfterExternalBrowserClosed() {
        if (responseHandler instanceof PrasSDK.ResponseHandlerEx) {
            ((PrasSDK.ResponseHandlerEx) responseHandler).onAfterExternalBrowserClosed();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back presses go to the web view container when it exists; only without it does the
        // default back behaviour run.
        BaseWebViewContainer webViewContainer = (BaseWebViewContainer) getSupportFragmentManager().findFragmentById(R.id.purchaseSettingsWebViewContainerFragment);
        if (webViewContainer != null) {
            webViewContainer.backButtonHandler();
        } else {
            super.onBackPressed();
        }
    }
}
