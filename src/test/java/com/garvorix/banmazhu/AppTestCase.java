package com.garvorix.banmazhu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvorix.android.photoview.PhotoActivity;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.login.LoginActivity;
import com.garvorix.banmazhu.control.main.AddProjectActivity;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.manggeek.android.geek.cache.StringCache;
import com.manggeek.android.geek.http.GeekHttp;
import com.manggeek.android.geek.http.Result;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one in-process backend stand-in for the test sandbox, whose address is put
 * in StringCache "url" before any request is made, and helpers that drive screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static Backend backend;
    /** The controllers of the screens opened by launch, to bring them back with resume. */
    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
        }
        StringCache.put("url", backend.url());
        System.setProperty("bucket", backend.url() + Db.FILES);
        SCREENS.clear();
    }

    /** Runs the main looper until every request under way has been answered and handled. */
    public static void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 30000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            boolean busy = GeekHttp.getHttp().pending() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SMS code that the backend stand-in printed for the mobile. */
    public static String smsCode(String mobile) {
        return backend.db.first("smsCode", "mobile", mobile).str("code");
    }

    /** Registers a company for the mobile through the app's UserBo, as RegisterActivity sends it. */
    public static void register(String mobile, String company) {
        final Result[] results = new Result[2];
        UserBo.gainCode(mobile, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                results[0] = result;
            }
        });
        settle();
        UserBo.register("杭州市", company, mobile, smsCode(mobile), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                results[1] = result;
            }
        });
        settle();
        assertTrue(results[1].getMsg(), results[1].isSuccess());
    }

    /** Logs in on LoginActivity with the code that the server sent, and opens the screen it starts. */
    public static <T extends Activity> T login(String mobile, Class<T> home) {
        LoginActivity login = launch(LoginActivity.class);
        type((EditText) login.findViewById(R.id.phone), mobile);
        click(login.findViewById(R.id.send));
        type((EditText) login.findViewById(R.id.code), smsCode(mobile));
        click(login.findViewById(R.id.login));
        return next(login, home);
    }

    /** A new company with its registrant logged in on the main screen. */
    public static MainActivity signUp(String mobile, String company) {
        register(mobile, company);
        return login(mobile, MainActivity.class);
    }

    /** A company whose registrant, given the name, is logged in on the main screen. */
    public static MainActivity namedSignUp(String mobile, String company, String name) {
        MainActivity main = signUp(mobile, company);
        name(mobile, name);
        return main;
    }

    /** Gives the user of the mobile, and its members in every company, the name. */
    public static void name(String mobile, String name) {
        Db.Row user = backend.db.first("user", "mobile", mobile);
        user.put("name", name);
        for (Db.Row member : backend.db.where("member", "userId", user.str("userId"))) {
            member.put("name", name);
        }
    }

    /** A company whose registrant, named 王工, adds a project on AddProjectActivity; its detail screen. */
    public static ProjectDetailActivity newProject(String mobile) {
        namedSignUp(mobile, "工地装饰" + mobile.substring(2), "王工");
        AddProjectActivity add = launch(AddProjectActivity.class);
        type((EditText) add.findViewById(R.id.address), "滨江区" + mobile.substring(2) + "号");
        click(add.findViewById(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        ProjectDetailActivity detail = next(add, ProjectDetailActivity.class);
        layout(detail);
        return detail;
    }

    /** A company whose registrant, named 王工, has one project put straight into the backend; its id. */
    public static String companyProject(String mobile) {
        namedSignUp(mobile, "材料装饰" + mobile.substring(7), "王工");
        return insertProject("滨江" + mobile.substring(7));
    }

    /** A project of the logged-in user's company with the user on it, as adding one leaves it; its id. */
    public static String insertProject(String name) {
        Db.Row project = backend.db.insert("project", "id", new Db.Row()
                .with("organizationId", UserCache.getUser().getOrganizationId()).with("projectName", name)
                .with("userId", UserCache.getUser().getUserId()).with("createTime", "2026-12-01").with("signedTime", null));
        project.put("projectId", project.str("id"));
        backend.db.table("projectMember").add(new Db.Row().with("projectId", project.str("id"))
                .with("organizationId", project.str("organizationId"))
                .with("userId", UserCache.getUser().getUserId()).with("isVisible", "true"));
        return project.str("id");
    }

    /** A named staff member of the logged-in user's company; the user's id. */
    public static String staff(String name, String mobile) {
        Db.Row user = backend.db.insert("user", "userId", new Db.Row().with("mobile", mobile).with("name", name));
        return backend.db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                .with("organizationId", UserCache.getUser().getOrganizationId()).with("isAdmin", "false")
                .with("isMaster", "false").with("isDefault", "true").with("name", name).with("mobile", mobile)).str("userId");
    }

    /** The intent that the screens of a project are opened with. */
    public static Intent extra(String projectId) {
        return new Intent().putExtra("projectId", projectId);
    }

    /** Starts the screen and lets it load, keeping its controller for resume. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        SCREENS.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent());
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        return launch(cls, intent);
    }

    /** Taps the view with the id and opens the screen that starts. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from.findViewById(id));
        return next(from, cls);
    }

    /** Opens the project's detail screen and taps the entry with the id there; the screen it opens. */
    public static <T extends Activity> T openEntry(String projectId, int entry, Class<T> cls) {
        return open(launch(ProjectDetailActivity.class, extra(projectId)), entry, cls);
    }

    /** Brings a launched screen back to the front, as after the screen above it closes, and lays it out. */
    public static void resume(Activity activity) {
        SCREENS.get(activity).pause().resume();
        settle();
        layout(activity);
    }

    /** Measures and lays out the screen, as a frame would, and handles what that started. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            settle();
        }
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    public static void type(EditText editText, String text) {
        editText.setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the confirm button of the dialog shown last. */
    public static void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
    }

    /** The first visible TextView (or button) under root that shows exactly this text. */
    public static TextView find(View root, String text) {
        List<TextView> found = shows(root, text);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        return found.get(0);
    }

    private static List<TextView> shows(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The text of the TextView with the id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The view that the list's adapter makes for the row. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the TextView with the id in the row. */
    public static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** The texts of the TextView with the id in every row. */
    public static List<String> names(ListView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(rowText(list, i, id));
        }
        return names;
    }

    /** The rows of a list, its footers left out. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Taps the row as a user does and lets what that starts run. */
    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        settle();
    }

    /** Drags the row to the left as a finger does, taps the delete button that slides in and confirms. */
    public static void swipeDelete(ListView list, int position) {
        // The list is laid out by its window, at the size a user sees: a size of our own is undone by the
        // window's next frame (a picture that loads asks for one), which rebinds the rows and closes the menu.
        list.requestLayout();
        settle();
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int width = list.getWidth();
        float[] xs = {width - 10, width * 3 / 4f, width / 2f, width / 2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        click(find(row, "删除"));
        confirm();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the row or option showing the text in the popup window shown last. */
    public static void pickOption(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_listview);
        if (list == null) {
            click(find(popup.getContentView(), text));
            return;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (!shows(row, text).isEmpty()) {
                list.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A field of the object, declared by its class or a superclass. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> cls = owner.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Empties the device's pictures folder and writes square PNGs of the side there; the first one's bytes. */
    public static byte[] pictures(int side, String... names) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        for (String name : names) {
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < side; x++) {
                for (int y = 0; y < side; y++) {
                    image.setRGB(x, y, (x * 7 + y * 13) & 0xffffff);
                }
            }
            ImageIO.write(image, "png", new File(dir, name));
        }
        return Files.readAllBytes(new File(dir, names[0]).toPath());
    }

    /**
     * Ticks the first count pictures on PhotoActivity, opened from the screen's edit button or else
     * from the add cell at the end of its grid, hands them back and waits for them in the grid.
     */
    public static void pickPhotos(Activity screen, final int count) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.pic_layout);
        final int before = grid.getAdapter().getItemCount();
        layout(screen);
        View edit = screen.findViewById(R.id.edit);
        click(edit != null ? edit : grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), request.intent.getComponent().getClassName());
        PhotoActivity photo = launch(PhotoActivity.class, request.intent);
        layout(photo);
        ListView pictures = findList(photo.getWindow().getDecorView());
        for (int i = 0; i < count; i++) {
            click(pictures.getChildAt(i));
        }
        click(find(photo.getWindow().getDecorView(), "确定"));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        waitFor("pictures in the grid", new Condition() {
            public boolean met() {
                return grid.getAdapter().getItemCount() >= before + count;
            }
        });
        layout(screen);
    }

    /** Turns the wheel of the picker's column to the entry with the text, as a finger does. */
    public static void turnWheel(Object picker, int column, String text) throws Exception {
        android.widget.NumberPicker wheel = AppTestCase.<List<android.widget.NumberPicker>>field(picker, "columns").get(column);
        java.lang.reflect.Method turn = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(wheel, wheel.getMinValue() + java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(text), true);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds: uploads post their results there from their threads. */
    private static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            settle();
        }
    }

    /** Waits until the toast shown last says the text. */
    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Condition() {
            public boolean met() {
                return text.equals(toast());
            }
        });
    }

    /** Waits until the screen closes, as it does once its uploads are done. */
    public static void waitForFinish(final Activity screen) {
        waitFor("the screen to close", new Condition() {
            public boolean met() {
                return screen.isFinishing();
            }
        });
    }
}
