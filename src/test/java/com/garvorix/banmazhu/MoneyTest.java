/*
 * Drives the project money screens under Robolectric against the test backend and checks both the
 * screens and the backend rows. Each test opens a new project's detail screen and reaches the fund
 * list, the contract list or the add/subtract list. Amounts are entered through
 * ModifyMoneyActivity, and photos through TakePhotoActivity or AddRegulationActivity. Fund amounts
 * only count once their audit is passed on ContractConfirmActivity. Several tests make one save
 * fail, by removing a backend row or deleting the picked file, then restore it and save again on
 * the same screen. The helpers openFund, decide and amount wrap the repeated navigation, and
 * amount resumes the calling screen afterwards.
 */
package com.garvorix.banmazhu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvorix.banmazhu.control.detail.AddRegulationActivity;
import com.garvorix.banmazhu.control.detail.FormDetailActivity;
import com.garvorix.banmazhu.control.detail.FormFragment;
import com.garvorix.banmazhu.control.detail.ModifyMoneyActivity;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.detail.RegulationActivity;
import com.garvorix.banmazhu.control.detail.StateDetailSecondActivity;
import com.garvorix.banmazhu.control.detail.StateFragment;
import com.garvorix.banmazhu.control.detail.TakePhotoActivity;
import com.garvorix.banmazhu.control.setting.ContractConfirmActivity;
import com.garvorix.banmazhu.control.setting.ContractConfirmDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A project's fund items, contracts and add/subtract items. */
public class MoneyTest extends AppTestCase {

    @Test
    public void passedFundAmountsAddUpToTotalsAndDifference() {
        ProjectDetailActivity detail = newProject("13700000001");
        StateFragment funds = open(detail, R.id.state_layout, StateFragment.class);
        ViewGroup rows = (ViewGroup) funds.findViewById(R.id.state_layout);
        // A new project starts with three fund rows in R.id.state_layout, the first named 首期款;
        // openFund taps a row by this child index.
        assertEquals(3, rows.getChildCount());
        assertEquals("首期款", text(rows.getChildAt(0), R.id.name));

        StateDetailSecondActivity first = openFund(funds, 0);
        click(first.findViewById(R.id.need_layout));
        ModifyMoneyActivity empty = next(first, ModifyMoneyActivity.class);
        // Confirming with nothing typed is refused: the toast asks for an amount, and the next
        // assert checks that the screen stays open so the user can still type one.
        click(empty.findViewById(R.id.confirm));
        assertEquals("请输入金额", toast());
        assertFalse(empty.isFinishing());
        // The first fund gets a receivable of 1000 and a received amount of 600, each through its
        // own ModifyMoneyActivity.
        amount(first, R.id.need_layout, "1000");
        amount(first, R.id.already_layout, "600");
        // Each amount waits for the receipt audit of the Mine tab before it counts.
        assertEquals("0.0", text(first, R.id.need));
        // The received amount is held back instead: its row reads 待审核 and names the operator who
        // entered it.
        assertEquals("待审核", text(first, R.id.already_state));
        assertEquals("操作人:王工", text(first, R.id.already_operator));
        // The second fund gets 500 receivable and 500.5 received, so four amounts in all wait for
        // audit.
        StateDetailSecondActivity second = openFund(funds, 1);
        amount(second, R.id.need_layout, "500");
        amount(second, R.id.already_layout, "500.5");
        List<Db.Row> audits = backend.db.where("audit", "projectId", detail.getIntent().getStringExtra("projectId"));
        // There is one audit row per amount, in entry order: 0 is the 1000 receivable, 1 the 600
        // received, 2 the 500 receivable and 3 the 500.5 received. That is why index 1 is the
        // pending 600.
        assertEquals(4, audits.size());
        assertEquals("已收款", audits.get(1).str("fundTypeExplain"));
        assertEquals("600.0", audits.get(1).str("money"));
        assertEquals("待审核", audits.get(1).str("auditStatusExplain"));

        // Newest first: the second item's receipt is refused, the other amounts are passed.
        ContractConfirmActivity list = launch(ContractConfirmActivity.class);
        decide(list, 0, R.id.ignore);
        // Positions 1 to 3 hold the 500 receivable, the 600 received and the 1000 receivable, and
        // each is passed.
        for (int i = 1; i < 4; i++) {
            decide(list, i, R.id.pass);
        }
        // The fund list only shows the audit outcome after it reloads on resume.
        resume(funds);
        assertEquals("总已收:600.0元", text(funds, R.id.already));
        assertEquals("总应收:1500.0元", text(funds, R.id.need));
        // The totals follow the audits. Received is 600 because the 500.5 was refused, receivable
        // is 1000 + 500 = 1500, and the difference 600 - 1500 = -900 is shown in red because it is
        // negative.
        assertEquals("-900.0元", text(funds, R.id.more_less));
        assertEquals(Color.RED, ((TextView) funds.findViewById(R.id.more_less)).getCurrentTextColor());
        assertEquals("600.0", text(rows.getChildAt(0), R.id.already));
        // On the refused fund the received amount falls back to 0.0 and its state shows the
        // refusal.
        resume(second);
        assertEquals("0.0", text(second, R.id.already));
        assertEquals("审核不通过", text(second, R.id.already_state));
    }

    @Test
    public void receiptPhotoGoesWithTheFundAndItsAudit() throws Exception {
        ProjectDetailActivity detail = newProject("13700000002");
        StateFragment funds = open(detail, R.id.state_layout, StateFragment.class);
        // Index 2 is the third fund, whose name the photo screen's title puts before -上传照片.
        StateDetailSecondActivity fund = openFund(funds, 2);
        amount(fund, R.id.already_layout, "300");
        // Before any photo, the received row's button reads 上传; after the upload it reads 编辑.
        assertEquals("上传", text(fund, R.id.already_edit));
        click(fund.findViewById(R.id.already_edit));
        TakePhotoActivity take = next(fund, TakePhotoActivity.class);
        assertEquals("尾款-上传照片", text(take, R.id.title));
        // pictures puts a 32-pixel picture named receipt.png on the device, and pickPhotos chooses
        // one picture.
        pictures(32, "receipt.png");
        pickPhotos(take, 1);
        // The server refuses the first save: the screen stays usable and a second save goes through.
        Db.Row item = backend.db.first("projectFund", "projectFundId", fund.getIntent().getStringExtra("projectFundId"));
        // Removing the fund row makes the server refuse the save with 记录不存在; the same Row object
        // is kept so it can be put back.
        backend.db.table("projectFund").remove(item);
        click(take.findViewById(R.id.confirm));
        waitForToast("记录不存在");
        // After the refusal the wait dialog must be closed, so the screen is usable again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Putting back the same row restores its projectFundId, so the second confirm finds the
        // record.
        backend.db.table("projectFund").add(item);
        click(take.findViewById(R.id.confirm));
        waitForToast("上传成功");

        resume(fund);
        assertEquals("编辑", text(fund, R.id.already_edit));
        // One picture was picked, so there is one thumbnail.
        assertEquals(1, ((ViewGroup) fund.findViewById(R.id.already_gridLayout)).getChildCount());
        Db.Row row = backend.db.first("projectFund", "projectFundId", fund.getIntent().getStringExtra("projectFundId"));
        String photo = row.str("receivePhoto");
        // The fund's receivePhoto is a name the backend holds among its stored files, and the same
        // name is written to the fund's audit row.
        assertTrue(photo, backend.db.files.containsKey(photo));
        assertEquals(photo, backend.db.first("audit", "projectFundId", row.str("projectFundId")).str("photo"));
    }

    @Test
    public void contractAmountAndPhoto() throws Exception {
        ProjectDetailActivity detail = newProject("13700000003");
        FormFragment forms = open(detail, R.id.form_layout, FormFragment.class);
        ViewGroup rows = (ViewGroup) forms.findViewById(R.id.form_layout);
        // Two contracts and the line between them.
        assertEquals(3, rows.getChildCount());
        // Index 2 is the second contract, after the divider at index 1, and before any edit it
        // shows no operator.
        assertEquals("无操作人", text(rows.getChildAt(2), R.id.operator));
        click(rows.getChildAt(2));
        FormDetailActivity contract = next(forms, FormDetailActivity.class);
        assertEquals("施工合同", text(contract, R.id.name));
        // The typed 86000 comes back with one decimal.
        amount(contract, R.id.money_layout, "86000");
        assertEquals("86000.0", text(contract, R.id.money));

        click(contract.findViewById(R.id.edit));
        TakePhotoActivity take = next(contract, TakePhotoActivity.class);
        pictures(32, "receipt.png");
        pickPhotos(take, 1);
        // A failed upload leaves the screen usable, to send again.
        List<String> local = field(take, "photoUrl");
        File picked = new File(local.get(0));
        byte[] bytes = Files.readAllBytes(picked.toPath());
        // Deleting that file makes the upload fail; its bytes are kept to write back later.
        assertTrue(picked.delete());
        click(take.findViewById(R.id.confirm));
        // Polls for at most five seconds, letting pending work run, until the latest dialog
        // closes; the assert after the loop fails if it is still shown.
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog().isShowing()
                && System.currentTimeMillis() < end; ) {
            settle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Writing the same bytes back lets the second confirm upload the picture.
        Files.write(picked.toPath(), bytes);
        click(take.findViewById(R.id.confirm));
        waitForToast("上传成功");
        resume(contract);
        assertEquals("编辑", text(contract, R.id.edit));
        // The contract's photo grid is visible once it has a photo.
        assertEquals(View.VISIBLE, contract.findViewById(R.id.gridLayout).getVisibility());

        resume(forms);
        // The list total and the row's operator are read after resume, once the amount and photo
        // have been saved.
        assertEquals("总金额: 86000.0元", text(forms, R.id.total));
        assertEquals("王工", text(rows.getChildAt(2), R.id.operator));

        // A contract whose amount the server leaves out opens an empty field to type into.
        Db.Row other = backend.db.where("projectContract", "projectId", detail.getIntent().getStringExtra("projectId")).get(0);
        other.put("money", null);
        click(rows.getChildAt(0));
        FormDetailActivity first = next(forms, FormDetailActivity.class);
        assertEquals(other.str("projectContractName"), text(first, R.id.name));
        // With money null, the field still takes 12000 and shows 12000.0.
        amount(first, R.id.money_layout, "12000");
        assertEquals("12000.0", text(first, R.id.money));
    }

    @Test
    public void addAndSubtractItemsSumAndSwipeToDelete() throws Exception {
        ProjectDetailActivity detail = newProject("13700000004");
        RegulationActivity items = open(detail, R.id.add_or_reduce_layout, RegulationActivity.class);
        click(items.findViewById(R.id.add));
        AddRegulationActivity add = next(items, AddRegulationActivity.class);
        pictures(32, "receipt.png");
        pickPhotos(add, 1);
        // A picked photo is not enough: saving without an amount only shows the amount toast.
        click(add.findViewById(R.id.save));
        waitForToast("请输入金额");
        // The type is left as the screen opens, which the list later shows as 增项.
        type((EditText) add.findViewById(R.id.input), "2000");
        click(add.findViewById(R.id.save));
        waitForToast("添加成功");
        // A successful save closes the add screen.
        assertTrue(add.isFinishing());

        click(items.findViewById(R.id.add));
        add = next(items, AddRegulationActivity.class);
        // The more_less button opens a popup, and its less entry switches the item to 减项.
        click(add.findViewById(R.id.more_less));
        click(popup().findViewById(R.id.less));
        assertEquals("减项", text(add, R.id.more_less));
        type((EditText) add.findViewById(R.id.input), "350");
        click(add.findViewById(R.id.save));
        waitForToast("添加成功");

        resume(items);
        // The count adds additions and subtracts subtractions: 2000 - 350 = 1650.
        assertEquals("1650.0", text(items, R.id.count));
        ListView list = (ListView) items.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the 2000 addition, with its operator and its one photo.
        View row = list.getChildAt(0);
        assertEquals("增项", text(row, R.id.moreLess));
        assertEquals("王工", text(row, R.id.name));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.gridLayout)).getChildCount());

        // Swiping row 1 removes the 350 subtraction, and the backend then keeps only the addition.
        swipeDelete(list, 1);
        assertEquals("删除成功", toast());
        assertEquals(1, list.getAdapter().getCount());
        List<Db.Row> left = backend.db.where("moreLess", "projectId", items.getIntent().getStringExtra("projectId"));
        assertEquals(1, left.size());
        assertEquals("增项", left.get(0).str("moreOrLessItem"));
    }

    @Test
    public void itemPhotosPickedTwiceOrDeletedAreSavedAsShown() throws Exception {
        ProjectDetailActivity detail = newProject("13700000102");
        RegulationActivity items = open(detail, R.id.add_or_reduce_layout, RegulationActivity.class);
        pictures(32, "a.png", "b.png");
        click(items.findViewById(R.id.add));
        AddRegulationActivity add = next(items, AddRegulationActivity.class);
        pickPhotos(add, 2);
        // A second pick adds to the first, so this item carries 2 + 1 = 3 photos.
        pickPhotos(add, 1);
        type((EditText) add.findViewById(R.id.input), "500");
        click(add.findViewById(R.id.save));
        waitForFinish(add);

        click(items.findViewById(R.id.add));
        add = next(items, AddRegulationActivity.class);
        pickPhotos(add, 2);
        // Deleting the first of two picked photos leaves one.
        click(((RecyclerView) add.findViewById(R.id.pic_layout)).getChildAt(0).findViewById(R.id.delete));
        type((EditText) add.findViewById(R.id.input), "300");
        click(add.findViewById(R.id.save));
        waitForFinish(add);

        List<Db.Row> saved = backend.db.where("moreLess", "projectId", items.getIntent().getStringExtra("projectId"));
        assertEquals(2, saved.size());
        // Rows come back in save order, three names for the first item and one for the second.
        // Each comma-separated name must exist among the stored files.
        int[] counts = {3, 1};
        for (int i = 0; i < 2; i++) {
            String[] names = saved.get(i).str("photo").split(",");
            assertEquals(counts[i], names.length);
            for (String name : names) {
                assertTrue(name, backend.db.files.containsKey(name));
            }
        }
    }

    @Test
    public void anItemIsSavedAgainAfterAFailedUploadOrAMissingAmount() throws Exception {
        ProjectDetailActivity detail = newProject("13700000103");
        RegulationActivity items = open(detail, R.id.add_or_reduce_layout, RegulationActivity.class);
        click(items.findViewById(R.id.add));
        AddRegulationActivity add = next(items, AddRegulationActivity.class);
        click(add.findViewById(R.id.save));
        assertEquals("请输入金额", toast());
        // The refused save leaves no dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        pictures(32, "receipt.png");
        pickPhotos(add, 1);
        type((EditText) add.findViewById(R.id.input), "800");
        // The first local path is deleted, so the picture upload fails while the amount is valid.
        List<String> local = field(add, "photoUrl");
        File copy = new File(local.get(0));
        byte[] bytes = Files.readAllBytes(copy.toPath());
        assertTrue(copy.delete());
        click(add.findViewById(R.id.save));
        // The failure toast asks for the picture to be picked again, and the wait dialog is
        // closed.
        waitForToast("图片上传失败,请重新选择图片上传");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the bytes restored, the same screen saves and finishes, and the stored photo name
        // is one the backend holds.
        Files.write(copy.toPath(), bytes);
        click(add.findViewById(R.id.save));
        waitForFinish(add);
        String photo = backend.db.first("moreLess", "projectId", items.getIntent().getStringExtra("projectId")).str("photo");
        assertTrue(photo, backend.db.files.containsKey(photo));
    }

    @Test
    public void ownerHasNoAddEntryAndChangesNothing() {
        ProjectDetailActivity detail = newProject("13700000005");
        String projectId = detail.getIntent().getStringExtra("projectId");
        Db.Row project = backend.db.first("project", "id", projectId);
        // An 80.0 item is inserted directly, so the owner has something to see and to try to
        // delete.
        backend.db.insert("moreLess", "id", new Db.Row().with("projectId", projectId).with("moreOrLess", "1")
                .with("moreOrLessItem", "增项").with("money", "80.0").with("photo", "").with("createTime", "2026-01-02 10:00"));
        // The owner becomes a user and a member of the project's organization with isMaster true.
        // The owner is then listed as the project's owner with isLogin 1, so the login lands on
        // MasterMainActivity.
        Db.Row owner = backend.db.insert("user", "userId", new Db.Row().with("mobile", "13700000006").with("name", "陈业主"));
        backend.db.insert("member", "memberId", new Db.Row().with("userId", owner.str("userId"))
                .with("organizationId", project.str("organizationId")).with("isAdmin", "false").with("isMaster", "true")
                .with("isDefault", "true").with("name", "陈业主").with("mobile", "13700000006"));
        backend.db.table("projectMaster").add(new Db.Row().with("projectId", projectId).with("masterName", "陈业主")
                .with("mobile", "13700000006").with("isLogin", 1));
        login("13700000006", com.garvorix.banmazhu.control.master.MasterMainActivity.class);

        RegulationActivity items = launch(RegulationActivity.class, new Intent().putExtra("projectId", projectId));
        layout(items);
        // The owner gets no add button but still sees the sum.
        assertEquals(View.GONE, items.findViewById(R.id.add).getVisibility());
        assertEquals("80.0", text(items, R.id.count));
        ListView list = (ListView) items.findViewById(R.id.listview);
        // A swipe delete by the owner is refused with 权限不足, and the row stays in the backend.
        swipeDelete(list, 0);
        assertEquals("权限不足", toast());
        assertEquals(1, backend.db.where("moreLess", "projectId", projectId).size());
    }

    // ---- helpers ----

    private static StateDetailSecondActivity openFund(StateFragment funds, int index) {
        // Taps the fund row at index and returns the detail screen it starts.
        click(((ViewGroup) funds.findViewById(R.id.state_layout)).getChildAt(index));
        return next(funds, StateDetailSecondActivity.class);
    }

    /** Passes or refuses (button) the audit at the position of the list, on its detail screen. */
    private static void decide(ContractConfirmActivity list, int position, int button) {
        // performItemClick is given the ListView itself as the view, with the position also passed
        // as the row id.
        ListView rows = (ListView) list.findViewById(R.id.listview);
        rows.performItemClick(rows, position, position);
        // The decision is made on the detail screen and then confirmed in the dialog, by its 确认
        // text.
        click(next(list, ContractConfirmDetailActivity.class).findViewById(button));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
    }

    /** Sets an amount on ModifyMoneyActivity, opened from the entry, and comes back to the screen. */
    private static void amount(Activity screen, int entry, String amount) {
        click(screen.findViewById(entry));
        ModifyMoneyActivity modify = next(screen, ModifyMoneyActivity.class);
        // The amount is always typed into R.id.already of ModifyMoneyActivity, whichever entry
        // opened it.
        type((EditText) modify.findViewById(R.id.already), amount);
        click(modify.findViewById(R.id.confirm));
        // A good save shows 修改成功 and finishes the screen.
        assertEquals("修改成功", toast());
        assertTrue(modify.isFinishing());
        // Resuming reloads the calling screen so the new amount can be read from it.
        resume(screen);
    }
}
