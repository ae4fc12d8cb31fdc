/*
 * FrameLayout that hosts the presentation's current view inside a skinned container, with an
 * optional blurred or solid background, a dimming layer, a progress dialog and an error page
 * overlay. The first showView inflates the layout lazily, and each showView swaps views inside the
 * main container. Back presses are routed by precedence to the error page, the current view, the
 * first-party login or the display callback. Closing stops any blur, plays the close transition
 * and lets the current view finish its own close. doClose then tears everything down, runs the
 * caller's runnable and sends a closing-finished event.
 */
package com.calranor.playground.presentation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.calranor.playground.CommonConfirmEvent;
import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.CommonHardwareBackEvent;
import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.presentation.activity.BlurImageTask;
import com.calranor.playground.presentation.activity.FirstPartyBinder;
import com.calranor.playground.presentation.activity.ImageBlurHelper;
import com.calranor.playground.presentation.authentication.FirstPartyLoginView;
import com.calranor.playground.presentation.skin.SkinManager;

/**
 * The root view of the presentation layer
 */
public class RootView extends FrameLayout implements ImageBlurHelper.ImageBlurListener, BaseView.ErrorListener
{
    /**
     * The {@link BaseView} presenting the current {@link DisplayController}.
     */
    private BaseView m_currentView = null;

    /**
     * The progress dialog.
     */
    private ActivityIndicatorDialog m_progressDialog = null;

    /**
     * Created on the first error and discarded when hidden, so each error page starts fresh.
     */
    private ErrorView m_errorView = null;

    /**
     * One-shot callback supplied through setCallback, fired and cleared when the error page is
     * hidden.
     */
    private BaseView.ErrorCallback m_errorCallback = null;

    private ViewGroup m_mainView = null;

    private BlurImageTask m_blurTask = null;

    /**
     * Stays true after close, so a later showView reuses the inflated layout instead of inflating
     * again.
     */
    private boolean m_layoutLoaded = false;

    private View m_blurBackground = null;
    private View m_blackBackground = null;

    /**
     * When false, the open and close background transitions are skipped.
     */
    private boolean m_animateBackground = true;
    private boolean m_hasBackground = true;

    private DisplayCallbackInterface m_callback;

    public RootView(final Context context, DisplayCallbackInterface callback){
        super(context);
        m_callback = callback;
        m_layoutLoaded = false;
    }

    public void setHasBackground(boolean hasBackground)
    {
        // Restores only layers that loadLayout made INVISIBLE because the flag was off. GONE
        // layers are ones the skin does not use, so the INVISIBLE check keeps them hidden.
        if(hasBackground && !m_hasBackground && m_layoutLoaded && m_blurBackground.getVisibility() == INVISIBLE)
        {
            m_blackBackground.setVisibility(VISIBLE);
            m_blurBackground.setVisibility(VISIBLE);
        }
        m_hasBackground = hasBackground;
    }

    /** Loads the skinned layout */
    public void loadLayout(){
        inflate(getContext(), R.layout.pg_main_view, this);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setBackgroundColor(Color.TRANSPARENT);
        m_mainView = (ViewGroup) findViewById(R.id.main_container);
        m_blurBackground = findViewById(R.id.blurred_background);
        m_blackBackground = findViewById(R.id.main_background);

        // Both layers start GONE and are turned on only when the skin provides content for them.
        m_blackBackground.setVisibility(GONE);
        m_blurBackground.setVisibility(GONE);

        if(!SkinManager.instance().isBlurEnabled())
        {
            m_mainView.setBackgroundColor(SkinManager.instance().getBackgroundColor());
        }
        else
        {
            Drawable background = SkinManager.instance().getBackgroundDrawable();
            if(background != null)
            {
                m_blurBackground.setVisibility(VISIBLE);
                m_blurBackground.setBackgroundDrawable(background);
            }

            float alpha = SkinManager.instance().getBackgroundAlpha();
            if(alpha > 0)
            {
                m_blackBackground.setVisibility(VISIBLE);
                // The alpha fraction becomes an 8-bit alpha, so 0.5 gives (int) 127.5 = 127, a
                // half-transparent black.
                m_blackBackground.setBackgroundColor(Color.argb((int) (255 * alpha), 0, 0, 0));
            }

            // Without a skin drawable the background is a blurred screenshot. If the bitmap is
            // ready, blurring starts now; otherwise this view registers as the listener so
            // ImageBlurHelper can call startBlur later.
            if(background == null && SkinManager.instance().isBlurEnabled())
            {
                m_blurBackground.setVisibility(VISIBLE);
                if(ImageBlurHelper.getBitmap() != null)
                {
                    startBlur(ImageBlurHelper.getBitmap());
                }
                else
                {
                    ImageBlurHelper.m_imageBlurListener = this;
                }
            }

            // INVISIBLE rather than GONE marks the layers that setHasBackground may later restore.
            if(!m_hasBackground)
            {
                m_blackBackground.setVisibility(INVISIBLE);
                m_blurBackground.setVisibility(INVISIBLE);
            }
        }

        FirstPartyBinder.setRootView(this);

        // Needs the background views found above, so it runs after they are assigned but before
        // m_layoutLoaded is set.
        animateBackground(true, false);

        m_layoutLoaded = true;
    }

    @Override
    public void startBlur(Bitmap bitmap)
    {
        // The task is kept so stopBlur can cancel it; it is given the target view, not the bitmap
        // argument.
        m_blurTask = new BlurImageTask(m_blurBackground);
        m_blurTask.execute();
    }

    private void stopBlur()
    {
        // Bitmap and listener are cleared even when no task is running, so a later layout waits
        // for a new screenshot.
        if(m_blurTask != null)
        {
            ImageBlurHelper.StopBlur();
            m_blurTask.cancel(true);
            m_blurTask = null;
        }
        ImageBlurHelper.setBitmap(null);
        ImageBlurHelper.m_imageBlurListener = null;
    }

    public BaseView getCurrentView()
    {
        return m_currentView;
    }

    public void setAnimateBackground(boolean animate)
    {
        m_animateBackground = animate;
    }

    /**
     * Represents the current {@link BaseView} defined by a {@link DisplayController}
     * @param viewToDisplay the {@link BaseView} to display
     */
    public void showView(final BaseView viewToDisplay)
    {
        if (!m_layoutLoaded){
            loadLayout();
        }
        // The previous view receives closingView and is removed before the new one is added at
        // full size.
        dismissCurrentView();

        m_mainView.addView(viewToDisplay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_currentView = viewToDisplay;
        m_currentView.setErrorListener(this);
    }

    /**
     * Dismisses the current view.
     */
    void dismissCurrentView(){
        if (m_currentView != null){
            m_currentView.closingView();
            m_mainView.removeView(m_currentView);
            m_currentView = null;
        }
    }

    /**
     * Shows the progress dialog.
     */
    public void showActivityIndicator()
    {
        if(m_progressDialog == null)
        {
            m_progressDialog = new ActivityIndicatorDialog(getContext());
        }
        m_progressDialog.show();
    }

    public void hideActivityIndicator()
    {
        if(m_progressDialog != null)
        {
            m_progressDialog.dismiss();
        }
    }

    public void displayErrors(FlowErrorVector errors)
    {
        if (m_currentView != null)
            m_currentView.displayErrors(errors);
    }

    /**
     * displays an error page on top of this view
     * @param errorMessage the error description.
     * @param flowError the flow error.
     */
    @Override
    public void displayErrorPage(String errorMessage, FlowError flowError)
    {
        if(m_errorView == null)
        {
            m_errorView = new ErrorView(getContext());
            m_errorView.setErrorListener(this);
        }
        // While a page is attached, further errors are dropped and the first message stays shown.
        if(m_errorView.getParent() == null)
        {
            m_errorView.setErrorDescription(errorMessage);
            m_errorView.setError(flowError);

            // Need to add the error view at the highest z-order so that it has the focus
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            m_mainView.addView(m_errorView, layoutParams);
            // The error view must have at least one child to receive focus.
            m_errorView.getChildAt(0).requestFocus();
        }
    }

    /**
     * Hide the error page
     */
    @Override
    public void hideErrorPage(FlowError flowErrorToValidate)
    {
        if(m_errorView != null)
        {
            m_mainView.removeView(m_errorView);
            m_errorView = null;
            if(m_errorCallback != null)
            {
                m_errorCallback.onHide();
                m_errorCallback = null;
            }
        }
        // The confirm event is sent whenever the flow requires confirmation, even if no page was
        // showing; doClose passes null, so closing never confirms.
        if(flowErrorToValidate != null && flowErrorToValidate.getFlowNeedsErrorConfirmed() && m_callback != null)
        {
            m_callback.OnDisplayEvent(new CommonConfirmEvent(true));
        }
    }

    /**
     * if back pressed when top view is showing catch the event there and return true else propagate to parent
     * @return true if catched
     */
    public boolean onBackPressed()
    {
        //Error view is on top of everything and swallows all input events
        if(m_errorView != null)
            m_errorView.onBackPressed();
        //Next is normal views
        else if (m_currentView != null)
        {
            // Dont allow user to go back if view is loading something
            if(m_currentView.m_pageIsLoading)
                return true;

            // With back disabled the app goes to the background, but only when the context is an
            // Activity; the press still counts as handled either way.
            if(m_currentView.m_backButtonDisabled)
            {
                if(getContext() instanceof Activity)
                    moveAppToBack();
            }
            else if(m_currentView instanceof FirstPartyLoginView)
            {
                // The login view cancels through the first-party binder instead of through the
                // display callback.
                FirstPartyBinder.onCancelLogin();
            }
            else if(m_callback != null)
            {
                // Sends the skin's hardware-back action when back is allowed here, and otherwise
                // backgrounds the app. With no callback, the press is still reported as handled.
                if(isHardwareBackEnabled())
                    m_callback.OnDisplayEvent(new CommonHardwareBackEvent(SkinManager.instance().getHardwareBackAction()));
                else
                    moveAppToBack();
            }
        }
        // No view to handle the back press: let the caller handle it
        else
            return false;
        // Every branch that reached the error page or a view consumes the press.
        return true;
    }


    private void animateBackground(boolean inOpen, boolean isAfterHardwareBack)
    {
        if(!m_animateBackground)
            return;

        Animation anim;
        if(inOpen)
            anim = SkinManager.instance().getOpenTransition();
        else if(isAfterHardwareBack)
            anim = SkinManager.instance().getCloseOnHardwareBackTransition();
        else
            anim = SkinManager.instance().getCloseTransition();
        // Only visible layers animate, so GONE or INVISIBLE backgrounds stay still.
        if(m_blackBackground.getVisibility() == VISIBLE)
            m_blackBackground.startAnimation(anim);
        if (m_blurBackground.getVisibility() == VISIBLE)
            m_blurBackground.startAnimation(anim);
    }

    /**
     * Closes the presentation
     */
    public void close(boolean isAfterHardwareBack, final Runnable runAfterClose)
    {
        // Blur is stopped before any animation, so the task and the helper's bitmap are released
        // on both close paths.
        stopBlur();
        if(m_currentView != null)
        {
            animateBackground(false, isAfterHardwareBack);
            // The background animation runs alongside the view's own closing, and doClose runs
            // from the runnable handed to the view.
            m_currentView.closingViewOnDisplayClose(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RootView.this.doClose(runAfterClose);
                    }
                },
                isAfterHardwareBack);
        }
        else
        {
            doClose(runAfterClose);
        }
    }

    public void doClose(final Runnable runAfterClose)
    {
        // Cancels a pending first-party login before the view is dismissed.
        if (m_currentView instanceof FirstPartyLoginView)
            FirstPartyBinder.onCancelLogin();
        hideActivityIndicator();
        hideErrorPage(null);
        dismissCurrentView();
        // The background views exist only after loadLayout, so they are hidden only in that case.
        if (m_layoutLoaded)
        {
            m_blurBackground.setVisibility(GONE);
            m_blackBackground.setVisibility(GONE);
        }

        // runAfterClose must be non-null; it runs before the closing-finished event is sent.
        runAfterClose.run();

        if (m_callback != null)
            m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnClosingFinished.swigValue()));
    }

    @Override
    public void setCallback(BaseView.ErrorCallback callback)
    {
        m_errorCallback = callback;
    }

    public boolean isHardwareBackEnabled()
    {
        // Precondition: m_currentView is non-null, as in the onBackPressed branch that calls this.
        // Back is allowed on any non-root view, and on the root view only when the skin enables a
        // hardware-back action.
        return !m_currentView.isCurrentViewRoot() || SkinManager.instance().isHardwareBackActionEnabled();
    }

    /**
     * Sends the whole task to the background instead of finishing the activity; the context must
     * be an Activity.
     */
    private void moveAppToBack()
    {
        ((Activity)getContext()).moveTaskToBack(true);
    }
}
