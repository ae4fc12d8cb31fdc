/*
 * Connects the authentication flow to an Android dialog. Each call from the flow stores its
 * arguments in fields, then posts a Runnable to the root activity's UI thread. That Runnable acts
 * on the FlowDialog's RootView and on whichever view that RootView currently shows. The
 * constructor posts the dialog's creation first, so every later post on the same UI thread queue
 * finds m_flowDialog already built. Runnables read the fields when they run, not when they are
 * posted, so if one call is repeated before its post runs, the latest values are shown.
 * TransitionToState swaps in a view matching the new state, and Close dismisses the dialog and
 * frees the owned account-info copy.
 */
package com.calranor.playground.presentation.authentication;

import android.app.Activity;
import android.util.Log;

import com.calranor.playground.AccountInfoCreation;
import com.calranor.playground.AccountType;
import com.calranor.playground.AuthenticationDisplayControllerInterface;
import com.calranor.playground.AuthenticationState;
import com.calranor.playground.Credentials;
import com.calranor.playground.DateTime;
import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.Flows;
import com.calranor.playground.Playground;
import com.calranor.playground.presentation.BaseView;
import com.calranor.playground.presentation.DisplayControllerFactory;
import com.calranor.playground.presentation.FlowDialog;
import com.calranor.playground.presentation.RootView;
import com.calranor.playground.presentation.authentication.TOSAccept.TOSAcceptCustomBase;
import com.calranor.playground.presentation.skin.SkinManager;

public class AuthenticationDisplayController extends AuthenticationDisplayControllerInterface {

    /**
     * Every UI-thread post goes through this activity; the constructor dereferences it, so it must
     * not be null.
     */
    private Activity m_rootActivity = null;
    /**
     * Close clears this on the UI thread, which turns later UpdateFromPresentation calls into
     * no-ops.
     */
    public DisplayCallbackInterface m_callback = null;

    public TOSAcceptCustomBase m_tosAcceptCustomInfo = null;

    /**
     * Written by DisplayTOSReacceptanceDescription and read later on the UI thread by
     * m_runnableDisplayReacceptanceDescription.
     */
    private String m_reacceptText = null;

    /**
     * Written by DisplayLegalLinks and read by m_runnableDisplayLegalLink when it runs.
     */
    private String m_checkBoxText = null;

    /**
     * Set by TransitionToState and read by TransitionToStateImpl on the UI thread; the switch
     * there selects the view to show.
     */
    private AuthenticationState m_state;
    private String m_tou = null;
    private String m_tos = null;
    private String m_policies = null;
    private String m_firstPartyUsername = null;
    private AccountType m_firstPartyType = null;

    /**
     * Created lazily and owned by this controller; releaseAccountInfoInstance deletes it
     * explicitly on close.
     */
    private AccountInfoCreation m_accountInfo = null;

    /**
     * These Runnables are built once in the constructor and reused on every call, so they carry no
     * arguments of their own and take their inputs from the fields above.
     */
    private Runnable m_runnableClose = null;
    private Runnable m_runnableShowActivityIndicator = null;
    private Runnable m_runnableHideActivityIndicator = null;
    private Runnable m_runnableTransitionToState = null;
    private Runnable m_runnableDisplayTOU = null;
    private Runnable m_runnableDisplayPrivacyPolicies = null;
    private Runnable m_runnableDisplayTOS = null;
    private Runnable m_runnableDisplayReacceptanceDescription = null;
    private Runnable m_runnableDisplayLegalLink = null;
    private Runnable m_runnableDisplayAccountInfo = null;
    private Runnable m_runnableDisableBackButton = null;
    private Runnable m_runnableDisplayResetPasswordConfirmation = null;
    private Runnable m_runnableDisplayErrors = null;
    /**
     * Stays null until the creation Runnable posted by the constructor has run on the UI thread.
     */
    private FlowDialog m_flowDialog = null;
    /**
     * Passed to a new LandingView only when some view was already showing; see
     * TransitionToStateImpl.
     */
    private int m_previousState;
    public boolean m_showTOS = true;
    /**
     * Set by Close just before posting m_runnableClose, which passes it to FlowDialog.dismiss.
     */
    private boolean m_closedOnHardwareBack = false;

    /**
     * Does not create anything; it returns the controller held by the DisplayControllerFactory
     * singleton.
     */
    public static AuthenticationDisplayController instance() {
        return DisplayControllerFactory.instance().m_authenticationDisplayController;
    }

    public Activity getRootActivity() {
        return m_rootActivity;
    }

    /**
     * All display paths share one instance, so each DisplayAccountInfo overwrites its contents
     * through CopyFrom instead of allocating a new object.
     */
    private AccountInfoCreation getAccountInfoInstance() {
        if (m_accountInfo == null) {
            m_accountInfo = new AccountInfoCreation();
        }
        return m_accountInfo;
    }

    /**
     * Resetting the field to null lets a later getAccountInfoInstance build a fresh instance
     * rather than reuse a deleted one.
     */
    private void releaseAccountInfoInstance() {
        if (m_accountInfo != null) {
            // note we have to delete the m_accountInfo instance since it is Java owned
            m_accountInfo.delete();
            m_accountInfo = null;
        }
    }

    public AuthenticationDisplayController(Activity rootActivity, DisplayCallbackInterface callback) {
        m_rootActivity = rootActivity;
        m_callback = callback;

        m_closedOnHardwareBack = false;

        // Points the skin lookup at the authentication flow; TransitionToStateImpl sets it again
        // on every transition.
        SkinManager.instance().m_currentFlow = Flows.kAuthenticationFlow.swigValue();

        // runOnUiThread runs this at once when already on the UI thread and queues it otherwise;
        // either way it comes before any post this controller makes later.
        m_rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                m_flowDialog = new FlowDialog(m_rootActivity, m_callback);
                m_flowDialog.getRootView().setAnimateBackground(false);
            }
        });

        // Order matters here: the dialog is dismissed first, then the callback is dropped, then
        // the native account-info object is deleted.
        m_runnableClose = new Runnable() {
            public void run() {
                m_flowDialog.dismiss(m_closedOnHardwareBack);
                m_callback = null;
                releaseAccountInfoInstance();
            }
        };

        m_runnableShowActivityIndicator = new Runnable() {
            public void run() {
                m_flowDialog.getRootView().showActivityIndicator();
            }
        };

        m_runnableHideActivityIndicator = new Runnable() {
            public void run() {
                m_flowDialog.getRootView().hideActivityIndicator();
            }
        };

        m_runnableTransitionToState = new Runnable() {
            public void run() {
                TransitionToStateImpl();
            }
        };

        m_runnableDisplayTOU = new Runnable() {
            public void run() {
                // The cast expects the current view to be a LegalOptInsView, which
                // TransitionToStateImpl shows for kDisplayTOS, kDisplayTOU and
                // kDisplayPrivacyPolicy.
                LegalOptInsView legalOptInsView = (LegalOptInsView) getCurrentView();
                legalOptInsView.DisplayTOU(m_tou);
            }
        };

        m_runnableDisplayPrivacyPolicies = new Runnable() {
            public void run() {
                LegalOptInsView legalOptInsView = (LegalOptInsView) getCurrentView();
                legalOptInsView.DisplayPrivacyPolicies(m_policies);
            }
        };

        m_runnableDisplayTOS = new Runnable() {
            public void run() {
                // Same cast as for the terms of use; the text comes from m_tos, which DisplayTOS
                // sets just before posting this.
                LegalOptInsView legalOptInsView = (LegalOptInsView) getCurrentView();
                legalOptInsView.DisplayTOS(m_tos);
            }
        };

        m_runnableDisplayReacceptanceDescription = new Runnable() {
            public void run() {
                // Expects a CompleteAccountView, which is shown for kCreateAccountLinkFirstParty
                // and kTOSReacceptance.
                CompleteAccountView completeAccountView = (CompleteAccountView) getCurrentView();
                completeAccountView.DisplayTOSReacceptanceDescription(m_reacceptText);
            }
        };

        m_runnableDisplayLegalLink = new Runnable() {
            public void run() {
                // Expects the current view to extend AccountInfoBase.
                AccountInfoBase accountInfoBase = (AccountInfoBase) getCurrentView();
                accountInfoBase.DisplayLegalLink(m_checkBoxText);
            }
        };

        m_runnableDisplayAccountInfo = new Runnable() {
            public void run() {
                // Chooses the fill method by view type; only LoginLinkFirstPartyView also receives
                // the first-party account type. Any other view ignores the data, but it stays
                // stored in m_accountInfo.
                BaseView currentView = getCurrentView();
                if (currentView instanceof AccountInfoBase) {
                    AccountInfoBase view = (AccountInfoBase) currentView;
                    view.FillAccountInfo(getAccountInfoInstance(), m_firstPartyUsername);
                } else if (currentView instanceof LoginLinkFirstPartyView) {
                    LoginLinkFirstPartyView view = (LoginLinkFirstPartyView) currentView;
                    view.FillAccountInfo(getAccountInfoInstance(), m_firstPartyUsername, m_firstPartyType);
                } else if (currentView instanceof LoginView) {
                    LoginView view = (LoginView) currentView;
                    view.FillAccountInfo(getAccountInfoInstance(), m_firstPartyUsername);
                }
            }
        };

        m_runnableDisableBackButton = new Runnable() {
            public void run() {
                // getCurrentView returns null while the RootView is absent, so disabling the back
                // button is then skipped.
                if (getCurrentView() != null) {
                    getCurrentView().disableBackButton();
                }
            }
        };

        m_runnableDisplayResetPasswordConfirmation = new Runnable() {
            public void run() {
                // If a LoginView is visible, the confirmation is shown right away; otherwise the
                // activity is handed to the static LoginView.registerResetPasswordConfirmation.
                BaseView view = getCurrentView();
                if (view instanceof LoginView) {
                    LoginView loginView = (LoginView) view;
                    loginView.displayResetPasswordConfirmation(m_rootActivity);
                } else {
                    LoginView.registerResetPasswordConfirmation(m_rootActivity);
                }
            }
        };

    }

    public BaseView getCurrentView() {
        // Returns null when the dialog has no RootView, but m_flowDialog itself must already exist
        // or this throws.
        return m_flowDialog.getRootView() != null ? m_flowDialog.getRootView().getCurrentView() : null;
    }

   public void UpdateFromPresentation() {
        // After Close the callback is null, so this call does nothing.
        if (m_callback != null) {
            m_callback.UpdateFromPresentation();
        }
    }

    public final void Close(boolean closedOnHardwareBack) {
        // The flag is stored before posting so that m_runnableClose reads the value of this call.
        m_closedOnHardwareBack = closedOnHardwareBack;
        m_rootActivity.runOnUiThread(m_runnableClose);
    }

    public final void DisplayConfirmationDialog(String title, String message, String confirmButtonText, String cancelButtonText) {
        // Only writes a verbose log entry; no dialog is shown.
        Log.v("Playground", "DisplayConfirmationDialog");
    }

    public final void DisplayNotification(String title, String message, String buttonText) {
        Log.v("Playground", "DisplayNotification");
    }
    
    public final void DisplayErrors(FlowErrorVector errors) {
        // Builds a new vector holding the same elements, so the posted Runnable reads a container
        // owned here rather than the caller's vector after this method returns.
        final FlowErrorVector tempErrors = new FlowErrorVector();

        for (int i=0; i < errors.size(); i++) {
            FlowError flowError = errors.get(i);
            tempErrors.add(flowError);
        }

        // Unlike the other Runnables this one is created on each call, because it captures that
        // call's own tempErrors.
        m_runnableDisplayErrors = new Runnable() {
            public void run() {
                m_flowDialog.getRootView().displayErrors(tempErrors);
            }
        };

        m_rootActivity.runOnUiThread(m_runnableDisplayErrors);
    }

    public final void SetRootDisplayController(boolean isRootDisplayController) {
    }

    public final void ShowActivityIndicator() {
        m_rootActivity.runOnUiThread(m_runnableShowActivityIndicator);
    }

    public final void HideActivityIndicator() {
        m_rootActivity.runOnUiThread(m_runnableHideActivityIndicator);
    }

    private void TransitionToStateImpl() {
        // Runs on the UI thread through m_runnableTransitionToState.
        SkinManager.instance().m_currentFlow = Flows.kAuthenticationFlow.swigValue();

        RootView rootView = m_flowDialog.getRootView();

        BaseView currentView = getCurrentView();

        // The background is on by default; only the autologin state turns it off.
        rootView.setHasBackground(true);
        switch (m_state) {
            case kLanding:
                // Each case builds a new view only when the current one is of a different type, so
                // repeating a state keeps the existing view and its input.
                if (!(currentView instanceof LandingView)) {
                    rootView.showView(new LandingView(rootView.getContext(),
                            currentView == null ? Playground.getEmptyStateId() : m_previousState));
                }
                break;
            case kAutologinWithUplayCredentials:
                if (!(currentView instanceof AutologinView)) {
                    rootView.setHasBackground(false);
                    rootView.showView(new AutologinView(rootView.getContext()));
                }
                break;
            case kLoginWithFirstPartyCredentials:
                if (!(currentView instanceof FirstPartyLoginView)) {
                    rootView.showView(new FirstPartyLoginView(rootView.getContext()));
                }
                break;
            case kLogin:
                if (!(currentView instanceof LoginView)) {
                    LoginView loginView = new LoginView(rootView.getContext());
                    // Coming from the landing screen, the login view opens without showing the
                    // keyboard.
                    if (currentView instanceof LandingView) {
                        loginView.setKeyboardDisplayOnAppear(false);
                    }
                    rootView.showView(loginView);
                }
                break;
            case kForgotPassword:
                if (!(currentView instanceof ForgotPasswordView)) {
                    rootView.showView(new ForgotPasswordView(rootView.getContext()));
                }
                break;
            case kCreateAccount:
                if (!(currentView instanceof CreateAccountView)) {
                    rootView.showView(new CreateAccountView(rootView.getContext()));
                }
                break;
            case kDisplayLegalTerms:
                if (!(currentView instanceof LegalTermsView)) {
                    rootView.showView(new LegalTermsView(rootView.getContext()));
                }
                break;
            // These three states share one LegalOptInsView; its text arrives later through
            // DisplayTOS, DisplayTOU or DisplayPrivacyPolicies.
            case kDisplayTOS:
            case kDisplayTOU:
            case kDisplayPrivacyPolicy:
                if (!(currentView instanceof LegalOptInsView)) {
                    rootView.showView(new LegalOptInsView(rootView.getContext()));
                }
                break;
            case kLoginLinkFirstParty:
                if (!(currentView instanceof LoginLinkFirstPartyView)) {
                    rootView.showView(new LoginLinkFirstPartyView(rootView.getContext()));
                }
                break;
            case kCreateAccountLinkFirstParty:
                if (!(currentView instanceof CompleteAccountView)) {
                    rootView.showView(new CompleteAccountView(rootView.getContext()));
                }
                break;
            case kTOSReacceptance:
                if (!(currentView instanceof CompleteAccountView)) {
                    // Uses the same view class as first-party account linking, but in kReaccept
                    // mode, and fills it right away from the stored account info and username.
                    CompleteAccountView view = new CompleteAccountView(rootView.getContext(), CompleteAccountView.CompleteAccountState.kReaccept);
                    rootView.showView(view);
                    view.FillAccountInfo(getAccountInfoInstance(), m_firstPartyUsername);
                }
                break;
        }

        // The dialog is shown on the first transition that reaches this point and stays open for
        // later ones.
        if (!m_flowDialog.isShowing()) {
            m_flowDialog.show();
        }
    }

	public final void TransitionToState(int newState, int previousState) {
        // Converts the integer state to the enum before posting; the previous state stays a raw
        // int for LandingView.
        m_state = AuthenticationState.swigToEnum(newState);
        m_previousState = previousState;

        m_rootActivity.runOnUiThread(m_runnableTransitionToState);
	}

	public final void DisplayTOU(String acceptText) {
        // The text is stored first, and the posted Runnable reads m_tou when it runs.
        m_tou = acceptText;
        m_rootActivity.runOnUiThread(m_runnableDisplayTOU);
	}

	public final void DisplayPrivacyPolicies(String acceptText) {
        m_policies = acceptText;
        m_rootActivity.runOnUiThread(m_runnableDisplayPrivacyPolicies);
	}

	public final void DisplayTOS(String acceptText) {
        m_tos = acceptText;
        m_rootActivity.runOnUiThread(m_runnableDisplayTOS);
	}

	public final void DisplayTOSReacceptanceDescription(String description) {
        // Needs the current view to be a CompleteAccountView by the time the Runnable runs.
        m_reacceptText = description; 
        m_rootActivity.runOnUiThread(m_runnableDisplayReacceptanceDescription);
	}

    public final void DisplayLegalLinks(String text) {
        // Read by m_runnableDisplayLegalLink, which expects an AccountInfoBase view.
        m_checkBoxText = text;
        m_rootActivity.runOnUiThread(m_runnableDisplayLegalLink);
    }

    public final void DisplayAccountInfo(AccountInfoCreation accountInfo, String firstPartyUsername, AccountType firstPartyType) {
        // The data is copied into the instance owned here, so it no longer depends on the caller's
        // object; that instance is deleted on Close.
        getAccountInfoInstance().CopyFrom(accountInfo);
        m_firstPartyUsername = firstPartyUsername;
        m_firstPartyType = firstPartyType;

        m_rootActivity.runOnUiThread(m_runnableDisplayAccountInfo);
    }

    public final void DisplayWelcome(String username, String defaultAvatarUrl, String avatarUrl) {
    }

    public final void DisplayWelcomeBack(String username, String defaultAvatarUrl, String avatarUrl, DateTime lastLogged, String platform) {
    }

	public final void DisplayCredentials(Credentials credentials) {
	}

    public final void DisableBackButton() {
        // Disables the back button only if some view is showing when the Runnable runs.
        m_rootActivity.runOnUiThread(m_runnableDisableBackButton);
    }

    public final void HideToSInLegalTerms() {
        // Built per call; the check runs on the UI thread, so another view type silently ignores
        // the request.
        m_rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseView currentView = getCurrentView();
                // Only a LegalTermsView is affected.
                if (currentView instanceof LegalTermsView) {
                    ((LegalTermsView) currentView).hideToS();
                }
            }
        });
    }

    public final void DisplayResetPasswordConfirmation(String email) {
        // Uses the shared Runnable, which takes no arguments, so the confirmation depends only on
        // which view is current.
        m_rootActivity.runOnUiThread(m_runnableDisplayResetPasswordConfirmation);
    }
}
