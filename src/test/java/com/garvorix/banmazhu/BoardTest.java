/*
 * Drives a project's message board through its screens as a user would, then checks both what the
 * screens show and the rows the backend stored. Each test signs up a fresh company with one
 * project through companyProject, adds members and messages straight into the backend's Db with
 * the private helpers, and opens the board from the project detail screen. The helpers read the
 * organization and user from UserCache, so they only work after companyProject has logged a user
 * in. Results of ContactsActivity are handed back to LeaveMessageActivity by hand, from the intent
 * that the leave screen started for a result.
 */
package com.garvorix.banmazhu;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.BoardFragment;
import com.garvorix.banmazhu.control.detail.ContactsActivity;
import com.garvorix.banmazhu.control.detail.LeaveMessageActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A project's message board. */
public class BoardTest extends AppTestCase {

    /**
     * A message with a picture and an @-mention goes through LeaveMessageActivity,
     * ContactsActivity and PhotoActivity; then tapping the stored message's time opens the same
     * screen in reply mode.
     */
    @Test
    public void messageWithPhotoAndMemberThenReply() throws Exception {
        // companyProject leaves the registrant logged in, so UserCache holds the organization that
        // the member row below joins.
        String projectId = companyProject("13800000021");
        String carpenter = member(projectId, "李木工", "13800000022");
        BoardFragment board = openEntry(projectId, R.id.board, BoardFragment.class);
        RecyclerView list = (RecyclerView) board.findViewById(R.id.listview);
        assertEquals(0, list.getAdapter().getItemCount());

        click(board.findViewById(R.id.add));
        LeaveMessageActivity leave = next(board, LeaveMessageActivity.class);
        // An empty message is refused with a toast before anything is sent.
        click(leave.findViewById(R.id.send));
        assertEquals("请输入内容", toast());
        click(leave.findViewById(R.id.at));
        ContactsActivity contacts = next(leave, ContactsActivity.class);
        ListView people = (ListView) contacts.findViewById(R.id.listview);
        // The picker lists exactly one person, the member added above.
        assertEquals(1, people.getAdapter().getCount());
        // The screen gives each row's box its position as id.
        ((CheckBox) row(people, 0).findViewById(0)).performClick();
        click(contacts.findViewById(R.id.send));
        // Robolectric does not route setResult back to the caller, so the picker's result intent
        // is delivered to the leave screen against the request it started.
        shadowOf(leave).receiveResult(shadowOf(leave).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("@李木工", ((TextView) row((ListView) leave.findViewById(R.id.listview), 0)
                .findViewById(R.id.name)).getText().toString());
        // One 30-pixel PNG in an emptied pictures folder gives PhotoActivity exactly one picture
        // to tick.
        pictures(30, "wall.png");
        pickPhotos(leave, 1);
        type((EditText) leave.findViewById(R.id.message), "明天来量柜子");
        click(leave.findViewById(R.id.send));
        // The picture upload answers from another thread, so the test waits for the screen to
        // finish rather than reading a toast at once.
        waitForFinish(leave);

        // The stored row keeps the picked member's userId in notifyUserIds and names an uploaded
        // file in db.files; the event row carries the mention followed by the message.
        Db.Row message = backend.db.first("board", "projectId", projectId);
        assertEquals(carpenter, message.str("notifyUserIds"));
        assertTrue(backend.db.files.containsKey(message.str("photo")));
        assertTrue(backend.db.first("event", "projectId", projectId).str("content").contains("@李木工 明天来量柜子"));
        // Pausing and resuming the board's controller makes it show the new message, as after the
        // leave screen closes.
        resume(board);
        assertEquals(1, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("王工", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The grid under the message is visible because the message has a picture.
        assertEquals(View.VISIBLE, first.findViewById(R.id.gridLayout).getVisibility());

        // Tapping the time field of a message opens LeaveMessageActivity with the reply title.
        click(first.findViewById(R.id.time));
        LeaveMessageActivity reply = next(board, LeaveMessageActivity.class);
        assertEquals("添加回复", text(reply, R.id.title));
        type((EditText) reply.findViewById(R.id.message), "好的");
        click(reply.findViewById(R.id.send));
        assertEquals("回复成功", toast());
        resume(board);
        // After resume the reply shows in the message's content line, prefixed with the name of
        // the author replied to.
        assertEquals("回复王工: 好的", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    /**
     * Two posts share one createTime; the one inserted last is listed first, so row 1 is the
     * user's own message.
     */
    @Test
    public void swipedMessageIsDeleted() {
        String projectId = companyProject("13800000023");
        String tiler = member(projectId, "张瓦工", "13800000024");
        post(projectId, UserCache.getUser().getUserId(), "水管已经改好");
        post(projectId, tiler, "瓷砖到了");
        BoardFragment board = openEntry(projectId, R.id.board, BoardFragment.class);
        RecyclerView list = (RecyclerView) board.findViewById(R.id.listview);
        layout(board);
        assertEquals("瓷砖到了", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());

        // smoothOpenRightMenu only starts a scroll animation: idling the looper for a second lets
        // it run, and computeScroll applies the scroller's position so the menu reports open.
        SwipeMenuLayout swiped = (SwipeMenuLayout) list.getChildAt(1);
        swiped.smoothOpenRightMenu();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        swiped.computeScroll();
        assertTrue(swiped.isRightMenuOpen());
        // The delete label is a TextView inside the menu item, so its parent is the view clicked.
        click((View) find(swiped, "删除").getParent());
        confirm();
        assertEquals("删除成功", toast());
        // Both the adapter and the backend are left with the other member's message only.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, backend.db.where("board", "projectId", projectId).size());
        assertEquals("瓷砖到了", backend.db.first("board", "projectId", projectId).str("content"));
    }

    /**
     * Picking the same member in two rounds leaves one entry, and once that entry is removed the
     * stored message has no notifyUserIds.
     */
    @Test
    public void memberPickedTwiceThenRemovedIsNotNotified() {
        String projectId = companyProject("13800000025");
        member(projectId, "李木工", "13800000026");
        BoardFragment board = openEntry(projectId, R.id.board, BoardFragment.class);
        click(board.findViewById(R.id.add));
        LeaveMessageActivity leave = next(board, LeaveMessageActivity.class);
        // Each round reopens the picker, taps the only row and hands the result back by hand as
        // above.
        for (int i = 0; i < 2; i++) {
            click(leave.findViewById(R.id.at));
            ContactsActivity contacts = next(leave, ContactsActivity.class);
            tap((ListView) contacts.findViewById(R.id.listview), 0);
            click(contacts.findViewById(R.id.send));
            shadowOf(leave).receiveResult(shadowOf(leave).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        }
        ListView picked = (ListView) leave.findViewById(R.id.listview);
        // Two picks of one person give one entry in the list under the message box.
        assertEquals(1, picked.getAdapter().getCount());
        click(row(picked, 0).findViewById(R.id.delete));
        type((EditText) leave.findViewById(R.id.message), "水管改好了");
        click(leave.findViewById(R.id.send));
        assertEquals("留言成功", toast());
        assertNull(backend.db.first("board", "projectId", projectId).str("notifyUserIds"));
    }

    /**
     * Both failures, an upload whose file is gone and a project that no longer exists, must hide
     * the wait dialog and leave the screen open for another try.
     */
    @Test
    public void failedSendTakesTheWaitDialogDown() throws Exception {
        String projectId = companyProject("13800000027");
        BoardFragment board = openEntry(projectId, R.id.board, BoardFragment.class);
        click(board.findViewById(R.id.add));
        LeaveMessageActivity leave = next(board, LeaveMessageActivity.class);
        // The dialog is read by reflection before sending so the same instance can be checked
        // after each failure.
        Dialog wait = field(leave, "waitDialog");
        pictures(30, "wall.png");
        pickPhotos(leave, 1);
        type((EditText) leave.findViewById(R.id.message), "墙面开裂了");
        // photoUrl holds local paths of the picked pictures; deleting the files makes the upload
        // fail.
        for (String thumb : AppTestCase.<List<String>>field(leave, "photoUrl")) {
            new File(thumb).delete();
        }
        click(leave.findViewById(R.id.send));
        waitForToast("图片上传失败,请重新选择图片上传");
        assertFalse(wait.isShowing());

        // With the project row gone the second send gets the project-missing answer.
        backend.db.delete("project", "id", projectId);
        click(leave.findViewById(R.id.send));
        assertEquals("项目不存在", toast());
        assertFalse(wait.isShowing());
        assertFalse(leave.isFinishing());
    }

    /** A named staff member of the company, on the project. */
    private static String member(String projectId, String name, String mobile) {
        String userId = staff(name, mobile);
        // The projectMember row is shaped as insertProject writes the creator's, with isVisible
        // true, so the new staff member shows among the project's people.
        backend.db.table("projectMember").add(new Db.Row().with("projectId", projectId)
                .with("organizationId", UserCache.getUser().getOrganizationId())
                .with("userId", userId).with("isVisible", "true"));
        return userId;
    }

    /**
     * Rows go straight into board with a fixed createTime, so the swipe test orders messages by
     * insertion alone.
     */
    private static void post(String projectId, String userId, String content) {
        backend.db.insert("board", "id", new Db.Row().with("projectId", projectId)
                .with("organizationId", UserCache.getUser().getOrganizationId()).with("userId", userId)
                .with("content", content).with("createTime", "2026-12-01 09:00"));
    }
}
