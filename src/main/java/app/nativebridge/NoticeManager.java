/*
 * Queues notices from any thread onto the main looper, where each is shown as a toast through
 * CustomToast, and turns an exit notice into a shutdown: it cancels the tracked toasts, shows the
 * exit message, and four seconds later hands an activity to LifecycleBridge.exitActivity. Static
 * state links the parts: toastStack holds toasts still counted as on screen, exiting blocks later
 * notices and reroutes activity callbacks, and currentActivity, kept by the lifecycle callbacks,
 * is used for exit and label lookup. An exit notice sent before AppContextHolder has a context is
 * held in pendingMessage and replayed by the listener registered in the static block.
 */
package app.nativebridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Stack;

import xy7wL7.toast.CustomToast;
import app.monitor.ForegroundMonitor;
import app.stringcache.NativeStringDecoder;
import app.network.caller.Preferences;
import app.network.caller.StringUtils;

public class NoticeManager {
    /**
     * Plain holder for one notice; the copy constructor copies each of the eight fields by
     * reference.
     */
    private static class NoticeMessage {
        String title;
        String subtitle;
        boolean isExitNotice;
        boolean restartFlag;
        boolean openUrlOnShow;
        String url;
        String extra;
        String body;

        NoticeMessage(String title, String subtitle, boolean exitFlag, boolean restartFlag, boolean openUrlFlag, String url, String extra, String body) {
            this.title = title;
            this.subtitle = subtitle;
            this.isExitNotice = exitFlag;
            this.restartFlag = restartFlag;
            this.openUrlOnShow = openUrlFlag;
            this.url = url;
            this.extra = extra;
            this.body = body;
        }

        NoticeMessage(NoticeMessage msg) {
            this(msg.title, msg.subtitle, msg.isExitNotice, msg.restartFlag, msg.openUrlOnShow, msg.url, msg.extra, msg.body);
        }
    }

    /**
     * Guarded by the class lock; set only in enqueueNotice and read back by the context listener.
     */
    private static NoticeMessage pendingMessage = null;

    /**
     * Once true it is never set back to false in this class; it stops later notices and sends
     * activities created or resumed afterwards to LifecycleBridge.handleExitingActivity.
     */
    private static boolean exiting = false;
    /**
     * Touched from main-looper tasks: pushes in the enqueue task, pops in showExitNotice, removals
     * in the delayed cleanup.
     */
    private static final Stack<Toast> toastStack = new Stack<Toast>();

    private static final int DEFAULT_STACK_CAPACITY = 20;
    /**
     * Gap in milliseconds between showing the exit notice and exiting the activity.
     */
    private static final int EXIT_DELAY_MS = 4 * 1000;
    /**
     * A long toast is on screen for 3500 ms.
     */
    private static final int TOAST_SHOWN_MS = 3500;
    /**
     * Written by setCurrentActivity under the class lock and directly by the lifecycle callbacks
     * while exiting; read without the lock.
     */
    private static Activity currentActivity = null;

    static {
        AppContextHolder.addContextListener(new ContextListener() {
            @Override
            public void onContextSet() {
                synchronized (NoticeManager.class) {
                    if (pendingMessage != null) {
                        // The replay goes through enqueueNotice again; since pendingMessage is
                        // still non-null there, the check queues the task on the main looper
                        // instead of storing it again.
                        enqueueNotice(pendingMessage.title, pendingMessage.subtitle, pendingMessage.isExitNotice, pendingMessage.restartFlag, pendingMessage.openUrlOnShow, pendingMessage.url, pendingMessage.extra, pendingMessage.body);
                    }
                }
            }
        });
    }

    /**
     * Swaps the tracked activity under the lock and calls ForegroundMonitor.onFirstActivity
     * outside it only on a change from none to some activity; replacing one activity with another
     * does not call it.
     */
    public static void setCurrentActivity(Activity activity) {
        Activity lastActivity = null;
        synchronized (NoticeManager.class) {
            lastActivity = currentActivity;
            currentActivity = activity;
        }
        if (lastActivity == null && activity != null) {
            ForegroundMonitor.onFirstActivity();
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Callable from any thread: the work runs later on the main looper, so exiting is checked when
     * the task runs, not when it is queued.
     */
    public static void enqueueNotice(String title, String subtitle, boolean exitFlag, boolean restartFlag, boolean openUrlOnShow, String url, String extra, String body) {
        final NoticeMessage message = new NoticeMessage(title, subtitle, exitFlag, restartFlag, openUrlOnShow, url, extra, body);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (exiting) {
                    return;
                }
                if (message.isExitNotice) {
                    showExitNotice(message);
                } else {
                    try {
                        // Uses <=, so with the default capacity of 20 up to 21 toasts are tracked.
                        // Entries leave the stack once their time on screen is over, or all at
                        // once in showExitNotice. showToast returns null without a context, and
                        // that null is pushed too.
                        if (toastStack.size() <= Preferences.getInt("set_toast_stack_capacity", DEFAULT_STACK_CAPACITY)) {
                            final Toast t = showToast(message);
                            toastStack.push(t);
                            // Removes this exact toast once its time on screen is over;
                            // Stack.remove drops the first equal entry, so for a pushed null it
                            // drops the first null.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toastStack.remove(t);
                                }
                            }, TOAST_SHOWN_MS);
                        }
                    } catch (NullPointerException npe) {
                    }
                }
            }
        };
        synchronized (NoticeManager.class) {
            // Runs now unless all three hold: no context yet, an exit notice, and no message
            // already held. A normal notice with no context still runs and showToast returns null;
            // a second early exit notice is queued rather than stored.
            if (AppContextHolder.get() != null || !message.isExitNotice || pendingMessage != null) {
                runOnUiThread(task);
                return;
            }
            // An exit notice that arrives before the context exists is kept until the context is set
            pendingMessage = message;
        }
    }

    private static void showExitNotice(final NoticeMessage message) {
        // Set first so notices already queued behind this one return at once.
        exiting = true;
        // Nulls pushed while there was no context are skipped.
        while (!toastStack.isEmpty()) {
            Toast t = toastStack.pop();
            if (t != null) {
                t.cancel();
            }
        }
        showToast(message);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The context is read when the delay ends, not when the notice is shown.
                exitActivityProcess(AppContextHolder.get(), message.restartFlag);
            }
        };
        handler.postDelayed(runnable, EXIT_DELAY_MS);
    }

    private static void openUrl(String url) {
        // The action string comes from NativeStringDecoder; the new-task flag is needed when the
        // held context is not an activity.
        Intent intent = new Intent(NativeStringDecoder.decodeString("PUbP"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        Context ctx = AppContextHolder.get();
        ctx.startActivity(intent);
    }

    private static Toast showToast(final NoticeMessage noticeMessage) {
        Context context = AppContextHolder.get();
        if (context == null) {
            return null;
        }
        String title = noticeMessage.title;
        String subtitle = noticeMessage.subtitle;

        // Starts from a stored preference, but is forced to true below before SDK level S, or from
        // S on when a subtitle is present, so the preference decides only on S and later with no
        // subtitle.
        boolean toastFlag = Preferences.getBoolean(NativeStringDecoder.decodeString("PUbw"), false);
        String toastContent;

        boolean useSubtitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !StringUtils.isNullOrEmpty(subtitle);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || useSubtitle) {
            toastFlag = true;
        }

        // Each format takes two arguments: with a subtitle on S or later and the subtitle-first
        // preference, this format gets subtitle then body; without that preference a second format
        // gets body then subtitle; otherwise this format gets title then body.
        String format = NativeStringDecoder.decodeString("PUbE");
        if (useSubtitle) {
            boolean subtitleFirst = Preferences.getBoolean(NativeStringDecoder.decodeString("PUb4"), false);
            if (subtitleFirst) {
                toastContent = String.format(format, subtitle, noticeMessage.body);
            } else {
                format = NativeStringDecoder.decodeString("PUbg");
                toastContent = String.format(format, noticeMessage.body, subtitle);
            }
        } else {
            toastContent = String.format(format, title, noticeMessage.body);
        }
        Toast toast = CustomToast.makeCustomToast(context, toastContent, toastFlag);
        toast.show();
        // The URL is opened right after the toast is shown, so this also happens for an exit
        // notice.
        if (noticeMessage.openUrlOnShow) {
            openUrl(noticeMessage.url);
        }
        return toast;
    }

    private static void runOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * Lets NativeBridge run its exit hook, then kills this process by its own pid.
     */
    public static void exitProcess() {
        NativeBridge.onExit();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public static void exitProcessWithContext(Context context) {
        exitActivityProcess(context, false);
    }

    /**
     * Prefers the tracked activity: the given context is used only if it is an activity and none
     * is tracked; with neither, null is passed on.
     */
    private static void exitActivityProcess(Context context, Boolean restartFlag) {
        Activity targetCurrentActivity = context instanceof Activity ? (Activity) context : null;
        if (currentActivity != null && currentActivity != targetCurrentActivity) {
            targetCurrentActivity = currentActivity;
        }
        LifecycleBridge.exitActivity(targetCurrentActivity, restartFlag);
    }

    /**
     * Sets exiting only when the delay ends, so notices keep showing until then.
     */
    public static void exitAfterDelay(int millis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exiting = true;
                exitProcessWithContext(AppContextHolder.get());
            }
        }, millis);
    }

    /**
     * Uses the label resource, then the non-localized label; only if both are absent does it try
     * the launcher activity's label, the current activity's manifest label, its title, and finally
     * a decoded fallback string.
     */
    public static String getDisplayName() {
        ApplicationInfo appInfo = AppContextHolder.get().getApplicationInfo();
        int labelRes = appInfo.labelRes;
        Context ctx = AppContextHolder.get();
        if (labelRes == 0 && appInfo.nonLocalizedLabel == null) {
            try {
                Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                if (launchIntent != null) {
                    ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    CharSequence launchName = resolveInfo.activityInfo.loadLabel(ctx.getPackageManager());
                    if (launchName != null) {
                        return launchName.toString();
                    }
                }
                // Reached when there is no launch intent or its label is null; needs a tracked
                // current activity.
                ActivityInfo currentActivityInfo = ctx.getPackageManager().getActivityInfo(getCurrentActivity().getComponentName(), PackageManager.GET_META_DATA);
                CharSequence currentActivityName = currentActivityInfo.loadLabel(ctx.getPackageManager());
                if (currentActivityName != null) {
                    return currentActivityName.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Also reached when getActivityInfo throws NameNotFoundException.
            CharSequence title = getCurrentActivity().getTitle();
            if (title != null) {
                return title.toString();
            } else {
                return NativeStringDecoder.decodeString("PUbv");
            }
        } else {
            if (labelRes == 0) {
                return appInfo.nonLocalizedLabel.toString();
            } else {
                return ctx.getString(labelRes);
            }
        }
    }

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // AppInit runs before the exiting check, so it runs on every creation, even during exit.
        AppInit.init(activity.getApplicationContext());
        LifecycleBridge.onActivityCreate();
        if (exiting) {
            // While exiting the activity is stored directly, skipping setCurrentActivity with its
            // first-activity call, and NativeBridge.onCreate is not called.
            currentActivity = activity;
            LifecycleBridge.handleExitingActivity(activity);
            return;
        }
        NativeBridge.onCreate();
        setCurrentActivity(activity);
    }

    public static void onActivityDestroyed(Activity activity) {
        // NativeBridge.onDestroy runs on a new background thread, so it may finish after the
        // activity is gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.onDestroy();
            }
        }).start();
    }

    public static void onActivityResumed(Activity activity) {
        if (exiting) {
            currentActivity = activity;
            LifecycleBridge.handleExitingActivity(activity);
            return;
        }
        // The activity is tracked on the main thread before the background onResume call starts.
        setCurrentActivity(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.onResume();
            }
        }).start();
    }

    public static void onActivityPaused(Activity activity) {
        // While exiting the extra pause hook runs first, then the normal one.
        if (exiting) {
            LifecycleBridge.onPauseWhileExiting();
        }
        LifecycleBridge.onActivityPause();
    }

    public static void onActivityStarted(Activity activity) {

    }

    public static void onActivityStopped(Activity activity) {

    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
