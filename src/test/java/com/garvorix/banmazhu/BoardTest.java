package com.garvorix.banmazhu;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import backend.Db;

import static com.garvorix.banmazhu.MaterialTest.company;
import static com.garvorix.banmazhu.MaterialTest.go;
import static com.garvorix.banmazhu.MaterialTest.open;
import static com.garvorix.banmazhu.MaterialTest.resume;
import static com.garvorix.banmazhu.MaterialTest.row;
import static com.garvorix.banmazhu.MaterialTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: a project's message board (D9). */
public class BoardTest extends AppTestCase {

    @Test
    public void messageWithPhotoAndMemberThenReply() throws Exception {
        String projectId = company("13800000021");
        String carpenter = member(projectId, "李木工", "13800000022");
        BoardFragment board = open(projectId, R.id.board, BoardFragment.class);
        RecyclerView list = (RecyclerView) board.findViewById(R.id.listview);
        assertEquals(0, list.getAdapter().getItemCount());

        click(board.findViewById(R.id.add));
        LeaveMessageActivity leave = go(board, LeaveMessageActivity.class);
        click(leave.findViewById(R.id.send));
        assertEquals("请输入内容", toast());
        click(leave.findViewById(R.id.at));
        ContactsActivity contacts = go(leave, ContactsActivity.class);
        ListView people = (ListView) contacts.findViewById(R.id.listview);
        assertEquals(1, people.getAdapter().getCount());
        // The screen gives each row's box its position as id.
        ((CheckBox) row(people, 0).findViewById(0)).performClick();
        click(contacts.findViewById(R.id.send));
        shadowOf(leave).receiveResult(shadowOf(leave).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("@李木工", ((TextView) row((ListView) leave.findViewById(R.id.listview), 0)
                .findViewById(R.id.name)).getText().toString());
        layout(leave);
        MaterialTest.pick(leave, "wall.png");
        type((EditText) leave.findViewById(R.id.message), "明天来量柜子");
        click(leave.findViewById(R.id.send));
        MaterialTest.waitFor(leave);

        Db.Row message = backend.db.first("board", "projectId", projectId);
        assertEquals(carpenter, message.str("notifyUserIds"));
        assertTrue(backend.db.files.containsKey(message.str("photo")));
        assertTrue(backend.db.first("event", "projectId", projectId).str("content").contains("@李木工 明天来量柜子"));
        resume(board);
        assertEquals(1, list.getAdapter().getItemCount());
        layout(board);
        View first = list.getChildAt(0);
        assertEquals("王工", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.gridLayout).getVisibility());

        click(first.findViewById(R.id.time));
        LeaveMessageActivity reply = go(board, LeaveMessageActivity.class);
        assertEquals("添加回复", text(reply, R.id.title));
        type((EditText) reply.findViewById(R.id.message), "好的");
        click(reply.findViewById(R.id.send));
        assertEquals("回复成功", toast());
        resume(board);
        layout(board);
        assertEquals("回复王工: 好的", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void swipedMessageIsDeleted() {
        String projectId = company("13800000023");
        String carpenter = member(projectId, "张瓦工", "13800000024");
        post(projectId, UserCache.getUser().getUserId(), "水管已经改好");
        post(projectId, carpenter, "瓷砖到了");
        BoardFragment board = open(projectId, R.id.board, BoardFragment.class);
        RecyclerView list = (RecyclerView) board.findViewById(R.id.listview);
        layout(board);
        assertEquals("瓷砖到了", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());

        SwipeMenuLayout swiped = (SwipeMenuLayout) list.getChildAt(1);
        swiped.smoothOpenRightMenu();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        swiped.computeScroll();
        assertTrue(swiped.isRightMenuOpen());
        click((View) find(swiped, "删除").getParent());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals("删除成功", toast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, backend.db.where("board", "projectId", projectId).size());
        assertEquals("瓷砖到了", backend.db.first("board", "projectId", projectId).str("content"));
    }

    /** A named staff member of the company, on the project. */
    private static String member(String projectId, String name, String mobile) {
        Db.Row user = backend.db.insert("user", "userId", new Db.Row().with("mobile", mobile).with("name", name));
        backend.db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                .with("organizationId", UserCache.getUser().getOrganizationId()).with("isAdmin", "false")
                .with("isMaster", "false").with("isDefault", "true").with("name", name).with("mobile", mobile));
        backend.db.table("projectMember").add(new Db.Row().with("projectId", projectId)
                .with("organizationId", UserCache.getUser().getOrganizationId())
                .with("userId", user.str("userId")).with("isVisible", "true"));
        return user.str("userId");
    }

    private static void post(String projectId, String userId, String content) {
        backend.db.insert("board", "id", new Db.Row().with("projectId", projectId)
                .with("organizationId", UserCache.getUser().getOrganizationId()).with("userId", userId)
                .with("content", content).with("createTime", "2026-12-01 09:00"));
    }

    /** Measures and lays out the screen, as a frame would. */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            settle();
        }
    }
}
