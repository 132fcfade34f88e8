/*
 * These Robolectric tests drive the staff screens. Each test signs up a company through
 * namedSignUp and then seeds extra departments and members straight into the backend's db with the
 * helpers at the end of the class. The helpers take the company id from the cached user in
 * UserCache, so they only work after a sign-up or login. The test then opens a page of
 * MainActivity, works the screen with clicks and picker choices, and checks the toast texts, the
 * names shown in the list and the rows left in the db.
 */
package com.garvorix.banmazhu;

import android.content.Intent;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.main.AddMemberActivity;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.control.main.ModifyMemberActivity;

import org.junit.Test;

import java.util.Arrays;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The staff tab, adding, editing and deleting members, and one's own profile. */
public class StaffTest extends AppTestCase {

    @Test
    public void addMemberWithRoleDepartmentAndAdmin() {
        MainActivity main = namedSignUp("13100001001", "五号装饰", "王一");
        depart("工程部");
        // Page index 1 is the staff list, which the later lookups of R.id.add and R.id.listview
        // read from.
        main.choosePage(1);
        click(main.findViewById(R.id.add));
        AddMemberActivity add = next(main, AddMemberActivity.class);
        type((EditText) add.findViewById(R.id.mobile), "13100001101");
        type((EditText) add.findViewById(R.id.name), "赵一");
        // Mobile and name are already filled in, so this refusal can only come from the role that
        // has not been chosen yet.
        click(add.findViewById(R.id.confirm));
        assertEquals("请选择角色", toast());

        click(add.findViewById(R.id.role_layout));
        pickOption("设计师");
        click(add.findViewById(R.id.part_layout));
        pickOption("工程部");
        click(add.findViewById(R.id.admin));
        pickOption("设置为管理员");
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        // The new user is found by mobile and its member row by that userId, so the checks below
        // cover both rows the add created.
        Db.Row user = backend.db.first("user", "mobile", "13100001101");
        Db.Row member = backend.db.first("member", "userId", user.str("userId"));
        assertEquals("赵一", member.str("name"));
        // The role id is looked up among this company's employee types, so a role with the same
        // name in another company would not match.
        assertEquals(backend.db.first("employeeType", "roleName", "设计师", "organizationId", org()).str("organizationRoleId"),
                member.str("roleId"));
        assertEquals(backend.db.first("depart", "departName", "工程部").str("departId"), member.str("departId"));
        // The admin flag is stored as the string "true", not as a boolean.
        assertEquals("true", member.str("isAdmin"));
    }

    @Test
    public void staffListByDepartmentDialAndSwipeDelete() {
        MainActivity main = namedSignUp("13100001002", "六号装饰", "王二");
        // Each department is inserted before its member, so the member row can carry the returned
        // departId.
        member("13100001102", "赵二", depart("工程部"), "false");
        member("13100001202", "钱二", depart("设计部"), "false");
        main.choosePage(1);
        SwipeMenuListView list = staffList(main);
        // The signed-up user comes first, followed by the seeded members in the order they were
        // inserted.
        assertEquals(Arrays.asList("王二", "赵二", "钱二"), names(list, R.id.name));

        click(main.getCurrentFragment().getView().findViewById(R.id.sort_layout));
        pickOption("工程部");
        assertEquals(Arrays.asList("赵二"), names(list, R.id.name));
        // getView is called with a null convertView, so a fresh row is built, and find locates the
        // view showing the mobile number; tapping it starts a dial intent rather than a call.
        click(find(list.getAdapter().getView(0, null, list), "13100001102"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13100001102", dial.getDataString());

        click(main.getCurrentFragment().getView().findViewById(R.id.sort_layout));
        // The filter is set back to all staff, so positions 0 and 2 are again the signed-up user
        // and the third member.
        pickOption("全部员工");
        // Position 0 is the logged-in user, whom the list refuses to delete.
        swipeDelete(list, 0);
        assertEquals("不能删除自己", toast());
        swipeDelete(list, 2);
        assertEquals("删除成功", toast());
        assertEquals(Arrays.asList("王二", "赵二"), names(list, R.id.name));
        // A null row here shows the member was removed from the db and not only from the list.
        assertNull(backend.db.first("member", "organizationId", org(), "name", "钱二"));
    }

    @Test
    public void adminEditsAndDeletesMembersOnModifyMember() {
        MainActivity main = namedSignUp("13100001003", "七号装饰", "王三");
        // A null departId leaves these members outside any department.
        member("13100001103", "赵三", null, "false");
        member("13100001203", "钱三", null, "false");
        main.choosePage(1);
        SwipeMenuListView list = staffList(main);
        // Position 1 is the first seeded member. The list's performItemClick also tells any
        // OnSwipeListener before the normal item click.
        list.performItemClick(null, 1, 1);
        settle();
        ModifyMemberActivity modify = next(main, ModifyMemberActivity.class);
        assertEquals("赵三", ((EditText) modify.findViewById(R.id.name)).getText().toString());
        click(modify.findViewById(R.id.role));
        pickOption("项目经理");
        click(modify.findViewById(R.id.part));
        // The department picker also offers the company's own name, and choosing it is accepted.
        pickOption("七号装饰");
        click(modify.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        Db.Row zhao = backend.db.first("member", "organizationId", org(), "name", "赵三");
        assertEquals(backend.db.first("employeeType", "roleName", "项目经理", "organizationId", org()).str("organizationRoleId"),
                zhao.str("roleId"));

        // Position 2 is the second seeded member, whose row must be gone after the delete.
        list.performItemClick(null, 2, 2);
        settle();
        modify = next(main, ModifyMemberActivity.class);
        click(modify.findViewById(R.id.delete));
        // The delete only goes through once the confirmation dialog is answered.
        confirm();
        assertEquals("删除成功", toast());
        assertNull(backend.db.first("member", "organizationId", org(), "name", "钱三"));
    }

    @Test
    public void nonAdminTappingAMemberIsToldTheRightIsMissing() {
        namedSignUp("13100001004", "八号装饰", "王四");
        member("13100001104", "赵四", null, "false");
        // member() gave this user a mobile number and a default membership, so it can log in to
        // the same company without being an admin.
        MainActivity main = login("13100001104", MainActivity.class);
        main.choosePage(1);
        SwipeMenuListView list = staffList(main);
        assertEquals(Arrays.asList("王四", "赵四"), names(list, R.id.name));
        // Tapping any row, here the signed-up admin, is refused for a user who is not an admin.
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals("权限不足，请联系管理员", toast());
    }

    @Test
    public void adminEditsOwnProfileFromMineHead() {
        MainActivity main = namedSignUp("13100001005", "九号装饰", "王五");
        // Page 3 holds the profile head. The settle lets the fragment be created before its view
        // is read.
        main.choosePage(3);
        settle();
        click(main.getCurrentFragment().getView().findViewById(R.id.head_layout));
        ModifyMemberActivity modify = next(main, ModifyMemberActivity.class);
        EditText name = (EditText) modify.findViewById(R.id.name);
        assertEquals("王五", name.getText().toString());
        assertEquals("13100001005", ((EditText) modify.findViewById(R.id.mobile)).getText().toString());
        click(modify.findViewById(R.id.admin));
        // Even an admin cannot change the admin flag on their own profile.
        assertEquals("不能修改自己的权限", toast());
        type(name, "王小五");
        click(modify.findViewById(R.id.role));
        pickOption("设计师");
        click(modify.findViewById(R.id.part));
        pickOption("九号装饰");
        click(modify.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        // The row is found by the cached userId, because the name it was found by has just been
        // changed.
        assertEquals("王小五", backend.db.first("member", "organizationId", org(), "userId",
                UserCache.getUser().getUserId()).str("name"));
    }

    /**
     * UserCache.getUser() is null when no user is cached, so this throws unless a sign-up or login
     * came first.
     */
    private static String org() {
        return UserCache.getUser().getOrganizationId();
    }

    /** A department of the logged-in user's company, as the departments screen keeps it. */
    private static String depart(String name) {
        // Only the departId of the stored row is returned; member() and the filter test pass that
        // id around.
        return backend.db.insert("depart", "departId", new Db.Row().with("organizationId", org())
                .with("departName", name).with("isParent", "false")).str("departId");
    }

    /** A member of the logged-in user's company, with a user who may log in. */
    private static void member(String mobile, String name, String departId, String isAdmin) {
        // The user row has no name of its own; the name lives on the member row. isDefault "true"
        // makes this the company that login opens.
        Db.Row user = backend.db.insert("user", "userId", new Db.Row().with("mobile", mobile).with("name", null));
        backend.db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                .with("organizationId", org()).with("isAdmin", isAdmin).with("isMaster", "false")
                .with("isDefault", "true").with("name", name).with("mobile", mobile).with("departId", departId));
    }

    private static SwipeMenuListView staffList(MainActivity main) {
        // Settling first lets the current page's fragment build and fill its list before
        // R.id.listview is looked up.
        settle();
        return (SwipeMenuListView) main.getCurrentFragment().getView().findViewById(R.id.listview);
    }
}
