/*
 * Stand-in for the ad service's banner view (play-services-ads is not served, and an ad
 * service is not rebuilt here): a plain empty view that row_advert holds. loadAd loads
 * nothing, so an advert row stays an empty slot.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
