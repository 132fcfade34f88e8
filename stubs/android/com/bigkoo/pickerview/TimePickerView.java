/*
 * Stand-in for Android-PickerView's time picker (the library is not served by any registry): a
 * dialog with one NumberPicker column for each shown field of year, month, day, hour, minute and
 * second, kept inside the range; submit reports the chosen Date.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TimePickerView extends WheelDialog {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;
    private final int[] start = new int[6];
    private final int[] end = new int[6];
    private final int[] value = new int[6];
    private final int[] min = new int[6];
    /** Field index of each column. */
    private final List<Integer> shown = new ArrayList<Integer>();

    private TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        type = builder.type;
        labels = builder.labels;
        cancelText = builder.cancelText != null ? builder.cancelText : cancelText;
        submitText = builder.submitText != null ? builder.submitText : submitText;
        titleText = builder.titleText != null ? builder.titleText : titleText;
        submitColor = builder.submitColor != null ? builder.submitColor : submitColor;
        cancelColor = builder.cancelColor != null ? builder.cancelColor : cancelColor;
        titleColor = builder.titleColor != null ? builder.titleColor : titleColor;
        titleBgColor = builder.titleBgColor != null ? builder.titleBgColor : titleBgColor;
        bgColor = builder.bgColor != null ? builder.bgColor : bgColor;
        titleSize = builder.titleSize != null ? builder.titleSize : titleSize;
        contentSize = builder.contentSize != null ? builder.contentSize : contentSize;
        outSideCancelable = builder.outSideCancelable;
        cyclic = builder.cyclic;
        Calendar first = builder.startDate;
        if (first == null) {
            first = new GregorianCalendar(1900, Calendar.JANUARY, 1, 0, 0, 0);
        }
        Calendar last = builder.endDate;
        if (last == null) {
            last = new GregorianCalendar(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        for (int i = 0; i < 6; i++) {
            start[i] = first.get(FIELDS[i]);
            end[i] = last.get(FIELDS[i]);
            if (type[i]) {
                shown.add(i);
            }
        }
        createColumns(shown.size());
        setDate(builder.date != null ? builder.date : Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        for (int i = 0; i < 6; i++) {
            value[i] = date.get(FIELDS[i]);
        }
        refresh();
    }

    /** Keeps every field inside the range given the fields above it and refills the columns. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int lo = i == 0 ? start[0] : i == 2 ? 1 : 0;
            int hi;
            if (i == 0) {
                hi = end[0];
            } else if (i == 1) {
                hi = 11;
            } else if (i == 2) {
                hi = new GregorianCalendar(value[0], value[1], 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                hi = i == 3 ? 23 : 59;
            }
            if (atStart) {
                lo = Math.max(lo, start[i]);
            }
            if (atEnd) {
                hi = Math.min(hi, end[i]);
            }
            hi = Math.max(lo, hi);
            value[i] = Math.max(lo, Math.min(hi, value[i]));
            min[i] = lo;
            atStart = atStart && value[i] == start[i];
            atEnd = atEnd && value[i] == end[i];
            int column = shown.indexOf(i);
            if (column >= 0) {
                String[] texts = new String[hi - lo + 1];
                for (int k = 0; k < texts.length; k++) {
                    int shownValue = lo + k + (i == 1 ? 1 : 0);
                    texts[k] = shownValue + (labels != null && labels[i] != null ? labels[i] : "");
                }
                columns.get(column).fill(texts, value[i] - lo);
            }
        }
    }

    @Override
    void onColumnChanged(int index, int picked) {
        int field = shown.get(index);
        value[field] = min[field] + picked;
        refresh();
    }

    @Override
    void onSubmit(View submit) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(value[0], value[1], value[2], value[3], value[4], value[5]);
        if (listener != null) {
            listener.onTimeSelect(calendar.getTime(), submit);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String cancelText;
        private String submitText;
        private String titleText;
        private Integer contentSize;
        private Integer titleSize;
        private Integer titleColor;
        private Integer submitColor;
        private Integer cancelColor;
        private Integer titleBgColor;
        private Integer bgColor;
        private boolean outSideCancelable = true;
        private boolean cyclic;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute and second are shown. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Labels are written on every item; a centre-only label is not drawn. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** The picker is always a dialog at the bottom of the screen. */
        public Builder isDialog(boolean dialog) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
