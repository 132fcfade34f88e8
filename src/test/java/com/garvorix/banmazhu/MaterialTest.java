package com.garvorix.banmazhu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvorix.android.photoview.PhotoActivity;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.AlreadyMaterialActivity;
import com.garvorix.banmazhu.control.detail.AlreadyMaterialDetailActivity;
import com.garvorix.banmazhu.control.detail.ManPowerCostActivity;
import com.garvorix.banmazhu.control.detail.ManPowerCostDetailActivity;
import com.garvorix.banmazhu.control.detail.ModifyMaterialActivity;
import com.garvorix.banmazhu.control.detail.NewCostActivity;
import com.garvorix.banmazhu.control.detail.NewMaterialActivity;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: a project's material deliveries (D7) and its labour and other costs (D8). */
public class MaterialTest extends AppTestCase {

    @Test
    public void deliveriesAddUpAgainstTheLimit() throws Exception {
        String projectId = company("13800000001");
        brand("瓷砖", "马可波罗", "45.5", "平方米");
        AlreadyMaterialActivity list = open(projectId, R.id.already_material_layout, AlreadyMaterialActivity.class);

        click(list.findViewById(R.id.add));
        NewMaterialActivity add = go(list, NewMaterialActivity.class);
        click(add.findViewById(R.id.confirm));
        assertEquals("请选择建材类型", toast());
        choose(add, "pickMaterialPopupWindow", R.id.material, "瓷砖");
        choose(add, "pickMaterialTypePopupWindow", R.id.material_type, "马可波罗");
        assertEquals("45.5", text(add, R.id.price));
        assertEquals("平方米", text(add, R.id.unit));
        type((EditText) add.findViewById(R.id.count), "10");
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());

        click(list.findViewById(R.id.limit_layout));
        ModifyMaterialActivity limit = go(list, ModifyMaterialActivity.class);
        assertEquals("领用建材限额", text(limit, R.id.title));
        type((EditText) limit.findViewById(R.id.already), "500");
        click(limit.findViewById(R.id.confirm));
        assertEquals("设置成功", toast());
        resume(list);
        assertEquals("500.0", text(list, R.id.limit));
        assertEquals("455.0", text(list, R.id.already));
        assertEquals("未超额", text(list, R.id.is_beyond));

        // A second delivery, in another unit and with a photo of the delivery note, goes past it.
        click(list.findViewById(R.id.add));
        add = go(list, NewMaterialActivity.class);
        choose(add, "pickMaterialPopupWindow", R.id.material, "瓷砖");
        choose(add, "pickMaterialTypePopupWindow", R.id.material_type, "马可波罗");
        choose(add, "chooseUnitPopupWindow", R.id.unit, "块");
        type((EditText) add.findViewById(R.id.count), "2");
        pick(add, "note.png");
        click(add.findViewById(R.id.confirm));
        waitFor(add);
        assertEquals("添加成功", toast());
        resume(list);
        assertEquals("546.0", text(list, R.id.already));
        assertEquals("已超额", text(list, R.id.is_beyond));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("91.0", ((TextView) row(rows, 0).findViewById(R.id.amount)).getText().toString());
        Db.Row second = backend.db.where("supplyMaterial", "projectId", projectId).get(1);
        assertEquals("块", second.str("unit"));
        assertTrue(backend.db.files.containsKey(second.str("photo")));
    }

    @Test
    public void deliveryIsChangedThenDeleted() {
        String projectId = company("13800000002");
        brand("地板", "圣象", "120", "平方米");
        Db.Row brand2 = brand("地板", "大自然", "80", "平方米");
        AlreadyMaterialActivity list = open(projectId, R.id.already_material_layout, AlreadyMaterialActivity.class);
        click(list.findViewById(R.id.add));
        NewMaterialActivity add = go(list, NewMaterialActivity.class);
        choose(add, "pickMaterialPopupWindow", R.id.material, "地板");
        choose(add, "pickMaterialTypePopupWindow", R.id.material_type, "圣象");
        type((EditText) add.findViewById(R.id.count), "3");
        click(add.findViewById(R.id.confirm));
        resume(list);

        ListView rows = (ListView) list.findViewById(R.id.listview);
        rows.performItemClick(row(rows, 0), 0, 0);
        AlreadyMaterialDetailActivity detail = go(list, AlreadyMaterialDetailActivity.class);
        assertEquals("圣象", text(detail, R.id.material_type));
        assertEquals("3", text(detail, R.id.count));
        // Another type must be followed by a brand of it before saving.
        choose(detail, "pickMaterialPopupWindow", R.id.material, "地板");
        click(detail.findViewById(R.id.save));
        assertEquals("请选择品牌型号", toast());
        choose(detail, "pickMaterialTypePopupWindow", R.id.material_type, "大自然");
        type((EditText) detail.findViewById(R.id.count), "5");
        click(detail.findViewById(R.id.save));
        assertEquals("保存成功", toast());
        resume(list);
        assertEquals("400.0", text(list, R.id.already));
        assertEquals(brand2.str("organizationMaterialsBrandId"),
                backend.db.first("supplyMaterial", "projectId", projectId).str("materialsBrandId"));

        rows.performItemClick(row(rows, 0), 0, 0);
        detail = go(list, AlreadyMaterialDetailActivity.class);
        click(detail.findViewById(R.id.delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals("删除成功", toast());
        resume(list);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals("0.0", text(list, R.id.already));
    }

    @Test
    public void costsOfTwoKindsKeepTheirOwnTotals() {
        String projectId = company("13800000003");
        ManPowerCostActivity water = open(projectId, R.id.water_record_layout, ManPowerCostActivity.class);
        assertEquals("水电人工支出记录", text(water, R.id.title));
        click(water.findViewById(R.id.add));
        click(go(water, NewCostActivity.class).findViewById(R.id.confirm));
        assertEquals("请输入支出名称", toast());
        cost(water, null, "开槽布线", "1200");
        cost(water, null, "灯具安装", "300");
        limit(water, "1000", "水电人工支出限额");
        assertEquals("1500.0", text(water, R.id.already));
        assertEquals("已超额", text(water, R.id.is_beyond));
        ListView rows = (ListView) water.findViewById(R.id.listview);
        assertEquals("灯具安装", ((TextView) row(rows, 0).findViewById(R.id.name)).getText().toString());

        ManPowerCostActivity other = open(projectId, R.id.else_record_layout, ManPowerCostActivity.class);
        cost(other, "运费", "搬运垃圾", "200");
        limit(other, "800", "其他支出限额");
        assertEquals("200.0", text(other, R.id.already));
        assertEquals("未超额", text(other, R.id.is_beyond));
        assertEquals("运费", backend.db.first("workRecord", "projectId", projectId, "type", "other").str("number"));
        assertEquals("1000.0", backend.db.first("project", "id", projectId).str("limitWaterElectricity"));
    }

    @Test
    public void costIsChangedThenDeleted() {
        String projectId = company("13800000004");
        ManPowerCostActivity mud = open(projectId, R.id.mud_record_layout, ManPowerCostActivity.class);
        cost(mud, null, "贴砖", "2000");
        cost(mud, null, "找平", "500");
        ListView rows = (ListView) mud.findViewById(R.id.listview);
        rows.performItemClick(row(rows, 1), 1, 1);
        ManPowerCostDetailActivity detail = go(mud, ManPowerCostDetailActivity.class);
        assertEquals("泥瓦人工支出记录", text(detail, R.id.title));
        assertEquals("贴砖", text(detail, R.id.name));
        type((EditText) detail.findViewById(R.id.price), "");
        click(detail.findViewById(R.id.save));
        assertEquals("请输入支出金额", toast());
        type((EditText) detail.findViewById(R.id.price), "1800");
        click(detail.findViewById(R.id.save));
        assertEquals("保存成功", toast());
        resume(mud);
        assertEquals("2300.0", text(mud, R.id.already));

        rows.performItemClick(row(rows, 0), 0, 0);
        detail = go(mud, ManPowerCostDetailActivity.class);
        click(detail.findViewById(R.id.delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals("删除成功", toast());
        resume(mud);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("1800.0", text(mud, R.id.already));
    }

    // ---- helpers ----

    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    /** A company for the mobile with one project; the project's id. */
    static String company(String mobile) {
        signUp(mobile, "材料装饰" + mobile.substring(7));
        for (Db.Row member : backend.db.where("member", "userId", UserCache.getUser().getUserId())) {
            member.put("name", "王工");
        }
        Db.Row project = backend.db.insert("project", "id", new Db.Row()
                .with("organizationId", UserCache.getUser().getOrganizationId()).with("projectName", "滨江" + mobile.substring(7))
                .with("userId", UserCache.getUser().getUserId()).with("createTime", "2026-12-01").with("signedTime", null));
        project.put("projectId", project.str("id"));
        backend.db.table("projectMember").add(new Db.Row().with("projectId", project.str("id"))
                .with("organizationId", project.str("organizationId"))
                .with("userId", UserCache.getUser().getUserId()).with("isVisible", "true"));
        return project.str("id");
    }

    /** A brand of a material type (made when new) in the company's material settings. */
    private static Db.Row brand(String type, String brand, String price, String unit) {
        String organizationId = UserCache.getUser().getOrganizationId();
        Db.Row row = backend.db.first("materialsType", "organizationId", organizationId, "organizationMaterialsTypeName", type);
        if (row == null) {
            row = backend.db.insert("materialsType", "organizationMaterialsTypeId", new Db.Row()
                    .with("organizationId", organizationId).with("organizationMaterialsTypeName", type));
        }
        return backend.db.insert("materialsBrand", "organizationMaterialsBrandId", new Db.Row()
                .with("organizationId", organizationId).with("organizationMaterialsTypeId", row.str("organizationMaterialsTypeId"))
                .with("organizationMaterialsBrandName", brand).with("supplyPrice", price).with("supplyUnit", unit)
                .with("defaultValue", "false"));
    }

    /** Opens the project's info page and taps the entry with the id there. */
    static <T extends Activity> T open(String projectId, int entry, Class<T> cls) {
        ActivityController<ProjectDetailActivity> detail = Robolectric.buildActivity(ProjectDetailActivity.class,
                new Intent().putExtra("projectId", projectId)).setup();
        settle();
        click(detail.get().findViewById(R.id.content).findViewById(entry));
        return go(detail.get(), cls);
    }

    /** Opens the screen that the activity started last, keeping it to bring it back later. */
    static <T extends Activity> T go(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        SCREENS.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** Brings the screen back to the front, as after the screen above it closes. */
    static void resume(Activity activity) {
        SCREENS.get(activity).pause().resume();
        settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    /** Taps the view with the id, which shows the popup held in the field, and picks the row showing text. */
    private static void choose(Activity screen, String field, int id, String text) {
        click(screen.findViewById(id));
        PopupWindow popup = field(screen, field);
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) row(list, i).findViewById(R.id.name)).getText().toString())) {
                list.performItemClick(row(list, i), i, i);
                assertEquals(text, text(screen, id));
                return;
            }
        }
        throw new AssertionError("no row " + text);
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

    /** Adds a cost on NewCostActivity from the list (number only for other costs). */
    private static void cost(ManPowerCostActivity list, String number, String name, String money) {
        click(list.findViewById(R.id.add));
        NewCostActivity add = go(list, NewCostActivity.class);
        if (number != null) {
            type((EditText) add.findViewById(R.id.number), number);
        }
        type((EditText) add.findViewById(R.id.name), name);
        type((EditText) add.findViewById(R.id.price), money);
        click(add.findViewById(R.id.confirm));
        assertEquals("添加成功", toast());
        resume(list);
    }

    private static void limit(ManPowerCostActivity list, String money, String title) {
        click(list.findViewById(R.id.limit_layout));
        ModifyMaterialActivity limit = go(list, ModifyMaterialActivity.class);
        assertEquals(title, text(limit, R.id.title));
        type((EditText) limit.findViewById(R.id.already), money);
        click(limit.findViewById(R.id.confirm));
        assertEquals("设置成功", toast());
        resume(list);
        assertEquals(money + ".0", text(list, R.id.limit));
    }

    /** Writes a small PNG picture where PhotoActivity looks, and picks it for the screen. */
    static void pick(Activity screen, String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.pic_layout);
        final int before = grid.getAdapter().getItemCount();
        View add = screen.findViewById(R.id.edit);
        click(add != null ? add : grid.getChildAt(before - 1).findViewById(R.id.add));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), request.intent.getComponent().getClassName());
        PhotoActivity photo = launch(PhotoActivity.class, request.intent);
        ListView pictures = findList(photo.getWindow().getDecorView());
        click(row(pictures, 0));
        click(find(photo.getWindow().getDecorView(), "确定"));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        long end = System.currentTimeMillis() + 15000;
        while (grid.getAdapter().getItemCount() == before) {
            assertTrue("no thumbnail", System.currentTimeMillis() < end);
            settle();
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the screen closes (it waits for its uploads first). */
    static void waitFor(Activity screen) {
        long end = System.currentTimeMillis() + 15000;
        while (!screen.isFinishing()) {
            assertTrue("still open", System.currentTimeMillis() < end);
            settle();
        }
    }
}
