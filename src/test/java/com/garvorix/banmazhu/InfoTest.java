/*
 * Tests the project info screens: owners, area, signed date, channel, type and brand on
 * BasicInfoFragment and the screens it opens, members and their visibility on MemberFragment,
 * paging on ProjectHistoryActivity, quit and delete from ProjectDetailActivity's more menu, and
 * ticks kept while long lists scroll. Each test signs up a company with its own mobile and adds
 * its project with insertProject, so it starts from fresh rows in the shared backend. Screens are
 * launched with the projectId extra; a child screen is opened with next after a click, and the
 * parent is brought back with resume to see what it shows afterwards. Calendar, popup and paging
 * callbacks are reached through fields read by reflection.
 */
package com.garvorix.banmazhu;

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

import java.util.Calendar;
import java.util.List;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A project's basic info, members, history, delete and quit. */
public class InfoTest extends AppTestCase {

    /**
     * An owner is added, renamed and deleted; the last check is that no projectMaster row is left
     * for the project.
     */
    @Test
    public void ownersAreAddedEditedAndDeleted() {
        signUp("13600000101", "信息装饰一");
        String id = insertProject("西湖小区1幢");
        BasicInfoFragment screen = launch(BasicInfoFragment.class, extra(id));
        click(screen.findViewById(R.id.add));
        AddOwnerActivity add = next(screen, AddOwnerActivity.class);
        // A confirm with no name is refused with a toast and the screen stays.
        click(add.findViewById(R.id.confirm));
        assertEquals("请输入姓名", toast());
        type((EditText) add.findViewById(R.id.name), "王业主");
        type((EditText) add.findViewById(R.id.phone), "13600000102");
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        assertTrue(add.isFinishing());
        resume(screen);
        View owners = screen.findViewById(R.id.add_layout);
        // The owner's name is a TextView inside the clickable row, so its parent is clicked.
        click((View) find(owners, "王业主").getParent());
        ModifyOwnerActivity modify = next(screen, ModifyOwnerActivity.class);
        // The phone typed when adding shows prefilled, so the modify screen loaded this owner.
        assertEquals("13600000102", ((EditText) modify.findViewById(R.id.phone)).getText().toString());
        type((EditText) modify.findViewById(R.id.name), "王先生");
        click(modify.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        resume(screen);
        find(owners, "王先生");
        // Edit puts the owner list in a mode that shows a delete button; with one owner,
        // findViewById reaches that one.
        click(screen.findViewById(R.id.edit));
        click(owners.findViewById(R.id.delete));
        confirm();
        assertEquals("删除成功", toast());
        assertEquals(0, backend.db.where("projectMaster", "projectId", id).size());
    }

    @Test
    public void areaAndSignedDateAreSetAndReset() {
        signUp("13600000111", "信息装饰二");
        String id = insertProject("西湖小区2幢");
        BasicInfoFragment screen = launch(BasicInfoFragment.class, extra(id));
        click(screen.findViewById(R.id.area));
        ModifyAreaActivity area = next(screen, ModifyAreaActivity.class);
        type((EditText) area.findViewById(R.id.already), "120");
        click(area.findViewById(R.id.confirm));
        resume(screen);
        // The area is shown as the typed number, a space and the square-metre unit.
        assertEquals("120 ㎡", ((TextView) screen.findViewById(R.id.area)).getText().toString());

        TextView sign = (TextView) screen.findViewById(R.id.sign);
        assertEquals("请选择签约时间", sign.getText().toString());
        click(sign);
        // The popup comes from the screen's calendarPopupWindow field and the listener from the
        // calendar view's listener field; calling onDateSelected acts as a tap on a day.
        CalendarPopupWindow calendar = field(screen, "calendarPopupWindow");
        MaterialCalendarView view = (MaterialCalendarView) calendar.getContentView().findViewById(R.id.pop_calendar_mcv);
        OnDateSelectedListener listener = field(view, "listener");
        listener.onDateSelected(view, CalendarDay.from(2026, Calendar.DECEMBER, 3), true);
        settle();
        // The sign field shows the day as year, two-digit month and two-digit day joined by dots.
        assertEquals("2026.12.03", sign.getText().toString());
        // The date still shows after the screen is resumed, and the operator line then ends with
        // the operation suffix.
        resume(screen);
        assertEquals("2026.12.03", sign.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.operator)).getText().toString().endsWith("操作"));
        // Reset, once confirmed, brings the sign field back to its prompt.
        click(screen.findViewById(R.id.reset));
        confirm();
        assertEquals("请选择签约时间", sign.getText().toString());
    }

    @Test
    public void channelTypeAndBrandArePicked() {
        signUp("13600000121", "信息装饰三");
        String id = insertProject("西湖小区3幢");
        BasicInfoFragment screen = launch(BasicInfoFragment.class, extra(id));
        click(screen.findViewById(R.id.channel));
        SetChannelActivity channel = next(screen, SetChannelActivity.class);
        ListView channels = (ListView) channel.findViewById(R.id.listview);
        // The second channel is tapped and saved with the edit button; the type screen below saves
        // with done instead.
        tap(channels, 1);
        click(channel.findViewById(R.id.edit));
        click(screen.findViewById(R.id.type));
        SetTypeActivity type = next(screen, SetTypeActivity.class);
        ListView types = (ListView) type.findViewById(R.id.listview);
        tap(types, 1);
        click(type.findViewById(R.id.done));
        resume(screen);
        assertEquals("老客户介绍", ((TextView) screen.findViewById(R.id.channel)).getText().toString());
        assertEquals("半包", ((TextView) screen.findViewById(R.id.type)).getText().toString());

        // A materials type and two brands are written for the company, and the brand picker is
        // launched with the type's id and name beside projectId.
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
        tap(brands, 1);
        click(pick.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        // Relaunching with the same intent shows the saved brand ticked; the row's CheckBox is its
        // second child.
        pick = launch(PickMaterialBrandActivity.class, intent);
        assertTrue(((CheckBox) ((android.view.ViewGroup) row((ListView) pick.findViewById(R.id.listview), 1)).getChildAt(1)).isChecked());
    }

    /**
     * Two staff are added through AdjustMemberActivity, then the first is hidden from the project.
     */
    @Test
    public void membersAreAddedAndOneIsHidden() {
        signUp("13600000131", "信息装饰四");
        String id = insertProject("西湖小区4幢");
        String li = staff("李工", "13600000132");
        staff("赵工", "13600000133");
        MemberFragment screen = launch(MemberFragment.class, extra(id));
        click(screen.findViewById(R.id.adjust));
        AdjustMemberActivity adjust = next(screen, AdjustMemberActivity.class);
        ListView staff = (ListView) adjust.findViewById(R.id.listview);
        // Rows 1 and 2 are the two staff members inserted above; with the registrant the project
        // then has 3 members.
        tap(staff, 1);
        tap(staff, 2);
        click(adjust.findViewById(R.id.done));
        assertEquals("修改成功", toast());
        resume(screen);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // The box of row 1 belongs to the first staff member; ticking and confirming sets that
        // member's isVisible to false.
        CheckBox box = (CheckBox) row(list, 1).findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        confirm();
        assertEquals("设置成功", toast());
        assertEquals("false", backend.db.first("projectMember", "projectId", id, "userId", li).str("isVisible"));

        // With one of the three members hidden the picker lists 2 people; row 1 is the other staff
        // member.
        ContactsActivity contacts = launch(ContactsActivity.class, extra(id));
        ListView people = (ListView) contacts.findViewById(R.id.listview);
        assertEquals(2, people.getAdapter().getCount());
        tap(people, 1);
        click(contacts.findViewById(R.id.send));
        // The picker returns its choice as a serialized list of Project objects under data, each
        // carrying the person's name.
        @SuppressWarnings("unchecked")
        List<Project> picked = (List<Project>) shadowOf(contacts).getResultIntent().getSerializableExtra("data");
        assertEquals("赵工", picked.get(0).getName());
    }

    @Test
    public void historyPagesAndMoreOnScroll() {
        signUp("13600000141", "信息装饰五");
        String id = insertProject("西湖小区5幢");
        BasicInfoFragment info = launch(BasicInfoFragment.class, extra(id));
        // Each of the 6 rounds sets an area and resets the signed state, leaving 12 history
        // entries in all.
        for (int i = 1; i <= 6; i++) {
            click(info.findViewById(R.id.area));
            ModifyAreaActivity area = next(info, ModifyAreaActivity.class);
            type((EditText) area.findViewById(R.id.already), String.valueOf(100 + i));
            click(area.findViewById(R.id.confirm));
            click(info.findViewById(R.id.reset));
            confirm();
        }
        ProjectHistoryActivity history = launch(ProjectHistoryActivity.class, extra(id));
        ListView list = (ListView) history.findViewById(R.id.listview);
        // The first page holds 10 entries; calling loadMore directly fetches the rest, giving 12.
        assertEquals(10, ((List<?>) field(history, "historyList")).size());
        LoadMoreListener.LoadMoreCallBack more = field(history, "loadMoreCallBack");
        more.loadMore(null);
        settle();
        assertEquals(12, ((List<?>) field(history, "historyList")).size());
        TextView first = (TextView) row(list, 0).findViewById(R.id.name);
        // The newest entry, the last reset, is at the top.
        assertEquals("将项目重设为未签约", first.getText().toString());
    }

    @Test
    public void projectIsQuitAndAnotherDeleted() {
        signUp("13600000151", "信息装饰六");
        String quit = insertProject("西湖小区6幢");
        String gone = insertProject("西湖小区7幢");
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, extra(quit));
        click(detail.findViewById(R.id.more));
        // The popup's content is read from the morePopupWindow field without showing it, so its
        // buttons are clicked directly.
        View popup = ((android.widget.PopupWindow) field(detail, "morePopupWindow")).getContentView();
        click(popup.findViewById(R.id.quit));
        confirm();
        // Quitting removes the user's projectMember row and closes the screen; delete below
        // removes the project row itself.
        assertNull(backend.db.first("projectMember", "projectId", quit));
        assertTrue(detail.isFinishing());

        detail = launch(ProjectDetailActivity.class, extra(gone));
        popup = ((android.widget.PopupWindow) field(detail, "morePopupWindow")).getContentView();
        click(popup.findViewById(R.id.delete));
        confirm();
        assertNull(backend.db.first("project", "id", gone));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void screensOfAProjectThatFailedToLoadStayUp() {
        signUp("13600000161", "信息装饰七");
        String id = insertProject("西湖小区8幢");
        // The project row is deleted before the screens open, so their load fails with the
        // project-missing toast.
        backend.db.delete("project", "id", id);
        BasicInfoFragment info = launch(BasicInfoFragment.class, extra(id));
        assertEquals("项目不存在", toast());
        click(info.findViewById(R.id.edit));
        click(info.findViewById(R.id.add));
        // The owner screen still opens and gets the projectId from the intent.
        assertEquals(id, next(info, AddOwnerActivity.class).getIntent().getStringExtra("projectId"));

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, extra(id));
        click(detail.findViewById(R.id.already_material_layout));
        // On the failed detail screen the expenses entry only shows the admins-only toast and
        // starts no screen.
        assertEquals("仅管理员能添加和查看项目各支出记录", toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void tickedBrandSurvivesScrolling() {
        signUp("13600000171", "信息装饰八");
        String id = insertProject("西湖小区9幢");
        String organizationId = UserCache.getUser().getOrganizationId();
        String typeId = backend.db.insert("materialsType", "organizationMaterialsTypeId", new Db.Row()
                .with("organizationId", organizationId).with("organizationMaterialsTypeName", "地板"))
                .str("organizationMaterialsTypeId");
        // 20 brands make the list longer than the 300-pixel height that scroll lays it out at, so
        // rows are recycled; the last brand is pre-saved for the project.
        Db.Row last = null;
        for (int i = 1; i <= 20; i++) {
            last = backend.db.insert("materialsBrand", "organizationMaterialsBrandId", new Db.Row().with("organizationId", organizationId)
                    .with("organizationMaterialsTypeId", typeId).with("organizationMaterialsBrandName", "品牌" + i));
        }
        backend.db.table("projectBrand").add(new Db.Row().with("projectId", id).with("projectMaterialsId", typeId)
                .with("organizationMaterialsBrandId", last.str("organizationMaterialsBrandId")).with("organizationMaterialsBrandName", "品牌20"));
        PickMaterialBrandActivity pick = launch(PickMaterialBrandActivity.class, extra(id).putExtra("id", typeId).putExtra("name", "地板"));
        ListView brands = (ListView) pick.findViewById(R.id.listview);
        scroll(brands, 19);
        // scroll stops once position 19 is the last visible one, so the last child is that row.
        View saved = brands.getChildAt(brands.getChildCount() - 1);
        assertEquals("品牌20", text(saved, R.id.name));
        assertTrue(((CheckBox) ((android.view.ViewGroup) saved).getChildAt(1)).isChecked());

        scroll(brands, 0);
        // Row 1 is ticked at the top, and after scrolling away and back the save stores that brand
        // in place of the pre-saved one.
        brands.performItemClick(brands.getChildAt(1), 1, 1);
        scroll(brands, 19);
        click(pick.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        assertEquals("品牌2", backend.db.first("projectBrand", "projectId", id).str("organizationMaterialsBrandName"));
    }

    @Test
    public void tickedMembersSurviveScrolling() {
        signUp("13600000181", "信息装饰九");
        String id = insertProject("西湖小区10幢");
        for (int i = 1; i <= 20; i++) {
            // Mobiles run from 13600000201 to 13600000220, one per worker.
            String userId = staff("工人" + i, String.valueOf(13600000200L + i));
            backend.db.table("projectMember").add(new Db.Row().with("projectId", id)
                    .with("organizationId", UserCache.getUser().getOrganizationId()).with("userId", userId).with("isVisible", "true"));
        }
        ContactsActivity contacts = launch(ContactsActivity.class, extra(id));
        ListView people = (ListView) contacts.findViewById(R.id.listview);
        scroll(people, 0);
        people.performItemClick(people.getChildAt(0), 0, 0);
        scroll(people, 19);
        // The first and last workers are ticked on opposite ends of the list, so their row views
        // are recycled between the taps; both come back in list order.
        people.performItemClick(people.getChildAt(people.getChildCount() - 1), 19, 19);
        click(contacts.findViewById(R.id.send));
        @SuppressWarnings("unchecked")
        List<Project> picked = (List<Project>) shadowOf(contacts).getResultIntent().getSerializableExtra("data");
        assertEquals(2, picked.size());
        assertEquals("工人1", picked.get(0).getName());
        assertEquals("工人20", picked.get(1).getName());
    }

    /** Scrolls the list, laid out at a phone's height, a little at a time as a finger does, until the row shows. */
    private static void scroll(ListView list, int position) {
        // A fixed 720 by 300 layout fits only a few rows, so reaching a far position takes real
        // scrolling and view recycling.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 300);
        // Steps of 40 pixels scroll down until the row is within the visible range, and the loop
        // below scrolls up for a row above it.
        while (position > list.getLastVisiblePosition()) {
            list.scrollListBy(40);
        }
        while (position < list.getFirstVisiblePosition()) {
            list.scrollListBy(-40);
        }
    }
}
