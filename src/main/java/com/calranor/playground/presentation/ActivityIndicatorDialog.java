/*
 * A modal loading dialog that shows a spinning image tinted with the skin highlight colour. The
 * constructor builds the window and loads the rotation once. show starts the rotation after the
 * dialog appears, and dismiss stops it before the dialog closes.
 */
package com.calranor.playground.presentation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calranor.playground.presentation.skin.SkinManager;

public class ActivityIndicatorDialog extends Dialog{

    private ImageView m_animationImageView = null;
    private Animation m_startRotateAnimation = null;
    private Context m_context = null;

    public ActivityIndicatorDialog(Context context) {
        super(context);
        m_context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pg_loading_view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps cannot close it, so it stays up until dismiss is called in
        // code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        m_animationImageView = (ImageView) findViewById(R.id.loading_image);
        Drawable drawableLoadingAsset = ContextCompat.getDrawable(context, R.drawable.pg_anim);
        // MULTIPLY keeps the image's own shading while tinting it with the highlight colour.
        drawableLoadingAsset.setColorFilter(SkinManager.instance().getHighlightColor(), PorterDuff.Mode.MULTIPLY);
        m_animationImageView.setImageDrawable(drawableLoadingAsset);
        m_startRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pg_rotation_animation);
    }

    @Override
    public void show() {
        super.show();
        if(m_startRotateAnimation != null){
            // Posting queues the start on the view's message queue, so it runs after the show call
            // has returned rather than inside it.
            m_animationImageView.post(new Runnable() {
                @Override
                public void run() {
                    m_animationImageView.startAnimation(m_startRotateAnimation);
                }
            });

        }
    }

    @Override
    public void dismiss() {
        if(m_startRotateAnimation != null){
            // The animation is detached from the view before the window goes away.
            m_animationImageView.clearAnimation();
        }
        super.dismiss();
    }

}
