/*
 * Singleton lifecycle listener that reports pause and resume of the activity held by
 * PlaygroundManager to the facade as OnApplicationPause(true) or OnApplicationPause(false).
 * PlaygroundManager registers it on the application after init and unregisters it at the start of
 * uninit. Both steps are skipped when no facade exists.
 */
package com.calranor.playground.presentation;

import android.app.Activity;

import com.calranor.playground.presentation.activity.BaseActivityLifecycleCallbacks;

public class PlaygroundManagerActivityCallbacks extends BaseActivityLifecycleCallbacks
{
    /**
     * Lazily created and not synchronized; registration and unregistration go through this same
     * instance, so the unregister call matches the registered one.
     */
    static PlaygroundManagerActivityCallbacks instance()
    {
        if(m_instance == null)
        {
            m_instance = new PlaygroundManagerActivityCallbacks();
        }
        return m_instance;
    }

    private static PlaygroundManagerActivityCallbacks m_instance;

    @Override
    public void onActivityResumed(Activity activity)
    {
        if(IsFacadeReady(activity))
            PlaygroundManager.getFacade().OnApplicationPause(false);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if(IsFacadeReady(activity))
            PlaygroundManager.getFacade().OnApplicationPause(true);
    }

    static void RegisterListener()
    {
        if(IsFacadeReady(PlaygroundManager.getActivity()))
        {
            PlaygroundManager.getActivity().getApplication().registerActivityLifecycleCallbacks(PlaygroundManagerActivityCallbacks.instance());
        }
    }

    static void UnregisterListener(boolean setPauseStateBeforeHand)
    {
        if(IsFacadeReady(PlaygroundManager.getActivity()))
        {
            if(setPauseStateBeforeHand)
                PlaygroundManager.getFacade().OnApplicationPause(false);
            PlaygroundManager.getActivity().getApplication().unregisterActivityLifecycleCallbacks(PlaygroundManagerActivityCallbacks.instance());
        }
    }

    /**
     * Events from any other activity, or arriving while no facade exists, are ignored; the
     * activity is compared by identity.
     */
    private static boolean IsFacadeReady(Activity activity)
    {
        return PlaygroundManager.getActivity() == activity && PlaygroundManager.getFacade() != null;
    }
}
