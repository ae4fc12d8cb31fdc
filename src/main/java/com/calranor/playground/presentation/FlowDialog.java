/*
 * Hosts a RootView in a non-cancelable dialog window placed at the rectangle SkinManager supplies,
 * and keeps it in step with the owner activity. On show it registers an inner listener for
 * activity and configuration callbacks, and on dismiss it unregisters it; m_callbacksRegistered
 * keeps each step from running twice. The listener passes pause and resume to the current view. On
 * a configuration change it rebuilds and reshows the window, or leaves it dismissed when the
 * locale changed. m_configuration holds the last configuration seen, so each change can be diffed
 * against it.
 */
package com.calranor.playground.presentation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.presentation.activity.BaseActivityLifecycleCallbacks;
import com.calranor.playground.presentation.skin.SkinManager;

public class FlowDialog extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener
{
	class FlowActivityLifecycleListener extends BaseActivityLifecycleCallbacks
	{
		@Override
		public void onActivityPaused(Activity p_activity)
		{
			// Pause is passed on only while the dialog is showing; resume below checks only that
			// the activity is the owner.
			if (isShowing() && m_rootView.getCurrentView() != null)
			{
				m_rootView.getCurrentView().onActivityPaused();
			}
		}

		@Override
		public void onActivityResumed(Activity p_activity)
		{
			if (getOwnerActivity() == p_activity)
			{
				getOwnerActivity().onWindowFocusChanged(true);
				if (m_rootView.getCurrentView() != null)
				{
					m_rootView.getCurrentView().onActivityResumed();
				}
			}
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			// diff sets one bit for each field that changed, so masking with CONFIG_LOCALE tests
			// only for a language change.
			int diff = newConfig.diff(m_configuration);
			boolean isLocaleChanged = ((android.content.pm.ActivityInfo.CONFIG_LOCALE & diff) == android.content.pm.ActivityInfo.CONFIG_LOCALE);

			if (isShowing())
			{
				// dismiss leads to onDismiss, which unregisters this listener; show then leads to
				// onShow, which registers it again.
				dismiss();
				if (!isLocaleChanged)
				{
					setWindowContent();
					if (m_rootView.getCurrentView() != null)
					{
						m_rootView.getCurrentView().onConfigurationChanged(newConfig);
					}
					show();
				}
			}

			// Stored even when the dialog is hidden, so the next diff compares against the latest
			// configuration.
			m_configuration.updateFrom(newConfig);
		}

	}

	private boolean m_callbacksRegistered = false;
	private RootView m_rootView;
	private FlowActivityLifecycleListener m_lifecycleListener;
	private Configuration m_configuration;

	public FlowDialog(Activity activity, DisplayCallbackInterface displayCallback)
	{
		super(activity, R.style.Theme_PG);

		setOwnerActivity(activity);
		setOnShowListener(this);
		setOnDismissListener(this);
		setCancelable(false);

		m_rootView = new RootView(activity, displayCallback);
		m_lifecycleListener = new FlowActivityLifecycleListener();
		m_configuration = new Configuration();

		setWindowContent();
	}

	private void setWindowContent()
	{
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		// NOT_TOUCH_MODAL lets touches outside this window reach the activity beneath;
		// LAYOUT_NO_LIMITS lets the window extend past the screen bounds.
		layoutParams.flags |= (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// Position and size come from the PlaygroundManager activity, with gravity TOP|LEFT, so x
		// and y are offsets from the top-left corner.
		Rect rect = SkinManager.instance().getFlowLocation(PlaygroundManager.getActivity());
		layoutParams.x = rect.left;
		layoutParams.y = rect.top;
		layoutParams.height = rect.height();
		layoutParams.width = rect.width();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		setContentView(m_rootView, layoutParams);
	}

	public RootView getRootView()
	{
		return m_rootView;
	}

	@Override
	public void onBackPressed()
	{
		// RootView gets the back press first; only when it returns false does the default run, and
		// that cancels nothing because the dialog is not cancelable.
		if (!m_rootView.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		if (!m_callbacksRegistered)
		{
			getOwnerActivity().getApplication().registerActivityLifecycleCallbacks(m_lifecycleListener);
			getOwnerActivity().getApplication().registerComponentCallbacks(m_lifecycleListener);
			m_callbacksRegistered = true;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (m_callbacksRegistered)
		{
			getOwnerActivity().getApplication().unregisterActivityLifecycleCallbacks(m_lifecycleListener);
			getOwnerActivity().getApplication().unregisterComponentCallbacks(m_lifecycleListener);
			m_callbacksRegistered = false;
		}
	}

	@Override
	public void show()
	{
		// When the owner is finishing, the dialog is not shown and PlaygroundManager is flagged as
		// closing instead.
		if (getOwnerActivity().isFinishing())
		{
			PlaygroundManager.m_isClosing = true;
		}
		else
		{
			// The window stays unfocusable during super.show() and while the owner's system UI
			// flags are copied, and becomes focusable again at the end.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();

			// applies the holder activity's system UI flags
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				// Above API 16 getWindowSystemUiVisibility returns the flags in effect for the
				// whole window, not just those the decor view set itself.
				getWindow().getDecorView().setSystemUiVisibility(getOwnerActivity().getWindow().getDecorView().getWindowSystemUiVisibility());
			}
			else
			{
				getWindow().getDecorView().setSystemUiVisibility(getOwnerActivity().getWindow().getDecorView().getSystemUiVisibility());
			}

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// Gives onConfigurationChanged its baseline for diffing.
			m_configuration.updateFrom(getOwnerActivity().getResources().getConfiguration());
		}
	}

	public void dismiss(boolean wasActivityBackPressed)
	{
		// RootView.close receives a callback that dismisses the dialog, so the dialog stays up
		// until close runs it.
		m_rootView.close(wasActivityBackPressed, new Runnable()
		{
			@Override
			public void run()
			{
				dismiss();
			}
		});
	}
}
