/*
 * Stand-in for Xiaomi's ad mediation SDK: show puts a plain banner view into the container given
 * in MMAdConfig and reports that it showed; a click on it reports the click, and its close
 * button removes it and reports the dismissal.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;

public class MMBannerAd {
    private final MMAdConfig config;
    private final String posId;
    private LinearLayout bannerView;

    MMBannerAd(MMAdConfig config, String posId) {
        this.config = config;
        this.posId = posId;
    }

    public void show(final AdBannerActionListener listener) {
        final ViewGroup container = config.getBannerContainer();
        bannerView = new LinearLayout(container.getContext());
        bannerView.setBackgroundColor(Color.rgb(255, 224, 130));
        TextView ad = new TextView(container.getContext());
        ad.setText("广告 " + posId);
        ad.setTextColor(Color.BLACK);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        TextView close = new TextView(container.getContext());
        close.setText("关闭");
        close.setTextColor(Color.BLACK);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
                listener.onAdDismissed();
            }
        });
        bannerView.addView(ad);
        bannerView.addView(close);
        container.addView(bannerView);
        listener.onAdShow();
    }

    public void destroy() {
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);
    }
}
