/*
 * Runs the account-creation form: an email, password and age form plus terms checkboxes, with a
 * live password-strength bar, sending a create-account event through the authentication
 * controller's callback. The constructor wires the password bundle, its listeners and the submit
 * button, then fills fields from the stored creation state held by the terms object. Each
 * keystroke, focus change or stored-state fill revalidates a field and then calls enableSubmit, so
 * the submit button follows the form state. Errors returned by the flow are routed back into
 * individual fields or an error page.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.playground.AccountInfoCreation;
import com.calranor.playground.AuthenticationDisplayEventType;
import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.CreateUplayAccountEvent;
import com.calranor.playground.DateTime;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.presentation.AccountInfoCreationState;
import com.calranor.playground.presentation.EditTextBundle;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.RippleLayout;
import com.calranor.playground.presentation.authentication.TOSAccept.TOSAcceptCustomBase;
import com.calranor.playground.presentation.authentication.TOSAccept.TOSAcceptCustomCreateAccount;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CreateAccountView extends AccountInfoBase
{
	EditTextBundle	m_password = null;

	public CreateAccountView(Context context) 
	{
		super(context);
		
		// Order matters: bindEvents dereferences m_password, which initFields looks up, and the
		// initial fill needs both listeners and the strength bar ready.
		initFields();
		bindEvents();
		DisplayInitialInfo();
	}
	
	@Override
	public final TOSAcceptCustomBase createTOSAcceptCustomBase()
	{
		return new TOSAcceptCustomCreateAccount();
	}

	/**
	 * The strength bar that belongs to the password bundle, fetched once in initFields and driven
	 * by the text watcher, focus changes and fills.
	 */
	private PasswordCheckBar m_passwordCheckBar = null;

	@Override
	void initFields()
	{
		super.initFields();
		
		// Besides the fields the base view sets up, this form makes the password bundle and the
		// create-account title visible and shows the password-format hint under the field.
		m_password = (EditTextBundle) findViewById(R.id.password_bundle);
		
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.create_account_title_layout);
		titleLayout.setVisibility(View.VISIBLE);

		m_password.setVisibility(View.VISIBLE);

		m_password.SetBaseView(this);
		m_password.ShowDetailsMessage(getResources().getString(R.string.pg_PasswordFormat));
		
		m_passwordCheckBar = m_password.GetStrengthBar();
	}

	@Override
	void bindEvents()
	{
		super.bindEvents();
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		
		m_password.m_editText.setOnFocusChangeListener(this);
		
		final CreateAccountView view = this;
		m_password.m_editText.addTextChangedListener(new TextWatcher()
		{		
			// Starts as the text at bind time; beforeTextChanged then overwrites it before every
			// edit, so onTextChanged always compares against the text just before this edit.
			String previousText = m_password.getText();

			@Override
			public void afterTextChanged(Editable s)
			{
				// Non-empty text is checked with errors hidden and success shown, so a half-typed
				// password is not flagged while typing; the submit state is refreshed either way.
				if (!m_password.isEmpty())
					InputFieldHelper.validatePasswordField(view, m_password, false, true);
				
				enableSubmit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				previousText = s.toString();
				beforeTextBundleChanged(m_password);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			    String currentText = s.toString();

			    // Empty text resets the bar; a longer text after an insertion adds a bar for the
			    // new length, and any other change, such as deletion or replacement by a shorter
			    // text, removes one. Example: "abc" to "abcd" (count 1, 3 < 4) calls addBar(4);
			    // "abcd" to "abc" calls removeBar.
			    if (currentText.isEmpty())
			    	m_passwordCheckBar.reset();

			    else if (!previousText.equals(currentText))
				{
					if (count>0 && previousText.length() < currentText.length())
						m_passwordCheckBar.addBar(s.length());
					else
						m_passwordCheckBar.removeBar();
				}
			}
		});
		
		final RippleLayout submitBtn = (RippleLayout) findViewById(R.id.submit_btn);
		// The button is registered under R.id.submitButton with this view as listener, so presses
		// reach onClick; enableSubmit then sets its first enabled state.
		submitBtn.Setup("defaultButtonStyle", getResources().getString(R.string.pg_CreateAccount).toUpperCase(),R.id.submitButton, this);
		enableSubmit();
		
		final TextView loginLink = (TextView) findViewById(R.id.login_link);
		loginLink.setVisibility(View.VISIBLE);
		LinkTextHelper.SetupLinkToLoginPage(m_context, loginLink, new LinkTextHelper.LinkTextViewCallback()
		{
			@Override
			public void OnClick()
			{
				// With no callback registered on the controller, the link press does nothing.
				if (AuthenticationDisplayController.instance().m_callback != null)
					AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(AuthenticationDisplayEventType.kOnLogin.swigValue()));
			}
		});
	}
	
	@Override
	protected void DisplayInitialInfo()
	{
		// Clears the password bundle's changed-once state before the base refresh, so
		// FillAccountInfo is allowed to write the stored password into the field again.
		m_password.ResetValueChanged();
		
		super.DisplayInitialInfo();
	}
	
	@Override
	protected void DisplayInitialInfo(TOSAcceptCustomBase createTOSAcceptCustom) 
	{
		// Only the create-account terms object carries stored creation state; any other type or
		// null leaves the fields as they are. No first-party username applies here, so an empty
		// one is passed.
		if (createTOSAcceptCustom != null && createTOSAcceptCustom instanceof TOSAcceptCustomCreateAccount)
		{
			TOSAcceptCustomCreateAccount createAccountInfo = (TOSAcceptCustomCreateAccount) createTOSAcceptCustom;
			
			final AccountInfoCreationState accountInfo = createAccountInfo.getCreateAccountInfo();
			FillAccountInfo(accountInfo, "");
		}
	}
	
	@Override
	public void submitAccountCredentials()
	{
		if (AuthenticationDisplayController.instance().m_callback != null)
		{
			// The returned state object is sent as an AccountInfoCreation; nothing is sent when no
			// callback is registered.
			final AccountInfoCreation accountInfo = getAccountInfo();
			AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new CreateUplayAccountEvent(accountInfo));
		}
	}
	
	public AccountInfoCreationState getAccountInfo()
	{
		// The age field is turned into a birth date of 1 January, midnight, of the current year
		// minus the age; e.g. age 30 gives the year 30 below the current one. The text must parse
		// as an int or parseInt throws. With an empty age no date of birth is set.
		DateTime dateOfBirth = null;
		if (!m_age.isEmpty())
		{
			final int age = Integer.parseInt(m_age.m_editText.getText().toString());
			final Calendar c = new GregorianCalendar();
			int year = c.get(Calendar.YEAR) - age;
			dateOfBirth = new DateTime(year, (short)1, (short)1, (short)0, (short)0, (short)0);
		}
		
		AccountInfoCreationState accountInfoCreation = new AccountInfoCreationState();
		accountInfoCreation.setEmail(m_email.getText());
		accountInfoCreation.setPassword(m_password.getText());
		
		if (dateOfBirth != null )
			accountInfoCreation.setDateOfBirth(dateOfBirth);
		
		accountInfoCreation.setEmail(m_email.getText());
		
		// The terms helper adds its own values, such as the checkbox choices, to the state before
		// it is returned.
		m_tosViewHelper.setupAccountInfo(accountInfoCreation);
		
		return accountInfoCreation;
	}
	
	@Override	
	public void displayErrors(FlowErrorVector errorVector)
	{
		// Each field error moves focus to its field and marks it; errors for other fields go to
		// the error page. With several field errors, the last one handled keeps the focus.
		for (int i=0; i<errorVector.size(); i++)
		{
			FlowError error = errorVector.get(i);
			String errorString = getErrorDescriptionLocalization(error);
			
			switch (error.getField())
			{
			case kEmail:
				m_email.getLayoutContainer().requestFocus();
				m_email.setErrorState(errorString);
				break;
			case kPassword:
				m_password.getLayoutContainer().requestFocus();
				m_password.setErrorState(errorString);
				break;
			case kAge:
				m_age.getLayoutContainer().requestFocus();
				m_age.setErrorState(errorString);
				break;
			default:
				displayErrorPage(errorString, error);
				break;	
			}
		}
		
		// On any remaining field error the fields are disabled; disableBundle keeps the erroneous
		// ones showing their error.
		if (hasFormErrors())
		{
			setFieldsEnabled(false);
			enableSubmit();
		}
	}
	
	@Override
	public void FillAccountInfo(AccountInfoCreation accountInfo, String firstPartyUsername)
	{
		m_tosViewHelper.setupHelper(accountInfo);
		
		// Each field is overwritten only if the user has not changed it yet, so a fill never
		// discards typed input; filled values are validated with errors and success shown.
		if (!m_email.m_valueChangedOnce)
		{
			m_email.setText(accountInfo.getEmail());
			InputFieldHelper.validateEmailField(this, m_email, true, true);
		}
		
		if (!m_password.m_valueChangedOnce)
		{
			m_password.setText(accountInfo.getPassword());
			InputFieldHelper.validatePasswordField(this, m_password, true, true);
			// Sets the strength bar directly to the filled password's length, since setText alone
			// does not say how many bars to show.
			m_passwordCheckBar.reset(accountInfo.getPassword().length());
		}

		if (!m_age.m_valueChangedOnce)
		{
			DateTime dateOfBirth = accountInfo.getDateOfBirth();
			
			// The reverse of getAccountInfo: a birth year 30 below the current year gives age 30.
			// A missing date or a year of 0 or less leaves the age field empty.
			if (dateOfBirth != null && dateOfBirth.GetYear()>0)
			{
				final Calendar c = new GregorianCalendar();
				int age = c.get(Calendar.YEAR) - dateOfBirth.GetYear();
				m_age.setText(String.valueOf(age));
				InputFieldHelper.validateAgeField(this, m_age, true);
			}
		}
		
		enableSubmit();
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();

		hideKeyboard();
		
		if (id == R.id.back_btn) 
		{
			if (AuthenticationDisplayController.instance().m_callback != null)
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnBack.swigValue()));
		}
		else if (id == R.id.submitButton)
		{
			submitAccountCredentials();
		}
	}
	
	@Override
    public void onFocusChange(View v, boolean hasFocus)
    {
    	int id = v.getId();
    	
    	// The left or entered field is validated first; while any error remains the form plays the
    	// error transition instead of re-enabling fields.
    	validateFieldById(id);
    	if (hasFormErrors()) 
    	{
    		PerformErrorTransition();
    	} 
    	else
    	{
    		setFieldsEnabled(true);
    		    	
	    	if (id == m_password.getEditText().getId())
			{
				m_password.toggleSelectedState(hasFocus);
	    		// Regaining focus on a filled password rebuilds the bar from its length and
	    		// revalidates it with errors hidden.
	    		if (hasFocus && !m_password.isEmpty())
	    		{	    			
	    			m_passwordCheckBar.reset(m_password.getText().length());
	    			InputFieldHelper.validatePasswordField(this, m_password, false, true);
	    		}
			} 
			else
			{
				handleFocusChange(id, hasFocus);
			}
    	}

    	enableSubmit();
    }
	
	@Override
	protected boolean canBeSubmitted()
	{
		// Besides valid fields, every terms checkbox must be checked before submission.
		return super.canBeSubmitted() && m_tosViewHelper.isAllChecked();
	}
	
	public boolean isFormValidatedWithoutTOSandPP()
	{
		// The base field check alone, ignoring the terms checkboxes.
		return super.canBeSubmitted();
	}
	
	@Override
	protected void disableBundle(EditTextBundle bundle)
	{
		// A bundle in error keeps its error look instead of switching to the disabled look.
		if (!bundle.m_isError)
			bundle.setDisabledState();		
	}
	
	@Override
	public boolean onEditorAction(TextView textView, int a_ActionID, KeyEvent keyEvent)
	{
		// The base handler gets the first chance; DONE is handled here only if it declined, and
		// then the action counts as consumed whatever OnKeyboardSubmit returns.
		boolean consumed = super.onEditorAction(textView, a_ActionID, keyEvent);

		if (!consumed)
		{	
			if(a_ActionID==EditorInfo.IME_ACTION_DONE)
			{
				OnKeyboardSubmit();
				consumed = true;
			}
		}
		return consumed;
	}
	
	@Override
	public boolean OnKeyboardSubmit()
	{
		boolean validated = false;
		
		EditText editText = GetFocusedTextField();
		
		// Only the age field, the last one in the form, submits from the keyboard, and only when
		// canBeSubmitted passes; the keyboard is hidden and true is returned even when nothing was
		// sent.
		if (editText == m_age.getEditText())
		{
			if (canBeSubmitted())
			{
				submitAccountCredentials();
			}
			hideKeyboard(editText.getId());
			validated = true;
		}
		
		return validated;
	}
	
	@Override
	protected void validateFieldById(int id)
	{
		if (id == m_password.getEditText().getId())
		{
			// The password is validated with errors and success shown, then the base still runs
			// for the same id and handles the other fields.
			InputFieldHelper.validatePasswordField(this, m_password, true, true);
		}
		
		super.validateFieldById(id);
	}
	
	@Override
	boolean IsPasswordField(EditTextBundle editTextBundle)
	{
		// Fields are matched by their edit-text view id.
		return editTextBundle.getEditText().getId() == m_password.getEditText().getId();
	}
}
