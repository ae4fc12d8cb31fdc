/*
 * Shows a looping progress indicator of four image slots, each playing the same loaded animation
 * with a start delayed 200 ms per slot index. The constructor inflates the layout and binds one
 * AnimationData per image view. onStart loads the animations and attaches end listeners. When a
 * listener gets past its hasEnded guard, it hides the slot, draws a random symbol that passes the
 * exclusion table, and restarts that slot. onStop cancels the animations and drops their
 * listeners. initialize resets every slot to its image view's initial image. Subclasses change the
 * layout, symbol set and exclusion table through three protected hooks.
 */
package com.ralverio.companionutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CompanionUtilProgressView extends LinearLayout {
    /**
     * Number of random draws tried per slot before the previous symbol is kept.
     */
    private static final int PATTERN_CHECK_LIMIT = 7;
    /**
     * Per-slot stagger: slot n starts n times this value, so the offsets are 0, 200, 400 and 600
     * ms.
     */
    private static final long ANIMATION_START_DELAY = 200L;

    private final int[] IMAGE_ID_LIST = {
            R_drawable("companionutil_drawable_progress_triangle"),
            R_drawable("companionutil_drawable_progress_circle"),
            R_drawable("companionutil_drawable_progress_cross"),
            R_drawable("companionutil_drawable_progress_square")
    };

    /**
     * Marks a pattern position that matches any symbol.
     */
    protected static final int EXCLUSION_PATTERN_WILDCARD = -1;

    private final int[][] EXCLUSION_PATTERN = new int[][] {
            { EXCLUSION_PATTERN_WILDCARD,R_drawable("companionutil_drawable_progress_cross"),                   R_drawable("companionutil_drawable_progress_cross"),                   R_drawable("companionutil_drawable_progress_cross")                    },
            {                   R_drawable("companionutil_drawable_progress_cross"),    EXCLUSION_PATTERN_WILDCARD,                   R_drawable("companionutil_drawable_progress_cross"),                   R_drawable("companionutil_drawable_progress_cross")                    },
            {                   R_drawable("companionutil_drawable_progress_cross"),                   R_drawable("companionutil_drawable_progress_cross"),    EXCLUSION_PATTERN_WILDCARD,                   R_drawable("companionutil_drawable_progress_cross")                    },
            {                   R_drawable("companionutil_drawable_progress_cross"),                   R_drawable("companionutil_drawable_progress_cross"),                   R_drawable("companionutil_drawable_progress_cross"),    EXCLUSION_PATTERN_WILDCARD                     },
    };

    /**
     * Kept in slot order 0 to 3, because isValidPattern compares entry i against column i of each
     * pattern row.
     */
    private final List<AnimationData> mAnimationData = new ArrayList<AnimationData>();

    public CompanionUtilProgressView(Context context) {
        super(context);
        ConstructorInternal(context);
    }

    public CompanionUtilProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConstructorInternal(context);
    }

    public CompanionUtilProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ConstructorInternal(context);
    }

    protected View layoutInflate(Context context) {
        return LayoutInflater.from(context).inflate(R_layout("companionutil_layout_progress_view"), this);
    }

    protected int[] getImageIdList() {
        return IMAGE_ID_LIST;
    }

    protected int[][] getExclusionPattern() {
        return EXCLUSION_PATTERN;
    }

    private void ConstructorInternal(Context context) {
        // In the layout editor no slots are bound, so onStart, onStop and initialize loop over an
        // empty list.
        if (isInEditMode()) {
            return;
        }

        // This runs inside the superclass constructor, before a subclass's own field initializers,
        // so an overriding layoutInflate must not depend on subclass fields.
        View layout = layoutInflate(context);

        // The layout must contain these four ids as CompanionUtilProgressImageView; the index
        // gives the slot its stagger.
        mAnimationData.add(new AnimationData(0, (CompanionUtilProgressImageView)layout.findViewById(R_id("com_ralverio_companionutil_id_progress_animation_imageview1"))));
        mAnimationData.add(new AnimationData(1, (CompanionUtilProgressImageView)layout.findViewById(R_id("com_ralverio_companionutil_id_progress_animation_imageview2"))));
        mAnimationData.add(new AnimationData(2, (CompanionUtilProgressImageView)layout.findViewById(R_id("com_ralverio_companionutil_id_progress_animation_imageview3"))));
        mAnimationData.add(new AnimationData(3, (CompanionUtilProgressImageView)layout.findViewById(R_id("com_ralverio_companionutil_id_progress_animation_imageview4"))));
    }

    public void onStart() {
        for (final AnimationData animationData : mAnimationData) {
            //animation load
            animationData.mAnimation = AnimationUtils.loadAnimation(animationData.mImageView.getContext(), R_anim("companionutil_anim_progress"));
            // Only the first run uses the stagger offset; later runs get it folded into explicit
            // start times, so the offset is set back to 0 below.
            animationData.mAnimation.setStartOffset(animationData.mStartOffset);
            animationData.mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Restores the alpha captured at construction, undoing the zero alpha set when
                    // the previous run ended.
                    animationData.mImageView.setAlpha(animationData.mAlpha);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the animation already reports ended, the slot keeps its symbol and is
                    // not restarted from here.
                    if (animation.hasEnded()) {
                        return;
                    }

                    //set invisible
                    animationData.mImageView.setAlpha(0.0F);
                    //previous random value
                    int prevValue = animationData.mImageResourceId;
                    // next random value
                    Random rnd = new Random();
                    int[] imageIdList = getImageIdList();
                    int limit;
                    for (limit = 0; limit < PATTERN_CHECK_LIMIT; limit++) {
                        // The candidate is stored in the slot before the check because
                        // isValidPattern reads the live ids of all four slots.
                        animationData.mImageResourceId = imageIdList[rnd.nextInt(imageIdList.length)];
                        if (isValidPattern()) {
                            break;
                        }
                    }
                    // rollback if cannot determine
                    if (limit >= PATTERN_CHECK_LIMIT) {
                        // After seven rejected draws the slot keeps the symbol it had.
                        animationData.mImageResourceId = prevValue;
                    }
                    // rollback in drawing at the next loop after Initialize
                    if (true == animationData.mIsFirstDraw) {
                        // Right after initialize, the first cycle keeps the initial image even
                        // when a valid random symbol was found.
                        animationData.mImageResourceId = prevValue;
                        animationData.mIsFirstDraw = false;
                    }
                    animationData.mImageView.setImageResource(animationData.mImageResourceId);

                    animationData.mAnimation.setStartOffset(0);
                    // the first
                    if (animationData == mAnimationData.get(0)) {
                        long animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                        for (AnimationData animationDataTemp : mAnimationData) {
                            animationDataTemp.setNextAnimationStartTime(animationStartTime);
                        }
                    }
                    animationData.startAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Before any sync, mStartTime is START_ON_FIRST_FRAME, so each animation begins on its
            // next drawn frame after its offset.
            animationData.startAnimation();
        }
    }

    public void onStop() {
        for (AnimationData animationData : mAnimationData) {
            animationData.stopAnimation();
        }
    }

    public void onDestroy() {
        // Hides the view before cancelling, so no half-finished frame stays visible.
        setVisibility(View.INVISIBLE);
        onStop();
    }

    public void initialize() {
        for (int i = 0; i < mAnimationData.size(); i++) {
            // Each slot also sets its first-draw flag, so the next end handler keeps the initial
            // image once.
            mAnimationData.get(i).initialize();
        }
    }

    /**
     * Returns false when any exclusion row matches all four slots; with the default table
     * [triangle, cross, cross, cross] matches row 0 and is rejected, while [cross, cross, circle,
     * square] matches no row and passes.
     */
    private boolean isValidPattern() {
        int[] currentIds = new int[] {
                mAnimationData.get(0).mImageResourceId,
                mAnimationData.get(1).mImageResourceId,
                mAnimationData.get(2).mImageResourceId,
                mAnimationData.get(3).mImageResourceId
        };
        for (final int[] pattern : getExclusionPattern()) {
            int i;
            // Each pattern row must hold at least four entries, one per slot.
            for (i = 0; i < 4; i++) {
                if (pattern[i] != EXCLUSION_PATTERN_WILDCARD && pattern[i] != currentIds[i]) {
                    break;
                }
            }
            // The loop reached 4 only if no position broke, meaning the whole row matched.
            if (i >= 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Per-slot state shared between onStart's listener, the slot-0 sync and stop/initialize.
     */
    private static class AnimationData {
        /**
         * Either START_ON_FIRST_FRAME or an absolute animation-clock time set by the slot-0 sync.
         */
        private long mStartTime;
        private long mStartOffset;
        private final float mAlpha;
        private int mImageResourceId;
        private boolean mIsFirstDraw;
        private Animation mAnimation;
        private CompanionUtilProgressImageView mImageView;

        public AnimationData(int num, CompanionUtilProgressImageView imageView) {
            mStartTime = Animation.START_ON_FIRST_FRAME;
            mIsFirstDraw = false;
            mImageView = imageView;
            mStartOffset = ANIMATION_START_DELAY * num;
            // Captured once, so later alpha changes made by the end handler are undone on each
            // start.
            mAlpha = imageView.getAlpha();
            initialize();
        }

        public void initialize() {
            mImageResourceId = mImageView.getInitialImageResourceId();
            mImageView.setInitialImageResource();

            mIsFirstDraw = true;
        }

        public void startAnimation() {
            // The start time must be set before the animation is attached so the view schedules it
            // correctly.
            mAnimation.setStartTime(mStartTime);
            mImageView.setAnimation(mAnimation);
        }

        public void setNextAnimationStartTime(long startTime) {
            mStartTime = startTime + mStartOffset;
        }

        public void stopAnimation() {
            if (null != mAnimation) {
                // The listener is removed before cancel, so no end callback during cancel can pick
                // a new symbol and restart the slot.
                mAnimation.setAnimationListener(null);
                mAnimation.cancel();
                mAnimation = null;
                // the next onStart runs from its first frame, with the staggered offset
                mStartTime = Animation.START_ON_FIRST_FRAME;
            }
        }
    }

    private int R_anim(String name) {
        return CompanionUtilResource.getResourceId(getContext(), "anim", name);
    }

    private int R_id(String name) {
        return CompanionUtilResource.getResourceId(getContext(), "id", name);
    }

    /**
     * Protected so subclasses can build their symbol tables in field initializers; getContext is
     * already valid there.
     */
    protected int R_drawable(String name) {
        return CompanionUtilResource.getResourceId(getContext(), "drawable", name);
    }

    protected int R_layout(String name) {
        return CompanionUtilResource.getResourceId(getContext(), "layout", name);
    }
}
