package com.obmemex.mobile.hktsmartline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.io.FileOutputStream;

/**
 * The start command (README): the host's part of starting the app. Robolectric creates the
 * Application and launches the manifest's launcher activity; every screen the app opens is
 * followed; on a tab host it does the TabHost's part too, starting the current tab's content with
 * the tab host as its parent; the services the app starts are run and those it stops destroyed,
 * as Android does. The arguments are what a user does on the screens, in order: a view
 * id to tap ("accept_button"), an id and the text to type ("login_id=1234"), a tab's tag to
 * switch to ("tab=keypad") or the back key ("back"). For the screen it ends on it prints the
 * title and the visible texts, and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("launcher.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.start();
        MyInstanceIDListenerService.refreshedToken = "fcm-token-start";  // the token FCM hands the app on a phone
        Activity screen = follow(Robolectric.buildActivity(StartupActivity.class).setup().get());
        for (String step : System.getProperty("launcher.steps", "").split("\n")) {
            if (step.isEmpty()) continue;
            String[] idText = step.split("=", 2);
            if (idText[0].equals("tab") && screen.getParent() instanceof TabActivity) {
                ((TabActivity) screen.getParent()).getTabHost().setCurrentTabByTag(idText[1]);
                screen = follow(screen);
                continue;
            }
            if (step.equals("back")) {  // the back key
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                screen = follow(screen);
                continue;
            }
            int id = screen.getResources().getIdentifier(idText[0], "id", screen.getPackageName());
            if (id == 0) id = screen.getResources().getIdentifier(idText[0], "id", "android");  // button1: a dialog's OK
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) view = screen.findViewById(id);
            if (view == null) throw new IllegalArgumentException("no view " + idText[0] + " on " + screen.getLocalClassName());
            if (idText.length == 2) ((TextView) view).setText(idText[1]);
            else view.performClick();
            screen = follow(screen);
        }
        System.out.println("Screen: " + screen.getClass().getName() + "\nTitle: " + screen.getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /** The screens under the current one, each with the request code it started the next with. */
    private static final Deque<Activity> under = new ArrayDeque<>();
    private static final Deque<Integer> requests = new ArrayDeque<>();
    /** The tab host's part: the content of each tab opened so far, by tag, and the tag shown. */
    private static final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
    private static String tabShown;
    /** The services running (started and not stopped), by class name, and the last start id. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /**
     * Opens each screen the current one starts and goes back to the one under it when it closes
     * (handing on its result), shows the current tab's content on a tab host and runs the services
     * the app starts, until nothing happens for two seconds and no progress dialog shows.
     */
    private static Activity follow(Activity screen) throws Exception {
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 2000; ) {
            ShadowLooper.idleMainLooper();
            if (runServices(screen)) {
                quietSince = System.currentTimeMillis();
                continue;
            }
            TabActivity host = screen instanceof TabActivity ? (TabActivity) screen
                    : screen.getParent() instanceof TabActivity ? (TabActivity) screen.getParent() : null;
            if (host != null && (screen == host || !host.getTabHost().getCurrentTabTag().equals(tabShown))) {
                screen = showTab(host, screen);
                quietSince = System.currentTimeMillis();
                continue;
            }
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next == null && screen.isFinishing() && !under.isEmpty()) {
                Activity closed = screen;
                screen = under.pop();
                int request = requests.pop();
                System.out.println("<- " + screen.getClass().getName());
                if (request >= 0)
                    shadowOf(screen).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (next == null) {  // time goes on for the app as for this launcher
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof ProgressDialog && dialog.isShowing()) quietSince = System.currentTimeMillis();
                continue;
            }
            quietSince = System.currentTimeMillis();
            String[] asked = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (asked != null) {  // the user allows what the app asks for
                shadowOf(screen.getApplication()).grantPermissions(asked);
                System.out.println("-> permissions allowed: " + String.join(", ", asked));
                continue;
            }
            if (next.intent.getComponent() == null) { System.out.println("-> outside the app: " + next.intent); continue; }
            Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("-> " + type.getName());
            if (!screen.isFinishing()) {
                under.push(screen);
                requests.push(next.requestCode);
            }
            screen = Robolectric.buildActivity(type, next.intent).setup().get();
        }
        return screen;
    }

    /**
     * Does what the TabHost does on a phone: pauses the content shown (if the tab host is not the one
     * just opened) and resumes the current tab's, or starts it from the intent of its tab spec, with
     * the tab host as its parent.
     */
    private static Activity showTab(TabActivity host, Activity shown) throws Exception {
        if (shown == host) tabs.clear();
        else tabs.get(tabShown).pause();
        tabShown = host.getTabHost().getCurrentTabTag();
        ActivityController<? extends Activity> content = tabs.get(tabShown);
        if (content != null) content.resume();
        else {
            Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
            Activity activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class).getConstructor().newInstance();
            shadowOf(activity).setParent(host);
            tabs.put(tabShown, content = ActivityController.of(activity, intent).setup());
        }
        System.out.println("-> tab " + tabShown + ": " + content.get().getClass().getName());
        return content.get();
    }

    /**
     * Does what Android does with the services the app starts and stops: destroys a service the
     * app stops or that stops itself, creates a service on its first start and hands it each start
     * command (stops are taken first: the app stops a service before it starts it again). True if
     * any was stopped or started.
     */
    private static boolean runServices(Activity screen) throws Exception {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(screen.getApplication()).getNextStoppedService()) != null; changed = true)
            stopService(intent.getComponent().getClassName());
        for (String name : new ArrayList<>(services.keySet()))
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
                changed = true;
            }
        for (Intent intent; (intent = shadowOf(screen.getApplication()).getNextStartedService()) != null; changed = true) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                System.out.println("-> service " + name);
                services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return changed;
    }

    private static void stopService(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            System.out.println("-> service " + name + " stopped");
            service.destroy();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
