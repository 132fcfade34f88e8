/*
 * Robolectric tests for the company settings screens reached from CompanySetActivity, run against
 * `backend.db`. Most list screens go through round: it adds items with AddRoleActivity, renames
 * with SetEditActivity, then reorders and deletes. It compares the list on the open screen and on
 * a newly launched copy, so changes must be stored, not just shown. Other tests cover materials
 * and their brands, departments and staff in SetMemberActivity, admin-only adding, unique names,
 * the "暂无数据" placeholder on empty lists, and the decoration type or channel picked for one project
 * from BasicInfoFragment. After a child screen finishes, helpers call resume on the list screen
 * before reading it again.
 */
package com.garvorix.banmazhu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.BasicInfoFragment;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.control.setting.AddMaterialBrandActivity;
import com.garvorix.banmazhu.control.setting.AddPartActivity;
import com.garvorix.banmazhu.control.setting.AddRoleActivity;
import com.garvorix.banmazhu.control.setting.CompanySetActivity;
import com.garvorix.banmazhu.control.setting.SetChannelActivity;
import com.garvorix.banmazhu.control.setting.SetCompanyNameActivity;
import com.garvorix.banmazhu.control.setting.SetCompanyRoleActivity;
import com.garvorix.banmazhu.control.setting.SetEditActivity;
import com.garvorix.banmazhu.control.setting.SetExampleActivity;
import com.garvorix.banmazhu.control.setting.SetFormActivity;
import com.garvorix.banmazhu.control.setting.SetMaterialActivity;
import com.garvorix.banmazhu.control.setting.SetMaterialTypeActivity;
import com.garvorix.banmazhu.control.setting.SetMemberActivity;
import com.garvorix.banmazhu.control.setting.SetProgressActivity;
import com.garvorix.banmazhu.control.setting.SetStateActivity;
import com.garvorix.banmazhu.control.setting.SetTypeActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Company settings: each list screen against the backend stand-in. */
public class SettingsTest extends AppTestCase {

    private static CompanySetActivity companySet(String mobile) {
        // The company name is "装修" plus the mobile from index 7 on, so "13400000001" gives
        // "装修0001" and each test gets its own company.
        signUp(mobile, "装修" + mobile.substring(7));
        return launch(CompanySetActivity.class);
    }

    private static String organizationId(String mobile) {
        // Goes from mobile to userId, then to the first member row of that user. If the user is in
        // several companies, this returns whichever company's row comes first.
        String userId = backend.db.first("user", "mobile", mobile).str("userId");
        return backend.db.first("member", "userId", userId).str("organizationId");
    }

    private static View row(Activity screen, int i) {
        return row((ListView) screen.findViewById(R.id.listview), i);
    }

    private static List<String> names(Activity screen) {
        return names((ListView) screen.findViewById(R.id.listview), R.id.name);
    }

    private static void add(Activity screen, String... names) {
        for (String name : names) {
            // Each name opens a fresh AddRoleActivity from the screen's add button.
            AddRoleActivity add = open(screen, R.id.add, AddRoleActivity.class);
            type((EditText) add.findViewById(R.id.name), name);
            click(add.findViewById(R.id.confirm));
            // The toast is the assertion message, so a rejected save reports its reason.
            assertTrue(toast(), add.isFinishing());
            resume(screen);
        }
    }

    /**
     * A list screen's round: adds three items, renames the second, moves the third up, deletes the
     * first, and finds the list so on the screen and when it is opened again.
     */
    private static void round(Activity screen, String prefix) {
        // kept starts as the items already listed, such as defaults. n is therefore the row where
        // the added items begin.
        List<String> kept = names(screen);
        int n = kept.size();
        add(screen, prefix + "一", prefix + "二", prefix + "三");
        click(screen.findViewById(R.id.edit));
        // After edit mode is switched on, row n+1 is the second added item, which is renamed to
        // "二改".
        SetEditActivity edit = open(row(screen, n + 1), R.id.edit, screen, SetEditActivity.class);
        type((EditText) edit.findViewById(R.id.edit), prefix + "二改");
        click(edit.findViewById(R.id.save));
        assertTrue(toast(), edit.isFinishing());
        resume(screen);
        // The expected list holds only if top moves a row up one place. With n=2, rows
        // [k0,k1,一,二改,三] become [k0,k1,一,三,二改], and deleting row 2 leaves [k0,k1,三,二改].
        click(row(screen, n + 2).findViewById(R.id.top));
        click(row(screen, n).findViewById(R.id.delete));
        confirm();
        kept.addAll(Arrays.asList(prefix + "三", prefix + "二改"));
        assertEquals(kept, names(screen));
        // A newly launched screen of the same class must show the same order, so the order was
        // stored.
        assertEquals(kept, names(launch(screen.getClass())));
    }

    /**
     * Clicks a view inside a row, but takes the next activity from the screen that owns the row.
     */
    private static <T extends Activity> T open(View row, int id, Activity screen, Class<T> cls) {
        click(row.findViewById(id));
        return next(screen, cls);
    }

    @Test
    public void decorationTypesAreListedAndAdded() {
        SetTypeActivity types = open(companySet("13400000001"), R.id.type, SetTypeActivity.class);
        // The type screen starts with the two defaults, and added names are appended in order.
        assertEquals(Arrays.asList("全包", "半包"), names(types));
        add(types, "局装", "软装", "整装");
        assertEquals(Arrays.asList("全包", "半包", "局装", "软装", "整装"), names(launch(SetTypeActivity.class)));
    }

    @Test
    public void channelSources() {
        round(open(companySet("13400000002"), R.id.channel, SetChannelActivity.class), "渠道");
    }

    @Test
    public void companyNameFromTheMineTab() {
        MainActivity main = signUp("13400000003", "旧名装饰");
        main.choosePage(3);
        settle();
        // choosePage(3) and settle put set_company_layout on screen before it is clicked.
        CompanySetActivity set = open(main, R.id.set_company_layout, CompanySetActivity.class);
        SetCompanyNameActivity name = open(set, R.id.company, SetCompanyNameActivity.class);
        EditText nameEt = (EditText) name.findViewById(R.id.name);
        assertEquals("旧名装饰", nameEt.getText().toString());
        // A name of only spaces counts as empty and gets the "请输入公司名称" prompt.
        type(nameEt, "  ");
        click(name.findViewById(R.id.confirm));
        assertEquals("请输入公司名称", toast());
        type(nameEt, "新名装饰");
        click(name.findViewById(R.id.confirm));
        assertTrue(name.isFinishing());
        // A new name screen is prefilled with the saved name.
        assertEquals("新名装饰", ((EditText) launch(SetCompanyNameActivity.class).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void roles() {
        round(open(companySet("13400000004"), R.id.role, SetCompanyRoleActivity.class), "角色");
    }

    @Test
    public void contractTypesOnBothScreens() {
        CompanySetActivity set = companySet("13400000005");
        round(open(set, R.id.form, SetFormActivity.class), "合同");
        // The contract-type screen and the example screen list the same rows. The round done on
        // one screen shows on the other, after the two default contracts.
        assertEquals(Arrays.asList("设计合同", "施工合同", "合同三", "合同二改"), names(open(set, R.id.example, SetExampleActivity.class)));
    }

    @Test
    public void materialsTypesStartEmpty() {
        SetMaterialActivity materials = open(companySet("13400000006"), R.id.material, SetMaterialActivity.class);
        assertEquals("暂无数据", find(materials.getWindow().getDecorView(), "暂无数据").getText().toString());
        round(materials, "建材");
    }

    @Test
    public void brandsKeepUnitPriceAndDefault() {
        SetMaterialActivity materials = open(companySet("13400000007"), R.id.material, SetMaterialActivity.class);
        add(materials, "地板");
        ListView listView = (ListView) materials.findViewById(R.id.listview);
        // Tapping the material type opens its brands screen.
        listView.performItemClick(row(materials, 0), 0, 0);
        SetMaterialTypeActivity brands = next(materials, SetMaterialTypeActivity.class);
        addBrand(brands, "甲品牌", "100", "平方米");
        addBrand(brands, "乙品牌", "50", "米");
        // Makes 乙品牌 the default before 甲品牌 is edited and deleted, so the default must stay on 乙品牌.
        click(row(brands, 1).findViewById(R.id.default_tv));
        click(brands.findViewById(R.id.edit));
        AddMaterialBrandActivity edit = open(row(brands, 0), R.id.edit, brands, AddMaterialBrandActivity.class);
        // The edit screen is prefilled with the brand's saved unit, and the price is changed to
        // 120.
        assertEquals("平方米", ((TextView) edit.findViewById(R.id.unit)).getText().toString());
        type((EditText) edit.findViewById(R.id.price), "120");
        click(edit.findViewById(R.id.add));
        assertTrue(edit.isFinishing());
        resume(brands);
        // top on row 1 moves 乙品牌 above 甲品牌. Row 1 is then 甲品牌, which is deleted.
        click(row(brands, 1).findViewById(R.id.top));
        click(row(brands, 1).findViewById(R.id.delete));
        confirm();
        // Relaunched with the same Intent so that the same material type is loaded.
        brands = launch(SetMaterialTypeActivity.class, brands.getIntent());
        assertEquals(Arrays.asList("乙品牌"), names(brands));
        View only = row(brands, 0);
        assertEquals("50", ((TextView) only.findViewById(R.id.price)).getText().toString());
        assertEquals("米", ((TextView) only.findViewById(R.id.unit)).getText().toString());
        assertEquals("已为默认", ((TextView) only.findViewById(R.id.default_tv)).getText().toString());
        // The material type's number column counts its brands. After the delete, one is left.
        assertEquals("1", ((TextView) row(launch(SetMaterialActivity.class), 0).findViewById(R.id.number)).getText().toString());
    }

    private static void addBrand(SetMaterialTypeActivity brands, String name, String price, String unit) {
        AddMaterialBrandActivity add = open(brands, R.id.add, AddMaterialBrandActivity.class);
        type((EditText) add.findViewById(R.id.input), name);
        type((EditText) add.findViewById(R.id.price), price);
        // Adding without a unit must be refused with "请选择报价单位" before a unit is picked.
        click(add.findViewById(R.id.add));
        assertEquals("请选择报价单位", toast());
        click(add.findViewById(R.id.unit));
        pickOption(unit);
        click(add.findViewById(R.id.add));
        assertTrue(toast(), add.isFinishing());
        resume(brands);
    }

    @Test
    public void departmentsAndTheirSupervisor() {
        String mobile = "13400000008";
        signUp(mobile, "部门装饰");
        String organizationId = organizationId(mobile);
        // departId is null, so the worker starts outside every department.
        Db.Row worker = backend.db.insert("member", "memberId", new Db.Row().with("userId", "worker-8")
                .with("organizationId", organizationId).with("isAdmin", "false").with("isMaster", "false")
                .with("isDefault", "true").with("name", "王师傅").with("departId", null));
        SetMemberActivity departs = launch(SetMemberActivity.class);
        LinearLayout parts = (LinearLayout) departs.findViewById(R.id.part_layout);
        // Row 0 is the company's default department, named from the company name.
        assertEquals("部门装饰公共(默认)", departName(parts, 0));
        for (String name : new String[]{"设计部", "工程部", "市场部"}) {
            // Each department is added from row 0's add button. The order becomes default, 设计部,
            // 工程部, 市场部.
            AddPartActivity add = open(parts.getChildAt(0), R.id.add, departs, AddPartActivity.class);
            type((EditText) add.findViewById(R.id.input), name);
            click(add.findViewById(R.id.confirm));
            assertTrue(toast(), add.isFinishing());
            resume(departs);
        }
        // Row 2 is 工程部, renamed here to 施工部.
        SetCompanyNameActivity rename = open(parts.getChildAt(2), R.id.edit, departs, SetCompanyNameActivity.class);
        type((EditText) rename.findViewById(R.id.name), "施工部");
        click(rename.findViewById(R.id.confirm));
        assertTrue(rename.isFinishing());
        resume(departs);
        // Moving 市场部 up one and deleting 设计部 leaves default, 市场部, 施工部, which is what the relaunch
        // checks.
        click(parts.getChildAt(3).findViewById(R.id.top));
        click(parts.getChildAt(1).findViewById(R.id.delete));
        confirm();
        departs = launch(SetMemberActivity.class);
        parts = (LinearLayout) departs.findViewById(R.id.part_layout);
        assertEquals(3, parts.getChildCount());
        assertEquals("市场部", departName(parts, 1));
        assertEquals("施工部", departName(parts, 2));

        // The worker is placed in 施工部 straight in the database, and resume makes the screen show
        // him under that department.
        worker.put("departId", backend.db.first("depart", "departName", "施工部").str("departId"));
        resume(departs);
        ViewGroup staff = (ViewGroup) parts.getChildAt(2).findViewById(R.id.part_staff_layout);
        assertEquals("王师傅", ((TextView) staff.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // After confirm, charge sets isSupervisor on the worker's member row and relabels the
        // button "部门主管".
        click(staff.getChildAt(0).findViewById(R.id.charge));
        confirm();
        assertEquals("true", worker.str("isSupervisor"));
        staff = (ViewGroup) parts.getChildAt(2).findViewById(R.id.part_staff_layout);
        assertEquals("部门主管", ((TextView) staff.getChildAt(0).findViewById(R.id.charge)).getText().toString());
    }

    @Test
    public void channelPickWithNothingTickedAndTheCompanyLevelDepartmentAdd() {
        signUp("13400000012", "顶级装饰");
        BasicInfoFragment info = launch(BasicInfoFragment.class, extra(insertProject("东湖1幢")));
        SetChannelActivity channels = open(info, R.id.channel, SetChannelActivity.class);
        // Confirming with no channel ticked must leave the screen open.
        click(channels.findViewById(R.id.edit));
        assertFalse(channels.isFinishing());
        // The screen-level add button, not a department's, offers the company's public department
        // as parent.
        AddPartActivity add = open(launch(SetMemberActivity.class), R.id.add, AddPartActivity.class);
        assertEquals("上级部门-顶级装饰公共", text(add, R.id.parent));
    }

    private static String departName(LinearLayout parts, int i) {
        return ((TextView) parts.getChildAt(i).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void scheduleSteps() {
        round(open(companySet("13400000009"), R.id.progress, SetProgressActivity.class), "进度");
    }

    @Test
    public void fundTypes() {
        round(open(companySet("13400000010"), R.id.state, SetStateActivity.class), "款项");
    }

    @Test
    public void onlyAdminsAddAndNamesAreUnique() {
        String mobile = "13400000011";
        SetStateActivity funds = open(companySet(mobile), R.id.state, SetStateActivity.class);
        AddRoleActivity add = open(funds, R.id.add, AddRoleActivity.class);
        click(add.findViewById(R.id.confirm));
        assertEquals("请输入收款状态名称", toast());
        // "尾款" already exists among the company's fund types, so it is refused as a duplicate.
        type((EditText) add.findViewById(R.id.name), "尾款");
        click(add.findViewById(R.id.confirm));
        assertEquals("名称已存在", toast());
        // Admin rights are taken away in the database. The next add is refused, and the fund type
        // count stays at 3, so neither attempt was saved.
        backend.db.first("member", "organizationId", organizationId(mobile)).put("isAdmin", "false");
        type((EditText) add.findViewById(R.id.name), "保修金");
        click(add.findViewById(R.id.confirm));
        assertEquals("权限不足，请联系管理员", toast());
        assertEquals(3, backend.db.where("fundType", "organizationId", organizationId(mobile)).size());
    }

    @Test
    public void anEmptyListShowsOnePlaceholderUntilItsFirstItem() {
        String mobile = "13400000013";
        CompanySetActivity set = companySet(mobile);
        String organizationId = organizationId(mobile);
        // Deletes the default rows of five tables for this company so that each list screen opens
        // empty.
        for (String table : new String[]{"employeeType", "channelSource", "contractType", "fundType", "scheduleType"}) {
            backend.db.delete(table, "organizationId", organizationId);
        }
        placeholderGoes(open(set, R.id.role, SetCompanyRoleActivity.class), "角色");
        placeholderGoes(open(set, R.id.channel, SetChannelActivity.class), "渠道");
        placeholderGoes(open(set, R.id.form, SetFormActivity.class), "设计合同");
        // Adding "设计合同" on the form screen wrote a contractType row. Clearing it again makes the
        // example screen start empty too.
        backend.db.delete("contractType", "organizationId", organizationId);
        placeholderGoes(open(set, R.id.example, SetExampleActivity.class), "施工合同");
        placeholderGoes(open(set, R.id.state, SetStateActivity.class), "首期款");
        placeholderGoes(open(set, R.id.progress, SetProgressActivity.class), "开工");
        SetMaterialActivity materials = open(set, R.id.material, SetMaterialActivity.class);
        placeholderGoes(materials, "地板");
        // Opens the brands of the material type just added.
        tap((ListView) materials.findViewById(R.id.listview), 0);
        SetMaterialTypeActivity brands = next(materials, SetMaterialTypeActivity.class);
        resume(brands);
        addBrand(brands, "甲品牌", "100", "平方米");
        assertFalse(showsPlaceholder(brands.getWindow().getDecorView()));
    }

    /** Brings the empty list screen back once more, as after leaving it, then adds its first item. */
    private static void placeholderGoes(Activity screen, String name) {
        // resume happens before the add, so the check covers a placeholder coming back when the
        // screen reloads.
        resume(screen);
        add(screen, name);
        assertFalse(screen.getClass().getSimpleName(), showsPlaceholder(screen.getWindow().getDecorView()));
    }

    /**
     * Depth-first search from the given view. A view that is not VISIBLE is skipped with its whole
     * subtree, so a hidden "暂无数据" does not count.
     */
    private static boolean showsPlaceholder(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && "暂无数据".equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsPlaceholder(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDecorationTypePickedForAProjectIsTheOneSent() {
        signUp("13400000014", "类型装饰");
        String projectId = insertProject("西湖2幢");
        Db.Row project = backend.db.first("project", "id", projectId);
        // The project starts as 全包, row 0 of the type list.
        project.put("decorationType", "全包");
        BasicInfoFragment info = launch(BasicInfoFragment.class, extra(projectId));
        SetTypeActivity types = open(info, R.id.type, SetTypeActivity.class);
        ListView list = (ListView) types.findViewById(R.id.listview);
        // layout makes the ListView create its row views, so that getChildAt can return them.
        layout(types);
        // Taps row 1, 半包. done must save it to the project and close the screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        resume(types);
        click(types.findViewById(R.id.done));
        assertTrue(toast(), types.isFinishing());
        assertEquals("半包", project.str("decorationType"));

        resume(info);
        // On reopening, 半包 is ticked. Unticking it leaves nothing chosen, so done must keep the
        // screen open.
        types = open(info, R.id.type, SetTypeActivity.class);
        list = (ListView) types.findViewById(R.id.listview);
        layout(types);
        // A tap on the ticked box itself unticks it; each row's box takes the row's position as id.
        click(list.getChildAt(1).findViewById(1));
        click(types.findViewById(R.id.done));
        assertFalse(types.isFinishing());
    }

    @Test
    public void theChannelPickedForAProjectOutlastsScrolling() {
        String mobile = "13400000015";
        signUp(mobile, "来源装饰");
        // 120 extra channels make the list long enough to scroll, so row views are reused for
        // other positions.
        for (int k = 1; k <= 120; k++) {
            backend.db.insert("channelSource", "organizationChannelsourceId", new Db.Row()
                    .with("organizationId", organizationId(mobile)).with("channelsourceName", "渠道" + k));
        }
        String projectId = insertProject("南湖3幢");
        Db.Row project = backend.db.first("project", "id", projectId);
        // The project starts on 自然客户. The pick of row 1, 老客户介绍, must survive scrolling to the end
        // and back.
        project.put("channelSourceName", "自然客户");
        BasicInfoFragment info = launch(BasicInfoFragment.class, extra(projectId));
        SetChannelActivity channels = open(info, R.id.channel, SetChannelActivity.class);
        ListView list = (ListView) channels.findViewById(R.id.listview);
        layout(channels);
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.setSelection(list.getCount() - 1);
        layout(channels);
        list.setSelection(0);
        layout(channels);
        click(channels.findViewById(R.id.edit));
        assertTrue(toast(), channels.isFinishing());
        assertEquals("老客户介绍", project.str("channelSourceName"));

        // The second round starts on the last channel, which is off screen. Picking row 0 and
        // scrolling down to 渠道120 must not tick it again.
        project.put("channelSourceName", "渠道120");
        resume(info);
        channels = open(info, R.id.channel, SetChannelActivity.class);
        list = (ListView) channels.findViewById(R.id.listview);
        layout(channels);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.setSelection(list.getCount() - 1);
        layout(channels);
        click(channels.findViewById(R.id.edit));
        assertTrue(toast(), channels.isFinishing());
        assertEquals("自然客户", project.str("channelSourceName"));
    }

    @Test
    public void adminLabelsFollowEachMemberAfterTheViewerLosesAdmin() {
        String mobile = "13400000016";
        signUp(mobile, "权限装饰");
        String organizationId = organizationId(mobile);
        for (String[] member : new String[][]{{"李经理", "true"}, {"王师傅", "false"}}) {
            backend.db.insert("member", "memberId", new Db.Row().with("userId", "user-" + member[0])
                    .with("organizationId", organizationId).with("isAdmin", member[1]).with("isMaster", "false")
                    .with("isDefault", "true").with("name", member[0]).with("departId", null));
        }
        SetMemberActivity departs = launch(SetMemberActivity.class);
        // The viewer loses admin after the screen has loaded, and resume reloads it. Each member's
        // label must still follow that member's own isAdmin.
        backend.db.first("member", "userId", UserCache.getUser().getUserId()).put("isAdmin", "false");
        resume(departs);
        ViewGroup staff = (ViewGroup) ((LinearLayout) departs.findViewById(R.id.part_layout)).getChildAt(0)
                .findViewById(R.id.part_staff_layout);
        assertEquals("管理员", adminLabel(staff, "李经理"));
        assertEquals("设为管理员", adminLabel(staff, "王师傅"));
    }

    private static String adminLabel(ViewGroup staff, String name) {
        // Finds the staff row by its name text and returns that row's admin label.
        for (int i = 0; i < staff.getChildCount(); i++) {
            if (name.equals(text(staff.getChildAt(i), R.id.name))) {
                return text(staff.getChildAt(i), R.id.admin);
            }
        }
        // Fails the test when no row has the name.
        throw new AssertionError("no member " + name);
    }
}
