/*
 * Stand-in for Android-PickerView's options picker (the library is not served by any registry): up
 * to three linked NumberPicker columns in a dialog; the second column lists the children of the
 * first column's item, the third those of the second's. Submit reports the three indexes.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends WheelDialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private final int[] selected = new int[3];

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        submitColor = builder.submitColor != null ? builder.submitColor : submitColor;
        cancelColor = builder.cancelColor != null ? builder.cancelColor : cancelColor;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        createColumns(options3Items != null ? 3 : options2Items != null ? 2 : 1);
        refill(0);
    }

    /** Shows the items of every column from "first" on at their first item, following the choices before it. */
    private void refill(int first) {
        for (int i = first; i < columns.size(); i++) {
            List<?> list = listOf(i);
            String[] texts = new String[list == null ? 0 : list.size()];
            for (int k = 0; k < texts.length; k++) {
                Object item = list.get(k);
                texts[k] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
            selected[i] = 0;
            columns.get(i).fill(texts, 0);
        }
    }

    private List<?> listOf(int column) {
        if (column == 0) {
            return items1;
        }
        if (column == 1) {
            return selected[0] < items2.size() ? items2.get(selected[0]) : null;
        }
        if (selected[0] >= items3.size() || selected[1] >= items3.get(selected[0]).size()) {
            return null;
        }
        return items3.get(selected[0]).get(selected[1]);
    }

    @Override
    void onColumnChanged(int index, int value) {
        selected[index] = value;
        refill(index + 1);
    }

    @Override
    void onSubmit(View submit) {
        if (listener != null) {
            listener.onOptionsSelect(selected[0], selected[1], selected[2], submit);
        }
    }

    /**
     * Only the listener and the two button colours can be set here, whereas the library's Builder
     * also has setters such as those for the title text and the text sizes.
     */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private Integer submitColor;
        private Integer cancelColor;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
