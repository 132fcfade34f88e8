/*
 * Shows the activity_try layout when created, adding no other behaviour to BaseActivity.
 */
package com.garvorix.banmazhu;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class TryActivity extends BaseActivity{

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try);
	}

}
