package com.garvorix.banmazhu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.manggeek.android.geek.cache.StringCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against a running backend stand-in (system property "url"),
 * from WelcomeActivity, and follows the screens it opens. Each screen's class and visible texts
 * are printed, numbered (and those of a dialog that is showing), and a PNG of it is saved under target/. Commands from standard input:
 * "tap N", "type N text", "wait S" (lets S seconds pass), "back", "quit". See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private final List<Activity> screens = new ArrayList<>();
    private final List<View> shown = new ArrayList<>();
    private int pictures;

    @Test
    public void run() throws Exception {
        StringCache.put("url", System.getProperty("url", "http://127.0.0.1:8080/"));
        screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        show();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("tap")) {
                shown.get(Integer.parseInt(words[1])).performClick();
            } else if (words[0].equals("type")) {
                ((EditText) shown.get(Integer.parseInt(words[1]))).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(words[1]), TimeUnit.SECONDS);
            } else if (words[0].equals("back")) {
                top().onBackPressed();
            }
            show();
        }
    }

    private Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** Lets answers arrive, follows a started screen, drops finished ones, prints the top one. */
    private void show() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent started = shadowOf(top()).getNextStartedActivity();
        for (Activity activity : new ArrayList<>(screens)) {
            if (activity.isFinishing() && screens.size() > 1) {
                screens.remove(activity);
            }
        }
        if (started != null && started.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(cls, started).setup().get());
            show();
            return;
        }
        View root = top().getWindow().getDecorView();
        shown.clear();
        System.out.println("== " + top().getClass().getSimpleName());
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + (++pictures) + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: " + file.getPath());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView || view.hasOnClickListeners()) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            String hint = view instanceof TextView && ((TextView) view).getHint() != null ? " (" + ((TextView) view).getHint() + ")" : "";
            if (!text.isEmpty() || !hint.isEmpty() || view.hasOnClickListeners()) {
                System.out.println("[" + shown.size() + "] " + view.getClass().getSimpleName() + ": " + text + hint);
                shown.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
