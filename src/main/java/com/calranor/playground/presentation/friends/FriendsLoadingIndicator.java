/*
 * Shows and hides a busy indicator made of an image view whose background is a frame animation,
 * and reports whether it is visible.
 */
package com.calranor.playground.presentation.friends;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

public class FriendsLoadingIndicator
{
    private ImageView m_containerImage = null;

    FriendsLoadingIndicator(ImageView containerImage)
    {
        m_containerImage = containerImage;
    }

    private AnimationDrawable getAniFrame()
    {
        if (m_containerImage == null)
        {
            return null;
        }

        // Precondition: the view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        return ((AnimationDrawable) m_containerImage.getBackground());
    }

    public void show()
    {
        m_containerImage.setVisibility(View.VISIBLE);

        final AnimationDrawable animationFrame = getAniFrame();
        if (animationFrame != null)
        {
            // Starting is posted to the view's queue instead of being done at once, so it runs
            // after the visibility change.
            m_containerImage.post(new Runnable()
            {
                @Override
                public void run()
                {
                    animationFrame.start();
                }
            });
        }
    }

    public void dismiss()
    {
        final AnimationDrawable animationFrame = getAniFrame();
        if (animationFrame != null)
        {
            animationFrame.stop();
        }

        m_containerImage.setVisibility(View.GONE);
    }

    public boolean isLoading()
    {
        // Reports the view's visibility, not whether the animation is running.
        return (m_containerImage.getVisibility() == View.VISIBLE);
    }
}
