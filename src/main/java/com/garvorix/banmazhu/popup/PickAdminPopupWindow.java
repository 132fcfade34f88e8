/*
 * Shows a full-width two-row menu that asks whether to make someone an admin. The tapped row's
 * fixed text goes to PickAdminListener and the popup closes.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class PickAdminPopupWindow extends GeekPopupWindow {
    @FindViewById(id = R.id.isAdmin)
    private TextView isAdminTv;
    @FindViewById(id = R.id.notAdmin)
    private TextView notAdminTv;

    private PickAdminListener mListener;

    public PickAdminPopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.pop_admin,
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        isAdminTv.setOnClickListener(clickListener);
        notAdminTv.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener gets a literal string, either "设置为管理员" (set as admin) or "不设置为管理员" (do
            // not set), so a receiver that compares it must use these exact texts. The popup
            // closes on either tap, even when no listener is set.
            if (v == isAdminTv) {
                if (mListener != null) {
                    mListener.pickAdmin("设置为管理员");
                }
                dismiss();
            } else if (v == notAdminTv) {
                if (mListener != null) {
                    mListener.pickAdmin("不设置为管理员");
                }
                dismiss();
            }

        }
    };

    /**
     * Can be set before or after the popup is shown; a tap reads mListener at click time.
     */
    public void setOnPickAdminListener(PickAdminListener listener) {
        mListener = listener;
    }

    public interface PickAdminListener {
        /**
         * pickAdmin:是否设置为管理员
         *
         * @param type 所选项的文字
         */
        void pickAdmin(String type);
    }
}
