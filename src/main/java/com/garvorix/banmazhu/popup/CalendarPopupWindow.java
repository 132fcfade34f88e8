/*
 * Shows a month calendar inside a popup and turns date taps into formatted date strings for a
 * ChangeDateListener. With flag set to 1 it picks one date, reports it as year-month-day and
 * closes. Otherwise it edits a start and end range: taps on the start or end labels set tag, which
 * picks the label the next calendar tap fills. The labels hold dot-separated dates or placeholder
 * text, and the range checks read the dates back from them. The pick and cancel buttons run
 * optional caller listeners and then close the popup.
 */
package com.garvorix.banmazhu.popup;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;

/**
 * 日期选择弹窗
 */
public class CalendarPopupWindow extends GeekPopupWindow {
	@FindViewById(id = R.id.pick)
	private TextView pickTv;
	@FindViewById(id = R.id.cancel)
	private TextView cancelTv;
	@FindViewById(id = R.id.title)
	private TextView titleTv;
	@FindViewById(id = R.id.starTime)
	private TextView starTv;
	@FindViewById(id = R.id.endTime)
	private TextView endTv;
	@FindViewById(id = R.id.pop_calendar_mcv)
	private MaterialCalendarView mCalendarView;
	@FindViewById(id = R.id.title_layout)
	private RelativeLayout titleRl;
	@FindViewById(id = R.id.head_layout)
	private LinearLayout headLl;

	/**
	 * State builder from the calendar, used once in initView to set Sunday as the first day of the
	 * week and month display mode.
	 */
	private MaterialCalendarView.StateBuilder edit;

	private ChangeDateListener mListener;
	private OnClickListener cancelListener;
	private OnClickListener confirmListener;
	/**
	 * Captured once at construction; each tap on the start or end label moves the calendar
	 * selection back to this day.
	 */
	private Calendar today = Calendar.getInstance();
	private String time;
	/**
	 * 1 while the start label is being chosen, 2 for the end label; only clickListener changes it.
	 */
	private int tag = 1;
	/**
	 * 1 selects single-date mode through setFlag; any other value, including the default -1, keeps
	 * range mode.
	 */
	private int flag=-1;

	public CalendarPopupWindow(GeekActivity mActivity) {
		super(mActivity);
		// clickListener is already assigned when it is used below, because field initializers run
		// right after the super call and before the rest of this body.
		setContentView(R.layout.pop_calendar, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		initView();
		starTv.setOnClickListener(clickListener);
		endTv.setOnClickListener(clickListener);
	}

	private void initView(){
		mCalendarView.setShowOtherDates(MaterialCalendarView.SHOW_DEFAULTS);// 设置是否显示日期
		String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
		mCalendarView.setWeekDayLabels(weeks);
		mCalendarView.setWeekDayTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_White);// 设置周标签样式
		mCalendarView.getSelectedDate();// 获取选中日期
		edit = mCalendarView.state().edit();
		edit.setFirstDayOfWeek(Calendar.SUNDAY).setCalendarDisplayMode(CalendarMode.MONTHS).commit();// 设置月份显示
		mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
				// 格式化显示日期
				String month =(date.getMonth()+1)<10 ?"0"+String.valueOf(date.getMonth()+1) :String.valueOf(date.getMonth()+1);
				String day =date.getDay()<10 ? "0"+String.valueOf(date.getDay()) :String.valueOf(date.getDay()) ;
				if(flag==1){
					time =String.valueOf(date.getYear())+"-"+month+"-"+day;
				} else{
					if (tag == 1) {//tag判断选择的开始时间还是结束时间
						// Only when both labels hold dates is the new start compared with the end;
						// the end label's dots are stripped so both sides are yyyyMMdd numbers.
						if(!"请选择开始日期".equals(starTv.getText())&&!"请选择结束日期".equals(endTv.getText())){
							if(Long.valueOf(String.valueOf(date.getYear())+month+day)>Long.valueOf(endTv.getText().toString().replace(".", ""))){
								PrintUtil.toastMakeText("开始日期不能晚于结束日期");
								// A rejected pick returns before the label changes and before the
								// listener is told.
								return;
							}
						}
						starTv.setText(String.valueOf(date.getYear())+"."+month+"."+day);
					} else if (tag == 2){
						// The placeholder means no end date yet; clickListener lets the end side
						// open only after a start is set, so the start label holds a date here.
						if(!"请选择结束日期".equals(endTv.getText())){
							if(Long.valueOf(String.valueOf(date.getYear())+month+day)<Long.valueOf(starTv.getText().toString().replace(".", ""))){
								PrintUtil.toastMakeText("结束日期不能早于开始日期");
								return;
							}
						}
						if(Long.valueOf(String.valueOf(date.getYear())+month+day)<Long.valueOf(starTv.getText().toString().replace(".", ""))){
							PrintUtil.toastMakeText("结束日期不能早于开始日期");
							return;
						}
						endTv.setText(String.valueOf(date.getYear())+"."+month+"."+day);
					}
				}
				// Range mode reports after every accepted tap, with dots turned into dashes; while
				// the end is unset, its placeholder text is passed on unchanged. Single mode
				// reports once and closes.
				if (mListener != null) {
					if(flag==1){
						mListener.changeDate(time,null);
						dismiss();
					} else{
						mListener.changeDate(starTv.getText().toString().replace(".","-"), endTv.getText().toString().replace(".","-"));
					}
				}
			}
		});
		pickTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(confirmListener!=null){
					confirmListener.onClick(v);
				}
				// Closes whether or not a confirm listener is set.
				dismiss();
			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cancelListener!=null){
					cancelListener.onClick(v);
				}
				dismiss();
			}
		});

	}

	private OnClickListener clickListener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Choosing either side also resets the calendar selection to today.
			if(v ==starTv){
				tag =1;
				mCalendarView.setSelectedDate(today);

			} else if (v ==endTv){
				// The end side cannot be opened until a start date has replaced the placeholder.
				if("请选择开始日期".equals(starTv.getText())){
					PrintUtil.toastMakeText("请先选择开始日期");
					return;
				}
				tag=2;
				mCalendarView.setSelectedDate(today);
			}
		}
	};

	public void setCancelListener(OnClickListener cancelListener) {
		this.cancelListener =cancelListener;
	}

	public void setConfirmListener(OnClickListener confirmListener) {
		this.confirmListener =confirmListener;
	}

	public void setOnChangeDateListener(ChangeDateListener listener) {
		mListener = listener;
	}
	
	public void setFlag(int flag) {
		this.flag=flag;
		// Single-date mode hides the range header and the title bar; other values leave them as
		// they are.
		if(flag==1){
			headLl.setVisibility(View.GONE);
			titleRl.setVisibility(View.GONE);
		}
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	/**
	 * Receives dash-separated dates; endDate is null in single-date mode.
	 */
	public interface ChangeDateListener{
		public void changeDate(String startDate, String endDate);
	}
}
