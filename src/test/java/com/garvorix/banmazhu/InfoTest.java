package com.garvorix.banmazhu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.AddOwnerActivity;
import com.garvorix.banmazhu.control.detail.AdjustMemberActivity;
import com.garvorix.banmazhu.control.detail.BasicInfoFragment;
import com.garvorix.banmazhu.control.detail.ContactsActivity;
import com.garvorix.banmazhu.control.detail.MemberFragment;
import com.garvorix.banmazhu.control.detail.ModifyAreaActivity;
import com.garvorix.banmazhu.control.detail.ModifyOwnerActivity;
import com.garvorix.banmazhu.control.detail.PickMaterialBrandActivity;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.detail.ProjectHistoryActivity;
import com.garvorix.banmazhu.control.setting.SetChannelActivity;
import com.garvorix.banmazhu.control.setting.SetTypeActivity;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.popup.CalendarPopupWindow;
import com.manggeek.android.geek.view.listener.LoadMoreListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: a project's basic info, members, history, delete and quit. */
public class InfoTest extends AppTestCase {

    /** A project of the logged-in user's company with the user on it, as addProject leaves it. */
    static String project(String name) {
        Db.Row project = backend.db.insert("project", "id", new Db.Row()
                .with("organizationId", UserCache.getUser().getOrganizationId()).with("projectName", name)
                .with("userId", UserCache.getUser().getUserId()).with("createTime", "2026-12-01").with("signedTime", null));
        project.put("projectId", project.str("id"));
        backend.db.table("projectMember").add(new Db.Row().with("projectId", project.str("id"))
                .with("organizationId", project.str("organizationId"))
                .with("userId", UserCache.getUser().getUserId()).with("isVisible", "true"));
        return project.str("id");
    }

    static Intent extra(String projectId) {
        return new Intent().putExtra("projectId", projectId);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    /** Comes back to the screen, as after the screen it opened has finished. */
    static void back(ActivityController<?> controller) {
        controller.pause().resume();
        settle();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.confirm));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The row view of a list, laid out as on screen. */
    static View row(ListView listView, int position) {
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 1920);
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    static void tapRow(ListView listView, int position) {
        listView.performItemClick(row(listView, position), position, position);
        settle();
    }

    /** A staff member of the logged-in user's company. */
    static String staff(String name, String mobile) {
        Db.Row user = backend.db.insert("user", "userId", new Db.Row().with("mobile", mobile).with("name", name));
        return backend.db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                .with("organizationId", UserCache.getUser().getOrganizationId()).with("isAdmin", "false")
                .with("isMaster", "false").with("isDefault", "true").with("name", name).with("mobile", mobile)).str("userId");
    }

    @Test
    public void ownersAreAddedEditedAndDeleted() {
        signUp("13600000101", "信息装饰一");
        String id = project("西湖小区1幢");
        ActivityController<BasicInfoFragment> info = open(BasicInfoFragment.class, extra(id));
        BasicInfoFragment screen = info.get();
        click(screen.findViewById(R.id.add));
        AddOwnerActivity add = next(screen, AddOwnerActivity.class);
        click(add.findViewById(R.id.confirm));
        assertEquals("请输入姓名", toast());
        type((EditText) add.findViewById(R.id.name), "王业主");
        type((EditText) add.findViewById(R.id.phone), "13600000102");
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        assertTrue(add.isFinishing());
        back(info);
        View owners = screen.findViewById(R.id.add_layout);
        click((View) find(owners, "王业主").getParent());
        ModifyOwnerActivity modify = next(screen, ModifyOwnerActivity.class);
        assertEquals("13600000102", ((EditText) modify.findViewById(R.id.phone)).getText().toString());
        type((EditText) modify.findViewById(R.id.name), "王先生");
        click(modify.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        back(info);
        find(owners, "王先生");
        click(screen.findViewById(R.id.edit));
        click(owners.findViewById(R.id.delete));
        confirm();
        assertEquals("删除成功", toast());
        assertEquals(0, backend.db.where("projectMaster", "projectId", id).size());
    }

    @Test
    public void areaAndSignedDateAreSetAndReset() {
        signUp("13600000111", "信息装饰二");
        String id = project("西湖小区2幢");
        ActivityController<BasicInfoFragment> info = open(BasicInfoFragment.class, extra(id));
        BasicInfoFragment screen = info.get();
        click(screen.findViewById(R.id.area));
        ModifyAreaActivity area = next(screen, ModifyAreaActivity.class);
        type((EditText) area.findViewById(R.id.already), "120");
        click(area.findViewById(R.id.confirm));
        back(info);
        assertEquals("120 ㎡", ((TextView) screen.findViewById(R.id.area)).getText().toString());

        TextView sign = (TextView) screen.findViewById(R.id.sign);
        assertEquals("请选择签约时间", sign.getText().toString());
        click(sign);
        CalendarPopupWindow calendar = field(screen, "calendarPopupWindow");
        MaterialCalendarView view = (MaterialCalendarView) calendar.getContentView().findViewById(R.id.pop_calendar_mcv);
        OnDateSelectedListener listener = field(view, "listener");
        listener.onDateSelected(view, CalendarDay.from(2026, 11, 3), true);
        settle();
        assertEquals("2026.12.03", sign.getText().toString());
        back(info);
        assertEquals("2026.12.03", sign.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.operator)).getText().toString().endsWith("操作"));
        click(screen.findViewById(R.id.reset));
        confirm();
        assertEquals("请选择签约时间", sign.getText().toString());
    }

    @Test
    public void channelTypeAndBrandArePicked() {
        signUp("13600000121", "信息装饰三");
        String id = project("西湖小区3幢");
        ActivityController<BasicInfoFragment> info = open(BasicInfoFragment.class, extra(id));
        BasicInfoFragment screen = info.get();
        click(screen.findViewById(R.id.channel));
        SetChannelActivity channel = next(screen, SetChannelActivity.class);
        ListView channels = (ListView) channel.findViewById(R.id.listview);
        tapRow(channels, 1);
        click(channel.findViewById(R.id.edit));
        click(screen.findViewById(R.id.type));
        SetTypeActivity type = next(screen, SetTypeActivity.class);
        ListView types = (ListView) type.findViewById(R.id.listview);
        tapRow(types, 1);
        click(type.findViewById(R.id.done));
        back(info);
        assertEquals("老客户介绍", ((TextView) screen.findViewById(R.id.channel)).getText().toString());
        assertEquals("半包", ((TextView) screen.findViewById(R.id.type)).getText().toString());

        String organizationId = UserCache.getUser().getOrganizationId();
        String typeId = backend.db.insert("materialsType", "organizationMaterialsTypeId", new Db.Row()
                .with("organizationId", organizationId).with("organizationMaterialsTypeName", "瓷砖"))
                .str("organizationMaterialsTypeId");
        for (String brand : new String[]{"马可波罗", "东鹏"}) {
            backend.db.insert("materialsBrand", "organizationMaterialsBrandId", new Db.Row().with("organizationId", organizationId)
                    .with("organizationMaterialsTypeId", typeId).with("organizationMaterialsBrandName", brand));
        }
        Intent intent = extra(id).putExtra("id", typeId).putExtra("name", "瓷砖");
        PickMaterialBrandActivity pick = launch(PickMaterialBrandActivity.class, intent);
        ListView brands = (ListView) pick.findViewById(R.id.listview);
        tapRow(brands, 1);
        click(pick.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        pick = launch(PickMaterialBrandActivity.class, intent);
        assertTrue(((CheckBox) ((android.view.ViewGroup) row((ListView) pick.findViewById(R.id.listview), 1)).getChildAt(1)).isChecked());
    }

    @Test
    public void membersAreAddedAndOneIsHidden() {
        signUp("13600000131", "信息装饰四");
        String id = project("西湖小区4幢");
        String li = staff("李工", "13600000132");
        staff("赵工", "13600000133");
        ActivityController<MemberFragment> members = open(MemberFragment.class, extra(id));
        MemberFragment screen = members.get();
        click(screen.findViewById(R.id.adjust));
        AdjustMemberActivity adjust = next(screen, AdjustMemberActivity.class);
        ListView staff = (ListView) adjust.findViewById(R.id.listview);
        tapRow(staff, 1);
        tapRow(staff, 2);
        click(adjust.findViewById(R.id.done));
        assertEquals("修改成功", toast());
        back(members);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        CheckBox box = (CheckBox) row(list, 1).findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        confirm();
        assertEquals("设置成功", toast());
        assertEquals("false", backend.db.first("projectMember", "projectId", id, "userId", li).str("isVisible"));

        ContactsActivity contacts = launch(ContactsActivity.class, extra(id));
        ListView people = (ListView) contacts.findViewById(R.id.listview);
        assertEquals(2, people.getAdapter().getCount());
        tapRow(people, 1);
        click(contacts.findViewById(R.id.send));
        @SuppressWarnings("unchecked")
        List<Project> picked = (List<Project>) shadowOf(contacts).getResultIntent().getSerializableExtra("data");
        assertEquals("赵工", picked.get(0).getName());
    }

    @Test
    public void historyPagesAndMoreOnScroll() {
        signUp("13600000141", "信息装饰五");
        String id = project("西湖小区5幢");
        ActivityController<BasicInfoFragment> info = open(BasicInfoFragment.class, extra(id));
        for (int i = 1; i <= 6; i++) {
            click(info.get().findViewById(R.id.area));
            ModifyAreaActivity area = next(info.get(), ModifyAreaActivity.class);
            type((EditText) area.findViewById(R.id.already), String.valueOf(100 + i));
            click(area.findViewById(R.id.confirm));
            click(info.get().findViewById(R.id.reset));
            confirm();
        }
        ProjectHistoryActivity history = launch(ProjectHistoryActivity.class, extra(id));
        ListView list = (ListView) history.findViewById(R.id.listview);
        assertEquals(10, ((List<?>) field(history, "historyList")).size());
        LoadMoreListener.LoadMoreCallBack more = field(history, "loadMoreCallBack");
        more.loadMore(null);
        settle();
        assertEquals(12, ((List<?>) field(history, "historyList")).size());
        TextView first = (TextView) row(list, 0).findViewById(R.id.name);
        assertEquals("将项目重设为未签约", first.getText().toString());
    }

    @Test
    public void projectIsQuitAndAnotherDeleted() {
        signUp("13600000151", "信息装饰六");
        String quit = project("西湖小区6幢");
        String gone = project("西湖小区7幢");
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, extra(quit));
        click(detail.findViewById(R.id.more));
        View popup = ((android.widget.PopupWindow) field(detail, "morePopupWindow")).getContentView();
        click(popup.findViewById(R.id.quit));
        confirm();
        assertNull(backend.db.first("projectMember", "projectId", quit));
        assertTrue(detail.isFinishing());

        detail = launch(ProjectDetailActivity.class, extra(gone));
        popup = ((android.widget.PopupWindow) field(detail, "morePopupWindow")).getContentView();
        click(popup.findViewById(R.id.delete));
        confirm();
        assertNull(backend.db.first("project", "id", gone));
        assertTrue(detail.isFinishing());
    }
}
