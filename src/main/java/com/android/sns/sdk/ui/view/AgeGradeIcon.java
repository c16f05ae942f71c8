/*
 * Shows a floating age-rating badge over a host activity's content and opens the age detail dialog
 * when tapped. The constructor picks the image from the age type. showIcon moves the placement
 * onto the UI thread, where addToDecorView works out the offset and attaches the one ImageView to
 * the activity's content FrameLayout. hindIcon hides it again. The same ImageView is reused across
 * calls, so it is detached from any earlier parent before each add.
 */
package com.android.sns.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.sns.sdk.base.LawFileLoader;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.entry.GameSetEntry;
import com.android.sns.sdk.ui.dialog.SnsDialog;
import com.android.sns.sdk.util.ResIdentify;
import com.android.sns.sdk.util.SDKLog;
import com.android.sns.sdk.util.ScreenUtil;

/**
 * @Description 适龄提示图标
 */
public class AgeGradeIcon implements View.OnClickListener {

    private final ImageView image;

    public AgeGradeIcon(Context context, int ageType) {
        image = new ImageView(context);

        SDKLog.i("mikoto", "适龄图标 age " + ageType);
        // Only 8, 12, 16 and 18 have their own cases. 16 and 18 share the "sixteen" image, and any
        // other value falls back to the "twelve" image.
        switch (ageType) {
            case 8:
                image.setImageResource( ResIdentify.getMipmapIdentify(context, "eight"));
                break;
            case 12:
                image.setImageResource( ResIdentify.getMipmapIdentify(context, "twelve"));
                break;
            case 16:
            case 18:
                image.setImageResource( ResIdentify.getMipmapIdentify(context, "sixteen"));
                break;
            default:
                image.setImageResource(ResIdentify.getMipmapIdentify(context, "twelve"));
                break;
        }

        image.setOnClickListener(this);
    }

    /**
     * A null activity does nothing; otherwise the view work is posted to the UI thread, since
     * views may only be touched there.
     */
    public void showIcon(final Activity activity, final GameSetEntry set) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addToDecorView(activity, set);
                }
            });
        }
    }

    private void addToDecorView(Activity activity, GameSetEntry set){
        if(set != null) {
            int x = set.getPositionX();
            int y = set.getPositionY();

            // A negative coordinate counts back from the right or bottom edge: on a 1080 px wide
            // screen x = -200 gives 880. Zero means the default 100 px (x) or 300 px (y), the same
            // offsets the null-set branch uses.
            if(x < 0){
                x = ScreenUtil.getScreenWidthPx(activity) + x;
            }else if(x == 0) {
                x = 100;
            }

            if(y < 0){
                y = ScreenUtil.getScreenHeightPx(activity) + y;
            }else if(y == 0){
                y = 300;
            }

            // The box is 48 by 60 dp, and FIT_XY stretches the image to fill it whatever its own
            // aspect ratio.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ScreenUtil.dip2px(activity, 48), ScreenUtil.dip2px(activity, 60));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Translation offsets the view from the content frame's top-left corner without
            // changing its layout params.
            image.setTranslationX(x);
            image.setTranslationY(y);

            image.setLayoutParams(imageParams);
            // android.R.id.content is the FrameLayout holding the activity's own layout, so the
            // badge is drawn above it.
            FrameLayout decorView  = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            image.setVisibility(View.VISIBLE);
            // addView throws if the child already has a parent, so detaching first lets showIcon
            // run repeatedly, even on another activity.
            removeFromParent(image);

            SDKLog.i("mikoto", "适龄图标添加...");
            decorView.addView(image, imageParams);
        }else{
            SDKLog.i("mikoto", "适龄图标设置为默认位置...");
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ScreenUtil.dip2px(activity, 48), ScreenUtil.dip2px(activity, 60));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setTranslationX(100);
            image.setTranslationY(300);

            image.setLayoutParams(imageParams);
            FrameLayout decorView  = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            image.setVisibility(View.VISIBLE);
            removeFromParent(image);

            SDKLog.i("mikoto", "适龄图标添加...");
            decorView.addView(image, imageParams);
        }
    }

    /**
     * A null view or a view with no parent is left alone; only a ViewGroup parent is asked to
     * remove it.
     */
    protected void removeFromParent(View subView){
        ViewParent parent;
        if(subView != null && (parent = subView.getParent()) != null){
            if(parent instanceof ViewGroup){
                ((ViewGroup) parent).removeView(subView);
            }
        }
    }

    /**
     * 隐藏适龄图标
     * @param activity 宿主activity
     */
    public void hindIcon(Activity activity){
        // Only hides the view and keeps it attached; a later showIcon makes it visible again.
        // Unlike showIcon, there is no null check on the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(image != null) {
                    image.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dialog opens on the game activity held by SnsApplicationCtrl, not on the activity
        // the badge was shown in.
        SnsDialog.showDetailFromDisk(SnsApplicationCtrl.getInstance().getGameActivity(), LawFileLoader.DETAIL_AGE);
    }
}
