/*
 * Runs the app on a simulated device and drives it from standard input, one command per line.
 * After each command, show() lets the main looper and background work run. It then starts the
 * screens and services that were asked for and closes finished screens, repeating until nothing
 * changes, and prints and draws the top window. The views that print() numbers are kept in shown,
 * so a command names a view by its number from the last printout. Screens is the back stack, with
 * its last entry on top. Pop-up windows and dialogs count only when their context unwraps to that
 * top activity.
 */
package com.garvorix.banmazhu;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.manggeek.android.geek.cache.StringCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the host's part (Android's lifecycle, windows, permissions, the device's pictures) and the
 * user's finger. It starts the app under Robolectric against a running backend stand-in (system property "url")
 * from WelcomeActivity, starts each screen that is asked for and pauses the one below, hands a finished screen's
 * result to the screen below and resumes it, runs started services, and prints what leaves the app. Each step
 * prints the top screen's class and visible texts, numbered (then those of a showing dialog or pop-up window, a
 * permission request, notifications), and saves a PNG of it under target/. Commands from standard input: see the
 * README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    /**
     * With 360x640 dp at xhdpi (2 px per dp) from the qualifiers, the screen is 720x1280 px. These
     * sizes are used for layout, for the picture, and for deciding which views lie beside the
     * screen.
     */
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    /** A screen on the back stack, with the request that started it (null for the first). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * closeScreens hands a result to the screen below only when this request's code is not
         * negative.
         */
        final ShadowActivity.IntentForResult request;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.request = request;
        }
    }

    /**
     * Always holds at least one entry while the app is open; top() reads the last one.
     */
    private final List<Screen> screens = new ArrayList<>();
    /**
     * Service controllers are kept here, and the list's size gives the next start id: 1 for the
     * first service, 2 for the next.
     */
    private final List<Object> services = new ArrayList<>();
    /**
     * Index equals the number printed in brackets. The list is rebuilt on each step, so old
     * numbers stop being valid.
     */
    private final List<View> shown = new ArrayList<>();
    /**
     * The last permission request already printed, compared by identity so that each request is
     * printed once. Asker is the screen that made it, so "allow" answers that screen even if
     * another is on top by then.
     */
    private ShadowActivity.PermissionsRequest asked;
    private Activity asker;
    /**
     * The block last printed, so that notifications are printed again only when their texts
     * change.
     */
    private String notifications = "";
    /**
     * Counts pictures, so the first is screen-1.png.
     */
    private int pictures;

    @Test
    public void run() throws Exception {
        // The app reads the backend's address from this cache entry; without the property, a local
        // default is used.
        StringCache.put("url", System.getProperty("url", "http://127.0.0.1:8080/"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
        ShadowView.setUseRealDrawTraversals(true); // windows draw their frames, so view animations run to their end
        // setup() takes the screen through create, start and resume. With no request, this first
        // screen never hands back a result.
        screens.add(new Screen(Robolectric.buildActivity(WelcomeActivity.class).setup(), null));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        show();
        // The loop's update step prints after every command. "quit" or the end of input stops it.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); show()) {
            // Once the app has closed, only "start" does anything; every other line is ignored.
            if (line.trim().equals("start") && screens.isEmpty()) { // the app's icon, on the same device
                screens.add(new Screen(Robolectric.buildActivity(WelcomeActivity.class).setup(), null));
            } else if (!screens.isEmpty()) {
                // Splitting into at most three words keeps spaces in typed text: "type 4 a b"
                // gives the text "a b".
                command(line.trim().split(" ", 3));
            }
        }
    }

    @After
    public void drawNoMore() {
        ShadowView.setUseRealDrawTraversals(false); // the tests that run after this in the same JVM draw no frames
    }

    private void command(String[] words) throws Exception {
        String what = words[0];
        View view = null;
        if (what.matches("tap|type|swipe|drag|pull")) {
            // A missing or non-numeric second word becomes -1, which fails the range check below.
            int number = words.length > 1 && words[1].matches("\\d+") ? Integer.parseInt(words[1]) : -1;
            if (number < 0 || number >= shown.size()) {
                System.out.println("no view " + (words.length > 1 ? words[1] : ""));
                return;
            }
            view = shown.get(number);
            if (what.matches("swipe|drag") && listOf(view) == null) {
                System.out.println("no list holds view " + number);
                return;
            }
        }
        if (what.equals("tap")) {
            // An optional third word repeats the tap, so "tap 3 2" taps view 3 twice; a
            // non-numeric count throws.
            for (int i = words.length > 2 ? Integer.parseInt(words[2]) : 1; i > 0; i--) {
                tap(view);
                Thread.sleep(100); // quick taps, without the step's wait
            }
        } else if (what.equals("type")) {
            type(view, words.length > 2 ? words[2] : "");
        } else if (what.equals("swipe")) {
            ViewGroup list = listOf(view);
            View row = rowOf(view, list);
            // rowOf returns the list's direct child, so its top is in the list's own coordinates
            // and y is the row's middle.
            float y = row.getTop() + row.getHeight() / 2f;
            // On a 720 px wide list, the finger goes from x 648 to x 288, a leftward swipe across
            // the row.
            drag(list, list.getWidth() * 0.9f, y, list.getWidth() * 0.4f, y);
        } else if (what.equals("drag")) {
            ViewGroup list = listOf(view);
            int tries = 0;
            do {
                // Each pass scrolls up by 80% of the list's height; the list has a second to
                // settle between passes.
                drag(list, list.getWidth() / 2f, list.getHeight() * 0.9f, list.getWidth() / 2f, list.getHeight() * 0.1f);
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            } while ((list instanceof AbsListView ? ((AbsListView) list).getLastVisiblePosition() < ((AbsListView) list).getCount() - 1
                    : list.canScrollVertically(1)) && ++tries < 20);
        } else if (what.equals("pull")) {
            // Without a list above it, the view itself is pulled, as with an empty
            // SwipeRefreshLayout.
            View list = listOf(view) != null ? listOf(view) : view;
            int[] at = new int[2];
            list.getLocationInWindow(at); // the finger goes down on the window, whose layouts take it in turn
            float x = at[0] + list.getWidth() / 2f;
            // Points are in window coordinates, so the events go to the root, which routes them
            // down; the finger moves from 10% to 90% of the target's height.
            drag(list.getRootView(), x, at[1] + list.getHeight() * 0.1f, x, at[1] + list.getHeight() * 0.9f);
        } else if (what.equals("wait")) {
            // Advances looper time by the given number of seconds, without real sleeping.
            shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(words[1]), TimeUnit.SECONDS);
        } else if (what.equals("back")) {
            back();
        } else if (what.equals("allow") && asked != null) {
            // Every requested permission is reported as granted, in the order asked.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Granting on the application makes later permission checks pass; the callback then
            // tells the screen that asked.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            asker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        } else if (what.equals("picture")) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The file is copied from the host path into the device's public Pictures folder under
            // its own name, replacing any earlier copy.
            File file = new File(words[1]);
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** A finger's tap: the clickable view under it takes it, else the list row that holds it. */
    private void tap(View view) {
        // Walks up the parents, so a tap on a plain text inside a button or a row still reaches a
        // handler; if none is found, nothing happens.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // v is the row itself here, so getPositionForView finds the item the tap fell on.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Types into a field; on a wheel picker, turns the wheel to the entry with that text as a finger does. */
    private void type(View view, String text) throws Exception {
        // Anything that is neither in a picker nor an EditText throws ClassCastException.
        if (!(view.getParent() instanceof NumberPicker)) {
            ((EditText) view).setText(text);
            return;
        }
        NumberPicker wheel = (NumberPicker) view.getParent();
        String[] entries = wheel.getDisplayedValues();
        // With shown names, only the first (max - min + 1) entries count. For min 1, max 3 and
        // entries a to d, "c" gives 1 + 2 = 3, while "d" gives indexOf -1 and so 0.
        int value = entries == null ? Integer.parseInt(text)
                : wheel.getMinValue() + Arrays.asList(entries).subList(0, wheel.getMaxValue() - wheel.getMinValue() + 1).indexOf(text);
        // Catches both an unknown entry, which gives min - 1, and a number below the range.
        if (value < wheel.getMinValue()) {
            System.out.println("no entry " + text);
            return;
        }
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        // Passing true makes the picker notify its value-change listener, as a finger's turn does.
        turn.invoke(wheel, value, true);
    }

    /** The back key goes to the window on top: a pop-up window, a dialog, else the screen. */
    private void back() {
        PopupWindow popup = popup();
        List<Dialog> dialogs = dialogs();
        // Each press is a down event followed by an up event, both sent to the same window.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            KeyEvent key = new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0);
            if (popup != null) {
                popup.getContentView().getRootView().dispatchKeyEvent(key);
            } else if (!dialogs.isEmpty()) {
                // The last dialog in the list is the one shown most recently, so it is the one on
                // top.
                dialogs.get(dialogs.size() - 1).dispatchKeyEvent(key);
            } else {
                top().dispatchKeyEvent(key);
            }
        }
    }

    /** A finger pressed on the view, moved slowly from one point to the other and lifted. */
    private void drag(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten moves, 20 ms apart, cover the path in equal tenths. For x 648 to 288, the fifth move
        // is at 468.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        // After a 200 ms gap, a further move repeats the end point, then the finger lifts 20 ms
        // later.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The list (an AdapterView or a RecyclerView) that holds the view, else null. */
    private static ViewGroup listOf(View view) {
        ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
        // Recurses up the chain; reaching a parent that is not a ViewGroup, such as the window's
        // root, gives null.
        return parent == null || parent instanceof AdapterView || parent instanceof RecyclerView ? parent : listOf(parent);
    }

    private static View rowOf(View view, ViewGroup list) {
        // Assumes list is an ancestor, as listOf guarantees; otherwise the walk casts a parent
        // that is not a View and throws.
        return view.getParent() == list ? view : rowOf((View) view.getParent(), list);
    }

    private Activity top() {
        return screens.get(screens.size() - 1).controller.get();
    }

    private PopupWindow popup() {
        // Only the most recently shown pop-up window is checked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && onTop(popup.getContentView().getContext()) ? popup : null;
    }

    /** The dialogs showing over the top screen, in the order they were shown. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog listed more than once is kept only once.
            if (dialog.isShowing() && onTop(dialog.getContext()) && !dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private boolean onTop(Context context) {
        // Unwraps theme wrappers, such as a dialog's context, down to the activity. An application
        // context is left as it is and never matches.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == top();
    }

    /** Lets answers arrive and the host do its part, then prints the top screen, or that the app has closed. */
    private void show() throws Exception {
        for (boolean changed = true; changed; ) {
            settle();
            // The non-short-circuit | runs all three steps every round. Rounds repeat because a
            // new screen may start another screen or finish at once.
            changed = startScreens() | closeScreens() | startServices();
        }
        if (screens.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        View root = top().getWindow().getDecorView();
        // Laid out, settled, then laid out again, so that work posted during settling is measured
        // before printing.
        layout(root);
        settle();
        layout(root);
        shown.clear();
        System.out.println("== " + top().getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Its views are printed after the screen's, so their numbers continue where the screen's
        // stopped.
        if (popup() != null) {
            System.out.println("-- pop-up window");
            print(popup().getContentView());
            draw(canvas, popup().getContentView().getRootView());
        }
        for (Dialog dialog : dialogs()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
            draw(canvas, dialog.getWindow().getDecorView());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // A request seen before is not printed again. Asked is never cleared, so "allow" can be
        // sent again.
        if (request != null && request != asked) {
            asked = request;
            asker = top();
            System.out.println("-- permission asked: " + Arrays.toString(request.requestedPermissions) + " (allow)");
        }
        printNotifications();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Clearing the toast keeps the same toast from being printed on the next step.
            ShadowToast.reset();
        }
        // The target folder must already exist, or opening the file throws.
        File file = new File("target/screen-" + (++pictures) + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: " + file.getPath());
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds give 500 ms of looper time and about a second of real time, so that work
        // on other threads can post its answers.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Starts the screens asked for, in order, each over the one below, which pauses; prints intents that leave the app. */
    private boolean startScreens() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null; ) {
            started.add(next);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The requests are reversed after draining so that screens start in the order they were
        // asked for.
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult request : started) {
            Class<? extends Activity> screen = appClass(request.intent, Activity.class);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
                continue; // the system's permission dialog: printed with the screen, answered by "allow"
            } else if (screen == null) {
                System.out.println("intent: " + request.intent.getAction() + " " + request.intent.getData());
                continue;
            }
            if (!screens.isEmpty()) {
                // The old top is paused and stopped before the new screen is set up, as when a
                // screen covers another.
                screens.get(screens.size() - 1).controller.pause().stop();
            }
            screens.add(new Screen(Robolectric.buildActivity(screen, request.intent).setup(), request));
        }
        // Also true when only outside intents were printed; the next round then finds the queue
        // empty.
        return !started.isEmpty();
    }

    /**
     * Destroys finished screens; one that was started for a result hands it to the screen below, and a screen that
     * comes back on top is restarted and resumed.
     */
    private boolean closeScreens() {
        boolean closed = false;
        // Going from the top down means removing index i never shifts the entries still to be
        // checked.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (!screen.controller.get().isFinishing()) {
                continue;
            }
            closed = true;
            boolean onTop = i == screens.size() - 1;
            if (onTop) {
                screen.controller.pause();
            }
            screens.remove(i);
            // The screen below is resumed only if it is not finishing too. For A, B and C with B
            // and C finishing: once C goes, B becomes the top at i = 1, and A then gets B's result
            // and resumes.
            if (i > 0 && onTop && !screens.get(i - 1).controller.get().isFinishing()) {
                Screen below = screens.get(i - 1);
                below.controller.restart();
                if (screen.request != null && screen.request.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(screen.controller.get());
                    // The result comes from what the finished screen set through setResult.
                    shadowOf(below.controller.get()).receiveResult(screen.request.intent, finished.getResultCode(), finished.getResultIntent());
                }
                below.controller.resume().postResume();
            }
            (onTop ? screen.controller.stop() : screen.controller).destroy();
        }
        return closed;
    }

    private boolean startServices() {
        boolean started = false;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Intents that name no class of the app are dropped and are not printed.
            Class<? extends Service> service = appClass(intent, Service.class);
            if (service != null) {
                System.out.println("service: " + service.getSimpleName());
                // The controller is created and then handed its start intent, with start flags 0.
                services.add(Robolectric.buildService(service, intent).create().startCommand(0, services.size() + 1));
                started = true;
            }
        }
        return started;
    }

    /** The class of the app that the intent names or that the app's manifest resolves it to, else null. */
    private static <T> Class<? extends T> appClass(Intent intent, Class<T> type) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        // Services must be named explicitly. An implicit activity intent counts only if the app's
        // own manifest resolves it; other intents are printed as leaving the app.
        if (name == null && type == Activity.class) {
            android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())
                    ? info.activityInfo.name : null;
        }
        try {
            // A class that does not exist gives null. A class of the wrong type makes asSubclass
            // throw.
            return name == null ? null : Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Prints the notifications shown, with the texts of their own layouts, when they change. */
    private void printNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StringBuilder texts = new StringBuilder();
        // The whole block is rebuilt on each step and printed only if it differs from the last one
        // printed.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            if (notification.contentView != null) {
                // Inflating the notification's own layout into a fresh parent gives its texts,
                // which are appended after the title.
                FrameLayout bar = new FrameLayout(RuntimeEnvironment.getApplication());
                texts(notification.contentView.apply(RuntimeEnvironment.getApplication(), bar), texts);
            }
            texts.append('\n');
        }
        if (!texts.toString().equals(notifications)) {
            notifications = texts.toString();
            System.out.print(notifications);
        }
    }

    /**
     * Collects text in depth-first order, parent before children.
     */
    private static void texts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void layout(View root) {
        // Measures at exactly the screen size, so the screen fills the 720x1280 picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
    }

    /** Draws a dialog's or pop-up window's root view over the screen where its window's gravity puts it, kept on the screen. */
    private static void draw(Canvas canvas, View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        window.measure(spec(params.width, WIDTH), spec(params.height, HEIGHT));
        Rect frame = new Rect();
        // Gravity 0 is treated as top-start. Gravity.apply places the measured window within the
        // screen, moved by the window's x and y.
        Gravity.apply(params.gravity == 0 ? Gravity.TOP | Gravity.START : params.gravity, window.getMeasuredWidth(),
                window.getMeasuredHeight(), new Rect(0, 0, WIDTH, HEIGHT), params.x, params.y, frame);
        window.layout(0, 0, frame.width(), frame.height());
        // Shifts the frame back onto the screen. For left 40 and right 760, the shift is max(-40,
        // min(0, 720 - 760)) = -40, which gives 0 to 720.
        frame.offset(Math.max(-frame.left, Math.min(0, WIDTH - frame.right)), Math.max(-frame.top, Math.min(0, HEIGHT - frame.bottom)));
        canvas.save();
        canvas.translate(frame.left, frame.top);
        window.draw(canvas);
        canvas.restore();
    }

    /**
     * MATCH_PARENT fills the screen, WRAP_CONTENT may take up to the screen's size, and a fixed
     * size is used exactly.
     */
    private static int spec(int size, int screen) {
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
                : size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private void print(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Returning here also skips the view's children, so nothing inside a hidden or off-screen
        // view is numbered.
        if (view.getVisibility() != View.VISIBLE || at[0] >= WIDTH || at[0] + view.getWidth() <= 0) {
            return; // hidden, or beside the screen (a page that is not shown)
        }
        if (view instanceof TextView || view.hasOnClickListeners() || view.isClickable() || view instanceof SwipeRefreshLayout) { // pulled when empty
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            String hint = view instanceof TextView && ((TextView) view).getHint() != null ? " (" + ((TextView) view).getHint() + ")" : "";
            // Empty texts are numbered only if they can be tapped or pulled, or have a hint.
            if (!text.isEmpty() || !hint.isEmpty() || view.hasOnClickListeners() || view.isClickable() || view instanceof SwipeRefreshLayout) {
                String checked = view instanceof Checkable && ((Checkable) view).isChecked() ? " [checked]" : "";
                System.out.println("[" + shown.size() + "] " + view.getClass().getSimpleName() + ": " + text + hint + checked);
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
