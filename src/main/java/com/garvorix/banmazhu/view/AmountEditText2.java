package com.garvorix.banmazhu.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number input for an area or a spending limit; the same rule as AmountEditText (at most two
 * decimals).
 */
public class AmountEditText2 extends AmountEditText {

    public AmountEditText2(Context context) {
        super(context);
    }

    public AmountEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
