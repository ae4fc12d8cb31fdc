/*
 * A horizontal variant of the four-slot progress animation that inflates its own layout and
 * supplies a set of small symbol drawables, reusing all animation logic of the parent view through
 * three overrides. The parent constructor calls layoutInflate, and the parent's animation-end
 * handler calls getImageIdList and getExclusionPattern, so these overrides decide which views
 * animate and which symbols may appear.
 */
package com.ralverio.companionutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class CompanionUtilProgressHorizontalView extends CompanionUtilProgressView {
    /**
     * Candidate symbols; the parent picks one at random for a slot when that slot's animation ends
     * and it draws a new symbol.
     */
    private final int[] IMAGE_ID_LIST = {
            R_drawable("companionutil_drawable_progress_triangle_s"),
            R_drawable("companionutil_drawable_progress_circle_s"),
            R_drawable("companionutil_drawable_progress_cross_s"),
            R_drawable("companionutil_drawable_progress_square_s")
    };

    /**
     * Row i matches when every slot other than i shows the cross, so together the rows reject any
     * state with three or more crosses, whatever the remaining slot shows.
     */
    private final int[][] EXCLUSION_PATTERN = new int[][] {
            { EXCLUSION_PATTERN_WILDCARD,R_drawable("companionutil_drawable_progress_cross_s"),                   R_drawable("companionutil_drawable_progress_cross_s"),                   R_drawable("companionutil_drawable_progress_cross_s")                    },
            {                   R_drawable("companionutil_drawable_progress_cross_s"),    EXCLUSION_PATTERN_WILDCARD,                   R_drawable("companionutil_drawable_progress_cross_s"),                   R_drawable("companionutil_drawable_progress_cross_s")                    },
            {                   R_drawable("companionutil_drawable_progress_cross_s"),                   R_drawable("companionutil_drawable_progress_cross_s"),    EXCLUSION_PATTERN_WILDCARD,                   R_drawable("companionutil_drawable_progress_cross_s")                    },
            {                   R_drawable("companionutil_drawable_progress_cross_s"),                   R_drawable("companionutil_drawable_progress_cross_s"),                   R_drawable("companionutil_drawable_progress_cross_s"),    EXCLUSION_PATTERN_WILDCARD                     },
    };

    public CompanionUtilProgressHorizontalView(Context context) {
        super(context);
    }

    public CompanionUtilProgressHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompanionUtilProgressHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View layoutInflate(Context context) {
        // Passing this view as root attaches the inflated layout to it, so the parent finds the
        // four image views inside this view.
        return LayoutInflater.from(context).inflate(R_layout("companionutil_layout_progress_horizontal_view"), this);
    }

    @Override
    protected final int[] getImageIdList() {
        return IMAGE_ID_LIST;
    }

    @Override
    protected int[][] getExclusionPattern() {
        return EXCLUSION_PATTERN;
    }
}
