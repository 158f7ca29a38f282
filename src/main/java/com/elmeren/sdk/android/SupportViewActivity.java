/*
 * Hosts a full-screen WebView that loads a support page with a form POST and then links native
 * code and the page in both directions. onCreate takes a pending configuration from ElmerenSdk,
 * styles the views from persisted colors, wires the WebView clients and a JavaScript bridge, and
 * requests window insets. The insets listener records the system insets, and its first pass
 * triggers the POST that carries those insets to the page. The page then calls ready() through the
 * bridge, which sets isReady and reveals the WebView; after that, inset changes and page switches
 * are pushed as JavaScript calls. Until ready, a load error or a timer after page finish shows an
 * error overlay instead.
 */
package com.elmeren.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.nativebridge.NoticeManager;
import app.stringcache.NativeStringDecoder;
import xy7wL7.touch.TouchEventHelper;

public class SupportViewActivity extends Activity {
    public static final String EXTRA_SUPPORT_PATH = NativeStringDecoder.decodeString("vn3");
    /**
     * One main-looper handler is shared by every instance, so each posted timeout carries its
     * activity as the token, and onDestroy removes only that instance's runnables.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * onActivityResult compares against this code to route chooser results to filePathCallback.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 100;

    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout errorOverlay;
    private ImageView closeButton;
    private SupportViewConfiguration config;
    /**
     * System insets in pixels from the latest listener pass. It stays null until the first pass,
     * and while it is null dispatchInsetsToSdk does nothing, so the page never loads before insets
     * are known.
     */
    private Rect currentSystemInsets;
    /**
     * Set by openSupportCenter, so the POST load happens only on the first inset dispatch; every
     * later dispatch becomes a JavaScript call instead.
     */
    private boolean supportCenterOpened = false;
    /**
     * Becomes true only through the bridge's ready() and is never reset. It gates the error
     * overlay, inset pushes and changeToPage.
     */
    private boolean isReady = false;

    /**
     * Pending WebView file-chooser callback. A new chooser request first completes the old one
     * with null, and onActivityResult clears it after delivering a value.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Bridge object that the page calls by the name given to addJavascriptInterface. Its methods
     * run on a WebView background thread, which is why the view work is posted with runOnUiThread.
     * The activity is held weakly, and each method checks it for null.
     */
    public static class WebAppInterface {
        private final WeakReference<SupportViewActivity> activityRef;

        public WebAppInterface(SupportViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Calls ElmerenSdk.close without touching the activity, so it works even after the weak
         * reference is cleared.
         */
        @JavascriptInterface
        public void close()
        {
            ElmerenSdk.logInfo(NativeStringDecoder.decodeString("vnp"));
            ElmerenSdk.close();
        }

        /**
         * Passes both counts unchanged to ElmerenSdk.updateMessageCounts.
         */
        @JavascriptInterface
        public void messageCountsChanged(final int unreadCount, final int unreviewedCount)
        {
            ElmerenSdk.logInfo(NativeStringDecoder.decodeString("vno"));
            ElmerenSdk.updateMessageCounts(unreadCount, unreviewedCount, null, false);
        }

        @JavascriptInterface
        public void openExternalPage(final String url) {
            ElmerenSdk.logInfo(NativeStringDecoder.decodeString("vnf"));
            // If the activity is already gone, the request is only logged and no intent is
            // started.
            final SupportViewActivity activity = activityRef.get();

            if (activity != null) {
                activity.runOnUiThread(() -> {
                    Intent intent = new Intent(NativeStringDecoder.decodeString("vn4"), Uri.parse(url));
                    launchActivity(activity, intent);
                });
            }
        }

        @JavascriptInterface
        public void ready() {
            final SupportViewActivity activity = activityRef.get();

            if (activity != null) {
                ElmerenSdk.logInfo(NativeStringDecoder.decodeString("vnS"));
                // The flag is set before the UI work is posted, so an onPageFinished timeout that
                // runs later sees true and leaves the views alone.
                activity.isReady = true;
                activity.runOnUiThread(()->{
                    // With supportCenterOpened and isReady both true, this pushes the current
                    // insets to the page at once; the insets request that follows repeats the push
                    // with fresh values.
                    activity.dispatchInsetsToSdk();
                    activity.getWindow().getDecorView().requestApplyInsets();
                    activity.webView.setVisibility(View.VISIBLE);
                    activity.progressBar.setVisibility(View.GONE);
                    // The native close button is shown only while loading. It is hidden once
                    // ready, and the overlay is hidden in case a timeout already showed it.
                    activity.closeButton.setVisibility(View.GONE);
                    activity.errorOverlay.setVisibility(View.GONE);
                });
            } else {
                ElmerenSdk.logWarning(NativeStringDecoder.decodeString("vnB"));
            }
        }

        // Logs the launch, ignores a null intent and logs a link that no app opens.
        public static void launchActivity(Context context, Intent intent) {
            Logger.d(NativeStringDecoder.decodeString("vng"));
            if (intent == null) {
                return;
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ElmerenSdk.logError("No installed app opens " + intent.getData(), e);
            }
        }
    }

    /**
     * An orientation set in the config always wins. Otherwise the size bits of screenLayout
     * decide: SMALL or NORMAL screens (1 or 2, below LARGE at 3) are locked to portrait, and LARGE
     * or XLARGE are left unspecified.
     */
    private void applyRequestedOrientationFromConfig() {
        Integer orientation = config.getOrientation();
        if (orientation != null) {
            setRequestedOrientation(orientation);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Callers must have set currentSystemInsets. Each side is converted to dp; for example, a top
     * inset of 72 px at density 3.0 becomes 24.0. If a put throws, the error is logged and the
     * partly filled object is still returned.
     */
    private JSONObject buildInsetsJson() {
        JSONObject insetsJson = new JSONObject();
        try {
            insetsJson.put("left", pxToDp(currentSystemInsets.left));
            insetsJson.put("top", pxToDp(currentSystemInsets.top));
            insetsJson.put("right", pxToDp(currentSystemInsets.right));
            insetsJson.put("bottom", pxToDp(currentSystemInsets.bottom));
        } catch (Exception e) {
            ElmerenSdk.logError(NativeStringDecoder.decodeString("vnl"), e);
        }
        return insetsJson;
    }

    private float pxToDp(int px) {
        // Float division keeps fractions: 63 px at density 2.0 gives 31.5 dp, not 31.
        return px / getResources().getDisplayMetrics().density;
    }

    private void setupApplyInsetsListener() {
        // Inside this lambda, webView is the view the listener is set on, the decor view, and it
        // shadows the field. The margin or padding changes below go to that view.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((webView, windowInsets) -> {
            Rect systemInsets = getSystemInsets(windowInsets);
            int keyboardHeight = getKeyboardHeight(windowInsets);
            currentSystemInsets = systemInsets;

            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // The keyboard height becomes the bottom margin, falling back to bottom padding,
                // so a hidden keyboard (height 0) restores the full height.
                marginParams.bottomMargin = keyboardHeight;
                webView.setLayoutParams(marginParams);
            } else {
                webView.setPadding(webView.getPaddingLeft(), webView.getPaddingTop(), webView.getPaddingRight(), keyboardHeight);
            }

            ViewGroup.LayoutParams closeLayoutParams = closeButton.getLayoutParams();
            if (closeLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) closeLayoutParams;
                // Offsets are raw pixels added to the insets. A 96 px top inset gives a 128 px top
                // margin, and a 0 px right inset gives a 52 px right margin; left and bottom
                // margins are kept.
                marginParams.setMargins(
                        marginParams.leftMargin,
                        systemInsets.top + 32,
                        systemInsets.right + 52,
                        marginParams.bottomMargin
                );
                closeButton.setLayoutParams(marginParams);
            } else {
                ElmerenSdk.logError(NativeStringDecoder.decodeString("vnG"));
            }

            // Every insets pass goes to the page: the first opens the support center, and later
            // ones push the insets once ready.
            dispatchInsetsToSdk();

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NoticeManager.onActivityCreated(this, savedInstanceState);

        super.onCreate(savedInstanceState);

        // The configuration comes only from ElmerenSdk's pending slot, not from the intent. With
        // none, the activity finishes as cancelled before any view or bridge is set up, so no
        // other code here ever runs with a null config.
        this.config = ElmerenSdk.takePendingSupportViewConfiguration();

        if (this.config == null) {
            ElmerenSdk.logWarning(NativeStringDecoder.decodeString("vnz"));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        applyRequestedOrientationFromConfig();
        // These flags let the layout run behind a hidden navigation bar; with sticky immersive
        // mode, a swipe shows the bars only for a while.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        setContentView(R.layout.activity_support_view);
        RelativeLayout rootLayout = findViewById(R.id.root_layout);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_spinner);
        errorOverlay = findViewById(R.id.error_connection);
        closeButton = findViewById(R.id.close_button);
        ImageView errorIcon = findViewById(R.id.error_icon);
        TextView errorText = findViewById(R.id.error_text);
        PersistedConfig prefs = new PersistedConfig(this);
        // Colors are read from PersistedConfig; missing values fall back to a black accent, a
        // black close icon and a white background.
        int accentColor = prefs.getColor(NativeStringDecoder.decodeString("vn5"), Color.BLACK);
        int closeButtonColor = prefs.getColor(NativeStringDecoder.decodeString("vnI"), Color.BLACK);
        int backgroundColor = prefs.getColor(NativeStringDecoder.decodeString("vns"), Color.WHITE);
        rootLayout.setBackgroundColor(backgroundColor);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(accentColor));
        errorIcon.setImageTintList(ColorStateList.valueOf(closeButtonColor));
        errorText.setTextColor(accentColor);
        closeButton.setImageTintList(ColorStateList.valueOf(closeButtonColor));
        // The light status-bar appearance is requested only when the stored style equals one
        // particular value; any other value clears it.
        setStatusBarColor(prefs.getStatusBarStyle().equals(NativeStringDecoder.decodeString("vn9")));
        closeButton.setOnClickListener(v ->
        {
            ElmerenSdk.close();
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Posted with the activity as its token, so that onDestroy removes it
                MAIN.postAtTime(() -> {
                    // Runs 10 s after each finished load. A page that has not called ready() by
                    // then gets the error overlay, while a ready page makes this a no-op. Several
                    // finished loads queue several such runnables.
                    if (!isReady) {
                        progressBar.setVisibility(View.GONE);
                        errorOverlay.setVisibility(View.VISIBLE);
                    }
                }, SupportViewActivity.this, SystemClock.uptimeMillis() + 10000); // 10 seconds timeout
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback also fires for failed subresources. Checking isReady keeps a
                // failure after ready from hiding a working page.
                if (!isReady) {
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    errorOverlay.setVisibility(View.VISIBLE);
                }
            }
        });

        // Allowing multiple windows makes the WebView call onCreateWindow for new-window requests
        // rather than loading them in place.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.addJavascriptInterface(new WebAppInterface(this), NativeStringDecoder.decodeString("vn8"));

        webView.setWebChromeClient(new WebChromeClient() {

            // Builds a WebView that is never shown. Its only job is to catch the first URL a new
            // window navigates to and pass it to an external app; returning true stops that
            // WebView from loading the URL itself.
            private WebView getBrowserIntentWebView(WebView view) {
                WebView webView = new WebView(view.getContext());
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(NativeStringDecoder.decodeString("vny"), Uri.parse(url));
                        launchActivity(view.getContext(), intent);
                        return true;
                    }

                    // Logs the launch, ignores a null intent and logs a link that no app opens.
                    public static void launchActivity(Context context, Intent intent) {
                        Logger.d(NativeStringDecoder.decodeString("vnc"));
                        if (intent == null) {
                            return;
                        }
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ElmerenSdk.logError("No installed app opens " + intent.getData(), e);
                        }
                    }
                });
                return webView;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // When the hit test gives a URL, it is launched as an intent right away, and false
                // tells the WebView that no window was created. When it gives none, the hidden
                // WebView is passed through the transport, so the new window's first navigation
                // reaches its shouldOverrideUrlLoading.
                WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                if (data == null) {
                    WebView tempWebView = getBrowserIntentWebView(view);
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(tempWebView);
                    // sendToTarget finishes the WebView's window-creation handshake and must come
                    // after setWebView.
                    resultMsg.sendToTarget();
                    return true;
                }  else {
                    Intent browserIntent = new Intent(NativeStringDecoder.decodeString("vnZ"), Uri.parse(data));
                    launchActivity(view.getContext(), browserIntent);
                    return false;
                }
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> callback,
                    FileChooserParams fileChooserParams
            ) {
                Intent intent;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                List<String> acceptedMimeTypes = new ArrayList<>();
                if (acceptTypes != null) {
                    for (String type : acceptTypes) {
                        // Keeps only non-empty accept types that contain one particular substring;
                        // all other entries are dropped.
                        if (type != null && !type.isEmpty() && type.contains(NativeStringDecoder.decodeString("vnW"))) {
                            acceptedMimeTypes.add(type);
                        }
                    }
                }

                // WebView expects each chooser callback to get exactly one value, so an unfinished
                // earlier request is completed with null before it is replaced.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;

                intent = new Intent(NativeStringDecoder.decodeString("vn1"));
                intent.addCategory(NativeStringDecoder.decodeString("vnM"));

                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    intent.putExtra(NativeStringDecoder.decodeString("vn6"), true);
                }

                // Exactly one kept type becomes the intent type. Zero or several kept types set a
                // fallback type, and several are also passed as an array extra; for example, two
                // kept types give the fallback type plus a two-element extra.
                if (acceptedMimeTypes.size() == 1) {
                    intent.setType(acceptedMimeTypes.get(0));
                } else {
                    intent.setType(NativeStringDecoder.decodeString("vnJ"));
                    if (acceptedMimeTypes.size() > 1) {
                        String[] mimeTypeArray = acceptedMimeTypes.toArray(new String[0]);
                        intent.putExtra(NativeStringDecoder.decodeString("vn7"), mimeTypeArray);
                    }
                }

                // The chooser result comes back to onActivityResult with code 100. Returning true
                // tells the WebView that the callback will be called later.
                launchActivityForResult(
                        SupportViewActivity.this,
                        Intent.createChooser(intent, NativeStringDecoder.decodeString("vnO")),
                        FILE_CHOOSER_REQUEST_CODE
                );

                return true;
            }

            // Logs the launch and ignores a null intent.
            public static void launchActivityForResult(Activity activity, Intent intent, int requestCode) {
                Logger.d(NativeStringDecoder.decodeString("vnj"));
                if (intent == null) {
                    return;
                }
                activity.startActivityForResult(intent, requestCode);
            }

            // Logs the launch, ignores a null intent and logs a link that no app opens.
            public static void launchActivity(Context context, Intent intent) {
                Logger.d(NativeStringDecoder.decodeString("vnY"));
                if (intent == null) {
                    return;
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ElmerenSdk.logError("No installed app opens " + intent.getData(), e);
                }
            }
        });

        // Publishes this instance through ElmerenSdk.supportActivity, which onDestroy clears with
        // compareAndSet only while it still points here.
        ElmerenSdk.supportActivity.set(new WeakReference<>(this));

        // The spinner and close button stay visible during loading, so the user can leave before
        // the page reports ready.
        progressBar.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // The listener must be installed before the request, because that first pass is what
        // starts the page load.
        setupApplyInsetsListener();
        getWindow().getDecorView().requestApplyInsets();
    }

    /**
     * Before Android R, the light-status-bar flag is set or cleared on the decor view's visibility
     * bits. On R and later, the controller call uses that single bit as its mask, so other
     * appearance bits stay untouched; false writes 0 under the mask and clears only that bit.
     */
    private void setStatusBarColor(boolean isLightStatusBar) {
        if (getWindow() != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                View view = getWindow().getDecorView();
                int systemUiVisibility = view.getSystemUiVisibility();
                systemUiVisibility = isLightStatusBar
                        ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else {
                WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    int appearance = isLightStatusBar
                            ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                            : 0;
                    controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
            }
        }
    }

    private Rect getSystemInsets(WindowInsets windowInsets) {
        // From R on, tappable-element insets are used. Before R, the system-window insets are
        // used, and their bottom can include the keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets systemInsets = windowInsets.getInsets(WindowInsets.Type.tappableElement());
            return new Rect(
                    systemInsets.left,
                    systemInsets.top,
                    systemInsets.right,
                    systemInsets.bottom
            );
        } else {
            int top = windowInsets.getSystemWindowInsetTop();
            int bottom = windowInsets.getSystemWindowInsetBottom();
            int left = windowInsets.getSystemWindowInsetLeft();
            int right = windowInsets.getSystemWindowInsetRight();
            return new Rect(left, top, right, bottom);
        }
    }

    private int getKeyboardHeight(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Before R, the keyboard height is the difference from the stable inset. For example,
            // a system bottom of 900 px with the keyboard open and a stable bottom of 126 px give
            // 774; with the keyboard closed, both are equal and the result is 0.
            return insets.getInsets(WindowInsets.Type.ime()).bottom;
        }
        // The stable insets leave the keyboard out, whatever was dispatched before.
        return insets.getSystemWindowInsetBottom() - insets.getStableInsetBottom();
    }

    /**
     * Handles three cases: with no insets yet it does nothing; the first call with insets opens
     * the page with them; later calls push them as a JavaScript call only when ready. Calls made
     * after opening but before ready are dropped, because ready() dispatches again.
     */
    private void dispatchInsetsToSdk() {
        String command = NativeStringDecoder.decodeString("vnr");

        if (currentSystemInsets != null) {
            JSONObject insetsJson = buildInsetsJson();
            if (!supportCenterOpened) {
                openSupportCenter(insetsJson.toString());
            } else if (isReady) {
                try {
                    // The JSON text of the object is a valid JavaScript object literal, so it is
                    // appended directly as the call's argument.
                    command += insetsJson + ")";
                    webView.evaluateJavascript(command, null);
                } catch (Exception e) {
                    ElmerenSdk.logError(NativeStringDecoder.decodeString("vnF"), e);
                }
            }
        }
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread. Before ready,
     * the request is logged and dropped, not queued. For example, the value a"b is sent as "a\"b".
     */
    public void changeToPage(String value) {
        runOnUiThread(() ->
        {
            String command = NativeStringDecoder.decodeString("vnV");
            if (!isReady) {
                ElmerenSdk.logInfo(NativeStringDecoder.decodeString("vnm"));
                return;
            }
            try {
                // Safely quote the value as a JavaScript string literal
                String quotedValue = JSONObject.quote(value);
                command += quotedValue + ")";
                webView.evaluateJavascript(command, null);
            } catch (Exception e) {
                ElmerenSdk.logError(NativeStringDecoder.decodeString("vnk"), e);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Trigger the inset listener to recalculate
        getWindow().getDecorView().requestApplyInsets();
    }

    private void openSupportCenter(String insetsJson) {
        // The flag is set first, so only the first dispatch ever posts the page, even if a later
        // step throws.
        supportCenterOpened = true;
        final StringBuilder urlBuilder = new StringBuilder(NativeStringDecoder.decodeString("vnd"));
        urlBuilder.append(config.getDomain());
        urlBuilder.append(NativeStringDecoder.decodeString("vnQ"));
        urlBuilder.append(config.getPath());
        String url = urlBuilder.toString();
        String postData = constructPostData(insetsJson);
        // The body is sent as UTF-8 bytes of the form-encoded string built below; the URL is a
        // fixed prefix, the domain, a fixed separator and the path.
        webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8)); // Load the WebView with the URL
    }

    private String constructPostData(String insetsJson)
    {
        // The device language is always sent; the config language, when set, is added under its
        // own key.
        String lang = Locale.getDefault().getLanguage(); // e.g., "en"

        // Encode parameters
        Map<String, String> params = new HashMap<>();
        params.put(NativeStringDecoder.decodeString("vni"), config.getToken());
        params.put(NativeStringDecoder.decodeString("vnb"), config.getDeviceId());
        params.put(NativeStringDecoder.decodeString("vnt"), config.getDomain());
        params.put(NativeStringDecoder.decodeString("vnq"), NativeStringDecoder.decodeString("vnT"));
        params.put(NativeStringDecoder.decodeString("vnA"), lang);
        params.put(NativeStringDecoder.decodeString("vnu"), config.getMetadataJson());

        // The same timestamp is sent and passed to the breadcrumbs lookup, so both refer to one
        // instant.
        long now = ElmerenSdk.currentTimeMs();
        params.put(NativeStringDecoder.decodeString("vnU"), Long.toString(now));

        String breadcrumbs = ElmerenSdk.getBreadcrumbsJson(now);
        if (breadcrumbs != null) {
            params.put(NativeStringDecoder.decodeString("vn2"), breadcrumbs);
        }

        if (config.getLanguage() != null) {
            params.put(NativeStringDecoder.decodeString("vn0"), config.getLanguage());
        }
        if (insetsJson != null) {
            params.put(NativeStringDecoder.decodeString("vnR"), insetsJson);
        }
        if (!ElmerenSdk.isSupported())
        {
            params.put(NativeStringDecoder.decodeString("vnD"), NativeStringDecoder.decodeString("vne"));
        }
        // The push token is sent only when both the token and its type are set; either alone is
        // skipped.
        if (ElmerenSdk.pushToken != null && ElmerenSdk.pushTokenType != null) {
            params.put(NativeStringDecoder.decodeString("vnL"), ElmerenSdk.pushToken);
            params.put(NativeStringDecoder.decodeString("vnX"), ElmerenSdk.pushTokenType);
        }
        return encodeParams(params);
    }

    /**
     * Each key and value is URL-encoded, so a value a b becomes a+b, and pairs are joined by a
     * fixed separator. If encoding throws, that pair is skipped after its separator was already
     * appended.
     */
    private String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        String encoding = NativeStringDecoder.decodeString("vnn");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append(NativeStringDecoder.decodeString("vnN"));
            }
            try {
                sb.append(URLEncoder.encode(entry.getKey(), encoding))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encoding));
            } catch (UnsupportedEncodingException e) {
                ElmerenSdk.logError(NativeStringDecoder.decodeString("vna"), e);
            }
        }
        return sb.toString();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent does not reconfigure the open page. Any pending configuration is taken and
        // only logged, so it is not left waiting for a later launch.
        SupportViewConfiguration pending = ElmerenSdk.takePendingSupportViewConfiguration();
        if (pending != null) {
            ElmerenSdk.logWarning(NativeStringDecoder.decodeString("vnx"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback != null) {
                Uri[] results = null;

                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Several picked files arrive as ClipData and one file as getData; as a last
                    // step, a non-empty data string is parsed. A cancelled or empty result passes
                    // null, which the WebView treats as cancelled.
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        results = new Uri[count];
                        for (int i = 0; i < count; i++) {
                            ClipData.Item item = data.getClipData().getItemAt(i);
                            results[i] = item.getUri();
                        }
                    } else if (data.getData() != null) {
                        results = new Uri[]{ data.getData() };
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null && !dataString.isEmpty()) {
                            results = new Uri[]{ Uri.parse(dataString) };
                        }
                    }
                }

                filePathCallback.onReceiveValue(results);
                // Clearing the callback after its single delivery lets the next chooser request
                // start fresh.
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        NoticeManager.onActivityDestroyed(this);
        // Removes only the timeout runnables that carry this instance as their token.
        MAIN.removeCallbacksAndMessages(this);
        WeakReference<SupportViewActivity> currentReference = ElmerenSdk.supportActivity.get();
        // The SDK holder is cleared only when it still points at this instance. If a newer
        // activity registered after this one, it is left alone and no destroy notice is sent.
        if (currentReference != null && currentReference.get() == this &&
                ElmerenSdk.supportActivity.compareAndSet(currentReference, null)) {
            ElmerenSdk.notifySupportViewDestroyed();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // TouchEventHelper sees every touch first. If it consumes the event, the views never get
        // it and true is returned; otherwise normal dispatch runs.
        boolean touchWasConsumed = TouchEventHelper.interceptDispatchTouchEvent(event);

        if (!touchWasConsumed)
        {
            return super.dispatchTouchEvent(event);
        }

        return touchWasConsumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchWasConsumed = TouchEventHelper.interceptTouchEvent(event);

        if (!touchWasConsumed) {
            return super.onTouchEvent(event);
        }
        return touchWasConsumed;
    }

    @Override
    public void onPause() {


        // NoticeManager is told before the framework's onPause runs; onResume below follows the
        // same order.
        NoticeManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public void onResume() {

        NoticeManager.onActivityResumed(this);
        super.onResume();
    }
}
