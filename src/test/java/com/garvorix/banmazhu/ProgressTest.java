package com.garvorix.banmazhu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvorix.android.photoview.PhotoActivity;
import com.garvorix.banmazhu.control.detail.AdjustMemberActivity;
import com.garvorix.banmazhu.control.detail.ArrangeActivity;
import com.garvorix.banmazhu.control.detail.InfinityPhotoActivity;
import com.garvorix.banmazhu.control.detail.ProgressDetailActivity;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.detail.TakePhotoActivity;
import com.garvorix.banmazhu.control.main.AddProjectActivity;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.manggeek.android.geek.http.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1 a project's progress steps and D10 its photo albums. */
public class ProgressTest extends AppTestCase {

    @Test
    public void stepStatesSetTheAverage() {
        ProjectDetailActivity detail = newProject("13500000001");
        ListView steps = (ListView) detail.findViewById(R.id.listview);
        assertEquals(5, steps.getAdapter().getCount());

        ProgressDetailActivity step = openStep(detail, 0);
        arrange(step, "已完成");
        assertTrue(((TextView) step.findViewById(R.id.done)).getText().toString().endsWith(" 已完成"));
        // The screen opens on the state the step has now.
        click(step.findViewById(R.id.arrange_layout));
        ArrangeActivity again = go(step, ArrangeActivity.class);
        assertTrue(checkBox(again, 1).isChecked());

        arrange(openStep(detail, 1), "未完成");
        assertEquals("未完成", rowText(steps, 1, R.id.state));
        assertEquals("已完成", rowText(steps, 0, R.id.state));
        resume(detail);
        // One step of five done: the info page shows the server's average.
        View info = detail.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("20%", ((TextView) info.findViewById(R.id.progress)).getText().toString());
    }

    @Test
    public void plannedDateFromThePicker() {
        ProjectDetailActivity detail = newProject("13500000002");
        ProgressDetailActivity step = openStep(detail, 2);
        assertEquals("未设置", ((TextView) step.findViewById(R.id.will_time)).getText().toString());
        click(step.findViewById(R.id.will_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        click(find(picker.getWindow().getDecorView(), "确认"));
        assertEquals("修改成功", toast());
        // The picker opens on today, kept within its last year, 2020.
        String day = new SimpleDateFormat(".MM.dd", Locale.CHINA).format(new Date());
        assertEquals("2020" + day, ((TextView) step.findViewById(R.id.will_time)).getText().toString());
        assertEquals("2020-" + day.substring(1).replace('.', '-'), stepRow("13500000002", 2).str("scheduleTime"));
        resume(detail);
        ListView steps = (ListView) detail.findViewById(R.id.listview);
        assertEquals("2020" + day, rowText(steps, 2, R.id.time));
        assertEquals(0xfff64e3c, ((TextView) row(steps, 2).findViewById(R.id.time)).getCurrentTextColor());
    }

    @Test
    public void stepPhotosAddShowAndRemove() throws Exception {
        ProjectDetailActivity detail = newProject("13500000003");
        pictures(40, "p1.png", "p2.png");
        ProgressDetailActivity step = openStep(detail, 0);
        click(step.findViewById(R.id.photo_layout));
        TakePhotoActivity take = go(step, TakePhotoActivity.class);
        click(take.findViewById(R.id.confirm));
        assertEquals("照片不能为空", toast());

        RecyclerView grid = (RecyclerView) take.findViewById(R.id.pic_layout);
        pick(take, grid, 0, 2);
        click(take.findViewById(R.id.confirm));
        waitFor(new Condition() {
            public boolean met() {
                return "上传成功".equals(toast());
            }
        });
        List<String> names = Arrays.asList(stepRow("13500000003", 0).str("photo").split(","));
        assertEquals(2, names.size());
        assertTrue(backend.db.files.containsKey(names.get(1)));

        resume(step);
        assertEquals("已上传照片", ((TextView) step.findViewById(R.id.upload_photo)).getText().toString());
        ViewGroup thumbs = (ViewGroup) step.findViewById(R.id.gridLayout);
        assertEquals(2, thumbs.getChildCount());
        click(thumbs.getChildAt(1));
        ImagePageActivity page = go(step, ImagePageActivity.class);
        assertEquals("2/2", ((TextView) page.findViewById(R.id.index)).getText().toString());

        click(step.findViewById(R.id.photo_layout));
        TakePhotoActivity edit = go(step, TakePhotoActivity.class);
        RecyclerView editGrid = (RecyclerView) edit.findViewById(R.id.pic_layout);
        layout(edit);
        click(editGrid.getChildAt(0).findViewById(R.id.delete));
        assertEquals(names.get(1), stepRow("13500000003", 0).str("photo"));
    }

    @Test
    public void notifyPeopleChosenFromTheCompany() {
        ProjectDetailActivity detail = newProject("13500000004");
        String organizationId = project("13500000004").str("organizationId");
        String[] names = {"张三", "李四"};
        for (int i = 0; i < names.length; i++) {
            Db.Row user = backend.db.insert("user", "userId", new Db.Row().with("mobile", "1350000010" + i));
            backend.db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                    .with("organizationId", organizationId).with("name", names[i]).with("isAdmin", "false"));
        }
        ProgressDetailActivity step = openStep(detail, 1);
        click(step.findViewById(R.id.remind_layout));
        AdjustMemberActivity choose = go(step, AdjustMemberActivity.class);
        ListView people = (ListView) choose.findViewById(R.id.listview);
        layout(choose);
        assertEquals(3, people.getAdapter().getCount());
        for (int i = 1; i <= 2; i++) {
            people.performItemClick(people.getChildAt(i), i, i);
        }
        click(choose.findViewById(R.id.done));
        assertEquals("修改成功", toast());
        resume(step);
        assertEquals("张三、李四", ((TextView) step.findViewById(R.id.remind_person)).getText().toString());
    }

    @Test
    public void albumsFillCompressAndRemove() throws Exception {
        ProjectDetailActivity detail = newProject("13500000005");
        byte[] big = pictures(400, "big.png");
        String[][] albums = {{"设计图", "design_photo", "designPhoto"}, {"预算清单", "list_photo", "budgetPhoto"},
                {"装修合同", "contract_photo", "contractPhoto"}, {"项目材料", "material_photo", "materialsPhoto"},
                {"项目水电", "water_photo", "waterElectricityPhoto"}};
        for (String[] album : albums) {
            InfinityPhotoActivity photos = openAlbum(detail, album[1]);
            assertEquals(album[0], ((TextView) photos.findViewById(R.id.title)).getText().toString());
            pick(photos, (RecyclerView) photos.findViewById(R.id.pic_layout), -1, 1);
            click(photos.findViewById(R.id.save));
            waitFor(new Condition() {
                public boolean met() {
                    return "上传成功".equals(toast());
                }
            });
            String name = album(detail, album[2]);
            assertTrue(name, name.endsWith("-0"));
            // The 400x400 picture is too big to send as it is: a shrunk copy goes.
            assertFalse(Arrays.equals(big, backend.db.files.get(name)));
            ShadowToast.reset();
        }
        InfinityPhotoActivity water = openAlbum(detail, "water_photo");
        RecyclerView grid = (RecyclerView) water.findViewById(R.id.pic_layout);
        layout(water);
        assertEquals(1, grid.getAdapter().getItemCount());
        click(grid.getChildAt(0).findViewById(R.id.delete));
        assertEquals(0, grid.getAdapter().getItemCount());
        click(water.findViewById(R.id.save));
        assertEquals("", album(detail, "waterElectricityPhoto"));
        assertTrue(album(detail, "designPhoto").length() > 0);
    }

    // ---- helpers ----

    interface Condition {
        boolean met();
    }

    /** A company for the mobile, whose registrant (named) adds a project on AddProjectActivity. */
    private ProjectDetailActivity newProject(String mobile) {
        warmUp(mobile);
        signUp(mobile, "进度装饰" + mobile.substring(7));
        Db.Row user = backend.db.first("user", "mobile", mobile);
        for (Db.Row member : backend.db.where("member", "userId", user.str("userId"))) {
            member.put("name", "王工");
        }
        user.put("name", "王工");
        AddProjectActivity add = launch(AddProjectActivity.class);
        type((EditText) add.findViewById(R.id.address), "西湖区" + mobile.substring(7) + "号");
        click(add.findViewById(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        ProjectDetailActivity detail = go(add, ProjectDetailActivity.class);
        layout(detail);
        return detail;
    }

    /**
     * Asks for a code once and waits for the answer: settle() can return before the first request
     * of a run reaches the server.
     */
    private static void warmUp(String mobile) {
        final Result[] answer = new Result[1];
        UserBo.gainCode(mobile, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                answer[0] = result;
            }
        });
        waitFor(new Condition() {
            public boolean met() {
                return answer[0] != null;
            }
        });
    }

    private static Db.Row project(String mobile) {
        Db.Row user = backend.db.first("user", "mobile", mobile);
        return backend.db.first("project", "userId", user.str("userId"));
    }

    private static Db.Row stepRow(String mobile, int index) {
        return backend.db.where("projectSchedule", "projectId", project(mobile).str("id")).get(index);
    }

    private static String album(ProjectDetailActivity detail, String field) {
        return backend.db.first("projectAlbum", "projectId", detail.getIntent().getStringExtra("projectId")).str(field);
    }

    /** Measures and lays out the screen, as a frame would, then handles what that started. */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        settle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    /** Opens the screen that the activity started last, keeping it to bring it back later. */
    private static <T extends Activity> T go(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        SCREENS.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** Brings the screen back to the front, as after the screen above it closes. */
    private static void resume(Activity activity) {
        SCREENS.get(activity).pause().resume();
        settle();
        layout(activity);
    }

    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    private static String rowText(ListView list, int index, int id) {
        return ((TextView) row(list, index).findViewById(id)).getText().toString();
    }

    private static ProgressDetailActivity openStep(ProjectDetailActivity detail, int index) {
        resume(detail);
        ListView steps = (ListView) detail.findViewById(R.id.listview);
        steps.performItemClick(steps.getChildAt(index), index, index);
        return go(detail, ProgressDetailActivity.class);
    }

    /** Sets the step's state on ArrangeActivity and comes back to the step. */
    private static void arrange(ProgressDetailActivity step, String state) {
        click(step.findViewById(R.id.arrange_layout));
        ArrangeActivity arrange = go(step, ArrangeActivity.class);
        layout(arrange);
        ListView states = (ListView) arrange.findViewById(R.id.listview);
        int index = "已完成".equals(state) ? 1 : 0;
        states.performItemClick(states.getChildAt(index), index, index);
        click(arrange.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        assertTrue(arrange.isFinishing());
        resume(step);
    }

    private static android.widget.CheckBox checkBox(ArrangeActivity arrange, int index) {
        layout(arrange);
        ListView states = (ListView) arrange.findViewById(R.id.listview);
        // The screen gives each row's box its position as id.
        return (android.widget.CheckBox) states.getChildAt(index).findViewById(index);
    }

    private static InfinityPhotoActivity openAlbum(ProjectDetailActivity detail, String label) {
        resume(detail);
        View info = detail.findViewById(R.id.content);
        click(((ViewGroup) info).findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(label, "id", RuntimeEnvironment.getApplication().getPackageName())));
        InfinityPhotoActivity photos = go(detail, InfinityPhotoActivity.class);
        layout(photos);
        return photos;
    }

    /** Writes square PNG pictures of the given side into the device's pictures folder. */
    private static byte[] pictures(int side, String... names) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : names) {
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < side; x++) {
                for (int y = 0; y < side; y++) {
                    image.setRGB(x, y, (x * 7 + y * 13) & 0xffffff);
                }
            }
            ImageIO.write(image, "png", new File(dir, name));
        }
        return Files.readAllBytes(new File(dir, names[0]).toPath());
    }

    /**
     * Ticks the first count pictures on PhotoActivity, opened from the grid's add cell at
     * addCell (or from the screen's add button when it is -1), and hands the choice back.
     */
    private static void pick(final Activity screen, final RecyclerView grid, int addCell, final int count) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final int before = grid.getAdapter().getItemCount();
        layout(screen);
        click(addCell < 0 ? screen.findViewById(R.id.edit) : grid.getChildAt(addCell).findViewById(R.id.add));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), request.intent.getComponent().getClassName());
        PhotoActivity photo = launch(PhotoActivity.class, request.intent);
        layout(photo);
        ListView pictures = findList(photo.getWindow().getDecorView());
        for (int i = 0; i < count; i++) {
            click(pictures.getChildAt(i));
        }
        click(find(photo.getWindow().getDecorView(), "确定"));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        waitFor(new Condition() {
            public boolean met() {
                return grid.getAdapter().getItemCount() == before + count;
            }
        });
        layout(screen);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    private static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
    }
}
