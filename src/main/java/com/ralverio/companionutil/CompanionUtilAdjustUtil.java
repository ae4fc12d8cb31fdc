package com.ralverio.companionutil;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class CompanionUtilAdjustUtil {
    // const
    public static final String NAME_SPACE_ANDROID = "http://schemas.android.com/apk/res/android";

    // member
    private View mView;
    private float mHeight;
    private float mWidth;
    private float mMarginLeft;
    private float mMarginRight;
    private float mMarginTop;
    private float mMarginBottom;
    private float mPaddingLeft;
    private float mPaddingRight;
    private float mPaddingTop;
    private float mPaddingBottom;
    private int mRatioPaddingLeft;
    private int mRatioPaddingRight;
    private int mRatioPaddingTop;
    private int mRatioPaddingBottom;
    private float mRatio = 1.0f;

    private float mDensity;
    private float mScaleDensity;

    /**
     * constructor.
     */
    public CompanionUtilAdjustUtil(View view) {
        mView = view;
        mDensity = view.getResources().getDisplayMetrics().density;
        mScaleDensity = mView.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * set ratio.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    /**
     * convert ratio value.
     * @param param - original value.
     * @return ratio value.
     */
    public int applyRatio(float param) {
        // The cast truncates toward zero, e.g. 15px at ratio 1.3 gives 19.5, which becomes 19.
        return (int) (param * mRatio);
    }

    /**
     * Set layout parameters to this view.
     */
    public void setLayoutParams() {
        // The parent must use MarginLayoutParams; any other type throws ClassCastException here.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();

        // height
        if (mHeight > 0) {
            params.height = applyRatio(mHeight);
        } else {
            params.height = (int)mHeight;
        }

        // width
        if (mWidth > 0) {
            params.width = applyRatio(mWidth);
        } else {
            params.width = (int)mWidth;
        }

        // margin
        if (params.leftMargin == applyRatio(mMarginLeft) &&
                params.rightMargin == applyRatio(mMarginRight) &&
                params.topMargin == applyRatio(mMarginTop) &&
                params.bottomMargin == applyRatio(mMarginBottom)) {
            return;
        }
        params.leftMargin = applyRatio(mMarginLeft);
        params.rightMargin = applyRatio(mMarginRight);
        params.topMargin = applyRatio(mMarginTop);
        params.bottomMargin = applyRatio(mMarginBottom);

        mView.setLayoutParams(params);
    }

    public float getDensity() {
        return mDensity;
    }

    /**
     * Set the padding to this view.
     */
    public void setPadding() {
        // Compares with the values this class last applied, not the view's current padding; the
        // cache starts at 0, so all-zero scaled padding never triggers a call.
        if (mRatioPaddingLeft == applyRatio(mPaddingLeft) &&
                mRatioPaddingTop == applyRatio(mPaddingTop) &&
                mRatioPaddingRight == applyRatio(mPaddingRight) &&
                mRatioPaddingBottom == applyRatio(mPaddingBottom)) {
            return;
        }
        mRatioPaddingLeft = applyRatio(mPaddingLeft);
        mRatioPaddingTop = applyRatio(mPaddingTop);
        mRatioPaddingRight = applyRatio(mPaddingRight);
        mRatioPaddingBottom = applyRatio(mPaddingBottom);

        mView.setPadding(applyRatio(mPaddingLeft), applyRatio(mPaddingTop),
                applyRatio(mPaddingRight), applyRatio(mPaddingBottom));
    }

    /**
     * get android attribute setting px value.
     * @param key Set Key.
     * @param attrs Attributes for View.
     * @return px value.
     */
    public float getAndroidAttrPx(String key, AttributeSet attrs) {
        return getAttrPx(NAME_SPACE_ANDROID, key, attrs);
    }
    public float getUserAttrPx(String key, AttributeSet attrs) {
        return getAttrPx(null, key, attrs);
    }

    /**
     * get attribute setting px value.
     * @param key Set Key.
     * @param attrs Attributes for View.
     * @return px value.
     */
    public float getAttrPx(String nameSpace, String key, AttributeSet attrs) {
        // An absent attribute reads as 0, the same as an explicit zero.
        String value = attrs.getAttributeValue(nameSpace, key);
        if (value == null) {
            return 0;
        }
        // A resource reference ("@..."), such as a dimension resource, is read as the dimension it names.
        if (value.startsWith("@")) {
            return mView.getResources().getDimension(attrs.getAttributeResourceValue(nameSpace, key, 0));
        }
        // Any other unit, or a value that is not a plain number, makes Float.parseFloat throw
        // NumberFormatException.
        if (value.endsWith("px")) {
            // if value has "px".
            return Float.parseFloat(value.replace("px", ""));
        } else if (value.endsWith("pt")) {
            // if value has "pt".
            return Float.parseFloat(value.replace("pt", "")) * mDensity * 160 / 72;
        } else if (value.endsWith("dip")) {
            // if value has "dip".
            return Float.parseFloat(value.replace("dip", "")) * mDensity;
        } else if (value.endsWith("dp")) {
            // if value has "dp".
            return Float.parseFloat(value.replace("dp", "")) * mDensity;
        } else if (value.endsWith("sp")) {
            // if value has "sp".
            return Float.parseFloat(value.replace("sp", "")) * mScaleDensity;
        }
        // value has no unit.
        return Float.parseFloat(value);
    }

    /**
     * The first of the keys that the attributes set, else the last key.
     */
    private static String getSetKey(AttributeSet attrs, String... keys) {
        for (int i = 0; i < keys.length - 1; i++) {
            if (attrs.getAttributeValue(NAME_SPACE_ANDROID, keys[i]) != null) {
                return keys[i];
            }
        }
        return keys[keys.length - 1];
    }

    /**
     * initialize the Layout value.
     */
    public void initAttribute(AttributeSet set) {
        // Stores pixel values before the ratio; the ratio is applied later in setLayoutParams and
        // setPadding.
        mHeight = getAndroidAttrPx("layout_height", set);
        mWidth = getAndroidAttrPx("layout_width", set);
        // As in layout, the all-sides margin comes before start/end, and those before left/right.
        mMarginLeft = getAndroidAttrPx(getSetKey(set, "layout_margin", "layout_marginStart", "layout_marginLeft"), set);
        mMarginRight = getAndroidAttrPx(getSetKey(set, "layout_margin", "layout_marginEnd", "layout_marginRight"), set);
        mMarginTop = getAndroidAttrPx(getSetKey(set, "layout_margin", "layout_marginTop"), set);
        mMarginBottom = getAndroidAttrPx(getSetKey(set, "layout_margin", "layout_marginBottom"), set);

        mPaddingLeft = getAndroidAttrPx("paddingLeft", set);
        mPaddingRight = getAndroidAttrPx("paddingRight", set);
        mPaddingTop = getAndroidAttrPx("paddingTop", set);
        mPaddingBottom = getAndroidAttrPx("paddingBottom", set);
    }

    /**
     * get display instance.
     *
     * @return display instance.
     */
    @SuppressWarnings("deprecation")
    public static Display getDisplay(Context context) {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return window.getDefaultDisplay();
    }

    public static boolean isLandscape(Display display) {
        // Rotation values 1 and 3 are Surface.ROTATION_90 and Surface.ROTATION_270.
        return (display.getRotation() == Surface.ROTATION_90 || display.getRotation() ==  Surface.ROTATION_270);
    }

    /**
     * get screen width.
     *
     * @return screen width px.
     */
    public static float getDisplayWidth(Context context) {
        return getDisplaySize(getDisplay(context)).x;
    }

    /**
     * get screen height.
     *
     * @return screen height px.
     */
    public static float getDisplayHeight(Context context) {
        return getDisplaySize(getDisplay(context)).y;
    }

    private static Point getDisplaySize(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }
}
