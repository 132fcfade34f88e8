package com.garvorix.banmazhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.control.login.LoginActivity;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.manggeek.android.geek.cache.StringCache;
import com.manggeek.android.geek.http.GeekHttp;
import com.manggeek.android.geek.http.Result;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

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

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
        }
        StringCache.put("url", backend.url());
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

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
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

    /** The first visible TextView (or button) under root that shows exactly this text. */
    public static TextView find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        return found.get(0);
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
}
