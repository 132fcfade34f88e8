/*
 * Tests a project's progress steps and photo albums under Robolectric against the test backend.
 * openStep opens a step from the detail screen's list. The step's state is then set on
 * ArrangeActivity, its planned date on a picker dialog, its photos on TakePhotoActivity and the
 * people to notify on AdjustMemberActivity. Each change is checked on screen and in the
 * projectSchedule row that stepRow finds. Albums are opened by button id name through openAlbum
 * and read back from the projectAlbum row by album. Several tests remove a backend row or a picked
 * file so a load or save fails, then check that the toast shows and the wait dialog closes.
 */
package com.garvorix.banmazhu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garvorix.android.photoview.PhotoActivity;
import com.garvorix.banmazhu.control.detail.AdjustMemberActivity;
import com.garvorix.banmazhu.control.detail.ArrangeActivity;
import com.garvorix.banmazhu.control.detail.InfinityPhotoActivity;
import com.garvorix.banmazhu.control.detail.MemberFragment;
import com.garvorix.banmazhu.control.detail.ProgressDetailActivity;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.detail.TakePhotoActivity;
import com.garvorix.banmazhu.view.ImagePageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A project's progress steps and its photo albums. */
public class ProgressTest extends AppTestCase {

    @Test
    public void stepStatesSetTheAverage() {
        ProjectDetailActivity detail = newProject("13500000001");
        ListView steps = (ListView) detail.findViewById(R.id.listview);
        // A new project has five steps.
        assertEquals(5, steps.getAdapter().getCount());

        ProgressDetailActivity step = openStep(detail, 0);
        // After the change, the step screen's done line ends with the chosen state.
        arrange(step, "已完成");
        assertTrue(((TextView) step.findViewById(R.id.done)).getText().toString().endsWith(" 已完成"));
        // The screen opens on the state the step has now.
        click(step.findViewById(R.id.arrange_layout));
        ArrangeActivity again = next(step, ArrangeActivity.class);
        // Row 1 is checked because the step is now done.
        assertTrue(checkBox(again, 1).isChecked());
        // A pick left unconfirmed while the user is away gives way to that state, on the boxes too,
        // and a new pick then leaves one box checked.
        ListView states = (ListView) again.findViewById(R.id.listview);
        states.performItemClick(states.getChildAt(0), 0, 0);
        resume(again);
        assertTrue(checkBox(again, 1).isChecked());
        assertFalse(checkBox(again, 0).isChecked());
        states.performItemClick(states.getChildAt(0), 0, 0);
        assertTrue(checkBox(again, 0).isChecked());
        assertFalse(checkBox(again, 1).isChecked());

        // Setting the second step to not done leaves the first one done in the list.
        arrange(openStep(detail, 1), "未完成");
        assertEquals("未完成", rowText(steps, 1, R.id.state));
        assertEquals("已完成", rowText(steps, 0, R.id.state));
        resume(detail);
        // One step of five done: the info page shows the server's average.
        View info = detail.getSupportFragmentManager().getFragments().get(1).getView();
        // The info page is the second fragment held by the detail screen's fragment manager.
        assertEquals("20%", ((TextView) info.findViewById(R.id.progress)).getText().toString());
    }

    @Test
    public void aStepThatFailedToLoadOpensNothing() {
        ProjectDetailActivity detail = newProject("13500000006");
        // The step is gone from the server when it is tapped in the list shown before.
        backend.db.table("projectSchedule").remove(stepRow("13500000006", 0));
        ListView steps = (ListView) detail.findViewById(R.id.listview);
        steps.performItemClick(steps.getChildAt(0), 0, 0);
        ProgressDetailActivity step = next(detail, ProgressDetailActivity.class);
        // The detail screen opens but shows 进度不存在.
        assertEquals("进度不存在", toast());
        // None of the three entries starts another screen for a step that did not load.
        for (int id : new int[]{R.id.arrange_layout, R.id.remind_layout, R.id.photo_layout}) {
            click(step.findViewById(id));
            assertNull(shadowOf(step).getNextStartedActivity());
        }
    }

    @Test
    public void plannedDateFromThePicker() {
        ProjectDetailActivity detail = newProject("13500000002");
        ProgressDetailActivity step = openStep(detail, 2);
        // A step starts with no planned date, shown as 未设置.
        assertEquals("未设置", ((TextView) step.findViewById(R.id.will_time)).getText().toString());
        click(step.findViewById(R.id.will_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker opens on today; its year wheel goes on past it. Last year's day is late already.
        NumberPicker year = wheel(picker.getWindow().getDecorView());
        Calendar today = Calendar.getInstance();
        // The year wheel's label at its current value is this year followed by 年, and a later year
        // is still available.
        assertEquals(today.get(Calendar.YEAR) + "年", year.getDisplayedValues()[year.getValue()]);
        assertTrue(year.getMaxValue() > year.getValue());
        // Going one year back and confirming saves today's day of last year.
        year.setValue(year.getValue() - 1);
        click(find(picker.getWindow().getDecorView(), "确认"));
        assertEquals("修改成功", toast());
        today.add(Calendar.YEAR, -1);
        String day = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(today.getTime());
        assertEquals(day, ((TextView) step.findViewById(R.id.will_time)).getText().toString());
        // The screen shows the date as yyyy.MM.dd, and the backend stores the same digits with
        // dashes instead of dots.
        assertEquals(day.replace('.', '-'), stepRow("13500000002", 2).str("scheduleTime"));
        resume(detail);
        ListView steps = (ListView) detail.findViewById(R.id.listview);
        assertEquals(day, rowText(steps, 2, R.id.time));
        // The list row shows the same date, in the color checked here for a date already past.
        assertEquals(0xfff64e3c, ((TextView) row(steps, 2).findViewById(R.id.time)).getCurrentTextColor());
    }

    @Test
    public void stepPhotosAddShowAndRemove() throws Exception {
        ProjectDetailActivity detail = newProject("13500000003");
        pictures(40, "p1.png", "p2.png");
        ProgressDetailActivity step = openStep(detail, 0);
        click(step.findViewById(R.id.photo_layout));
        TakePhotoActivity take = next(step, TakePhotoActivity.class);
        // Confirming with no photo is refused with 照片不能为空.
        click(take.findViewById(R.id.confirm));
        assertEquals("照片不能为空", toast());

        pickPhotos(take, 2);
        click(take.findViewById(R.id.confirm));
        waitForToast("上传成功");
        // Two pictures were saved, so the photo column holds two comma-separated names, and the
        // second is among the backend's files.
        List<String> names = Arrays.asList(stepRow("13500000003", 0).str("photo").split(","));
        assertEquals(2, names.size());
        assertTrue(backend.db.files.containsKey(names.get(1)));

        resume(step);
        assertEquals("已上传照片", ((TextView) step.findViewById(R.id.upload_photo)).getText().toString());
        ViewGroup thumbs = (ViewGroup) step.findViewById(R.id.gridLayout);
        assertEquals(2, thumbs.getChildCount());
        // The uploaded photo is loaded from where the bucket's files are served.
        ImageView thumb = (ImageView) thumbs.getChildAt(1);
        // Images load in the background, so this polls for up to five seconds until the thumbnail
        // has a drawable.
        for (long end = System.currentTimeMillis() + 5000; thumb.getDrawable() == null && System.currentTimeMillis() < end; ) {
            settle();
        }
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        click(thumbs.getChildAt(1));
        ImagePageActivity page = next(step, ImagePageActivity.class);
        // Tapping the second thumbnail opens the pager at 2/2.
        assertEquals("2/2", ((TextView) page.findViewById(R.id.index)).getText().toString());

        click(step.findViewById(R.id.photo_layout));
        TakePhotoActivity edit = next(step, TakePhotoActivity.class);
        RecyclerView editGrid = (RecyclerView) edit.findViewById(R.id.pic_layout);
        layout(edit);
        click(editGrid.getChildAt(0).findViewById(R.id.delete));
        // Deleting the first thumbnail on the edit screen saves at once, and the column keeps only
        // the second name.
        assertEquals(names.get(1), stepRow("13500000003", 0).str("photo"));

        // One more next to the kept photo: the server refuses the first save, and the retry
        // saves each name once.
        Db.Row row = stepRow("13500000003", 0);
        pickPhotos(edit, 1);
        backend.db.table("projectSchedule").remove(row);
        click(edit.findViewById(R.id.confirm));
        waitForToast("进度不存在");
        backend.db.table("projectSchedule").add(row);
        click(edit.findViewById(R.id.confirm));
        waitForToast("上传成功");
        // One kept name plus one new name gives 2, even though one save was refused before the
        // good one.
        assertEquals(2, row.str("photo").split(",").length);
    }

    @Test
    public void notifyPeopleChosenFromTheCompany() {
        ProjectDetailActivity detail = newProject("13500000004");
        String organizationId = project("13500000004").str("organizationId");
        String[] names = {"张三", "李四"};
        for (int i = 0; i < names.length; i++) {
            // Two more company members are added, each as a user plus a member of the project's
            // organization.
            Db.Row user = backend.db.insert("user", "userId", new Db.Row().with("mobile", "1350000010" + i));
            backend.db.insert("member", "memberId", new Db.Row().with("userId", user.str("userId"))
                    .with("organizationId", organizationId).with("name", names[i]).with("isAdmin", "false"));
        }
        ProgressDetailActivity step = openStep(detail, 1);
        click(step.findViewById(R.id.remind_layout));
        AdjustMemberActivity choose = next(step, AdjustMemberActivity.class);
        ListView people = (ListView) choose.findViewById(R.id.listview);
        layout(choose);
        // The list holds three people, the two added and one more; rows 1 and 2 are the two added,
        // and they are picked.
        assertEquals(3, people.getAdapter().getCount());
        for (int i = 1; i <= 2; i++) {
            people.performItemClick(people.getChildAt(i), i, i);
        }
        click(choose.findViewById(R.id.done));
        assertEquals("修改成功", toast());
        resume(step);
        // The chosen names are joined with 、 in list order.
        assertEquals("张三、李四", ((TextView) step.findViewById(R.id.remind_person)).getText().toString());
    }

    @Test
    public void albumsFillCompressAndRemove() throws Exception {
        ProjectDetailActivity detail = newProject("13500000005");
        // pictures returns the bytes of the 400-pixel picture, for comparison with what gets
        // stored.
        byte[] big = pictures(400, "big.png");
        // Each entry holds the album's title, the id name of its button and its column in the
        // projectAlbum row.
        String[][] albums = {{"设计图", "design_photo", "designPhoto"}, {"预算清单", "list_photo", "budgetPhoto"},
                {"装修合同", "contract_photo", "contractPhoto"}, {"项目材料", "material_photo", "materialsPhoto"},
                {"项目水电", "water_photo", "waterElectricityPhoto"}};
        for (String[] album : albums) {
            InfinityPhotoActivity photos = openAlbum(detail, album[1]);
            assertEquals(album[0], ((TextView) photos.findViewById(R.id.title)).getText().toString());
            pickPhotos(photos, 1);
            click(photos.findViewById(R.id.save));
            waitForToast("上传成功");
            String name = album(detail, album[2]);
            // One picture saved gives a stored name ending in -0.
            assertTrue(name, name.endsWith("-0"));
            // The 400x400 picture is too big to send as it is: a shrunk copy goes.
            assertFalse(Arrays.equals(big, backend.db.files.get(name)));
            // Toasts are cleared so the next album's waitForToast cannot match this album's
            // success.
            ShadowToast.reset();
        }
        InfinityPhotoActivity water = openAlbum(detail, "water_photo");
        RecyclerView grid = (RecyclerView) water.findViewById(R.id.pic_layout);
        layout(water);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Removing the water album's only photo and saving leaves that column empty, while the
        // design album keeps its photo.
        click(grid.getChildAt(0).findViewById(R.id.delete));
        assertEquals(0, grid.getAdapter().getItemCount());
        click(water.findViewById(R.id.save));
        assertEquals("", album(detail, "waterElectricityPhoto"));
        assertTrue(album(detail, "designPhoto").length() > 0);
    }

    @Test
    public void membersThatFailedToLoadCanBeSelectedAll() {
        ProjectDetailActivity detail = newProject("13500000007");
        MemberFragment members = open(detail, R.id.member_layout, MemberFragment.class);
        // The project is deleted elsewhere before its members are adjusted.
        backend.db.table("project").remove(project("13500000007"));
        AdjustMemberActivity adjust = open(members, R.id.adjust, AdjustMemberActivity.class);
        assertEquals("项目不存在", toast());
        // With no members loaded, select all selects none, so done is refused with 至少选一名成员.
        click(adjust.findViewById(R.id.select_all));
        click(adjust.findViewById(R.id.done));
        assertEquals("至少选一名成员", toast());
    }

    /** Decodes pictures as a device does, so that a file that is no picture gives none. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumSavesThatFailLeaveTheScreenUsable() throws Exception {
        ProjectDetailActivity detail = newProject("13500000008");
        // A file that is no picture is left out, and the wait ends.
        pictures(40, "scan.png");
        File scan = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "scan.png");
        // The picture file is overwritten with text, so decoding it gives no picture.
        Files.write(scan.toPath(), "no picture".getBytes("UTF-8"));
        InfinityPhotoActivity photos = openAlbum(detail, "design_photo");
        // waitDialog is the album screen's wait dialog, watched until it closes.
        Dialog wait = field(photos, "waitDialog");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(photos.findViewById(R.id.edit));
        // The picker the album asked for is launched by hand with the same intent, and its result
        // is fed back to the album.
        ShadowActivity.IntentForResult request = shadowOf(photos).getNextStartedActivityForResult();
        PhotoActivity picker = launch(PhotoActivity.class, request.intent);
        layout(picker);
        click(find(picker.getWindow().getDecorView(), "scan.png"));
        click(find(picker.getWindow().getDecorView(), "确定"));
        shadowOf(photos).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        for (long end = System.currentTimeMillis() + 5000; wait.isShowing() && System.currentTimeMillis() < end; ) {
            settle();
        }
        assertFalse(wait.isShowing());
        // The undecodable file is dropped, so the grid stays empty.
        assertEquals(0, ((RecyclerView) photos.findViewById(R.id.pic_layout)).getAdapter().getItemCount());

        // The picked picture is gone from the device when it is sent: the wait ends, and once it
        // is back a second save sends it.
        pictures(40, "p1.png");
        pickPhotos(photos, 1);
        File p1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p1.png");
        byte[] bytes = Files.readAllBytes(p1.toPath());
        // Deleting the picked picture makes the upload fail; its bytes are kept to write back.
        p1.delete();
        click(photos.findViewById(R.id.save));
        waitForToast("图片上传失败,请重新选择图片上传");
        assertFalse(wait.isShowing());
        Files.write(p1.toPath(), bytes);
        click(photos.findViewById(R.id.save));
        waitForToast("上传成功");
        // Once the file is back, the second save stores the design album's picture.
        assertTrue(album(detail, "designPhoto").endsWith("-0"));

        // The server refuses the album of a project deleted meanwhile: the wait ends.
        InfinityPhotoActivity budget = openAlbum(detail, "list_photo");
        pickPhotos(budget, 1);
        // Removing the project makes the server refuse the budget album with 项目不存在, and its wait
        // dialog still closes.
        backend.db.table("project").remove(project("13500000008"));
        click(budget.findViewById(R.id.save));
        waitForToast("项目不存在");
        assertFalse(((Dialog) field(budget, "waitDialog")).isShowing());
    }

    // ---- helpers ----

    /** The first wheel under root: the year of a date picker. */
    private static NumberPicker wheel(View root) {
        // Searches depth first: the view itself if it is a NumberPicker, else the first match
        // among its children in order. It returns null when none is found, which includes any view
        // that is not a group.
        if (root instanceof NumberPicker) {
            return (NumberPicker) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Db.Row project(String mobile) {
        // Finds the user with this mobile, then the first project row whose userId is that user's.
        Db.Row user = backend.db.first("user", "mobile", mobile);
        return backend.db.first("project", "userId", user.str("userId"));
    }

    private static Db.Row stepRow(String mobile, int index) {
        // index counts the project's projectSchedule rows in backend order.
        return backend.db.where("projectSchedule", "projectId", project(mobile).str("id")).get(index);
    }

    private static String album(ProjectDetailActivity detail, String field) {
        // Reads one album column from the project's projectAlbum row, found by the projectId the
        // detail screen was opened with.
        return backend.db.first("projectAlbum", "projectId", detail.getIntent().getStringExtra("projectId")).str(field);
    }

    private static ProgressDetailActivity openStep(ProjectDetailActivity detail, int index) {
        // Resumes first so the list shows earlier changes before a row is tapped.
        resume(detail);
        ListView steps = (ListView) detail.findViewById(R.id.listview);
        steps.performItemClick(steps.getChildAt(index), index, index);
        return next(detail, ProgressDetailActivity.class);
    }

    /** Sets the step's state on ArrangeActivity and comes back to the step. */
    private static void arrange(ProgressDetailActivity step, String state) {
        click(step.findViewById(R.id.arrange_layout));
        ArrangeActivity arrange = next(step, ArrangeActivity.class);
        layout(arrange);
        ListView states = (ListView) arrange.findViewById(R.id.listview);
        // 已完成 maps to row 1, and any other state to row 0.
        int index = "已完成".equals(state) ? 1 : 0;
        states.performItemClick(states.getChildAt(index), index, index);
        click(arrange.findViewById(R.id.confirm));
        assertEquals("修改成功", toast());
        assertTrue(arrange.isFinishing());
        resume(step);
    }

    private static android.widget.CheckBox checkBox(ArrangeActivity arrange, int index) {
        // Lays out the screen so the rows exist before a box is looked up.
        layout(arrange);
        ListView states = (ListView) arrange.findViewById(R.id.listview);
        // The screen gives each row's box its position as id.
        return (android.widget.CheckBox) states.getChildAt(index).findViewById(index);
    }

    private static InfinityPhotoActivity openAlbum(ProjectDetailActivity detail, String idName) {
        resume(detail);
        // The button id is resolved from its name at run time, so albums can be listed as strings.
        InfinityPhotoActivity photos = open(detail, RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName()), InfinityPhotoActivity.class);
        layout(photos);
        return photos;
    }
}
