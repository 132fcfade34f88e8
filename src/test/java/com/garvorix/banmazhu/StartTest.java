/*
 * These Robolectric tests follow the app from start to its first real screen. The splash either
 * waits five seconds and leads to the guide and then login, or is skipped with a cached user, and
 * it then opens the main or the master screen depending on that user's isMaster. Register sends an
 * SMS code and picks an area before creating the company. Login checks the number and the code,
 * and opens the company marked as default.
 */
package com.garvorix.banmazhu;

import android.os.Looper;
import android.widget.EditText;

import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.login.LoginActivity;
import com.garvorix.banmazhu.control.login.RegisterActivity;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.control.master.MasterMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Splash, guide, register and log in.
 */
public class StartTest extends AppTestCase {

    @Test
    public void splashLeadsNewUserThroughGuideToLogin() {
        // This splash is built and left at once: back is pressed and the activity is destroyed
        // before any time passes.
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Advancing the main looper five seconds runs any delayed task the splash posted; none may
        // start an activity after it has been left.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // Nothing starts at once. Only after the five seconds is the guide started and the splash
        // set finishing.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        GuideActivity guide = next(welcome, GuideActivity.class);
        assertTrue(welcome.isFinishing());
        click(find(guide.getWindow().getDecorView(), "开始使用"));
        next(guide, LoginActivity.class);
    }

    @Test
    public void splashSkipOpensMainScreenOfCachedUserAndShowsTheCompanyAd() {
        signUp("13000000001", "甲装饰");
        User user = UserCache.getUser();
        // The ad path and an expiry far ahead are set on the company's row, so the splash puts
        // that path in UserCache as the photo.
        backend.db.first("organization", "organizationId", user.getOrganizationId())
                .with("advertisement", "ad/start-0").with("expireTime", "2099-01-01");
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        assertEquals("ad/start-0", UserCache.getPhoto());
        click(welcome.findViewById(R.id.jump));
        next(welcome, MainActivity.class);

        // With isMaster set to "true" on the cached user, the skip button leads to the master
        // screen instead of the main one.
        user.setIsMaster("true");
        UserCache.putUser(user);
        welcome = launch(WelcomeActivity.class);
        click(welcome.findViewById(R.id.jump));
        next(welcome, MasterMainActivity.class);
    }

    @Test
    public void registerThenLogInOpensMainScreen() {
        RegisterActivity register = launch(RegisterActivity.class);
        type((EditText) register.findViewById(R.id.company), "乙装饰");
        type((EditText) register.findViewById(R.id.phone), "13000000002");
        click(register.findViewById(R.id.send));
        // smsCode supplies the code the send step produced for this number, so it has to run after
        // the send click.
        type((EditText) register.findViewById(R.id.code), smsCode("13000000002"));
        click(register.findViewById(R.id.area));
        // Confirming the area dialog without turning any wheel accepts the picker's first entries.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        click(register.findViewById(R.id.register));
        assertEquals("注册成功，请登录", toast());

        MainActivity main = login("13000000002", MainActivity.class);
        assertEquals("乙装饰", ((android.widget.TextView) main.findViewById(R.id.title)).getText().toString());
        // After login, the cached user belongs to the new company's organization row.
        assertEquals(backend.db.first("organization", "companyName", "乙装饰").str("organizationId"),
                UserCache.getUser().getOrganizationId());
    }

    @Test
    public void registerInACityWithoutAreas() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        click(register.findViewById(R.id.area));
        // Each turn of a column refills the columns after it, so turning the province first makes
        // its cities available in column 1.
        Object picker = field(register, "pvOptions");
        turnWheel(picker, 0, "广东省");
        turnWheel(picker, 1, "东莞市");
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertEquals("广东省东莞市", text(register, R.id.area));
        // The city has no areas, so the city name itself becomes the area code.
        assertEquals("东莞市", field(register, "areaCode"));
    }

    @Test
    public void loginOpensTheScreenOfTheDefaultCompany() {
        register("13000000004", "丁装饰");
        // The second company has a master membership, but isDefault is "false". Login must pick
        // the default company, so the cached user is not a master.
        Db.Row other = backend.db.insert("organization", "organizationId", new Db.Row().with("companyName", "戊装饰"));
        backend.db.insert("member", "memberId", new Db.Row()
                .with("userId", backend.db.first("user", "mobile", "13000000004").str("userId"))
                .with("organizationId", other.str("organizationId")).with("isAdmin", "false")
                .with("isMaster", "true").with("isDefault", "false"));
        login("13000000004", MainActivity.class);
        assertEquals("false", UserCache.getUser().getIsMaster());
    }

    @Test
    public void loginRefusesShortPhoneAndWrongCode() {
        register("13000000003", "丙装饰");
        LoginActivity login = launch(LoginActivity.class);
        // A seven-digit number is refused at the send step, before any code is sent.
        type((EditText) login.findViewById(R.id.phone), "1300000");
        click(login.findViewById(R.id.send));
        assertEquals("请输入手机号", toast());

        type((EditText) login.findViewById(R.id.phone), "13000000003");
        type((EditText) login.findViewById(R.id.code), "000000");
        click(login.findViewById(R.id.login));
        assertEquals("验证码错误", toast());
        // A wrong code caches no user.
        assertNull(UserCache.getUser());

        // The try button leads on without logging in.
        click(login.findViewById(R.id.use_try));
        next(login, TryActivity.class);
    }
}
