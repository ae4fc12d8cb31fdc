/*
 * Computes a layout scale ratio from the device's smallest screen width and caches the display
 * densities in one shared instance that views read through getInstance. initialize must run first,
 * since getInstance returns null until then. The ratio is a font size interpolated linearly
 * between two width/size points, divided by the base phone size of 10.
 */
package com.ralverio.companionutil;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Layout Ratio class.<br>
 * Please call initialize method before use this class.<br>
 * This class is singleton class.<br>
 * Please use getInstance method to get the instance of this class.<br>
 */
public class CompanionUtilAdjustRatio {
    // def
    private static final String TAG = CompanionUtilAdjustRatio.class.getSimpleName();

    private static final int TABLET_SMALLEST_SCREEN_WIDTH_DP = 600;

    private static final float SMART_FONT_SIZE1 = 10;
    private static final float SMART_FONT_SIZE2 = 16;
    private static final float TABLET_FONT_SIZE1 = 8.5f;
    private static final float TABLET_FONT_SIZE2 = 14.5f;

    private static final float FONTSIZE_CONSTANT = SMART_FONT_SIZE1;

    private static final float SMART_WIDTH1 = 320;
    private static final float SMART_WIDTH2 = 600;
    private static final float TABLET_WIDTH1 = 600;
    private static final float TABLET_WIDTH2 = 1024;

    // member
    private final float mDensity;
    private final float mScaleDensity;
    private static float mRatio;

    // Singleton instance
    private static CompanionUtilAdjustRatio mInstance;

    /**
     * initialize instance.<br>
     */
    public static synchronized void initialize(Context context) {
        CompanionUtilLogUtil.v(TAG, "### initialize ####");
        // Only the first call builds the instance, so later calls with another context change
        // nothing.
        if (mInstance == null) {
            CompanionUtilLogUtil.v(TAG, "### initialize new ####");
            mInstance = new CompanionUtilAdjustRatio(context);
        }
    }

    /**
     * get instance.<br>
     *
     * @return instance of this class, or null if not initialized.
     */
    public static synchronized CompanionUtilAdjustRatio getInstance() {
        CompanionUtilLogUtil.v(TAG, "### getInstance ####");

        return mInstance;
    }

    /**
     * private constructor.<br>
     *
     * @param context Any context.
     */
    private CompanionUtilAdjustRatio(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mScaleDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Example: a phone with smallest width 360dp gives getFont = (360 - 320) * 6 / 280 + 10 ≈
        // 10.857, so the ratio is ≈ 1.086.
        mRatio = getFont(context)/FONTSIZE_CONSTANT;
    }

    public float getRatio() {
        return mRatio;
    }

    public float getDensity() {
        return mDensity;
    }

    public float getScaleDensity() {
        return mScaleDensity;
    }

    /**
     * The test uses the smallest width, so the answer does not change when the device rotates.
     */
    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= TABLET_SMALLEST_SCREEN_WIDTH_DP;
    }

    public static float getFont(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Neither branch clamps, so widths below 320dp give a ratio under 1, and widths above
        // 1024dp go past 14.5.
        int screenWidth = config.smallestScreenWidthDp;
        // tablet
        if(isTablet(context))
        {
            // Example: 800dp gives (800 - 600) * 6 / 424 + 8.5 ≈ 11.33. At exactly 600dp this
            // branch gives 8.5, well below the phone curve's ≈ 15.98 at 599dp.
            return (screenWidth - TABLET_WIDTH1) * (TABLET_FONT_SIZE2 - TABLET_FONT_SIZE1) / (TABLET_WIDTH2 - TABLET_WIDTH1) + TABLET_FONT_SIZE1;
        }
        // normal
        return (screenWidth - SMART_WIDTH1) * (SMART_FONT_SIZE2 - SMART_FONT_SIZE1) / (SMART_WIDTH2 - SMART_WIDTH1) + SMART_FONT_SIZE1;
    }
}
