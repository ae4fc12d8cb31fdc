package com.calranor.playground.presentation.authentication;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calranor.playground.AccountInfoCreation;
import com.calranor.playground.AuthenticationDisplayEventType;
import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.Credentials;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.LoginWithUplayEvent;
import com.calranor.playground.presentation.BaseView;
import com.calranor.playground.presentation.EditTextBundle;
import com.calranor.playground.presentation.EditTextBundlesView;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.RippleLayout;

/**
 * Login screen that validates email and password in place and sends login, back, forgot-password
 * and create-account requests to the AuthenticationDisplayController callback. Each request is
 * silently dropped while that callback is null.
 */
public class LoginView extends EditTextBundlesView implements
		View.OnFocusChangeListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Set by registerResetPasswordConfirmation so that the next LoginView built shows the reset
	 * confirmation. It is cleared once that display has been attempted.
	 */
	public static boolean s_showResetConfirmation = false;
	private static Activity s_activity = null;
	EditTextBundle m_email = null;
	EditTextBundle m_password = null;
	private boolean m_isKeyboardDisplayedOnAppear = false;
	private View m_passwordResetConfirmationView = null;

	/**
	 * Constructor
	 * @param context - Application Context
	 */
	public LoginView(Context context) {
		super(context);

		// Initialize animation for a Slide Horizontal
		setAnimation(BaseView.AnimationType.SLIDE_HORIZONTAL);

		// Inflate layout file
		Inflate(context, R.layout.pg_login_layout, this);

		// initFields must run before bindEvents, because bindEvents dereferences m_email and
		// m_password. enableSubmit runs last so the button state reflects the bound fields.
		initFields();
		bindEvents();
		enableSubmit();
		startOpeningAnimation();
	}

	/**
	 * Defines whether the keyboard is displayed on screen appearance.
	 * @param isDisplayed - Value to be defined 
	 */
	public void setKeyboardDisplayOnAppear( boolean isDisplayed )
	{
		m_isKeyboardDisplayedOnAppear = isDisplayed;
	}

	/**
	 * Initialize the fields.
	 */
	private void initFields() {
		// Initialize the field variables
		m_email = (EditTextBundle) findViewById( R.id.email_bundle );
		m_password = (EditTextBundle) findViewById( R.id.password_bundle );

		// Ensure the title layout is visible.
		LinearLayout titleLayout = (LinearLayout) findViewById( R.id.login_title_layout );
		titleLayout.setVisibility( View.VISIBLE );

		if( isAndroidTv() ){
			m_email.toggleSelectedState( true );
			m_email.getFocus();
		}

		// Must be looked up before the reset confirmation below, which dereferences this view.
		m_passwordResetConfirmationView = findViewById(R.id.password_reset_confirmation);
		
		// If we have to display the reset password success, display it
		if (s_showResetConfirmation) {
			displayResetPasswordConfirmation(s_activity);
		}
	}

	/**
	 * Bind the various events
	 */
	private void bindEvents() {
		
		// Attach fields
		attachFields();

		// Bind the back button click event
		ImageButton backButton = (ImageButton) findViewById( R.id.back_btn );
		backButton.setOnClickListener( this );

		// Bind the login form click event
		LinearLayout layout = (LinearLayout) findViewById( R.id.login_form );
		// Taps on the form background reach onClick only to hide the keyboard, because the form id
		// matches no branch there.
		layout.setOnClickListener( this );

		// Set up the centered scroll view
		ScrollView scrollView = (ScrollView) findViewById( R.id.login_form_scrollview );
		View leftMarginView = findViewById( R.id.login_form_keyboard_replacement );
		setupCenteredScrollView( scrollView, leftMarginView );

		// Bind the email and password focus and editor action events
		m_email.SetBaseView( this );
		m_email.m_editText.setOnFocusChangeListener( this );
		m_email.m_editText.setOnEditorActionListener( this );
		
		m_password.SetBaseView( this );
		m_password.m_editText.setOnFocusChangeListener( this );
		m_password.m_editText.setOnEditorActionListener( this );

		// Connect the "Create An Account" link
		TextView createAccountLinkTV = (TextView) findViewById( R.id.create_account_link );
		LinkTextHelper.SetupLinkToCreateAccountPage( m_context, createAccountLinkTV, new LinkTextHelper.LinkTextViewCallback() {
			@Override
			public void OnClick() {
				if(AuthenticationDisplayController.instance().m_callback != null)
				{
					AuthenticationDisplayController.instance().m_callback.OnDisplayEvent( new DisplayEvent(  AuthenticationDisplayEventType.kOnCreateAccount.swigValue() ) );
				}
			}
		} );

		// Bind the forgot password click event
		Button forgotPasswordButton = (Button) findViewById( R.id.forgot_password_btn );
		forgotPasswordButton.setOnClickListener( this );
		
		// Bind the login button click event
		RippleLayout loginButton = (RippleLayout) findViewById( R.id.login_btn );
		// The button reports R.id.submitButton rather than R.id.login_btn, which is why onClick
		// tests submitButton.
		loginButton.Setup("defaultButtonStyle", getResources().getString(R.string.pg_LogIn).toUpperCase(), R.id.submitButton, this);		
		
		// Bind the email and password text change events
		final LoginView view = this;
		m_email.m_editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit to the email lifts the password field out of its disabled or error
				// state.
				m_password.setNormalState();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged event is intentionally empty
			}

			public void afterTextChanged(Editable s) {
				// An empty email is not validated, so clearing the field does not flag an error.
				if (!m_email.isEmpty()) {
					InputFieldHelper.validateEmailField(view, m_email, false, true);
				}
				enableSubmit();
			}
		});

		m_password.m_editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged event is intentionally empty
			}

			public void afterTextChanged(Editable s) {
				enableSubmit();
			}
		});
	}

	/**
	 * Display errors in view.
	 * @param errors - Flow Errors to be displayed
	 */
	@Override
	public void displayErrors(FlowErrorVector errors) {

		// Display errors in appropriate view
		for (int i = 0; i < errors.size(); i++) {

			// Set each error message
			FlowError error = errors.get(i);
			String message = getErrorDescriptionLocalization( error );

			// If error is an email field error
			if (error.getField() == FlowError.Field.kEmail) {
				m_email.setErrorState(message);
			}

			// If error is password field error
			else if (error.getField() == FlowError.Field.kPassword) {
				m_password.setErrorState(message);
			}

			// Set password error
			else if (error.getField() == FlowError.Field.kOther) {
				// The email field is put in error state with an empty message, so only the
				// password field shows text.
				m_email.setErrorState("");
				m_password.setErrorState(message);
			}

			else if (error.getField() == FlowError.Field.kNone) {

				// Invalid credentials are reported under the email field as a combined
				// email-or-password message instead of opening the error page.
				if (error.getDescriptionLocalizationKey().equals("pg_InvalidCredential")) {
					
					// Set the localized invalid email and password message
					message = getResources().getString(R.string.pg_InvalidEmailOrPassword);

					// Set the error message below the email field
					m_email.setErrorState(message);

					// Clear the error message on the password field
					m_password.setErrorState("");

				} else {
					
					// Display error page
					displayErrorPage( message, error );
				}
			}
		}

		// Update the login button state
		enableSubmit();
	}

	/**
	 * Once the user submits on the Login page, 
	 * the login information is validated and sent to the presenter
	 */
	private void login() {
		// If fields can be submit then..
		if( canBeSubmitted() )
		{
			// Create credentials
			Credentials credentials = new Credentials(m_email.getText(),m_password.getText());

			// Run the event
			if(AuthenticationDisplayController.instance().m_callback != null)
			{
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent( new LoginWithUplayEvent( credentials ) );
			}
		}
	}

	/**
	 * OnFocusChange Event
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// Get ID of the view
		int id = v.getId();
		// Validation runs whenever the email field gains or loses focus.
		if (id == m_email.getEditText().getId() )
			InputFieldHelper.validateEmailField(this, m_email, true, false);

		// While the email is flagged and still invalid, the password stays disabled and neither
		// field's selection is toggled.
		if ( m_email.m_isError && !InputFieldHelper.isEmailValid(m_email.getText()) )
		{
			m_password.setDisabledState();

		} else {

			// If email field toggle the selection
			if (id == m_email.getEditText().getId()) {
				m_email.toggleSelectedState(hasFocus);
				m_password.setNormalState();
			}

			// If password field toggle the selection
			else if (id == m_password.getEditText().getId()) {
				m_password.toggleSelectedState(hasFocus);
				m_email.setNormalState();
			}
		}

		enableSubmit();
	}

	@Override
	protected void enableSubmit() {

		// Enable/Disable the Login Button
		RippleLayout loginButton = (RippleLayout) findViewById( R.id.login_btn );
		boolean canBeSubmitted = canBeSubmitted();
		loginButton.setEnabled( canBeSubmitted );
		// Clearing focusability as well keeps focus navigation from landing on a disabled button.
		loginButton.setFocusable( canBeSubmitted );
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Hide soft keyboard
		hideKeyboard();

		// If back button is clicked
		if (id == R.id.back_btn) {
			if(AuthenticationDisplayController.instance().m_callback != null)
			{
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent( new DisplayEvent( CommonDisplayEventType.kOnBack.swigValue() ) );
			}
		}

		// If login button is clicked
		else if (id == R.id.submitButton) {
			login();

		}

		// If forgot password button is clicked
		else if (id == R.id.forgot_password_btn) {
			if(AuthenticationDisplayController.instance().m_callback != null)
			{
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent( new DisplayEvent(  AuthenticationDisplayEventType.kOnForgotPassword.swigValue() ) );
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Get the id of the view
		int viewId = v.getId();

		boolean handled = false;

		// If next button is clicked
		if (actionId == EditorInfo.IME_ACTION_NEXT && viewId == m_email.getEditText().getId()) {
			InputFieldHelper.validateEmailField( this, m_email, true, false);
			if( m_email.m_isError )
			{
				handled = true;

				m_password.setDisabledState();
			}
		}

		// If done button is clicked
		else if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Done submits only from the password field. Otherwise false is returned so the
			// default editor handling proceeds.
			if( OnKeyboardSubmit() ) {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public boolean OnKeyboardSubmit() {
		EditText focusedField = GetFocusedTextField();
		
		// Submits only when the password field has focus. Returning false leaves the action
		// unhandled for the caller.
		if(  focusedField == m_password.getEditText() ) {
			
			// Close the keyboard
			hideKeyboard( focusedField.getId() );

			// Try to Login
			login();
			return true;

		} else {
			return false;
		}
	}

	@Override
	public void ValidateFocusedField() {
		int focusId = GetFocusedTextField().getId();
		if( focusId == m_email.getEditText().getId() )
		{
			InputFieldHelper.validateEmailField(this, m_email, true, false);
		}
	}

	@Override
	public void PerformErrorTransition() {
		if( m_email.m_isError )
		{
			m_password.setDisabledState();
		}
	}

	@Override
	public void openingAnimationCompleted() {
		
		// Display keyboard if required on appear 
		if( m_isKeyboardDisplayedOnAppear )
		{
			// Show the keyboard
			showKeyboard( m_email.getEditText().getId() );
		}
	}

	/**
	 * Fill the form with the given account information.
	 * @param accountInfo
	 * @param firstPartyUsername
	 */
	public void FillAccountInfo(AccountInfoCreation accountInfo, String firstPartyUsername)
	{
		// Fill the account information
		m_email.setText(accountInfo.getEmail());
		m_password.setText( accountInfo.getPassword());
		
		// Set up the view's text specific to the account information
		final TextView loginTitleLabel = (TextView) findViewById( R.id.login_title_lbl );

		// Example: email filled with an empty password switches to the "login with email" title
		// and subtitle. An empty email, or both fields filled, keeps the generic title.
		if ( m_email.isEmpty() || (!m_email.isEmpty() && !m_password.isEmpty()) ) {
			loginTitleLabel.setText( getResources().getString( R.string.pg_LogInToUbisoftClub ) );
		} else {
			loginTitleLabel.setText( getResources().getString( R.string.pg_LoginWithEmail ) );
			loginTitleLabel.setGravity( Gravity.LEFT );
			
			// Show the login subtitle container
			LinearLayout loginHeaderLayout = (LinearLayout) findViewById( R.id.login_header_container );
			loginHeaderLayout.setVisibility( View.VISIBLE );

			// Change the login subtitle
			String localizedText = getResources().getString( R.string.pg_EmailNotAvailable );
			final TextView loginSubtitleLabel = (TextView) findViewById( R.id.login_header_title );
			loginSubtitleLabel.setText( localizedText );
			loginSubtitleLabel.setVisibility( View.VISIBLE );
			loginSubtitleLabel.setGravity( Gravity.LEFT );

			RippleLayout loginButton = (RippleLayout) findViewById(R.id.login_btn);
			loginButton.SetText(getResources().getString(R.string.pg_LogIn).toUpperCase());
		}
	}

	@Override
	public boolean onEditingTouch(EditTextBundle editTextBundle) {
		// Returning false blocks editing the password while the email fails validation.
		boolean allowed = true;
		if ( editTextBundle.m_isError ) {
			m_password.setNormalState();
		} else if ( editTextBundle == m_password && !m_email.isValid() ) {
			InputFieldHelper.validateEmailField(this, m_email, true, false);
			if ( m_email.m_isError )
			{
				allowed = false;
				m_password.setDisabledState();
			}
		}
		return allowed;
	}
	
	/**
	 * Register a success of sending a password reset confirmation
	 * 
	 * @param activity - Activity in which the confirmation will be displayed
	 */
	public static void registerResetPasswordConfirmation(Activity activity) {
		// Set activity and confirmation displayed value
		s_activity = activity;
		s_showResetConfirmation = true;
	}

	/**
	 * Display confirmation that a password reset request has been sent
	 * 
	 * @param activity - Activity in which the message should be displayed
	 */
	public void displayResetPasswordConfirmation(Activity activity) {

		if (activity != null) {
			TextView passwordResetTV = (TextView) m_passwordResetConfirmationView.findViewById(R.id.reset_password_confirm_text_view);
			String message = activity.getResources().getString(R.string.pg_ResetPasswordConfirmation2);
			// The {Email} placeholder is filled with the address stored by ForgotPasswordView,
			// which is also copied into the email field.
			passwordResetTV.setText(message.replace("{Email}", ForgotPasswordView.s_sentEmail));
			m_passwordResetConfirmationView.setVisibility(View.VISIBLE);
			m_email.setText(ForgotPasswordView.s_sentEmail);

			Animation slideUp = AnimationUtils.loadAnimation(m_context.getApplicationContext(), R.anim.pg_slide_up);
			m_passwordResetConfirmationView.setAnimation(slideUp);
			m_passwordResetConfirmationView.startAnimation(slideUp);

			// The confirmation stays up for 3000 ms and then slides down. The view becomes GONE
			// only when that animation ends, so it stays visible while sliding.
			new Handler().postDelayed(new Runnable() {              
				@Override
				public void run() {
					Animation slideDown = AnimationUtils.loadAnimation(m_context.getApplicationContext(), R.anim.pg_slide_down);
					slideDown.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// Nothing to do
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							m_passwordResetConfirmationView.setVisibility(View.GONE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							// Nothing to do
						}
					});				

					m_passwordResetConfirmationView.setAnimation(slideDown);
					m_passwordResetConfirmationView.startAnimation(slideDown);
				}
			}, 3000);
		}
		// The flag and the activity are cleared even when activity is null, so each registration
		// triggers at most one display attempt.
		s_showResetConfirmation = false;
		s_activity = null;

	}
}
