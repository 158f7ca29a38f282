/*
 * Fragment that builds a WebView in code, loads the payment settings page or restores the saved
 * one, and relays the page's events to the host activity, which must implement WebViewListener.
 * Links outside the service URL go to an external viewer, new windows are handed to the host, and
 * a waiting view covers the page until a load finishes. Calls from JavaScript arrive off the main
 * thread and are posted to it through the WebView, while toBundle turns their JSON into Bundles.
 * The close button and back on the first page send the same user-cancel result.
 */
package com.melravo.pras.sdk.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.melravo.pras.sdk.R;
import com.melravo.pras.sdk.network.ResponseCode;
import com.melravo.pras.sdk.network.StagesApi;
import com.melravo.pras.sdk.network.models.results.BillingResult;
import com.melravo.pras.webview.WebViewListener;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Hosts the WebView of a payments page and tells its WebViewListener (the hosting activity) what
 * the page reports through the "PrasBridge" JavaScript interface, the links it leaves to and the
 * windows it opens.
 */
public class BaseWebViewContainer extends Fragment {
    private WebViewListener listener;
    private WebView webView;
    private View waitingView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement WebViewListener fails here with ClassCastException when
        // the fragment attaches.
        listener = (WebViewListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_container, container, false);
        // The waiting view is the parent of the message view, so hiding it hides the spinner and
        // message together.
        waitingView = (View) view.findViewById(R.id.waiting_message).getParent();
        webView = new WebView(view.getContext());
        ((FrameLayout) view.findViewById(R.id.web_view_container)).addView(webView, 0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Required for onCreateWindow below to be called when the page opens a new window.
        webView.getSettings().setSupportMultipleWindows(true);
        // The page reaches the Bridge methods as PrasBridge, which works only while JavaScript
        // stays enabled.
        webView.addJavascriptInterface(new Bridge(), "PrasBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Pages under the service URL load in place (false); anything else is reported to
                // the listener, opened by an ACTION_VIEW intent and kept out of this WebView
                // (true).
                if (url.startsWith(StagesApi.getServiceUrl())) {
                    return false;
                }
                listener.onExternalLinkOpened(url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every finished page, which also ends a wait started by
                // setPaypalWaiting.
                waitingView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new WebView goes back through the transport in resultMsg and the message is
                // sent so the page's window loads in it; the listener then decides where to show
                // it.
                WebView window = new WebView(view.getContext());
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
                resultMsg.sendToTarget();
                listener.onNewWindowRequested(window);
                return true;
            }
        });
        view.findViewById(R.id.web_view_close_button).setOnClickListener(v -> closeWithResult());
        // A fresh start loads the settings page; after recreation the saved history and page come
        // back from the Bundle instead.
        if (savedInstanceState == null) {
            webView.loadUrl(StagesApi.getPaymentSettingsUrl());
        } else {
            webView.restoreState(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the same Bundle that onCreateView restores from.
        webView.saveState(outState);
    }

    /** The page waits for PayPal: the waiting view covers it until a page has loaded. */
    public void setPaypalWaiting() {
        waitingView.setVisibility(View.VISIBLE);
    }

    /** Back goes back in the page, or closes it with a cancel result. */
    public void backButtonHandler() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWithResult();
        }
    }

    private void closeWithResult() {
        listener.onResult(new BillingResult(ResponseCode.RESULT_USER_CANCELED).toBundle());
    }

    /** What the page calls; each call reaches the listener on the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void onResult(String json) {
            post(() -> listener.onResult(toBundle(json)));
        }

        @JavascriptInterface
        public void onResultUpdate(String json) {
            post(() -> listener.onResultUpdate(toBundle(json)));
        }

        @JavascriptInterface
        public void setOrientation(String orientation) {
            post(() -> listener.setOrientation(orientation));
        }

        @JavascriptInterface
        public void onPaypalRedirect(String url) {
            post(() -> listener.onPaypalRedirect(url));
        }

        /**
         * JavascriptInterface methods run on a WebView background thread; View.post moves the
         * listener calls to the main thread in the order the page made them.
         */
        private void post(Runnable action) {
            webView.post(action);
        }
    }

    /** A flat JSON object as a Bundle: numbers as ints, the rest as strings. */
    static Bundle toBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                // Android's JSON parser yields Integer for whole numbers within int range, so e.g.
                // {"RESPONSE_CODE":0,"amount":1.5,"big":3000000000} gives an int 0 and the strings
                // "1.5" and "3000000000"; booleans and nested objects also become their text.
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            // When the text does not parse as a JSON object, the Bundle carries just the error
            // response code.
            bundle.putInt(BillingResult.RESPONSE_CODE, ResponseCode.RESULT_ERROR);
        }
        return bundle;
    }
}
