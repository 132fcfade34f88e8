/*
 * Shows the user's own project statistics: joined-project and new-contract counts, total contract
 * money, the total, received and pending amounts, and one name/money row per contract. onCreate
 * loads figures with null dates. The pick button opens CalendarPopupWindow: confirm reloads with
 * the dates stored by changeDate, and cancel reloads with null dates. Each successful load
 * replaces the shared money field, and initAddLayout then rebuilds the contract rows from it, so
 * money must be assigned and non-null before that call. The total button asks the server for the
 * admin flag and opens TotalCountActivity only when it is the string "true".
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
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
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Money;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.popup.CalendarPopupWindow;

import java.util.List;

/**
 * 工作统计界面
 */

public class CountActivity extends BaseActivity implements CalendarPopupWindow.ChangeDateListener {
    // 选择时间
    @FindViewById(id = R.id.pick)
    private TextView pickTv;

    // 更多项目信息
    @FindViewById(id = R.id.total)
    private TextView totalTv;

    // 外面一层布局
    @FindViewById(id = R.id.father)
    private LinearLayout faLl;

    /**
     * Shows the chosen period. It is only written after a dated query succeeds, as the start and
     * end dates with their dashes turned into dots, joined by a single dash.
     */
    @FindViewById(id = R.id.time)
    private TextView timeTv;

    // 新加入的项目
    @FindViewById(id = R.id.new_project)
    private TextView newProjectTv;

    // 新签合同
    @FindViewById(id = R.id.new_sign)
    private TextView newSignTv;

    // 合同金额
    @FindViewById(id = R.id.total_money)
    private TextView moneyTv;

    // 总待收
    @FindViewById(id = R.id.total_need)
    private TextView totalNeedTv;

    // 已收
    @FindViewById(id = R.id.already)
    private TextView alreadyTv;

    // 待收
    @FindViewById(id = R.id.need)
    private TextView needTv;

    // 时间控件
    private CalendarPopupWindow calendarPopupWindow;

    // 添加控件布局
    @FindViewById(id = R.id.add_layout)
    private LinearLayout addLayout;

    // 横线
    @FindViewById(id = R.id.line)
    private View lineV;

    // 标题布局
    @FindViewById(id = R.id.title_layout)
    private RelativeLayout titleRl;

    /**
     * Created in initView. It is shown before every request and dismissed at the end of every
     * callback, on success and on failure alike.
     */
    private WaitDialog waitDialog;

    /**
     * Set only through changeDate from the popup, and null until then. The confirm button compares
     * it against the popup's placeholder text before querying.
     */
    private String startDate;

    /**
     * The end of the chosen period; it follows the same rules as startDate.
     */
    private String endDate;

    /**
     * The last successfully parsed response. initAddLayout reads contracts from this field rather
     * than from a parameter.
     */
    private Money money;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count);
        // Must run before waitDialog.show(), because initView is what creates waitDialog and the
        // popup.
        initView();
        waitDialog.show();
        // Passes null for both dates, the same call the popup's cancel button makes. Only the
        // confirm button passes the chosen dates.
        ProjectBo.gainPrivateProjectStatistics(null, null, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    money = result.getObj(Money.class);
                    if (money != null) {
                        newProjectTv.setText(money.getJoinProject());
                        newSignTv.setText(money.getNewSigned());
                        moneyTv.setText(money.getTotalContractsMoney());

                        // When the statistics block is absent, the three amounts are set to "0.0"
                        // so values from an earlier query are not left on screen.
                        if (money.getStatistics() != null) {
                            totalNeedTv.setText(money.getStatistics().getTotalRecive());
                            alreadyTv.setText(money.getStatistics().getAlreadyMoney());
                            needTv.setText(money.getStatistics().getWaitMoney());
                        } else {
                            totalNeedTv.setText("0.0");
                            alreadyTv.setText("0.0");
                            needTv.setText("0.0");
                        }

                        // The divider under the header is visible only when at least one contract
                        // row will be added below it.
                        if (money.getContracts() != null && money.getContracts().size() != 0) {
                            lineV.setVisibility(View.VISIBLE);
                        } else {
                            lineV.setVisibility(View.GONE);
                        }

                        // Rows are rebuilt only after money has been reassigned and null-checked,
                        // because initAddLayout dereferences money directly.
                        initAddLayout();
                    }
                } else {
                    // On failure money is not reassigned, and every text view keeps the values
                    // from the previous successful load.
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Creates the wait dialog and the calendar popup, and routes both buttons to the shared
     * clicklistener. This activity is registered as the popup's date listener.
     */
    private void initView() {
        waitDialog = new WaitDialog(mActivity);
        pickTv.setOnClickListener(clicklistener);
        totalTv.setOnClickListener(clicklistener);

        calendarPopupWindow = new CalendarPopupWindow(mActivity);
        calendarPopupWindow.setTitle("关于我的项目");
        calendarPopupWindow.setOnChangeDateListener(this);
        calendarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Resets the pick label whenever the popup closes, whether it was confirmed or
                // cancelled.
                pickTv.setText("选时间段");
            }
        });
    }

    // 添加控件
    private void initAddLayout() {
        // Precondition: money is non-null. Every caller checks this before calling.
        List<Money.Contract> contractList = money.getContracts();

        // Clears rows from any earlier query so that repeated loads replace the list instead of
        // appending to it.
        addLayout.removeAllViews();

        if (contractList != null && contractList.size() > 0) {
            int size = contractList.size();
            for (int j = 0; j < size; j++) {
                Money.Contract contract = contractList.get(j);

                // Inflated with no parent, so each row and each separator is a fresh view added to
                // addLayout below.
                View view = mInflater.inflate(R.layout.add_view_count, null);
                View line = mInflater.inflate(R.layout.line, null);

                TextView nameTv = (TextView) view.findViewById(R.id.name);
                TextView moneyTv = (TextView) view.findViewById(R.id.money);

                nameTv.setText(contract.getName());
                moneyTv.setText(contract.getMoney());

                addLayout.addView(view);

                // Separators go only between rows. For example, 3 contracts give 3 rows and 2
                // lines, 5 children in all, with no line after the last row.
                if (j < size - 1) {
                    addLayout.addView(line);
                }
            }
        }
    }

    /**
     * A single listener serves both pickTv and totalTv, and tells them apart by view identity.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 选择时间
            if (v == pickTv) {
                // Anchors the popup to the top of the outer layout, 75 pixels down.
                calendarPopupWindow.showAtLocation(faLl, Gravity.TOP, 0, 75);
                // The cancel and confirm handlers are set each time the pick button is tapped,
                // just after the popup is shown.
                calendarPopupWindow.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waitDialog.show();
                        // Cancel reloads the null-date figures, as onCreate does. timeTv is not
                        // changed here.
                        ProjectBo.gainPrivateProjectStatistics(null, null, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    money = result.getObj(Money.class);
                                    if (money != null) {
                                        newProjectTv.setText(money.getJoinProject());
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

                                        if (money.getContracts() != null && money.getContracts().size() != 0) {
                                            lineV.setVisibility(View.VISIBLE);
                                        } else {
                                            lineV.setVisibility(View.GONE);
                                        }

                                        initAddLayout();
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
                    public void onClick(View v) {

                        // 开始和结束日期都已选择时才查询
                        if (!"请选择开始日期".equals(startDate) && !"请选择结束日期".equals(endDate)) {

                            waitDialog.show();
                            ProjectBo.gainPrivateProjectStatistics(startDate, endDate, new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int what, Result result) {
                                    if (result.isSuccess()) {
                                        money = result.getObj(Money.class);

                                        if (startDate != null && endDate != null) {
                                            // The label is only set when both dates are non-null.
                                            // For example, "yyyy-MM-dd" and "yyyy-MM-dd" become
                                            // "yyyy.MM.dd-yyyy.MM.dd".
                                            timeTv.setText(startDate.replace("-", ".") + "-" + endDate.replace("-", "."));
                                        }
                                        if (money != null) {
                                            newProjectTv.setText(money.getJoinProject());
                                            newSignTv.setText(money.getNewSigned());
                                            moneyTv.setText(money.getTotalContractsMoney());

                                            // Same divider rule as the undated loads. Only the
                                            // order relative to the statistics block differs, and
                                            // the result is the same.
                                            if (money.getContracts() != null && money.getContracts().size() != 0) {
                                                lineV.setVisibility(View.VISIBLE);
                                            } else {
                                                lineV.setVisibility(View.GONE);
                                            }

                                            if (money.getStatistics() != null) {
                                                totalNeedTv.setText(money.getStatistics().getTotalRecive());
                                                alreadyTv.setText(money.getStatistics().getAlreadyMoney());
                                                needTv.setText(money.getStatistics().getWaitMoney());
                                            } else {
                                                totalNeedTv.setText("0.0");
                                                alreadyTv.setText("0.0");
                                                needTv.setText("0.0");
                                            }

                                            initAddLayout();
                                        }
                                    } else {
                                        result.printErrorMsg();
                                    }
                                    waitDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            } else if (v == totalTv) {
                // 整体情况
                waitDialog.show();
                // The admin check runs on every tap of totalTv. Nothing is cached.
                ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            Project project = result.getObj(Project.class);
                            // Only the exact string "true" opens the overall statistics. Any other
                            // value shows the insufficient-permission toast.
                            if (project.getIsAdmin().equals("true")) {
                                startActivity(new Intent(mActivity, TotalCountActivity.class));
                            } else {
                                PrintUtil.toastMakeText("权限不足，请联系管理员");
                            }
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });

            }
        }
    };

    /**
     * Only stores the dates. No request is made until the confirm button is tapped.
     */
    @Override
    public void changeDate(String startTime, String endTime) {
        this.startDate = startTime;
        this.endDate = endTime;
    }
}
