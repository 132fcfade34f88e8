/*
 * Exercises the owner's side of the app. ownedProject signs up a company user, inserts a project
 * and adds an owner with login allowed through BasicInfoFragment and AddOwnerActivity, then
 * returns the project id. The owner then logs in on MasterMainActivity, opens the project
 * read-only and logs out. Without the login box no user row is made for the owner. A newer version
 * row brings up UpdateDialog, and back has to be pressed twice to leave.
 */
package com.garvorix.banmazhu;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.AddOwnerActivity;
import com.garvorix.banmazhu.control.detail.BasicInfoFragment;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.login.LoginActivity;
import com.garvorix.banmazhu.control.master.MasterBasicInfoFragment;
import com.garvorix.banmazhu.control.master.MasterMainActivity;
import com.garvorix.banmazhu.dialog.UpdateDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's side. */
public class OwnerTest extends AppTestCase {

    /** A company user adds the owner (login allowed) to a new project, which is returned. */
    static String ownedProject(String companyMobile, String ownerMobile) {
        // substring(7) keeps the last four characters of the 11-character mobile, so the company
        // and project names end in them; the title check later reads 湖滨花园0201.
        signUp(companyMobile, "业主装饰" + companyMobile.substring(7));
        String id = insertProject("湖滨花园" + companyMobile.substring(7));
        BasicInfoFragment info = launch(BasicInfoFragment.class, extra(id));
        click(info.findViewById(R.id.add));
        AddOwnerActivity add = next(info, AddOwnerActivity.class);
        type((EditText) add.findViewById(R.id.name), "陈业主");
        type((EditText) add.findViewById(R.id.phone), ownerMobile);
        ((CheckBox) add.findViewById(R.id.power)).setChecked(true);
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        return id;
    }

    @Test
    public void ownerLogsInReadsTheProjectAndLogsOut() {
        String id = ownedProject("13600000201", "13600000202");
        // The area is set in the backend before login, so the info screen reads it as 88 ㎡.
        backend.db.first("project", "id", id).put("area", "88");
        MasterMainActivity main = login("13600000202", MasterMainActivity.class);
        ListView projects = (ListView) main.findViewById(R.id.listview);
        assertEquals(1, projects.getAdapter().getCount());
        tap(projects, 0);
        ProjectDetailActivity detail = next(main, ProjectDetailActivity.class);
        // The owner sees no more button, 0% progress with no step done, and no edit or add on the
        // info page.
        assertEquals(View.GONE, detail.findViewById(R.id.more).getVisibility());
        Fragment page = field(detail, "masterProjectDetailActivity");
        assertEquals("湖滨花园0201", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("0%", ((TextView) page.getView().findViewById(R.id.progress)).getText().toString());
        click(page.getView().findViewById(R.id.basic_info));
        MasterBasicInfoFragment info = next(detail, MasterBasicInfoFragment.class);
        assertEquals("88 ㎡", ((TextView) info.findViewById(R.id.area)).getText().toString());
        assertFalse(info.findViewById(R.id.edit).isShown());
        assertFalse(info.findViewById(R.id.add).isShown());

        click(main.findViewById(R.id.tab_message));
        assertTrue(((Fragment) field(main, "messageFragment")).isVisible());
        // Logging out returns to LoginActivity and clears the cached user.
        click(main.findViewById(R.id.logout));
        next(main, LoginActivity.class);
        assertNull(UserCache.getUser());
    }

    @Test
    public void ownerWithoutLoginSeesNoProject() {
        signUp("13600000211", "业主装饰0211");
        String id = insertProject("湖滨花园0211");
        BasicInfoFragment info = launch(BasicInfoFragment.class, extra(id));
        click(info.findViewById(R.id.add));
        AddOwnerActivity add = next(info, AddOwnerActivity.class);
        type((EditText) add.findViewById(R.id.name), "林业主");
        type((EditText) add.findViewById(R.id.phone), "13600000212");
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        // Without the login box, no user row exists for the owner's mobile.
        assertNull(backend.db.first("user", "mobile", "13600000212"));
    }

    @Test
    public void newVersionIsOfferedAndBackTwiceExits() {
        ownedProject("13600000221", "13600000222");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The version row's download points at the backend's file path, and finally removes the
        // row so later tests find the version table as before.
        Db.Row version = new Db.Row().with("version", "1.0.1").with("downUrl", backend.url() + Db.FILES + "app.apk");
        backend.db.table("version").add(version);
        try {
            MasterMainActivity main = login("13600000222", MasterMainActivity.class);
            assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            // The first back press only shows the press-again toast and leaves the screen open;
            // the second one finishes it.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次,退出应用", toast());
            assertFalse(main.isFinishing());
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(main.isFinishing());
        } finally {
            backend.db.table("version").remove(version);
        }
    }
}
