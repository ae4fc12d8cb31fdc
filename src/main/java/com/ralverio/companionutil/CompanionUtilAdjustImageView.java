package com.ralverio.companionutil;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompanionUtilAdjustImageView extends ImageView {
    // def
    private static final String TAG = CompanionUtilAdjustImageView.class.getSimpleName();

    // member
    // utility
    private CompanionUtilAdjustUtil mAdjustUtil;

    public CompanionUtilAdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Created before initAttribute, whose readiness check returns early while this is null.
        mAdjustUtil = new CompanionUtilAdjustUtil(this);

        initAttribute(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        CompanionUtilLogUtil.d(TAG, "### onAttachedToWindow ###");
        super.onAttachedToWindow();

        resize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CompanionUtilLogUtil.d(TAG, "### onDraw ###");
        // Runs on every draw; the helpers skip re-applying margins and padding when the scaled
        // values are unchanged.
        resize();

        super.onDraw(canvas);
    }

    /**
     * resize padding, margin, width and, height.
     */
    private void resize() {
        // In the layout editor preview the size and padding from XML stay unscaled.
        if (isInEditMode()) {
            return;
        }

        // Nothing is rescaled until CompanionUtilAdjustRatio.initialize has run.
        if (!isReady()) {
            return;
        }

        mAdjustUtil.setRatio(CompanionUtilAdjustRatio.getInstance().getRatio());

        mAdjustUtil.setLayoutParams();
        mAdjustUtil.setPadding();
    }

    /**
     * initialize attributes.
     */
    private void initAttribute(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        // Attributes are read even if CompanionUtilAdjustRatio.initialize has not run yet; resize
        // applies the ratio once it has.
        if (mAdjustUtil == null) {
            return;
        }

        mAdjustUtil.initAttribute(attrs);
    }

    /**
     * Is this view ready?
     *
     * @return true if it is ready.
     */
    private boolean isReady() {
        if (mAdjustUtil == null) {
            return false;
        }
        if (CompanionUtilAdjustRatio.getInstance() == null) {
            return false;
        }
        return true;
    }
}
