/*
 * Stand-in for Google Mobile Ads' AdView (not served here): a plain box with the word "Ad";
 * nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.rgb(230, 230, 230));
    }

    /**
     * Fetches nothing, unlike Mobile Ads.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
