/*
 * Shows organisation-wide project statistics: project counts, contract money, receivable figures,
 * cost totals and three lists of contract, source and decoration rows. onCreate loads the data
 * with no date range. Tapping pickTv opens a CalendarPopupWindow: its cancel button reloads with
 * no range, and its confirm button reloads for the startDate and endDate that the popup reports
 * through changeDate. Every successful load replaces the shared money field, and the three
 * init*Layout methods read that field, so they may run only after it has been assigned and checked
 * for null. The wait dialog is shown before each request and dismissed in its callback on both
 * success and failure.
 */
package com.garvorix.banmazhu.control.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Money;
import com.garvorix.banmazhu.popup.CalendarPopupWindow;

import java.util.List;

/**
 * Implements ChangeDateListener so the calendar popup can push the chosen range into this activity
 * through changeDate.
 */
public class TotalCountActivity extends BaseActivity implements CalendarPopupWindow.ChangeDateListener {
    @FindViewById(id = R.id.title_layout)
    private RelativeLayout titleRl;
    @FindViewById(id = R.id.mud_cost)
    private TextView mudCostTv;
    @FindViewById(id = R.id.wood_cost)
    private TextView woodCostTv;
    @FindViewById(id = R.id.print_cost)
    private TextView printCostTv;
    @FindViewById(id = R.id.other_cost)
    private TextView otherCostTv;
    @FindViewById(id = R.id.total_material)
    private TextView totalMaterialTv;
    @FindViewById(id = R.id.total_man_power)
    private TextView totalManPowerTv;
    @FindViewById(id = R.id.water_cost)
    private TextView waterCostTv;
    @FindViewById(id = R.id.total_need)
    private TextView totalNeedTv;
    @FindViewById(id = R.id.already)
    private TextView alreadyTv;
    @FindViewById(id = R.id.need)
    private TextView needTv;
    @FindViewById(id = R.id.total_project)
    private TextView projectTv;
    @FindViewById(id = R.id.new_sign)
    private TextView newSignTv;
    @FindViewById(id = R.id.total_money)
    private TextView moneyTv;
    /**
     * Root layout used as the anchor view when the calendar popup is shown.
     */
    @FindViewById(id = R.id.father)
    private LinearLayout faLl;
    @FindViewById(id = R.id.add_layout)
    private LinearLayout addLayout;
    @FindViewById(id = R.id.add_source_layout)
    private LinearLayout addSourceLayout;
    @FindViewById(id = R.id.add_type_layout)
    private LinearLayout addDecorateLayout;
    /**
     * Placeholder view beside the source list; initAddSourceLayout hides it once at least one
     * source row exists.
     */
    @FindViewById(id = R.id.white1)
    private TextView white1;
    /**
     * Same role as white1, but for the decoration list filled by initAddTypeLayout.
     */
    @FindViewById(id = R.id.white2)
    private TextView white2;
    @FindViewById(id = R.id.time)
    private TextView timeTv;
    @FindViewById(id = R.id.pick)
    private TextView pickTv;
    /**
     * Separator whose visibility follows whether the contract list has any entries.
     */
    @FindViewById(id = R.id.line)
    private View lineV;
    private CalendarPopupWindow calendarPopupWindow;
    /**
     * Parsed body of the most recent successful response; it stays null until a load succeeds and
     * is overwritten by each later one.
     */
    private Money money;
    /**
     * Set only by changeDate; it stays null until the popup reports a date, and the confirm
     * listener reads it when clicked.
     */
    private String endDate;
    private String startDate;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_count);
        initView();
        // waitDialog exists here only because initView ran on the line before.
        waitDialog.show();
        // The first load passes null for both dates.
        ProjectBo.gainOrganizationProjectStatistics(null, null, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                // On failure the error is only printed, so every view keeps the values from the
                // previous load.
                if (result.isSuccess()) {
                    money = result.getObj(Money.class);
                    // If parsing yields null, no view changes, but the dialog is still dismissed.
                    if (money != null) {
                        projectTv.setText(money.getTotalProject());
                        newSignTv.setText(money.getNewSigned());
                        moneyTv.setText(money.getTotalContractsMoney());
                        // A missing statistics block writes "0.0" into all three receivable views,
                        // so figures from an earlier load do not linger.
                        if (money.getStatistics() != null) {
                            totalNeedTv.setText(money.getStatistics().getTotalRecive());
                            alreadyTv.setText(money.getStatistics().getAlreadyMoney());
                            needTv.setText(money.getStatistics().getWaitMoney());
                        } else {
                            totalNeedTv.setText("0.0");
                            alreadyTv.setText("0.0");
                            needTv.setText("0.0");
                        }
                        if (money.getContracts() == null || money.getContracts().size() == 0) {
                            lineV.setVisibility(View.GONE);
                        } else {
                            lineV.setVisibility(View.VISIBLE);
                        }
                        // These read the money field just assigned, so they must stay inside the
                        // null check and after the assignment.
                        initAddLayout();
                        initAddSourceLayout();
                        initAddTypeLayout();
                        totalMaterialTv.setText(money.getSupplyMaterialsTotal());
                        totalManPowerTv.setText(money.getWorkTotal());
                        waterCostTv.setText(money.getWaterElectricityTotal());
                        mudCostTv.setText(money.getMudTotal());
                        woodCostTv.setText(money.getWoodTotal());
                        printCostTv.setText(money.getPaintTotal());
                        otherCostTv.setText(money.getOtherTotal());
                    }

                } else {
                    result.printErrorMsg();
                }
                // Reached on both branches, so the dialog never stays open after a response
                // arrives.
                waitDialog.dismiss();
            }
        });
    }

    private void initView() {
        // The dialog and popup are created before any click or load can use them; onCreate depends
        // on this order.
        waitDialog = new WaitDialog(mActivity);
        pickTv.setOnClickListener(clicklistener);
        calendarPopupWindow = new CalendarPopupWindow(mActivity);
        calendarPopupWindow.setTitle("公司总项目");
        calendarPopupWindow.setOnChangeDateListener(this);
        calendarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the picker label, undoing the confirm text that the click handler sets
                // while the popup is open.
                pickTv.setText("选时间段");
            }
        });
    }

    private void initAddLayout() {
        // Rebuilds the contract list as one row per entry, with a separator only between rows; for
        // example, 3 contracts give row, line, row, line, row, which is 5 children.
        List<Money.Contract> contractList = money.getContracts();
        // Clearing first keeps a reload from appending a second copy of the rows.
        addLayout.removeAllViews();
        if (contractList != null && contractList.size() > 0) {
            int size = contractList.size();
            for (int j = 0; j < size; j++) {
                Money.Contract contract = contractList.get(j);
                // Inflated with a null parent, so the root layout parameters in the row XML are
                // not applied when the row is added.
                View view = mInflater.inflate(R.layout.add_view_count, null);
                // A separator is inflated on every pass, but the last one is never added because
                // of the j < size - 1 check.
                View line = mInflater.inflate(R.layout.line, null);
                TextView nameTv = view.findViewById(R.id.name);
                TextView moneyTv = view.findViewById(R.id.money);
                nameTv.setText(contract.getName());
                moneyTv.setText(contract.getMoney());
                addLayout.addView(view);
                if (j < size - 1) {
                    addLayout.addView(line);
                }
            }

        }
    }

    /**
     * Same row-and-separator build as initAddLayout, for the source list, showing each entry's
     * name and value.
     */
    private void initAddSourceLayout() {
        List<Money.Source> sourceList = money.getSource();
        addSourceLayout.removeAllViews();
        if (sourceList != null && sourceList.size() > 0) {
            // white1 is hidden whenever at least one source row is added; this method never shows
            // it again.
            white1.setVisibility(View.GONE);
            int size = sourceList.size();
            for (int j = 0; j < size; j++) {
                Money.Source source = sourceList.get(j);
                View view = mInflater.inflate(R.layout.add_view_count, null);
                View line = mInflater.inflate(R.layout.line, null);
                TextView nameTv = view.findViewById(R.id.name);
                TextView moneyTv = view.findViewById(R.id.money);
                nameTv.setText(source.getName());
                moneyTv.setText(source.getValue());
                addSourceLayout.addView(view);
                if (j < size - 1) {
                    addSourceLayout.addView(line);
                }
            }

        }
    }

    /**
     * Same row-and-separator build again, for the decoration list, with white2 playing the role
     * that white1 plays for sources.
     */
    private void initAddTypeLayout() {
        List<Money.Decorate> decorateList = money.getDecoration();
        addDecorateLayout.removeAllViews();
        if (decorateList != null && decorateList.size() > 0) {
            white2.setVisibility(View.GONE);
            int size = decorateList.size();
            for (int j = 0; j < size; j++) {
                Money.Decorate decorate = decorateList.get(j);
                View view = mInflater.inflate(R.layout.add_view_count, null);
                View line = mInflater.inflate(R.layout.line, null);
                TextView nameTv = view.findViewById(R.id.name);
                TextView moneyTv = view.findViewById(R.id.money);
                nameTv.setText(decorate.getName());
                moneyTv.setText(decorate.getValue());
                addDecorateLayout.addView(view);
                if (j < size - 1) {
                    addDecorateLayout.addView(line);
                }
            }

        }
    }


    /**
     * Handles only pickTv; a click on any other view does nothing.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == pickTv) {
                // Drops the popup from the top of the root layout, offset 75 pixels down.
                calendarPopupWindow.showAtLocation(faLl, Gravity.TOP, 0, 75);
                // Both popup buttons get their listeners each time the picker opens, after
                // showAtLocation, so they always read the current startDate and endDate.
                calendarPopupWindow.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        waitDialog.show();
                        ProjectBo.gainOrganizationProjectStatistics(null, null, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    money = result.getObj(Money.class);
                                    if (money != null) {
                                        projectTv.setText(money.getTotalProject());
                                        newSignTv.setText(money.getNewSigned());
                                        moneyTv.setText(money.getTotalContractsMoney());
                                        if (money.getStatistics() != null) {
                                            totalNeedTv.setText(money.getStatistics().getTotalRecive());
                                            alreadyTv.setText(money.getStatistics().getAlreadyMoney());
                                            needTv.setText(money.getStatistics().getWaitMoney());
                                        } else {
                                            totalNeedTv.setText("0.0");
                                            alreadyTv.setText("0.0");
                                            needTv.setText("0.0");
                                        }
                                        if (money.getContracts() == null || money.getContracts().size() == 0) {
                                            lineV.setVisibility(View.GONE);
                                        } else {
                                            lineV.setVisibility(View.VISIBLE);
                                        }
                                        initAddLayout();
                                        initAddSourceLayout();
                                        initAddTypeLayout();
                                        totalMaterialTv.setText(money.getSupplyMaterialsTotal());
                                        totalManPowerTv.setText(money.getWorkTotal());
                                        waterCostTv.setText(money.getWaterElectricityTotal());
                                        mudCostTv.setText(money.getMudTotal());
                                        woodCostTv.setText(money.getWoodTotal());
                                        printCostTv.setText(money.getPaintTotal());
                                        otherCostTv.setText(money.getOtherTotal());
                                    }
                                } else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });
                calendarPopupWindow.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//确定
                        // Returns before the dialog is shown if either date still equals the
                        // popup's prompt text. A null date passes this check because equals on a
                        // literal returns false for null, so confirming before changeDate runs
                        // sends nulls like cancel does.
                        if ("请选择开始日期".equals(startDate) || "请选择结束日期".equals(endDate)) {
                            return;
                        }
                        waitDialog.show();
                        // Sends the stored range; the popup is expected to have delivered both
                        // dates through changeDate beforehand.
                        ProjectBo.gainOrganizationProjectStatistics(startDate, endDate, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    money = result.getObj(Money.class);
                                    // Each hyphen inside a date becomes a dot, and the two dates
                                    // are joined by one hyphen; for example, "aa-bb" and "cc-dd"
                                    // become "aa.bb-cc.dd". The range text is updated on success
                                    // even when money parses to null.
                                    if (startDate != null && endDate != null) {
                                        timeTv.setText(startDate.replace("-", ".") + "-" + endDate.replace("-", "."));
                                    }
                                    if (money != null) {
                                        projectTv.setText(money.getTotalProject());
                                        newSignTv.setText(money.getNewSigned());
                                        moneyTv.setText(money.getTotalContractsMoney());
                                        if (money.getStatistics() != null) {
                                            totalNeedTv.setText(money.getStatistics().getTotalRecive());
                                            alreadyTv.setText(money.getStatistics().getAlreadyMoney());
                                            needTv.setText(money.getStatistics().getWaitMoney());
                                        } else {
                                            totalNeedTv.setText("0.0");
                                            alreadyTv.setText("0.0");
                                            needTv.setText("0.0");
                                        }
                                        if (money.getContracts() == null || money.getContracts().size() == 0) {
                                            lineV.setVisibility(View.GONE);
                                        } else {
                                            lineV.setVisibility(View.VISIBLE);
                                        }
                                        initAddLayout();
                                        initAddSourceLayout();
                                        initAddTypeLayout();
                                        totalMaterialTv.setText(money.getSupplyMaterialsTotal());
                                        totalManPowerTv.setText(money.getWorkTotal());
                                        waterCostTv.setText(money.getWaterElectricityTotal());
                                        mudCostTv.setText(money.getMudTotal());
                                        woodCostTv.setText(money.getWoodTotal());
                                        printCostTv.setText(money.getPaintTotal());
                                        otherCostTv.setText(money.getOtherTotal());
                                    }
                                } else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });
                // The label reads as confirm while the popup is open; the dismiss listener set in
                // initView puts the original label back.
                pickTv.setText("确定");
            }
        }
    };

    @Override
    public void changeDate(String startTime, String endTime) {
        this.startDate = startTime;
        this.endDate = endTime;
    }

}
