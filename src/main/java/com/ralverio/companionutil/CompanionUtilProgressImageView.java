package com.ralverio.companionutil;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One shape of CompanionUtilProgressView; it remembers the image of its android:src as the shape
 * it starts each run with.
 */
public class CompanionUtilProgressImageView extends CompanionUtilAdjustImageView {
    private final int mInitialImageResourceId;

    public CompanionUtilProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInitialImageResourceId = attrs.getAttributeResourceValue(CompanionUtilAdjustUtil.NAME_SPACE_ANDROID, "src", 0);
    }

    public int getInitialImageResourceId() {
        return mInitialImageResourceId;
    }

    public void setInitialImageResource() {
        setImageResource(mInitialImageResourceId);
    }
}
