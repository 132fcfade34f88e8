/*
 * Shares one web link to the WEIXIN_CIRCLE, WEIXIN, SINA or QQ platform through the Umeng social
 * SDK, from a bottom sheet. setUrl stores the title, thumbnail URL and link that every platform
 * handler reads when tapped, so it has to run before the sheet is used. Each handler builds a
 * UMWeb with a thumbnail and title, starts a ShareAction with the shared listener, and closes the
 * sheet at once without waiting for the result. The listener reports the outcome with a toast and
 * drives a WaitDialog, which can outlive the sheet.
 */
package com.garvorix.banmazhu.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekDialog;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends GeekDialog
{
    @FindViewById(id = R.id.cancel)
    private TextView cancelTv;

    @FindViewById(id = R.id.circle_layout)
    private View circle;
    @FindViewById(id = R.id.wechat_layout)
    private View wechat;
    @FindViewById(id = R.id.sina_layout)
    private View sina;
    @FindViewById(id = R.id.qq_layout)
    private View qq;

    private String title;
    private String photoUrl;
    private String url;

    /**
     * One listener serves all four platforms: onStart shows the wait dialog, and each of the three
     * outcomes dismisses it after its toast.
     */
    private UMShareListener shareListener;

    private WaitDialog waitDialog;

    public ShareDialog(GeekActivity activity) {
        super(activity);

        // The listener reads waitDialog only when a share starts, which is why the wait dialog can
        // be created after it, below.
        shareListener = new UMShareListener()
        {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                waitDialog.show();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                PrintUtil.toastMakeText("分享成功");
                waitDialog.dismiss();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                PrintUtil.toastMakeText("分享失败");
                waitDialog.dismiss();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                PrintUtil.toastMakeText("分享取消");
                waitDialog.dismiss();
            }
        };

        setContentView(R.layout.dialog_share, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        setGravity(Gravity.BOTTOM);
        waitDialog = new WaitDialog(mActivity);

        cancelTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMImage image;
                // Two specific titles get the bundled app icon as thumbnail, and any other title
                // loads photoUrl. title.equals needs a non-null title, so setUrl must have run
                // before this tap.
                if (title.equals("装内助使用教程") || title.equals("分享装内助")) {
                    image = new UMImage(mActivity, R.mipmap.ic_share_icon);
                } else {
                    image = new UMImage(mActivity, photoUrl);
                }

                // This timeline share sets no description, unlike the other three platforms.
                UMWeb web = new UMWeb(url);
                web.setThumb(image);
                web.setTitle(title);

                new ShareAction(mActivity).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .share();

                // The sheet closes right after share() is called; the outcome arrives later
                // through shareListener.
                dismiss();
            }
        });

        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMImage image;
                if (title.equals("装内助使用教程") || title.equals("分享装内助")) {
                    image = new UMImage(mActivity, R.mipmap.ic_share_icon);
                } else {
                    image = new UMImage(mActivity, photoUrl);
                }

                UMWeb web = new UMWeb(url);
                web.setThumb(image);
                web.setTitle(title);
                web.setDescription("装内助");

                new ShareAction(mActivity).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)
                        .share();

                dismiss();
            }
        });

        sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sina and QQ always use photoUrl for the thumbnail, even for the two titles that
                // get the bundled icon on the WEIXIN buttons.
                UMImage image = new UMImage(mActivity, photoUrl);

                UMWeb web = new UMWeb(url);
                web.setThumb(image);
                web.setTitle(title);
                web.setDescription("装内助");

                new ShareAction(mActivity).withMedia(web)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(shareListener)
                        .share();

                dismiss();
            }
        });

        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMImage image = new UMImage(mActivity, photoUrl);

                UMWeb web = new UMWeb(url);
                web.setThumb(image);
                web.setTitle(title);
                web.setDescription("装内助");

                new ShareAction(mActivity).withMedia(web).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(shareListener)
                        .share();

                dismiss();
            }
        });
    }

    /**
     * Stores the values the click handlers read at tap time, so calling it again before a tap
     * changes what gets shared.
     */
    public void setUrl(String title, String photoUrl, String url) {
        this.title = title;
        this.photoUrl = photoUrl;
        this.url = url;
    }
}
