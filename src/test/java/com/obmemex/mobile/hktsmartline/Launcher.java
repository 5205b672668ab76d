package com.obmemex.mobile.hktsmartline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the host's part of starting the app. Robolectric creates the
 * Application and launches the manifest's launcher activity; every screen the app opens is
 * followed. The arguments are what a user does on the screens, in order: a view id to tap
 * ("accept_button") or an id and the text to type ("login_id=1234"). For the screen it ends on it
 * prints the title and the visible texts, and writes a screenshot.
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
        Activity screen = follow(Robolectric.buildActivity(StartupActivity.class).setup().get());
        for (String step : System.getProperty("launcher.steps", "").split("\n")) {
            if (step.isEmpty()) continue;
            String[] idText = step.split("=", 2);
            View view = screen.findViewById(screen.getResources().getIdentifier(idText[0], "id", screen.getPackageName()));
            if (view == null) throw new IllegalArgumentException("no view " + idText[0] + " on " + screen.getLocalClassName());
            if (idText.length == 2) ((TextView) view).setText(idText[1]);
            else view.performClick();
            screen = follow(screen);
        }
        System.out.println("Screen: " + screen.getClass().getName() + "\nTitle: " + screen.getTitle());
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

    /** Opens each screen the current one starts, until one starts no other. */
    private static Activity follow(Activity screen) throws ClassNotFoundException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() == null) { System.out.println("-> outside the app: " + next); continue; }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("-> " + type.getName());
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        return screen;
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
