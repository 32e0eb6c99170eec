/*
 * Holds the inputs for one ad request: an activity, a FrameLayout, a type from the TYPE_AD_
 * constants, and a data string. Each field can be replaced through its setter.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class MLAdData {
    /**
     * Intended values for adType; the constructor and setAdType accept any int without checking.
     */
    public static final int TYPE_AD_VIDEO=1;

    public static final int TYPE_AD_INTERSTITIAL=2;

    public static final int TYPE_AD_BANNER=3;

    /**
     * 数据
     */
    private String data;
    /**
     * 广告的类型
     */
    private int adType;
    /**
     * 打开广告的activity
     */
    private Activity activity;

    private FrameLayout frameLayout;


    /**
     * Fields are stored as given; no argument is checked for null.
     */
    public MLAdData(Activity activity,FrameLayout frameLayout,int adType,String data) {
        this.frameLayout=frameLayout;
        this.activity=activity;
        this.data=data;
       this.adType=adType;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * The whole data string is returned whatever key is passed.
     */
    public String getData(String key) {

        return data;
    }


    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }
}
