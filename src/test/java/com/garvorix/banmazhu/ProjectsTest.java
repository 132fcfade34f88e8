/*
 * Robolectric tests that drive the projects screens end to end against the in-process database in
 * `backend.db`, then check both what the views show and which rows were written. Each test signs
 * up or logs in through inherited helpers and works through MainActivity, AddProjectActivity and
 * SearchActivity by clicking views and picking options. It reads the started Intent to see which
 * screen comes next. The shared addProject helper leaves a project row whose projectName is the
 * typed address, so later steps can look the project up by that address.
 */
package com.garvorix.banmazhu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.main.AddProjectActivity;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.control.main.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The projects tab, its filters, search, adding a project and switching company. */
public class ProjectsTest extends AppTestCase {

    @Test
    public void addProjectAsksForTheUsersNameFirst() {
        // signUp gives the user no name. The first confirm checks that an address is required, and
        // the second confirm, with an address, opens a name prompt instead of saving.
        MainActivity main = signUp("13100000001", "一号装饰");
        click(main.findViewById(R.id.add));
        AddProjectActivity add = next(main, AddProjectActivity.class);
        click(add.findViewById(R.id.confirm));
        assertEquals("请输入项目地址", toast());

        type((EditText) add.findViewById(R.id.address), "文三路1号");
        click(add.findViewById(R.id.confirm));
        // The name prompt is a dialog. The project is saved only on the third confirm, after the
        // name has been submitted and the "修改成功" toast has been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        type((EditText) dialog.findViewById(R.id.input), "张一");
        click(dialog.findViewById(R.id.submit));
        assertEquals("修改成功", toast());

        click(add.findViewById(R.id.confirm));
        // Advances the main looper by 600 ms of simulated time so that work posted after confirm
        // runs before the started activity is read. addProject does the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The typed address is stored as projectName, and the started screen gets that row's id as
        // its projectId extra. A single projectMember row means only the creator was enrolled.
        Db.Row project = backend.db.first("project", "projectName", "文三路1号");
        assertEquals(project.str("id"), intent.getStringExtra("projectId"));
        assertEquals(1, backend.db.where("projectMember", "projectId", project.str("id")).size());
    }

    @Test
    public void projectListSortsFiltersAndOpensAProject() {
        // namedSignUp gives the user a name up front, so addProject can save without going through
        // the name dialog.
        MainActivity main = namedSignUp("13100000002", "二号装饰", "张二");
        addProject(main, "南山路1号");
        addProject(main, "南山路2号");
        String organizationId = UserCache.getUser().getOrganizationId();
        Db.Row first = backend.db.first("project", "projectName", "南山路1号");
        // Only the second project gets a signedTime, so the "已签约" filter later keeps just that
        // project.
        backend.db.first("project", "projectName", "南山路2号").put("signedTime", "2024-05-01");
        // Another member who takes part in the first project only.
        Db.Row li = backend.db.insert("user", "userId", new Db.Row().with("mobile", "13100000102").with("name", "李二"));
        backend.db.insert("member", "memberId", new Db.Row().with("userId", li.str("userId"))
                .with("organizationId", organizationId).with("isAdmin", "false").with("isMaster", "false")
                .with("isDefault", "true").with("name", "李二"));
        // Written straight into projectMember, so the staff filter for 李二 should match the first
        // project only.
        backend.db.table("projectMember").add(new Db.Row().with("projectId", first.str("id")).with("userId", li.str("userId")));

        ListView list = (ListView) main.findViewById(R.id.listview);
        click(main.findViewById(R.id.sort_layout));
        pickOption("按时间降序");
        // Descending time puts the later-added 南山路2号 first.
        assertEquals(Arrays.asList("南山路2号", "南山路1号"), names(list, R.id.address));
        // Marking one schedule step of the first project done raises its completion, so descending
        // completion moves it ahead of the second project.
        backend.db.first("projectSchedule", "projectId", first.str("id")).put("state", "true");
        click(main.findViewById(R.id.sort_layout));
        pickOption("按完成度降序");
        assertEquals(Arrays.asList("南山路1号", "南山路2号"), names(list, R.id.address));
        click(main.findViewById(R.id.sort_layout));
        pickOption("按时间升序");
        assertEquals(Arrays.asList("南山路1号", "南山路2号"), names(list, R.id.address));

        click(main.findViewById(R.id.state_layout));
        pickOption("已签约");
        assertEquals(Arrays.asList("南山路2号"), names(list, R.id.address));
        // The state filter is set back to "全部" so that the staff filter is tested on its own.
        click(main.findViewById(R.id.state_layout));
        pickOption("全部");

        click(main.findViewById(R.id.staff_layout));
        pickOption("李二");
        assertEquals("李二", ((TextView) main.findViewById(R.id.staff)).getText().toString());
        assertEquals(Arrays.asList("南山路1号"), names(list, R.id.address));

        // Position 0 of the staff-filtered list is the first project, so its id must reach the
        // detail screen.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first.str("id"), intent.getStringExtra("projectId"));
    }

    @Test
    public void searchFindsProjectsAndStaffAsTheUserTypes() {
        MainActivity main = namedSignUp("13100000003", "三号装饰", "张三");
        addProject(main, "湖滨路8号");
        addProject(main, "延安路9号");
        click(main.findViewById(R.id.search));
        SearchActivity search = next(main, SearchActivity.class);
        type((EditText) search.findViewById(R.id.input), "湖滨");
        // settle lets the search results be built before project_layout is read. There is one
        // child row per match.
        settle();
        LinearLayout projects = (LinearLayout) search.findViewById(R.id.project_layout);
        assertEquals(1, projects.getChildCount());
        find(projects, "湖滨路8号");
        click(projects.getChildAt(0));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(backend.db.first("project", "projectName", "湖滨路8号").str("id"), intent.getStringExtra("projectId"));
        // Opening a result also finishes the search screen.
        assertTrue(search.isFinishing());

        // On page 1 the same search button searches staff, so "张" must list the user 张三 in
        // staff_layout.
        main.choosePage(1);
        click(main.findViewById(R.id.search));
        search = next(main, SearchActivity.class);
        type((EditText) search.findViewById(R.id.input), "张");
        settle();
        find(search.findViewById(R.id.staff_layout), "张三");
    }

    @Test
    public void switchingCompanyShowsThatCompanysProjects() {
        // The same mobile registers two companies, so one user belongs to both. login then opens
        // the main screen.
        register("13100000004", "四号装饰");
        register("13100000004", "四号二店");
        MainActivity main = login("13100000004", MainActivity.class);
        // The name is set after login so that addProject can save directly.
        name("13100000004", "张四");
        addProject(main, "武林路4号");
        ListView list = (ListView) main.findViewById(R.id.listview);
        TextView title = (TextView) main.findViewById(R.id.title);
        // The title starts on the first company registered.
        assertEquals("四号装饰", title.getText().toString());

        click(main.findViewById(R.id.title_layout));
        pickOption("四号二店");
        assertEquals("四号二店", title.getText().toString());
        // Picking a company in the title switches the cached user's organizationId, and the list
        // is reloaded for that company, which has no projects.
        assertEquals(backend.db.first("organization", "companyName", "四号二店").str("organizationId"),
                UserCache.getUser().getOrganizationId());
        assertEquals(0, names(list, R.id.address).size());

        click(main.findViewById(R.id.title_layout));
        pickOption("四号装饰");
        // Switching back shows the project again, so projects are listed per company.
        assertEquals(Arrays.asList("武林路4号"), names(list, R.id.address));
    }

    /** Adds a project on AddProjectActivity, opened from the main screen's add button. */
    static void addProject(MainActivity main, String address) {
        // Selects page 0, which holds the add button, whatever page the main screen was on before.
        main.choosePage(0);
        click(main.findViewById(R.id.add));
        AddProjectActivity add = next(main, AddProjectActivity.class);
        type((EditText) add.findViewById(R.id.address), address);
        click(add.findViewById(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ProjectDetailActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
