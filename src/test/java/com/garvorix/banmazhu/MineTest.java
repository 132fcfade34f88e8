/*
 * Robolectric tests that drive the Mine tab of the main screen and the screens reached from it,
 * against an in-process backend whose tables the tests read and edit directly. The private helpers
 * near the top prepare data: mine() opens the tab, keep() and ok() capture and check
 * business-object callbacks, and addProject() and receive() seed projects and receipts through the
 * same ProjectBo calls the app's screens make. pickDay() selects dates in the calendar popup that
 * the count screens use for date ranges. Each test signs up with its own mobile number and company
 * name, so rows looked up by those values belong to that test. Tests that add version rows or swap
 * a backend route undo that in a finally block, so later sign-ups see the usual backend.
 */
package com.garvorix.banmazhu;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.login.LoginActivity;
import com.garvorix.banmazhu.control.main.AgencyActivity;
import com.garvorix.banmazhu.control.main.CountActivity;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.control.main.MineFragment;
import com.garvorix.banmazhu.control.main.TotalCountActivity;
import com.garvorix.banmazhu.control.master.MasterMainActivity;
import com.garvorix.banmazhu.control.setting.AboutActivity;
import com.garvorix.banmazhu.control.setting.AddUserActivity;
import com.garvorix.banmazhu.control.setting.AlreadyBuyActivity;
import com.garvorix.banmazhu.control.setting.BuyResourceActivity;
import com.garvorix.banmazhu.control.setting.ContractConfirmActivity;
import com.garvorix.banmazhu.control.setting.ContractConfirmDetailActivity;
import com.garvorix.banmazhu.control.setting.ContractSearchActivity;
import com.garvorix.banmazhu.control.setting.DarkActivity;
import com.garvorix.banmazhu.control.setting.FeedBackActivity;
import com.garvorix.banmazhu.control.setting.MessageTip;
import com.garvorix.banmazhu.control.setting.NewRegisterActivity;
import com.garvorix.banmazhu.control.setting.ResourceActivity;
import com.garvorix.banmazhu.control.setting.ResourceDetailActivity;
import com.garvorix.banmazhu.control.setting.StartAdActivity;
import com.garvorix.banmazhu.control.setting.TeachVideoActivity;
import com.garvorix.banmazhu.control.setting.UsActivity;
import com.garvorix.banmazhu.dialog.UpdateService;
import com.garvorix.android.photoview.PhotoActivity;
import com.manggeek.android.geek.cache.StringCache;
import com.manggeek.android.geek.http.Result;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestCase {

    /** The Mine tab's view on the main screen. */
    private static View mine(MainActivity main) {
        // Index 3 is the page that holds the Mine fragment; settle() runs after the switch so the
        // fragment and its view exist before the fragment manager is searched.
        main.choosePage(3);
        settle();
        // Returns the view of the first MineFragment found. If none is attached, an AssertionError
        // is thrown, so a missing tab fails with a clear message instead of a null view later.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** A callback that keeps the answer in box[0]. */
    private static NewResultCallBack keep(final Result[] box) {
        // The one-element array is a mutable holder, because the anonymous callback can only
        // capture an effectively final local. Only success answers are stored.
        return new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                box[0] = result;
            }
        };
    }

    /**
     * Runs pending work so the callback can fire, then asserts success with the server's message
     * as the failure text. If no success answer arrived, box[0] is still null, and the getMsg()
     * call throws a NullPointerException before the assertion runs.
     */
    private static void ok(Result[] box) {
        settle();
        assertTrue(box[0].getMsg(), box[0].isSuccess());
    }

    /** Adds a project of the logged-in user through ProjectBo, as AddProjectActivity sends it. */
    private static Db.Row addProject(String name) {
        // Gives the logged-in user's backend row a name before the project is created, so the
        // backend sees a named user when it builds the project.
        backend.db.first("user", "userId", UserCache.getUser().getUserId()).put("name", "李明");
        Result[] box = new Result[1];
        ProjectBo.addProject(UserCache.getUser().getUserId(), UserCache.getUser().getOrganizationId(), name, keep(box));
        ok(box);
        // The project is looked up again by name. Each test therefore uses project names that are
        // unique within its own data.
        return backend.db.first("project", "projectName", name);
    }

    /** Enters an amount received on the project's first fund item, as ModifyMoneyActivity sends it. */
    private static void receive(Db.Row project, String money) {
        Result[] box = new Result[1];
        // Takes the project's first fund item. A project with no projectFund rows would make
        // get(0) throw instead of recording a receipt.
        Db.Row fund = backend.db.where("projectFund", "projectId", project.str("id")).get(0);
        ProjectBo.setProjectGatheringReceiveMoney(money, project.str("id"), fund.str("projectFundId"), keep(box));
        ok(box);
    }

    private static void pickDay(View calendarPopup, int year, int month, int day) throws Exception {
        MaterialCalendarView calendar = (MaterialCalendarView) calendarPopup.findViewById(R.id.pop_calendar_mcv);
        // onDateClicked is not public, so it is reached through reflection; passing true marks the
        // day as selected, as a tap would.
        Method clicked = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        clicked.setAccessible(true);
        // Callers pass 1-based months, and the subtraction gives the zero-based month that
        // CalendarDay.from takes here. For example, pickDay(popup, 2020, 1, 31) selects 31 January
        // 2020.
        clicked.invoke(calendar, CalendarDay.from(year, month - 1, day), true);
    }

    @Test
    public void mineTabShowsProfileCountsAndOpensItsScreens() {
        View mine = mine(signUp("13300000001", "明装饰"));
        assertEquals("13300000001", text(mine, R.id.mobile));
        // A new company shows one member and no owners, each against a limit of ten.
        assertEquals("*成员1/10人，业主0/10人", text(mine, R.id.vip));
        // With no receipts waiting, the pending-audit badge is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.audit_count).getVisibility());
        click(mine.findViewById(R.id.share_layout));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        MainActivity main = (MainActivity) mine.getContext();
        click(mine.findViewById(R.id.agency));
        next(main, AgencyActivity.class);
        click(mine.findViewById(R.id.teach_layout));
        next(main, TeachVideoActivity.class);
        click(mine.findViewById(R.id.resource));
        ResourceActivity resource = next(main, ResourceActivity.class);
        ListView list = (ListView) resource.findViewById(R.id.listview);
        // Taps the first resource row, which should open its detail screen.
        list.performItemClick(list, 0, 0);
        next(resource, ResourceDetailActivity.class);
        click(resource.findViewById(R.id.buy));
        BuyResourceActivity buy = next(resource, BuyResourceActivity.class);
        click(buy.findViewById(R.id.already_layout));
        next(buy, AlreadyBuyActivity.class);
    }

    @Test
    public void countsFollowProjectsReceiptsAndDateRange() throws Exception {
        View mine = mine(signUp("13300000002", "统计装饰"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        Db.Row recent = addProject("阳光小区1号");
        Result[] box = new Result[1];
        // Signing today puts this project inside the current period, so it counts as the one new
        // signing.
        ProjectBo.setSignedTime(recent.str("id"), today, keep(box));
        ok(box);
        Db.Row contract = backend.db.first("projectContract", "projectId", recent.str("id"));
        // Worked totals: a contract of 10000, 5000 due and 2000 received give the expected 3000
        // still due (5000 − 2000).
        ProjectBo.setProjectContractMoney(recent.str("organizationId"), contract.str("projectContractId"),
                recent.str("userId"), recent.str("id"), "10000", keep(box));
        ok(box);
        Db.Row fund = backend.db.first("projectFund", "projectId", recent.str("id"));
        ProjectBo.setProjectGatheringNeedMoney("5000", recent.str("id"), fund.str("projectFundId"), keep(box));
        ok(box);
        receive(recent, "2000");
        // Each audit row that the receipt created is passed, so the 2000 counts as already
        // received.
        for (Db.Row audit : backend.db.where("audit", "projectId", recent.str("id"))) {
            SetBo.passFundAudit((int) audit.num("auditId"), keep(box));
            ok(box);
        }
        Db.Row old = addProject("老城区2号");
        // The second project is back-dated into January 2020. It is the only project inside the
        // date range picked later.
        old.put("createTime", "2020-01-05");
        // Water costs of 300 on the old project and 500 on the recent one add up to the 800 shown
        // before any range is chosen.
        backend.db.table("workRecord").add(new Db.Row().with("projectId", old.str("id")).with("type", "water").with("money", "300"));
        backend.db.table("workRecord").add(new Db.Row().with("projectId", recent.str("id")).with("type", "water").with("money", "500"));

        click(mine.findViewById(R.id.count));
        CountActivity count = next((MainActivity) mine.getContext(), CountActivity.class);
        View screen = count.getWindow().getDecorView();
        // Both projects count as new here, but only the recent one was signed.
        assertEquals("2", text(screen, R.id.new_project));
        assertEquals("1", text(screen, R.id.new_sign));
        assertEquals("10000.0", text(screen, R.id.total_money));
        assertEquals("5000.0", text(screen, R.id.total_need));
        assertEquals("2000.0", text(screen, R.id.already));
        assertEquals("3000.0", text(screen, R.id.need));
        // The contract just entered is listed in the added section with its name and amount.
        assertEquals(contract.str("projectContractName"), text(count.findViewById(R.id.add_layout), R.id.name));
        assertEquals("10000.0", text(count.findViewById(R.id.add_layout), R.id.money));

        click(count.findViewById(R.id.total));
        TotalCountActivity total = next(count, TotalCountActivity.class);
        screen = total.getWindow().getDecorView();
        assertEquals("2", text(screen, R.id.total_project));
        assertEquals("800.0", text(screen, R.id.water_cost));
        click(total.findViewById(R.id.pick));
        View calendar = popup();
        click(calendar.findViewById(R.id.starTime));
        // Picks the range 2020-01-01 to 2020-01-31. Only the back-dated project falls inside it,
        // so the expectations become one project, no signings, no contract money and the old
        // project's 300 of water.
        pickDay(calendar, 2020, 1, 1);
        click(calendar.findViewById(R.id.endTime));
        pickDay(calendar, 2020, 1, 31);
        click(calendar.findViewById(R.id.pick));
        assertEquals("2020.01.01-2020.01.31", text(screen, R.id.time));
        assertEquals("1", text(screen, R.id.total_project));
        assertEquals("0", text(screen, R.id.new_sign));
        assertEquals("0.0", text(screen, R.id.total_money));
        // The cost totals follow the range too, and go back with cancel.
        assertEquals("300.0", text(screen, R.id.water_cost));
        assertEquals("300.0", text(screen, R.id.total_man_power));
        click(total.findViewById(R.id.pick));
        // Cancelling the picker restores the unfiltered totals, so water returns to 800.
        click(popup().findViewById(R.id.cancel));
        assertEquals("800.0", text(screen, R.id.water_cost));
    }

    @Test
    public void aDateRangeAnsweredWithoutStatisticsKeepsTheCounts() throws Exception {
        signUp("13300000022", "空统计装饰");
        addProject("空白区7号");
        CountActivity count = launch(CountActivity.class);
        View screen = count.getWindow().getDecorView();
        assertEquals("1", text(screen, R.id.new_project));
        // The backend keeps its handlers in a private map, reached through reflection. put()
        // returns the handler it replaces, which is kept so it can be restored.
        java.util.Map<String, backend.Backend.Route> routes = field(backend, "routes");
        backend.Backend.Route statistics = routes.put("project/gainPrivateProjectStatistics.do", new backend.Backend.Route() {
            @Override
            public Object handle(backend.Req req) {
                // Returning null stands for a statistics request that is answered with no data.
                return null;
            }
        });
        try {
            click(count.findViewById(R.id.pick));
            View calendar = popup();
            click(calendar.findViewById(R.id.starTime));
            pickDay(calendar, 2020, 1, 1);
            click(calendar.findViewById(R.id.endTime));
            pickDay(calendar, 2020, 1, 31);
            click(calendar.findViewById(R.id.pick));
        } finally {
            // The original handler goes back even if a step above throws, so later tests get real
            // statistics.
            routes.put("project/gainPrivateProjectStatistics.do", statistics);
        }
        assertEquals("2020.01.01-2020.01.31", text(screen, R.id.time));
        // The range label updates, but the count stays at the last good value instead of being
        // cleared by the empty answer.
        assertEquals("1", text(screen, R.id.new_project));
    }

    @Test
    public void receiptsArePassedIgnoredFilteredAndSearched() {
        View mine = mine(signUp("13300000003", "收款装饰"));
        // Each receipt creates one audit waiting for approval, so two receipts give a badge of 2.
        receive(addProject("江南府3号"), "5000");
        receive(addProject("湖畔居3号"), "3000");
        MainActivity main = (MainActivity) mine.getContext();
        // Switching away and back rebuilds the Mine view, and the lookup is repeated so the badge
        // is read from the fresh view.
        main.choosePage(0);
        settle();
        mine = mine(main);
        assertEquals("2", text(mine, R.id.audit_count));

        click(mine.findViewById(R.id.contract_confirm_layout));
        ContractConfirmActivity list = next(main, ContractConfirmActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.listview);
        assertEquals(2, rows(listView));
        listView.performItemClick(listView, 0, 0);
        ContractConfirmDetailActivity detail = next(list, ContractConfirmDetailActivity.class);
        // The first row is the project added last, so the list shows the newest receipt first.
        assertEquals("湖畔居3号", text(detail.getWindow().getDecorView(), R.id.name));
        click(detail.findViewById(R.id.pass));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        assertEquals("审批成功", toast());
        assertTrue(detail.isFinishing());
        // After the first receipt is passed, the remaining receipt is still at position 1 of the
        // same list view.
        listView.performItemClick(listView, 1, 1);
        detail = next(list, ContractConfirmDetailActivity.class);
        click(detail.findViewById(R.id.ignore));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        // Passing marks one audit as checked; ignoring marks the other as not approved. Both
        // states are read from the backend rows.
        assertEquals("已审核", backend.db.first("audit", "projectName", "湖畔居3号").str("auditStatusExplain"));
        assertEquals("审核不通过", backend.db.first("audit", "projectName", "江南府3号").str("auditStatusExplain"));

        click(list.findViewById(R.id.check_layout));
        // Filtering by the not-approved state leaves only the ignored receipt.
        click(popup().findViewById(R.id.no));
        assertEquals("审核不通过", text(list.getWindow().getDecorView(), R.id.check));
        assertEquals(1, rows(listView));

        click(list.findViewById(R.id.search));
        ContractSearchActivity search = next(list, ContractSearchActivity.class);
        // The search matches part of a project name, so the word 湖畔 finds exactly one of the two
        // receipts.
        type((EditText) search.findViewById(R.id.input), "湖畔");
        settle();
        assertEquals(1, rows((ListView) search.findViewById(R.id.listview)));
    }

    @Test
    public void aReceiptIsDecidedOnlyOnce() {
        View mine = mine(signUp("13300000004", "一次装饰"));
        receive(addProject("桂园4号"), "800");
        click(mine.findViewById(R.id.contract_confirm_layout));
        ContractConfirmActivity list = next((MainActivity) mine.getContext(), ContractConfirmActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.listview);
        listView.performItemClick(listView, 0, 0);
        ContractConfirmDetailActivity detail = next(list, ContractConfirmDetailActivity.class);
        // another admin passes it meanwhile
        backend.db.first("audit", "projectName", "桂园4号").put("auditStatusExplain", "已审核");
        click(detail.findViewById(R.id.pass));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        // The server refuses the second decision, and the detail screen stays open.
        assertEquals("该审批已处理", toast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void settingsKeepThePushFlagAndTheServerAddress() throws Exception {
        View mine = mine(signUp("13300000005", "设置装饰"));
        MainActivity main = (MainActivity) mine.getContext();
        click(mine.findViewById(R.id.setting_layout));
        MessageTip tip = next(main, MessageTip.class);
        // Each tap on the toggle flips the push flag stored on the user's backend row. Relaunching
        // the screen and tapping again shows that the flag is read back and flipped the other way.
        click(tip.findViewById(R.id.toggle));
        assertEquals("false", backend.db.first("user", "mobile", "13300000005").str("socket"));
        tip = launch(MessageTip.class);
        click(tip.findViewById(R.id.toggle));
        assertEquals("true", backend.db.first("user", "mobile", "13300000005").str("socket"));

        click(tip.findViewById(R.id.about));
        next(tip, AboutActivity.class);
        click(tip.findViewById(R.id.us));
        next(tip, UsActivity.class);
        // Six taps on the hidden entry open the server-address screen. The test waits 100 ms of
        // real time between taps instead of sending them in one burst.
        for (int i = 0; i < 6; i++) {
            tip.findViewById(R.id.dark).performClick();
            Thread.sleep(100);
        }
        DarkActivity dark = next(tip, DarkActivity.class);
        // Typing the backend's own address keeps later requests in this test pointed at the same
        // server after it is saved.
        type((EditText) dark.findViewById(R.id.url), backend.url());
        click(dark.findViewById(R.id.confirm));
        // The confirmed address is stored under the "url" key of StringCache, and the screen
        // closes.
        assertEquals(backend.url(), StringCache.get("url"));
        assertTrue(dark.isFinishing());
    }

    @Test
    public void feedbackIsSentUnlessEmpty() {
        View mine = mine(signUp("13300000006", "建议装饰"));
        click(mine.findViewById(R.id.feedback_layout));
        FeedBackActivity feedback = next((MainActivity) mine.getContext(), FeedBackActivity.class);
        // An empty send is refused with a prompt, and nothing is stored.
        click(feedback.findViewById(R.id.send));
        assertEquals("请输入意见", toast());
        type((EditText) feedback.findViewById(R.id.feedBack), "希望增加报表导出");
        click(feedback.findViewById(R.id.send));
        assertEquals("提交成功", toast());
        // The sent text is stored as a suggestion row with the same content.
        assertNotNull(backend.db.first("suggestion", "content", "希望增加报表导出"));
    }

    @Test
    public void startAdIsUploadedSavedAndShownOnTheSplash() throws Exception {
        View mine = mine(signUp("13300000007", "广告装饰"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Writes a 4-byte picture into the public pictures folder so the photo picker has one item
        // to list. The byte count is checked again after upload.
        FileOutputStream out = new FileOutputStream(new File(pictures, "ad.png"));
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        // The read permission lets the picker list the external pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(mine.findViewById(R.id.start_ad));
        StartAdActivity ad = next((MainActivity) mine.getContext(), StartAdActivity.class);
        click(ad.findViewById(R.id.save));
        // Saving with no picture chosen is refused with a prompt.
        assertEquals("请选择图片", toast());
        click(ad.findViewById(R.id.edit));
        // peek keeps the started intent in the queue for next() while holding a reference for the
        // result delivered later.
        Intent pick = shadowOf(ad).peekNextStartedActivity();
        PhotoActivity photos = next(ad, PhotoActivity.class);
        // The photo grid is reached by its position in the layout: child 1 of the first child of
        // the content view. It is measured and laid out so its item views can be created and
        // clicked.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getAdapter().getView(0, null, list).performClick();
        click(find(photos.getWindow().getDecorView(), "确定"));
        // The picker's result is handed back to the ad screen under the original request, as the
        // system would do when the picker closes.
        shadowOf(ad).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        settle();
        click(ad.findViewById(R.id.time));
        // Confirms the display-time dialog before the final save.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        click(ad.findViewById(R.id.save));
        assertEquals("设置成功", toast());
        Db.Row company = backend.db.first("organization", "companyName", "广告装饰");
        // The saved advertisement is a path under "ad/", and the stored file has the 4 bytes
        // written above.
        assertTrue(company.str("advertisement").startsWith("ad/"));
        assertEquals(backend.db.files.get(company.str("advertisement")).length, 4);

        launch(WelcomeActivity.class);
        // Opening the splash screen caches the company's advertisement path as the photo in
        // UserCache.
        assertEquals(company.str("advertisement"), UserCache.getPhoto());
    }

    @Test
    public void moreSeatsAreAskedFor() {
        View mine = mine(signUp("13300000008", "席位装饰"));
        click(mine.findViewById(R.id.add_owner_layout));
        AddUserActivity add = next((MainActivity) mine.getContext(), AddUserActivity.class);
        // The request screen opens with the company name and the mobile number already filled in.
        assertEquals("申请增加可查看项目进度业主数", text(add.getWindow().getDecorView(), R.id.title));
        assertEquals("席位装饰", text(add.getWindow().getDecorView(), R.id.company));
        assertEquals("13300000008", text(add.getWindow().getDecorView(), R.id.mobile));
        type((EditText) add.findViewById(R.id.name), "王经理");
        type((EditText) add.findViewById(R.id.remark), "再加20个业主");
        click(add.findViewById(R.id.send));
        assertEquals("提交成功", toast());
        Db.Row apply = backend.db.first("apply", "contractName", "王经理");
        // The request from the owner-seat entry is stored with type "2", together with the remark
        // as typed.
        assertEquals("2", apply.str("type"));
        assertEquals("再加20个业主", apply.str("remark"));
    }

    @Test
    public void aSecondCompanyIsRegisteredWhileLoggedIn() {
        View mine = mine(signUp("13300000009", "第一装饰"));
        click(mine.findViewById(R.id.new_company_layout));
        NewRegisterActivity register = next((MainActivity) mine.getContext(), NewRegisterActivity.class);
        type((EditText) register.findViewById(R.id.company), "第二装饰");
        type((EditText) register.findViewById(R.id.phone), "13300000009");
        // Sending requests the SMS code before the area is picked and the code is entered.
        click(register.findViewById(R.id.send));
        click(register.findViewById(R.id.area));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        type((EditText) register.findViewById(R.id.code), smsCode("13300000009"));
        click(register.findViewById(R.id.register));
        // Registering lands on a new main screen; choosing page 2 and settling lets that page load
        // before the project screen is opened.
        MainActivity main = next(register, MainActivity.class);
        main.choosePage(2);
        settle();
        ProjectDetailActivity project = launch(ProjectDetailActivity.class, extra(insertProject("第二装饰1号")));
        // The extra menu on the project screen is visible for the new company.
        assertEquals(View.VISIBLE, project.findViewById(R.id.more).getVisibility());
        String userId = backend.db.first("user", "mobile", "13300000009").str("userId");
        // The user now holds one membership in each of the two companies.
        assertEquals(2, backend.db.where("member", "userId", userId).size());
        assertTrue(backend.db.first("organization", "companyName", "第二装饰") != null);
    }

    @Test
    public void adminOnlyEntriesAskTheServerOnEachTap() {
        register("13300000013", "权限装饰");
        Db.Row company = backend.db.first("organization", "companyName", "权限装饰");
        // A staff user is created directly as an admin member of the company, so login reaches the
        // main screen with admin rights.
        Db.Row staff = backend.db.insert("user", "userId", new Db.Row().with("mobile", "13300000014").with("name", "小张"));
        Db.Row member = backend.db.insert("member", "memberId", new Db.Row().with("userId", staff.str("userId"))
                .with("organizationId", company.str("organizationId")).with("isAdmin", "true")
                .with("isMaster", "false").with("isDefault", "true"));
        MainActivity main = login("13300000014", MainActivity.class);
        View mine = mine(main);
        // Admin rights are removed on the server after the Mine tab is already shown.
        member.put("isAdmin", "false");
        click(mine.findViewById(R.id.start_ad));
        assertEquals("权限不足,仅对管理员开放", toast());
        // The tap is refused and no screen starts, so the admin check is made with the server at
        // tap time, not taken from the state at login.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logOutFromTheMineTabAndFromTheOwnerScreen() {
        View mine = mine(signUp("13300000010", "注销装饰"));
        click(mine.findViewById(R.id.logout));
        // Logging out returns to the login screen and clears the cached user.
        next((MainActivity) mine.getContext(), LoginActivity.class);
        assertNull(UserCache.getUser());

        Db.Row company = backend.db.first("organization", "companyName", "注销装饰");
        // A member that is an owner and not an admin logs in to the owner's main screen, which has
        // its own logout button.
        Db.Row owner = backend.db.insert("user", "userId", new Db.Row().with("mobile", "13300000011"));
        backend.db.insert("member", "memberId", new Db.Row().with("userId", owner.str("userId"))
                .with("organizationId", company.str("organizationId")).with("isAdmin", "false")
                .with("isMaster", "true").with("isDefault", "true"));
        MasterMainActivity master = login("13300000011", MasterMainActivity.class);
        click(master.findViewById(R.id.logout));
        next(master, LoginActivity.class);
        assertNull(UserCache.getUser());
    }

    @Test
    public void aSecondCompanyInACityWithoutAreas() throws Exception {
        View mine = mine(signUp("13300000041", "东莞装饰"));
        click(mine.findViewById(R.id.new_company_layout));
        NewRegisterActivity register = next((MainActivity) mine.getContext(), NewRegisterActivity.class);
        click(register.findViewById(R.id.area));
        // The area picker is read from a private field so its wheels can be turned directly. Wheel
        // 0 is the province and wheel 1 is the city.
        Object picker = field(register, "pvOptions");
        turnWheel(picker, 0, "广东省");
        turnWheel(picker, 1, "东莞市");
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // A city picked with no district below it still fills the area label with the province and
        // the city.
        assertEquals("广东省东莞市", text(register, R.id.area));
    }

    @Test
    public void aFailedUpdateDownloadIsToldAndStops() throws Exception {
        // Offers version 9.0 whose download address names a file the backend does not have, so the
        // download fails.
        backend.db.table("version").add(new Db.Row().with("version", "9.0").with("downUrl", backend.url() + Db.FILES + "missing.apk"));
        try {
            signUp("13300000042", "下载装饰");
            AboutActivity about = launch(AboutActivity.class);
            click(about.findViewById(R.id.update));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
            Intent start = shadowOf(about).getNextStartedService();
            // External storage is reported as mounted so the service goes on to download, instead
            // of stopping before it starts.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
            // Killed and restarted by the system, the service is handed its download address again.
            assertEquals(android.app.Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
            waitForToast("更新下载失败");
            android.app.NotificationManager notifications = (android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // No progress notification with id 1001 is left behind after the failure, and the
            // service stops itself.
            assertNull(shadowOf(notifications).getNotification(1001));
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            // Clearing the version table keeps the offer from reaching later tests.
            backend.db.table("version").clear();
        }
    }

    @Test
    public void anUpdateNotSignedLikeTheAppIsRefused() throws Exception {
        backend.db.table("version").add(new Db.Row().with("version", "9.0").with("downUrl", backend.url() + Db.FILES + "app-9.0.apk"));
        // The offered file is plain text, not an Android package, so it cannot pass the package
        // check after download.
        backend.db.files.put("app-9.0.apk", "not an android package".getBytes("UTF-8"));
        try {
            signUp("13300000012", "更新装饰");
            AboutActivity about = launch(AboutActivity.class);
            click(about.findViewById(R.id.update));
            Dialog dialog = ShadowDialog.getLatestDialog();
            click(dialog.findViewById(R.id.submit));
            Intent start = shadowOf(about).getNextStartedService();
            assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
            // The download runs off the main thread. For up to 10 seconds of real time, the loop
            // keeps running main-thread work and idling the looper until the check-failed message
            // appears.
            long end = System.currentTimeMillis() + 10000;
            while (!"安装包校验失败".equals(toast()) && System.currentTimeMillis() < end) {
                settle();
                org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            }
            assertEquals("安装包校验失败", toast());
            // The refused package is not kept on disk, and the service stops itself.
            assertFalse(new File(UpdateService.FILEPATH, "banmazhu.apk").exists());
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            backend.db.table("version").clear();
        }
    }

    @Test
    public void aVersionOfThreePartsIsOfferedOnLoginAndInAbout() {
        // Write permission is granted before sign-up, when the update offer appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Db.Row version = new Db.Row().with("version", "1.0.1").with("downUrl", backend.url() + Db.FILES + "app-1.0.1.apk");
        backend.db.table("version").add(version);
        try {
            signUp("13300000023", "版本装饰");
            Dialog offered = ShadowDialog.getLatestDialog();
            // A three-part version such as 1.0.1 is offered right after sign-up.
            assertTrue(offered instanceof com.garvorix.banmazhu.dialog.UpdateDialog);
            AboutActivity about = launch(AboutActivity.class);
            click(about.findViewById(R.id.update));
            // Tapping update in About shows a new update dialog, not the one shown at login.
            assertTrue(ShadowDialog.getLatestDialog() != offered);
            assertTrue(ShadowDialog.getLatestDialog() instanceof com.garvorix.banmazhu.dialog.UpdateDialog);
        } finally {
            // Only the row this test added is removed from the version table.
            backend.db.table("version").remove(version);
        }
    }

    @Test
    public void receiptPagesFollowTheFirstAndAnEmptyFilterShowsOneNote() {
        View mine = mine(signUp("13300000201", "翻页装饰"));
        for (int i = 1; i <= 12; i++) {
            // Twelve receipts of 100 to 1200 create twelve audits; the first page lists 10 of
            // them.
            receive(addProject("翻页苑" + i + "号"), String.valueOf(i * 100));
        }
        click(mine.findViewById(R.id.contract_confirm_layout));
        ContractConfirmActivity list = next((MainActivity) mine.getContext(), ContractConfirmActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.listview);
        assertEquals(10, rows(listView));
        // The list is measured and laid out tall enough to hold every row, so the idle-scroll
        // check sees the end of the list.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 20000);
        // The scroll listener is private to AbsListView and is taken through reflection; reporting
        // an idle scroll loads the next page, which adds the remaining 2 rows.
        android.widget.AbsListView.OnScrollListener scroll = field(listView, "mOnScrollListener");
        scroll.onScrollStateChanged(listView, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals(12, rows(listView));

        // The same empty filter is chosen twice, so the check below shows that a repeated empty
        // result does not stack a second note.
        for (int i = 0; i < 2; i++) {
            click(list.findViewById(R.id.check_layout));
            click(popup().findViewById(R.id.no));
        }
        assertEquals(0, rows(listView));
        android.view.ViewGroup parent = (android.view.ViewGroup) listView.getParent();
        int notes = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Counts the EmptyView siblings of the list; exactly one note is expected.
            notes += parent.getChildAt(i) instanceof com.garvorix.banmazhu.view.EmptyView ? 1 : 0;
        }
        assertEquals(1, notes);
    }

    @Test
    public void aSearchKeepsItsWordAfterAReceiptIsOpened() {
        View mine = mine(signUp("13300000202", "搜索装饰"));
        receive(addProject("江南府202号"), "5000");
        receive(addProject("湖畔居202号"), "3000");
        click(mine.findViewById(R.id.contract_confirm_layout));
        ContractConfirmActivity list = next((MainActivity) mine.getContext(), ContractConfirmActivity.class);
        click(list.findViewById(R.id.search));
        // The search screen is built through a controller, not next(), so its lifecycle can be
        // driven later.
        org.robolectric.android.controller.ActivityController<ContractSearchActivity> searching =
                Robolectric.buildActivity(ContractSearchActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        settle();
        ContractSearchActivity search = searching.get();
        ListView found = (ListView) search.findViewById(R.id.listview);
        type((EditText) search.findViewById(R.id.input), "湖畔");
        settle();
        assertEquals(1, rows(found));
        tap(found, 0);
        next(search, ContractConfirmDetailActivity.class);
        // Back from the detail screen, which covered the search.
        searching.pause().stop().start().resume();
        settle();
        assertEquals(1, rows(found));
        assertEquals("湖畔居202号", rowText(found, 0, R.id.name));
    }

    @Test
    public void aNewAdPictureIsSavedOnlyOnceUploaded() throws Exception {
        View mine = mine(signUp("13300000203", "换图装饰"));
        Db.Row company = backend.db.first("organization", "companyName", "换图装饰");
        // The company already has an advertisement and an expiry date. A save that skips the
        // upload would overwrite the old path.
        company.put("advertisement", "ad/old.png");
        company.put("expireTime", "2030-01-01");
        pictures(32, "new.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(mine.findViewById(R.id.start_ad));
        StartAdActivity ad = next((MainActivity) mine.getContext(), StartAdActivity.class);
        click(ad.findViewById(R.id.edit));
        Intent pick = shadowOf(ad).peekNextStartedActivity();
        PhotoActivity photos = next(ad, PhotoActivity.class);
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getAdapter().getView(0, null, list).performClick();
        click(find(photos.getWindow().getDecorView(), "确定"));
        shadowOf(ad).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // Saved before the new picture's upload has answered.
        click(ad.findViewById(R.id.save));
        // A save made before the upload answers keeps the screen open and leaves the old picture
        // in place.
        assertFalse(ad.isFinishing());
        assertEquals("ad/old.png", company.str("advertisement"));

        long end = System.currentTimeMillis() + 10000;
        // Polls the screen's private imgUrl field for up to 10 seconds of real time; a non-null
        // value means the upload has answered.
        while (field(ad, "imgUrl") == null && System.currentTimeMillis() < end) {
            settle();
        }
        click(ad.findViewById(R.id.save));
        assertEquals("设置成功", toast());
        assertTrue(company.str("advertisement").startsWith("ad/"));
        // After the second save, the new path is stored and the backend has a file under that
        // path.
        assertTrue(backend.db.files.containsKey(company.str("advertisement")));
    }
}
