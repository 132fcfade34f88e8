/*
 * Splash screen that picks the next screen from the cached user and opens it after five seconds,
 * or at once when the skip label is tapped. onCreate first calls initData, which asks SetBo.getAd
 * for an ad picture when a user is cached. It then points the shared intent at GuideActivity when
 * no user is cached, MasterMainActivity when isMaster is "true", or MainActivity otherwise. The
 * delayed runnable and the skip listener both start that intent and finish the splash, and
 * onDestroy removes the pending runnable.
 */
package com.garvorix.banmazhu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.control.master.MasterMainActivity;
import com.garvorix.banmazhu.util.WelcomeCountDownTimer;

public class WelcomeActivity extends BaseActivity {
    @FindViewById(id = R.id.photo)
    private ImageView imageView;

    @FindViewById(id = R.id.jump)
    private TextView jumpTv;

    /**
     * Holds the delayed runnable; removeCallbacks on this handler is what cancels the automatic
     * jump.
     */
    private Handler handler = new Handler();

    /**
     * onCreate sets the target before anything can start it, and the runnable and the skip click
     * share this one instance.
     */
    private Intent intent = new Intent();

    private WelcomeCountDownTimer welcomeCountDownTimer;

    /**
     * Calling finish after the start keeps Back on the next screen from returning to the splash.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initData();
        if (UserCache.getUser() == null) {
            intent.setClass(mActivity, GuideActivity.class);
        } else {
            PrintUtil.log("UserCache" + UserCache.getUser().getIsMaster());
            // Putting the literal first means a null isMaster does not throw; null or any other
            // value goes to MainActivity.
            if ("true".equals(UserCache.getUser().getIsMaster())) {
                intent.setClass(mActivity, MasterMainActivity.class);
            } else {
                intent.setClass(mActivity, MainActivity.class);
            }
        }
        handler.postDelayed(runnable, 5000L);
        // The timer runs 6000 ms in 1000 ms steps, longer than the 5000 ms delay, so the screen is
        // normally left before it ends.
        welcomeCountDownTimer = new WelcomeCountDownTimer(6000L, 1000L, jumpTv);
        welcomeCountDownTimer.start();
        // Skip button: cancel the delayed start and go on at once
        jumpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the runnable first stops it from starting the intent a second time
                // after a skip.
                handler.removeCallbacks(runnable);
                startActivity(intent);
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (Back) drops the pending start of the next screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void initData() {

        // With no cached user, no request is made and imageView is left untouched.
        if (UserCache.getUser() != null) {
            if(UserCache.getPhoto() != null){
                // A valid reply caches the photo name and loads it by appending it to the image
                // base URL. An invalid reply clears the cached photo and shows the bundled welcome
                // image, and a failed result only logs its error.
                SetBo.getAd(new NewResultCallBack() {
                   @Override
                   public void onResultSuccess(int what, Result result) {
                       if (result.isSuccess()) {
                           User user = result.getObj(User.class);
                           if (user.getValid().equals("true")) {
                               UserCache.putPhoto(user.getPhoto());
                               GeekBitmap.display(mActivity, imageView, "http://images.example/" + UserCache.getPhoto());
                           } else {
                               UserCache.cleanPhoto();
                               imageView.setImageResource(R.mipmap.ic_welcome_page);
                           }
                       } else {
                           result.printErrorMsg();
                       }
                   }
               });
            }else{
                // Same request and handling as above, made when no photo is cached yet.
                SetBo.getAd(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            User user = result.getObj(User.class);
                            if (user.getValid().equals("true")) {
                                UserCache.putPhoto(user.getPhoto());
                                GeekBitmap.display(mActivity, imageView, "http://images.example/" + UserCache.getPhoto());
                            } else {
                                UserCache.cleanPhoto();
                                imageView.setImageResource(R.mipmap.ic_welcome_page);
                            }
                        } else {
                            result.printErrorMsg();
                        }
                    }
                });

            }

        }
    }
}
