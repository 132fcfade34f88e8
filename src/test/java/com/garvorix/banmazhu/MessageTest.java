/*
 * Exercises the messages tab of both main screens against the in-process backend: the company,
 * official and knowledge pages, with their paging, refresh and taps. Tests reach a page through
 * tab and page, which search the activity's fragments and then the messages tab's child fragments,
 * and they read rows from each page's listview. Company messages are seeded straight into the
 * event table by event, while official and knowledge rows come from the backend's answers. One
 * test swaps two backend routes and restores them in a finally block, so later requests reach the
 * real ones.
 */
package com.garvorix.banmazhu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.main.AddProjectActivity;
import com.garvorix.banmazhu.control.main.CompanyMessageFragment;
import com.garvorix.banmazhu.control.main.KnowledgeFragment;
import com.garvorix.banmazhu.control.main.KnowledgeH5Activity;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.control.main.MessageFragment;
import com.garvorix.banmazhu.control.main.OfficialMessageFragment;
import com.garvorix.banmazhu.control.master.MasterMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import backend.Backend;
import backend.Db;
import backend.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab (company messages, official messages, knowledge articles). */
public class MessageTest extends AppTestCase {

    @Test
    public void companyMessageOpensItsProjectOrTheMineTab() {
        MainActivity main = signUp("13200000001", "一号消息装饰");
        // Page 2 of the main screen is the messages tab, and settle lets its first load come back.
        main.choosePage(2);
        settle();
        ListView list = list(page(main, CompanyMessageFragment.class));
        assertEquals(0, rows(list));
        // An empty list shows the 暂无数据 view.
        find(list.getRootView(), "暂无数据");

        // The name set here is what the project-created message starts with.
        backend.db.first("user", "mobile", "13200000001").put("name", "王一");
        main.choosePage(0);
        click(main.findViewById(R.id.add));
        AddProjectActivity add = next(main, AddProjectActivity.class);
        type((EditText) add.findViewById(R.id.address), "西湖路1号");
        click(add.findViewById(R.id.confirm));
        // Idles the main looper 600 ms so the work posted after confirming runs, then takes the
        // activity started from add.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(add).getNextStartedActivity();
        event("王一修改了公司资料");
        main.choosePage(2);
        settle();

        // Newest first: the event seeded after the project is row 0.
        assertEquals(2, rows(list));
        assertEquals("王一修改了公司资料", rowText(list, 0, R.id.name));
        assertEquals("王一新建了项目西湖路1号", rowText(list, 1, R.id.name));
        // The date line names the operator before the time.
        assertTrue(rowText(list, 1, R.id.date).startsWith("操作人：王一  操作时间 "));
        // A message tied to a project opens that project's detail, carrying its id.
        tap(list, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(backend.db.first("project", "projectName", "西湖路1号").str("id"), intent.getStringExtra("projectId"));

        // Row 0 has project id 0, so tapping it starts nothing and checks tab 3 instead.
        tap(list, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.option);
        assertTrue(((RadioButton) tabs.getChildAt(3)).isChecked());
    }

    @Test
    public void companyMessagesPageOnScrollAndRefreshFromTheTop() throws Exception {
        MainActivity main = signUp("13200000002", "二号消息装饰");
        // Twelve messages: a full first page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) {
            event("消息" + i);
        }
        main.choosePage(2);
        settle();
        CompanyMessageFragment company = page(main, CompanyMessageFragment.class);
        ListView list = list(company);
        assertEquals(10, rows(list));
        assertEquals("消息12", rowText(list, 0, R.id.name));
        scrollToEnd(list);
        assertEquals(12, rows(list));
        assertEquals("消息1", rowText(list, 11, R.id.name));
        // A scroll past the end with nothing more to fetch adds no rows.
        scrollToEnd(list);
        assertEquals(12, rows(list));

        event("消息13");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) company.getView().findViewById(R.id.swipe);
        // The listener comes from SwipeRefreshLayout's private mListener. Setting refreshing to
        // true first lets the later check show that the page turned the spinner off.
        SwipeRefreshLayout.OnRefreshListener refresh = field(swipe, "mListener");
        swipe.setRefreshing(true);
        refresh.onRefresh();
        settle();
        // A refresh starts again from the first page, so 13 messages give 10 rows with the newest
        // on top.
        assertEquals(10, rows(list));
        assertEquals("消息13", rowText(list, 0, R.id.name));
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void officialMessagesLoadTenAPageAndOpenTheirPage() throws Exception {
        MainActivity main = signUp("13200000003", "三号消息装饰");
        main.choosePage(2);
        // rb_appointing selects the official messages page.
        click(tab(main).getView().findViewById(R.id.rb_appointing));
        ListView list = list(page(main, OfficialMessageFragment.class));
        assertEquals(10, rows(list));
        scrollToEnd(list);
        assertEquals(12, rows(list));
        assertEquals("欢迎使用项目管理助手", rowText(list, 11, R.id.name));

        assertEquals("春节期间客服安排通知", rowText(list, 4, R.id.name));
        // Row 4 hides its detail view, and tapping it starts nothing.
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.detail).getVisibility());
        tap(list, 4);
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(list, 0);
        // Row 0 opens the web page titled 官方消息, with its article id at the end of the URL.
        KnowledgeH5Activity page = next(main, KnowledgeH5Activity.class);
        assertEquals("官方消息", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("aid=101"));
    }

    @Test
    public void knowledgeArticleOpensItsPageAndIsShared() {
        MainActivity main = signUp("13200000004", "四号消息装饰");
        main.choosePage(2);
        // rb_appointed selects the knowledge page.
        click(tab(main).getView().findViewById(R.id.rb_appointed));
        ListView list = list(page(main, KnowledgeFragment.class));
        assertEquals(3, rows(list));
        assertEquals("瓷砖铺贴常见问题", rowText(list, 1, R.id.name));
        tap(list, 1);
        KnowledgeH5Activity page = next(main, KnowledgeH5Activity.class);
        assertEquals("装修知识", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("aid=202"));

        click(page.findViewById(R.id.share));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The WeChat row answers with a success toast and closes the dialog.
        click(share.findViewById(R.id.wechat_layout));
        assertEquals("分享成功", toast());
        assertTrue(!share.isShowing());
    }

    @Test
    public void ownerHasNoCompanyPage() {
        register("13200000005", "五号消息装饰");
        String organizationId = backend.db.first("organization", "companyName", "五号消息装饰").str("organizationId");
        // This user is a member but not an admin and has isMaster true, so logging in lands on
        // MasterMainActivity.
        Db.Row owner = backend.db.insert("user", "userId", new Db.Row().with("mobile", "13200000006").with("name", "业主"));
        backend.db.insert("member", "memberId", new Db.Row().with("userId", owner.str("userId"))
                .with("organizationId", organizationId).with("isAdmin", "false").with("isMaster", "true")
                .with("isDefault", "true").with("name", "业主"));
        MasterMainActivity main = login("13200000006", MasterMainActivity.class);
        click(main.findViewById(R.id.tab_message));

        MessageFragment messages = tab(main);
        ViewPager pager = (ViewPager) messages.getView().findViewById(R.id.viewpager);
        // This screen's messages tab has only the official and knowledge pages; the company button
        // is hidden and official starts checked.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, messages.getView().findViewById(R.id.rb_agreed).getVisibility());
        assertTrue(((RadioButton) messages.getView().findViewById(R.id.rb_appointing)).isChecked());
        assertEquals(10, rows(list(page(main, OfficialMessageFragment.class))));
        click(messages.getView().findViewById(R.id.rb_appointed));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, rows(list(page(main, KnowledgeFragment.class))));

        click(messages.getView().findViewById(R.id.rb_appointing));
        // choosePage(0) checks rb_appointing and turns the pager back to page 0.
        messages.choosePage(0);
        assertTrue(((RadioButton) messages.getView().findViewById(R.id.rb_appointing)).isChecked());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void pagesAnsweredWithoutItemsShowNoRows() {
        MainActivity main = signUp("13200000007", "七号消息装饰");
        // The backend's private routes map, read by reflection; put returns the route it replaces,
        // so each can be put back.
        Map<String, Backend.Route> routes = field(backend, "routes");
        Backend.Route noItems = new Backend.Route() {
            @Override
            public Object handle(Req req) {
                // An empty row, so the answer carries no items.
                return new Db.Row();
            }
        };
        Backend.Route company = routes.put("user/gainOrganizationMessage.do", noItems);
        Backend.Route articles = routes.put("user/gainOfficialAndArticleMessage.do", noItems);
        try {
            main.choosePage(2);
            settle();
            assertEquals(0, rows(list(page(main, CompanyMessageFragment.class))));
            click(tab(main).getView().findViewById(R.id.rb_appointed));
            assertEquals(0, rows(list(page(main, KnowledgeFragment.class))));
        } finally {
            routes.put("user/gainOrganizationMessage.do", company);
            routes.put("user/gainOfficialAndArticleMessage.do", articles);
        }
        KnowledgeFragment knowledge = page(main, KnowledgeFragment.class);
        SwipeRefreshLayout.OnRefreshListener refresh = field(knowledge.getView().findViewById(R.id.swipe), "mListener");
        // A refresh after the real routes are back fills the knowledge page again with its 3
        // articles.
        refresh.onRefresh();
        settle();
        assertEquals(3, rows(list(knowledge)));
    }

    /** A message of the logged-in user's company with no project, as MessageRoutes.record writes it. */
    private static void event(String content) {
        // projectId "0" marks a message with no project, which a tap sends to the mine tab instead
        // of a project.
        backend.db.insert("event", "id", new Db.Row().with("organizationId", UserCache.getUser().getOrganizationId())
                .with("projectId", "0").with("userId", UserCache.getUser().getUserId())
                .with("content", content).with("time", System.currentTimeMillis()));
    }

    /**
     * Finds the messages tab among the activity's fragments, failing the test when it is absent.
     */
    private static MessageFragment tab(FragmentActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MessageFragment) {
                return (MessageFragment) tab;
            }
        }
        throw new AssertionError("no messages tab");
    }

    /**
     * Searches the messages tab's child fragments for a page of the given class.
     */
    private static <T extends Fragment> T page(FragmentActivity main, Class<T> cls) {
        for (Fragment page : tab(main).getChildFragmentManager().getFragments()) {
            if (cls.isInstance(page)) {
                return cls.cast(page);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.listview);
    }

    /** Lays the whole list out and ends a scroll there, as a user's fling to the last row does. */
    private static void scrollToEnd(ListView list) {
        // An exact 1080 by 20000 measure lays out every row, so the last row is on screen when the
        // idle scroll state arrives. As the row counts above show, the next page then loads when
        // more remain.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        AbsListView.OnScrollListener listener = field(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }
}
