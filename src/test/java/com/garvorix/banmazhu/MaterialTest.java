/*
 * Drives a project's material-delivery and cost screens through Robolectric against the in-process
 * backend, asserting toasts, shown totals and the rows stored in backend.db. Each test creates a
 * company project, seeds brands straight into backend.db where it needs them, opens an entry
 * screen from the project, and walks the add, limit, detail, save and delete screens with the
 * helpers at the bottom. After each child screen closes, the list is resumed before its totals are
 * read, since the totals are checked only after that. Photo tests cut the upload endpoint off with
 * bucket, and they must restore it before the next save can succeed.
 */
package com.garvorix.banmazhu;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvorix.banmazhu.bo.URL;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.AlreadyMaterialActivity;
import com.garvorix.banmazhu.control.detail.AlreadyMaterialDetailActivity;
import com.garvorix.banmazhu.control.detail.ManPowerCostActivity;
import com.garvorix.banmazhu.control.detail.ManPowerCostDetailActivity;
import com.garvorix.banmazhu.control.detail.ModifyMaterialActivity;
import com.garvorix.banmazhu.control.detail.NewCostActivity;
import com.garvorix.banmazhu.control.detail.NewMaterialActivity;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.konggeek.android.oss.OSSUpload;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A project's material deliveries and its labour and other costs. */
public class MaterialTest extends AppTestCase {

    @Test
    public void deliveriesAddUpAgainstTheLimit() throws Exception {
        String projectId = companyProject("13800000001");
        // The brand fixes the price the add screen fills in: 45.5 per 平方米, so a count of 10 below
        // comes to 455.0.
        brand("瓷砖", "马可波罗", "45.5", "平方米");
        AlreadyMaterialActivity list = openEntry(projectId, R.id.already_material_layout, AlreadyMaterialActivity.class);

        click(list.findViewById(R.id.add));
        NewMaterialActivity add = next(list, NewMaterialActivity.class);
        // Confirming before a type is chosen is refused with a toast and adds nothing.
        click(add.findViewById(R.id.confirm));
        assertEquals("请选择建材类型", toast());
        choose(add, R.id.material, "瓷砖");
        choose(add, R.id.material_type, "马可波罗");
        // Picking the brand fills price and unit from the seeded brand row.
        assertEquals("45.5", text(add, R.id.price));
        assertEquals("平方米", text(add, R.id.unit));
        type((EditText) add.findViewById(R.id.count), "10");
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());

        click(list.findViewById(R.id.limit_layout));
        ModifyMaterialActivity limit = next(list, ModifyMaterialActivity.class);
        assertEquals("领用建材限额", text(limit, R.id.title));
        // The limit is typed as 500 but shown as a double, 500.0; the 455.0 already delivered
        // stays under it.
        type((EditText) limit.findViewById(R.id.already), "500");
        click(limit.findViewById(R.id.confirm));
        assertEquals("设置成功", toast());
        resume(list);
        assertEquals("500.0", text(list, R.id.limit));
        assertEquals("455.0", text(list, R.id.already));
        assertEquals("未超额", text(list, R.id.is_beyond));

        // A second delivery, in another unit and with a photo of the delivery note, goes past it.
        click(list.findViewById(R.id.add));
        add = next(list, NewMaterialActivity.class);
        choose(add, R.id.material, "瓷砖");
        choose(add, R.id.material_type, "马可波罗");
        // Only the unit changes and the price stays 45.5, so 2 blocks come to 91.0 and the total
        // to 455 + 91 = 546.0, above the 500 limit.
        choose(add, R.id.unit, "块");
        type((EditText) add.findViewById(R.id.count), "2");
        pictures(30, "note.png");
        pickPhotos(add, 1);
        click(add.findViewById(R.id.confirm));
        // Saving with a photo goes through the upload first, so the test waits for the screen to
        // finish before reading the toast.
        waitForFinish(add);
        assertEquals("添加成功", toast());
        resume(list);
        assertEquals("546.0", text(list, R.id.already));
        assertEquals("已超额", text(list, R.id.is_beyond));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 holds the newest delivery, so its amount is the 91.0 one.
        assertEquals("91.0", ((TextView) row(rows, 0).findViewById(R.id.amount)).getText().toString());
        // The db keeps rows in insert order, so index 1 is the second delivery; its photo key must
        // name a file the backend stored.
        Db.Row second = backend.db.where("supplyMaterial", "projectId", projectId).get(1);
        assertEquals("块", second.str("unit"));
        assertTrue(backend.db.files.containsKey(second.str("photo")));
    }

    @Test
    public void deliveryIsAddedAfterAFailedUploadAndARefusedCount() throws Exception {
        String projectId = companyProject("13800000005");
        brand("瓷砖", "马可波罗", "45.5", "平方米");
        AlreadyMaterialActivity list = openEntry(projectId, R.id.already_material_layout, AlreadyMaterialActivity.class);
        click(list.findViewById(R.id.add));
        NewMaterialActivity add = next(list, NewMaterialActivity.class);
        choose(add, R.id.material, "瓷砖");
        choose(add, R.id.material_type, "马可波罗");
        // A lone dot is not a valid count, yet the upload is tried first, so the upload failure is
        // the toast the user sees.
        type((EditText) add.findViewById(R.id.count), ".");
        pictures(30, "a.png", "b.png");
        pickPhotos(add, 1);
        // With the bucket unreachable, the save stops at the upload.
        bucket(false);
        click(add.findViewById(R.id.confirm));
        waitForToast("图片上传失败,请重新选择图片上传");
        // After the failure, the wait dialog must no longer show.
        assertFalse(waiting(add));
        bucket(true);

        // Photos picked and all taken off again are no photos at all.
        removePhotos(add);
        pickPhotos(add, 2);
        removePhotos(add);
        click(add.findViewById(R.id.confirm));
        // With no photo left, the save reaches the count check and rejects the dot.
        assertEquals("请输入正确的领用数量", toast());
        assertFalse(waiting(add));
        type((EditText) add.findViewById(R.id.count), "2");
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        // The emptied grid is saved as a null photo column.
        assertNull(backend.db.first("supplyMaterial", "projectId", projectId).str("photo"));
    }

    @Test
    public void deliveryIsChangedThenDeleted() {
        String projectId = companyProject("13800000002");
        brand("地板", "圣象", "120", "平方米");
        // brand reuses the 地板 type row, so both brands hang off one type; the returned row
        // supplies the id compared below.
        Db.Row otherBrand = brand("地板", "大自然", "80", "平方米");
        AlreadyMaterialActivity list = openEntry(projectId, R.id.already_material_layout, AlreadyMaterialActivity.class);
        click(list.findViewById(R.id.add));
        NewMaterialActivity add = next(list, NewMaterialActivity.class);
        choose(add, R.id.material, "地板");
        choose(add, R.id.material_type, "圣象");
        type((EditText) add.findViewById(R.id.count), "3");
        click(add.findViewById(R.id.confirm));
        resume(list);

        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Clicking the row's view opens the detail of that delivery.
        rows.performItemClick(row(rows, 0), 0, 0);
        AlreadyMaterialDetailActivity detail = next(list, AlreadyMaterialDetailActivity.class);
        assertEquals("圣象", text(detail, R.id.material_type));
        assertEquals("3", text(detail, R.id.count));
        // Another type must be followed by a brand of it before saving.
        choose(detail, R.id.material, "地板");
        click(detail.findViewById(R.id.save));
        assertEquals("请选择品牌型号", toast());
        choose(detail, R.id.material_type, "大自然");
        type((EditText) detail.findViewById(R.id.count), "5");
        click(detail.findViewById(R.id.save));
        assertEquals("保存成功", toast());
        resume(list);
        // 大自然 at 80 times 5 gives 400.0; the old 圣象 price no longer counts.
        assertEquals("400.0", text(list, R.id.already));
        // The stored delivery now points at the other brand's id.
        assertEquals(otherBrand.str("organizationMaterialsBrandId"),
                backend.db.first("supplyMaterial", "projectId", projectId).str("materialsBrandId"));

        rows.performItemClick(row(rows, 0), 0, 0);
        detail = next(list, AlreadyMaterialDetailActivity.class);
        click(detail.findViewById(R.id.delete));
        // The delete goes through only after the confirm dialog is accepted.
        confirm();
        assertEquals("删除成功", toast());
        resume(list);
        // With the only row gone, the list is empty and the total falls to 0.0.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals("0.0", text(list, R.id.already));
    }

    @Test
    public void deliveryKeepsItsPhotosThroughAFailedUploadAndARefusedSave() throws Exception {
        String projectId = companyProject("13800000006");
        brand("地板", "圣象", "120", "平方米");
        AlreadyMaterialActivity list = openEntry(projectId, R.id.already_material_layout, AlreadyMaterialActivity.class);
        click(list.findViewById(R.id.add));
        NewMaterialActivity add = next(list, NewMaterialActivity.class);
        choose(add, R.id.material, "地板");
        choose(add, R.id.material_type, "圣象");
        type((EditText) add.findViewById(R.id.count), "3");
        pictures(30, "a.png");
        pickPhotos(add, 1);
        click(add.findViewById(R.id.confirm));
        waitForFinish(add);
        resume(list);

        ListView rows = (ListView) list.findViewById(R.id.listview);
        rows.performItemClick(row(rows, 0), 0, 0);
        AlreadyMaterialDetailActivity detail = next(list, AlreadyMaterialDetailActivity.class);
        // A second photo, added on top of the one saved with the delivery.
        pickPhotos(detail, 1);
        bucket(false);
        click(detail.findViewById(R.id.save));
        waitForToast("图片上传失败,请重新选择图片上传");
        assertFalse(waiting(detail));
        bucket(true);
        // The refused count comes after the failed upload, and the picked photo must survive both.
        type((EditText) detail.findViewById(R.id.count), ".");
        click(detail.findViewById(R.id.save));
        waitForToast("请输入正确的领用数量");
        type((EditText) detail.findViewById(R.id.count), "5");
        click(detail.findViewById(R.id.save));
        waitForToast("保存成功");
        // Two comma-separated keys: the first photo and the one added on the detail screen.
        assertEquals(2, backend.db.first("supplyMaterial", "projectId", projectId).str("photo").split(",").length);
    }

    @Test
    public void costsOfTwoKindsKeepTheirOwnTotals() {
        String projectId = companyProject("13800000003");
        // Each cost kind opens ManPowerCostActivity from its own layout, which decides the title
        // shown and the kind the records are filed under.
        ManPowerCostActivity water = openEntry(projectId, R.id.water_record_layout, ManPowerCostActivity.class);
        assertEquals("水电人工支出记录", text(water, R.id.title));
        click(water.findViewById(R.id.add));
        // An empty form is refused for the missing name.
        click(next(water, NewCostActivity.class).findViewById(R.id.confirm));
        assertEquals("请输入支出名称", toast());
        cost(water, null, "开槽布线", "1200");
        cost(water, null, "灯具安装", "300");
        limit(water, "1000", "水电人工支出限额");
        // 1200 + 300 = 1500.0 against a limit of 1000, hence 已超额.
        assertEquals("1500.0", text(water, R.id.already));
        assertEquals("已超额", text(water, R.id.is_beyond));
        ListView rows = (ListView) water.findViewById(R.id.listview);
        // Rows show newest first, so row 0 is the later cost.
        assertEquals("灯具安装", ((TextView) row(rows, 0).findViewById(R.id.name)).getText().toString());

        ManPowerCostActivity other = openEntry(projectId, R.id.else_record_layout, ManPowerCostActivity.class);
        // Only the other-costs kind fills the number field.
        cost(other, "运费", "搬运垃圾", "200");
        limit(other, "800", "其他支出限额");
        assertEquals("200.0", text(other, R.id.already));
        assertEquals("未超额", text(other, R.id.is_beyond));
        // The other cost is filed with type other, and its number goes to the row's number column.
        assertEquals("运费", backend.db.first("workRecord", "projectId", projectId, "type", "other").str("number"));
        // The water limit lands in the project row's limitWaterElectricity, apart from the other
        // kind's 800.
        assertEquals("1000.0", backend.db.first("project", "id", projectId).str("limitWaterElectricity"));
    }

    @Test
    public void costIsAddedAfterAFailedUploadAndARefusedAmount() throws Exception {
        String projectId = companyProject("13800000007");
        ManPowerCostActivity wood = openEntry(projectId, R.id.wood_record_layout, ManPowerCostActivity.class);
        click(wood.findViewById(R.id.add));
        NewCostActivity add = next(wood, NewCostActivity.class);
        type((EditText) add.findViewById(R.id.name), "吊顶");
        // As with deliveries, the dot is checked only after the upload.
        type((EditText) add.findViewById(R.id.price), ".");
        pictures(30, "a.png", "b.png");
        pickPhotos(add, 1);
        bucket(false);
        click(add.findViewById(R.id.confirm));
        waitForToast("图片上传失败,请重新选择图片上传");
        assertFalse(waiting(add));
        bucket(true);

        removePhotos(add);
        pickPhotos(add, 2);
        removePhotos(add);
        click(add.findViewById(R.id.confirm));
        // With the photos gone, the save reaches the amount check and rejects the dot.
        assertEquals("请输入正确的金额", toast());
        assertFalse(waiting(add));
        type((EditText) add.findViewById(R.id.price), "900");
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        // A grid picked and emptied again saves a null photo column.
        assertNull(backend.db.first("workRecord", "projectId", projectId).str("photo"));
    }

    @Test
    public void costIsChangedThenDeleted() {
        String projectId = companyProject("13800000004");
        ManPowerCostActivity mud = openEntry(projectId, R.id.mud_record_layout, ManPowerCostActivity.class);
        cost(mud, null, "贴砖", "2000");
        cost(mud, null, "找平", "500");
        ListView rows = (ListView) mud.findViewById(R.id.listview);
        // Rows show newest first, so row 1 is the first cost, 贴砖.
        rows.performItemClick(row(rows, 1), 1, 1);
        ManPowerCostDetailActivity detail = next(mud, ManPowerCostDetailActivity.class);
        assertEquals("泥瓦人工支出记录", text(detail, R.id.title));
        assertEquals("贴砖", text(detail, R.id.name));
        // An empty amount gets its own toast, apart from the one for a malformed amount.
        type((EditText) detail.findViewById(R.id.price), "");
        click(detail.findViewById(R.id.save));
        assertEquals("请输入支出金额", toast());
        type((EditText) detail.findViewById(R.id.price), "1800");
        click(detail.findViewById(R.id.save));
        assertEquals("保存成功", toast());
        resume(mud);
        // After the change, 1800 + 500 = 2300.0.
        assertEquals("2300.0", text(mud, R.id.already));

        // Row 0 is 找平 (500), so deleting it leaves 1800.0 and one row.
        rows.performItemClick(row(rows, 0), 0, 0);
        detail = next(mud, ManPowerCostDetailActivity.class);
        click(detail.findViewById(R.id.delete));
        confirm();
        assertEquals("删除成功", toast());
        resume(mud);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("1800.0", text(mud, R.id.already));
    }

    @Test
    public void costKeepsItsPhotosThroughAFailedUploadAndAMissingName() throws Exception {
        String projectId = companyProject("13800000008");
        ManPowerCostActivity paint = openEntry(projectId, R.id.paint_record_layout, ManPowerCostActivity.class);
        click(paint.findViewById(R.id.add));
        NewCostActivity add = next(paint, NewCostActivity.class);
        type((EditText) add.findViewById(R.id.name), "刷墙");
        type((EditText) add.findViewById(R.id.price), "800");
        pictures(30, "a.png");
        pickPhotos(add, 1);
        click(add.findViewById(R.id.confirm));
        waitForFinish(add);
        resume(paint);

        ListView rows = (ListView) paint.findViewById(R.id.listview);
        rows.performItemClick(row(rows, 0), 0, 0);
        ManPowerCostDetailActivity detail = next(paint, ManPowerCostDetailActivity.class);
        // A second photo, added on top of the one saved with the cost.
        pickPhotos(detail, 1);
        bucket(false);
        click(detail.findViewById(R.id.save));
        waitForToast("图片上传失败,请重新选择图片上传");
        assertFalse(waiting(detail));
        bucket(true);
        // An emptied name is refused after the failed upload, and the picked photo must still be
        // kept.
        type((EditText) detail.findViewById(R.id.name), "");
        click(detail.findViewById(R.id.save));
        waitForToast("请输入支出名称");
        assertFalse(waiting(detail));
        type((EditText) detail.findViewById(R.id.name), "刷墙");
        click(detail.findViewById(R.id.save));
        waitForToast("保存成功");
        // Two keys: the first photo and the one added on the detail screen.
        assertEquals(2, backend.db.first("workRecord", "projectId", projectId).str("photo").split(",").length);
    }

    @Test
    public void limitsOpenWhenTheRecordsDoNotLoad() {
        String projectId = companyProject("13800000009");
        // The project screen is opened while the project still exists.
        ProjectDetailActivity project = launch(ProjectDetailActivity.class, extra(projectId));
        // Another admin deletes the project meanwhile.
        backend.db.table("project").remove(backend.db.first("project", "id", projectId));
        // Entry screens opened after the removal get 项目不存在 when they load their records.
        AlreadyMaterialActivity materials = open(project, R.id.already_material_layout, AlreadyMaterialActivity.class);
        assertEquals("项目不存在", toast());
        click(materials.findViewById(R.id.limit_layout));
        // With no records loaded, the limit screen still opens, with an empty field.
        assertEquals("", text(next(materials, ModifyMaterialActivity.class), R.id.already));
        ManPowerCostActivity water = open(project, R.id.water_record_layout, ManPowerCostActivity.class);
        assertEquals("项目不存在", toast());
        click(water.findViewById(R.id.limit_layout));
        assertEquals("", text(next(water, ModifyMaterialActivity.class), R.id.already));
    }

    // ---- helpers ----

    /** Cuts the photo uploads off from the bucket, as a dropped connection does, or lets them through again. */
    private static void bucket(boolean reachable) {
        // The failing choice points the upload client's token request at port 1 on the loopback
        // address. Every upload fails there until the real URL is set back.
        OSSUpload.getUpload().init(RuntimeEnvironment.getApplication(),
                reachable ? URL.ALIYUN_OSS : "http://127.0.0.1:1/sts/gainToken.do");
    }

    /** Whether the screen's wait dialog shows. */
    private static boolean waiting(Activity screen) {
        // Reads the screen's private waitDialog by reflection.
        return AppTestCase.<Dialog>field(screen, "waitDialog").isShowing();
    }

    /** Taps the delete button of every photo in the screen's grid. */
    private static void removePhotos(Activity screen) {
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.pic_layout);
        // Each tap removes one photo. The grid is laid out before each tap so that child 0 exists
        // for the current adapter, and once more at the end so the view matches the empty adapter.
        while (grid.getAdapter().getItemCount() > 0) {
            layout(screen);
            click(grid.getChildAt(0).findViewById(R.id.delete));
        }
        layout(screen);
    }

    /** A brand of a material type (made when new) in the company's material settings. */
    private static Db.Row brand(String type, String brand, String price, String unit) {
        // Type and brand rows are filed under the logged-in user's organization.
        String organizationId = UserCache.getUser().getOrganizationId();
        Db.Row materialType = backend.db.first("materialsType", "organizationId", organizationId, "organizationMaterialsTypeName", type);
        // A type row of the same name is reused, so two brands of 地板 share one type.
        if (materialType == null) {
            materialType = backend.db.insert("materialsType", "organizationMaterialsTypeId", new Db.Row()
                    .with("organizationId", organizationId).with("organizationMaterialsTypeName", type));
        }
        // Returns the brand row, so a test can compare its organizationMaterialsBrandId with what
        // a delivery stores.
        return backend.db.insert("materialsBrand", "organizationMaterialsBrandId", new Db.Row()
                .with("organizationId", organizationId).with("organizationMaterialsTypeId", materialType.str("organizationMaterialsTypeId"))
                .with("organizationMaterialsBrandName", brand).with("supplyPrice", price).with("supplyUnit", unit)
                .with("defaultValue", "false"));
    }

    /** Taps the view with the id, which shows a popup, picks the row showing text there and finds it shown. */
    private static void choose(Activity screen, int id, String text) {
        click(screen.findViewById(id));
        pickOption(text);
        // Checking the shown text proves the pick reached the screen, not only the popup.
        assertEquals(text, text(screen, id));
    }

    /** Adds a cost on NewCostActivity from the list (number only for other costs). */
    private static void cost(ManPowerCostActivity list, String number, String name, String money) {
        click(list.findViewById(R.id.add));
        NewCostActivity add = next(list, NewCostActivity.class);
        // A null number skips the field, as the kinds other than other costs need.
        if (number != null) {
            type((EditText) add.findViewById(R.id.number), number);
        }
        type((EditText) add.findViewById(R.id.name), name);
        type((EditText) add.findViewById(R.id.price), money);
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        // Resuming refreshes the list, so the next total read sees the new cost.
        resume(list);
    }

    /**
     * Sets a cost kind's limit and checks the title for that kind. The shown limit must equal
     * money + ".0", so only whole numbers fit: 1000 reads back as 1000.0.
     */
    private static void limit(ManPowerCostActivity list, String money, String title) {
        click(list.findViewById(R.id.limit_layout));
        ModifyMaterialActivity limit = next(list, ModifyMaterialActivity.class);
        assertEquals(title, text(limit, R.id.title));
        type((EditText) limit.findViewById(R.id.already), money);
        click(limit.findViewById(R.id.confirm));
        assertEquals("设置成功", toast());
        resume(list);
        assertEquals(money + ".0", text(list, R.id.limit));
    }
}
