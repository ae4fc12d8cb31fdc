/*
 * Bridges friends-flow calls onto Android UI-thread work, sending each one to a lazily created
 * FriendsNavigationController or to a FlowDialog. Most public methods only capture their arguments
 * on the calling thread and then post a runnable with runOnUiThread. The navigation controller
 * exists only after the first TransitionToState has run on the UI thread, so navigation calls that
 * arrive before that are dropped by their null checks. Close, the indicator calls and state
 * transitions reuse runnables built once in the constructor and read their inputs from fields.
 * Per-item calls wrap their argument in a fresh AbstractRunnable. Display events reach the
 * callback until the close runnable clears it.
 */
package com.calranor.playground.presentation.friends;

import android.app.Activity;
import android.util.Log;

import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.Flows;
import com.calranor.playground.FriendsDisplayControllerInterface;
import com.calranor.playground.FriendsGroupPtrVector;
import com.calranor.playground.FriendsList;
import com.calranor.playground.Guid;
import com.calranor.playground.presentation.AbstractRunnable;
import com.calranor.playground.presentation.DisplayControllerFactory;
import com.calranor.playground.presentation.FlowDialog;
import com.calranor.playground.presentation.skin.SkinManager;

public class FriendsDisplayController extends FriendsDisplayControllerInterface
{
	/**
	 * Null until TransitionToStateImpl first runs on the UI thread; every runnable that uses it
	 * checks for null first.
	 */
	private FriendsNavigationController m_navigationController = null;
    /**
     * Receives display events and presentation updates; the close runnable sets it to null, after
     * which OnDisplayEvent and UpdateFromPresentation do nothing.
     */
    private DisplayCallbackInterface	m_callback = null;

    private Runnable                    m_runnableClose = null;
    private Runnable                    m_runnableShowActivityIndicator = null;
    private Runnable                    m_runnableHideActivityIndicator = null;
    private Runnable                    m_runnableTransitionToState = null;
	private Runnable 					m_runnableDisplayErrors = null;
    
	private	Activity			        m_rootActivity = null;

    private FlowDialog 	                m_flowDialog = null;

    /**
     * Written by TransitionToState on the caller's thread and read later by the shared transition
     * runnable on the UI thread.
     */
    private int                         m_stateId;
    private int                         m_previousState;
	/**
	 * Written by Close just before the close runnable is posted, because that shared runnable
	 * takes no arguments.
	 */
	private boolean						m_closedOnHardwareBack = false;
    
    public FriendsDisplayController(Activity rootActivity, DisplayCallbackInterface callback)
    {
        m_rootActivity = rootActivity;
        m_callback = callback;
        m_closedOnHardwareBack = false;

        SkinManager.instance().m_currentFlow = Flows.kFriendsFlow.swigValue();
        
        // FlowDialog initialization
        m_rootActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_flowDialog = new FlowDialog(m_rootActivity, m_callback);
            }
        });

        m_runnableClose = new Runnable()
        {
            @Override
            public void run()
            {
                // Dismisses with the flag Close stored, then drops the callback so later display
                // events and presentation updates are ignored.
                m_flowDialog.dismiss(m_closedOnHardwareBack);
                m_callback = null;
            }
        };

        m_runnableShowActivityIndicator = new Runnable()
        {
            @Override
            public void run()
            {
                if (m_navigationController != null)
                {
                    m_navigationController.ShowActivityIndicator();
                }
            }
        };

        m_runnableHideActivityIndicator = new Runnable()
        {
            @Override
            public void run()
            {
                if (m_navigationController != null)
                {
                    m_navigationController.HideActivityIndicator();
                }
            }
        };

        m_runnableTransitionToState = new Runnable()
        {
            @Override
            public void run()
            {
                TransitionToStateImpl();
            }
        };
    }

    /**
     * May return null when the factory holds no friends controller; the static OnDisplayEvent
     * checks for that.
     */
    public static FriendsDisplayController instance()
    {
        return DisplayControllerFactory.instance().m_friendsDisplayController;
    }

	/**
	 * Static entry point; it does nothing when no controller exists or when its callback has
	 * already been cleared by Close.
	 */
	public static void OnDisplayEvent(final DisplayEvent event)
	{
        FriendsDisplayController displayController = instance();

        if (displayController != null && displayController.m_callback != null)
        {
            displayController.m_callback.OnDisplayEvent(event);
        }
	}

    public FriendsNavigationController getNavigationController()
    {
        return m_navigationController;
    }
    
	public void UpdateFromPresentation()
	{
        if (m_callback != null)
        {
            m_callback.UpdateFromPresentation();
        }
	}

    // FriendsDisplayControllerInterface ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final void Close(boolean closedOnHardwareBack)
    {
		m_closedOnHardwareBack = closedOnHardwareBack;
        m_rootActivity.runOnUiThread(m_runnableClose);
    }

    @Override
    public final void DisplayConfirmationDialog(final String title, final String message, final String acceptButton, final String declineButton)
    {
        // Only logs; no dialog is shown for this call or for DisplayNotification.
        Log.v("Presentation", "DisplayConfirmationDialog");
    }

    @Override
    public final void DisplayNotification(final String title, final String message, final String declineButton)
    {
        Log.v("Presentation", "DisplayNotification");
    }

    @Override
    public final void DisplayErrors(final FlowErrorVector errors)
    {
		final FlowErrorVector tempErrors = new FlowErrorVector();
		boolean isCustomErrorDisplay = false;
		// Copies errors in order up to and including the first BAR or PAGE error, because the
		// check at the top of the next pass stops the loop right after that error is added. For
		// [dialog, bar, dialog], tempErrors becomes [dialog, bar] and the custom path is taken.
		// With no bar or page error, every entry is copied and the flow dialog shows them all.
		for(int i = 0; i < errors.size() ; i++)
		{
			FlowError currentError = errors.get(i);

			//If the display type is a bar(located on top of the page) or a page("big" message), display this way
			//Otherwise, displays a standard error(dialog for instance)
			if(isCustomErrorDisplay)
			{
				break;
			}

			isCustomErrorDisplay = (currentError.getDisplayType() == FlowError.ErrorDisplayType.BAR_ERROR_DISPLAY ||
									currentError.getDisplayType() == FlowError.ErrorDisplayType.PAGE_ERROR_DISPLAY);
			tempErrors.add(currentError);
		}

		// Copied into a final local so the anonymous runnable can capture it.
		final boolean customErrorDisplay = isCustomErrorDisplay;

		this.m_runnableDisplayErrors = new Runnable()
		{
			@Override
			public void run()
			{

				if (customErrorDisplay)
				{
					// Custom errors are not shown when no navigation controller exists yet.
					if(m_navigationController != null)
						m_navigationController.DisplayCustomError(tempErrors);
				}
				else
					m_flowDialog.getRootView().displayErrors(tempErrors);

			}
		};

		this.m_rootActivity.runOnUiThread(m_runnableDisplayErrors);
    }

    @Override
    public final void ShowActivityIndicator()
    {
		this.m_rootActivity.runOnUiThread(m_runnableShowActivityIndicator);
    }

    @Override
    public final void HideActivityIndicator()
    {
		this.m_rootActivity.runOnUiThread(m_runnableHideActivityIndicator);
    }

    @Override
    public void FriendAccepted(Guid guid)
    {
        // Each call gets its own runnable holding guid in m_arg, so several queued calls keep
        // their own arguments, unlike the shared runnables that read fields.
        m_rootActivity.runOnUiThread(new AbstractRunnable<Guid>(guid)
        {
            @Override
            public void run()
            {
                if (m_navigationController != null)
                {
                    m_navigationController.FriendAccepted(m_arg);
                }
            }
        });
    }

    @Override
    public void FriendDeclined(Guid guid)
    {
        m_rootActivity.runOnUiThread(new AbstractRunnable<Guid>(guid)
        {
            @Override
            public void run()
            {
                if (m_navigationController != null)
                {
                    m_navigationController.FriendDeclined(m_arg);
                }
            }
        });
    }

    @Override
    public void FriendActionsFailed(Guid guid, final boolean removeFriend)
    {
        m_rootActivity.runOnUiThread(new AbstractRunnable<Guid>(guid)
        {
            @Override
            public void run()
            {
                if (m_navigationController != null)
                {
                    m_navigationController.FriendActionsFailed(m_arg, removeFriend);
                }
            }
        });
    }

    @Override
    public void FriendInvitationSent(Guid guid)
    {
        m_rootActivity.runOnUiThread(new AbstractRunnable<Guid>(guid)
        {
            @Override
            public void run()
            {
                if (m_navigationController != null)
                {
                    m_navigationController.FriendInvitationSent(m_arg);
                }
            }
        });
    }

    @Override
    public void FriendInvitationCanceled(Guid guid)
    {
        m_rootActivity.runOnUiThread(new AbstractRunnable<Guid>(guid)
        {
            @Override
            public void run()
            {
                if (m_navigationController != null)
                {
                    m_navigationController.FriendInvitationCanceled(m_arg);
                }
            }
        });
    }

    @Override
    public final void TransitionToState(int stateId, int previousStateId)
    {
        // Only the latest ids are kept: if two calls arrive before the UI thread runs the shared
        // runnable, both runs use the second pair.
        this.m_stateId = stateId;
        this.m_previousState = previousStateId;

        this.m_rootActivity.runOnUiThread(m_runnableTransitionToState);
    }

    private void TransitionToStateImpl()
    {
        // Set again on every transition, not only in the constructor.
        SkinManager.instance().m_currentFlow = Flows.kFriendsFlow.swigValue();

        // The first transition creates the navigation controller on the UI thread, and from then
        // on the guarded calls reach it.
        if(m_navigationController == null)
            m_navigationController = new FriendsNavigationController(m_rootActivity);
        
		// The state is built into the dialog's root view before the dialog is shown, and show is
		// called only while the dialog is not already showing.
		m_navigationController.TransitionToState(m_flowDialog.getRootView(), m_stateId, m_previousState);
        
        if(!(m_flowDialog.isShowing()))
        {
            m_flowDialog.show();
        }
    }
    
    @Override
    public final void SetRootDisplayController(boolean isTrue)
    {
    }

    @Override
    public final void DisplayFriendsSearch(final FriendsList fl)
    {
		m_rootActivity.runOnUiThread(new AbstractRunnable<FriendsList>(fl)
		{
			@Override
			public void run()
			{
				if(m_navigationController != null)
				{
					m_navigationController.DisplayFriendsSearch(m_arg);
				}
			}
		});
    }

    @Override
    public final void DisplaySuggestedFriends(final FriendsGroupPtrVector fgpv)
    {
        m_rootActivity.runOnUiThread(new AbstractRunnable<FriendsGroupPtrVector>(fgpv)
        {
            @Override
            public void run()
            {
                if(m_navigationController != null)
                {
                    m_navigationController.DisplaySuggestedFriends(m_arg);
                }
            }
        });
    }

    @Override
    public final void DisplayAllFriends(final FriendsGroupPtrVector fgpv)
    {
		m_rootActivity.runOnUiThread(new AbstractRunnable<FriendsGroupPtrVector>(fgpv)
		{
			@Override
			public void run()
			{
				if(m_navigationController != null)
				{
					m_navigationController.DisplayAllFriends(m_arg);
				}
			}
		});
    }

    @Override
    public final void DisplayFirstPartiesImports(final int firstPartyIds)
    {
		// The int is boxed into an Integer for AbstractRunnable and unboxed again on the UI
		// thread.
		m_rootActivity.runOnUiThread(new AbstractRunnable<Integer>(firstPartyIds)
		{
			@Override
			public void run()
			{
				if(m_navigationController != null)
				{
					m_navigationController.DisplayFirstPartiesImports(m_arg.intValue());
				}
			}
		});
    }

    @Override
    public void SetFriendsImportedId(final int firstPartyId)
    {
        m_rootActivity.runOnUiThread(new AbstractRunnable<Integer>(firstPartyId)
        {
            @Override
            public void run()
            {
                if(m_navigationController != null)
                {
                    m_navigationController.SetFriendsImportedId(m_arg.intValue());
                }
            }
        });
    }

    @Override
    public final void Hide()
    {
    }
    
    @Override
    public final void Show()
    {
    }
}
