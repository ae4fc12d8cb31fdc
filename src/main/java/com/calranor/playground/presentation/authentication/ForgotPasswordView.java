/*
 * Runs a one-field password-reset form: the user enters an email and submits it to send a reset
 * event through the authentication controller's callback. Focus changes, text edits and keyboard
 * actions revalidate the email and refresh the submit button through enableSubmit. Errors returned
 * by the flow mark the email field or open the error page. The last email sent is kept in a static
 * field, shared by every instance.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.ResetPasswordEvent;
import com.calranor.playground.presentation.BaseView;
import com.calranor.playground.presentation.EditTextBundle;
import com.calranor.playground.presentation.EditTextBundlesView;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.RippleLayout;
import com.calranor.playground.presentation.text.LineBreakTransformMethod;

public class ForgotPasswordView extends EditTextBundlesView implements View.OnFocusChangeListener, View.OnClickListener, TextView.OnEditorActionListener 
{
	/**
	 * The email of the last reset request; set only when a callback was there to receive the
	 * event, and kept across instances since it is static.
	 */
	public static String s_sentEmail = null;
	
	/* Field */
	private EditTextBundle m_email = null;
	
	public ForgotPasswordView(Context context) 
	{
		super(context);
		
		setAnimation(BaseView.AnimationType.SLIDE_HORIZONTAL);
		Inflate(context, R.layout.pg_forgot_password_layout, this);
		
		initFields();
		bindEvents();
		startOpeningAnimation();
	}

	private void initFields() 
	{
		m_email = (EditTextBundle) findViewById(R.id.email_bundle);
		// On Android TV the email field starts selected and focused, since there is no touch input
		// to select it.
		if (isAndroidTv())
		{
			m_email.toggleSelectedState(true);
			m_email.getFocus();
		}
	}
	
	private void bindEvents() 
	{	
		// The base view's field attachment runs before any of this view's listeners are added.
		attachFields();
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		
		LinearLayout forgotPasswordForm = (LinearLayout) findViewById(R.id.forgot_password_form);
		// Tapping empty form space hides the keyboard, through onClick.
		forgotPasswordForm.setOnClickListener(this);
		
		ScrollView	scrollView = (ScrollView)findViewById(R.id.forgot_password_form_scrollview);
		View		keyboardReplacement = findViewById(R.id.forgot_password_form_keyboard_replacement);
		setupCenteredScrollView(scrollView,keyboardReplacement); 
		
		RippleLayout submitBtn = (RippleLayout) findViewById(R.id.submit_btn);
		submitBtn.Setup("defaultButtonStyle", getResources().getString(R.string.pg_Submit).toUpperCase(),R.id.submitButton, this);
		// Starts disabled; the text watcher and focus changes enable it once canBeSubmitted
		// allows.
		submitBtn.setEnabled(false);
		
		TextView forgotPasswordDetail = (TextView) findViewById(R.id.forgot_password_detail_lbl);
		forgotPasswordDetail.setTransformationMethod(new LineBreakTransformMethod());
		
		m_email.SetBaseView(this);
		m_email.m_editText.setOnFocusChangeListener(this);
		m_email.m_editText.setOnEditorActionListener(this);
		m_email.m_editText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void afterTextChanged(Editable s) 
			{
				enableSubmit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}
		
		});
	}

	@Override
	public void displayErrors(FlowErrorVector errorVector) 
	{
		for (int i=0; i<errorVector.size(); i++) 
		{
			FlowError error = errorVector.get(i);
			String errorString = getErrorDescriptionLocalization(error);
			// Only email-field errors and errors with no field are shown; errors for any other
			// field are ignored.
			if (error.getField() == FlowError.Field.kEmail) 
			{
				m_email.setErrorState(errorString);
			} 
			else if (error.getField() == FlowError.Field.kNone)
			{
				displayErrorPage(errorString, error);
			}
		}
	}
	
	private void resetPassword()
	{
		if (AuthenticationDisplayController.instance().m_callback != null)
		{
			// The email is saved only when a callback exists, so s_sentEmail matches a request
			// that was really sent.
			s_sentEmail = m_email.getText();
			AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new ResetPasswordEvent(s_sentEmail));
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		int id = v.getId();

		if (id == m_email.getEditText().getId())
		{
			m_email.toggleSelectedState(hasFocus);

			// Gaining focus switches the field to edit state; losing it with text validates the
			// email, showing errors but not success, and accepting the test token form.
			if (hasFocus)
				m_email.setEditState();
			else if (!m_email.isEmpty())
				InputFieldHelper.validateEmailField(this, m_email, true, false, true);
		}

		enableSubmit();
	}
	
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();

		if (id == R.id.back_btn) 
		{
			if (AuthenticationDisplayController.instance().m_callback != null) 
			{
				hideKeyboard();
				// Back is ignored entirely, keyboard included, when no callback is registered.
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnBack.swigValue()));
			}
		} 
		else if (id == R.id.submitButton) 
		{
			onSubmit(m_email.m_editText);
		}
		else if (id == R.id.forgot_password_form)
		{
			hideKeyboard();
		}
	}
	
	private void onSubmit(View view)
	{
		hideKeyboard(view.getId());
		resetPassword();
	}

	@Override
	protected void enableSubmit()
	{
		RippleLayout buttonLayout = (RippleLayout)findViewById(R.id.submit_btn);
		boolean enable = canBeSubmitted();
		buttonLayout.setEnabled(enable);
		// Focusability follows the enabled state so that key or remote navigation skips a disabled
		// button.
		buttonLayout.setFocusable(enable);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean consumed = false;

		int id = v.getId();

		// DONE and NEXT on the email field both validate it. An error consumes the action so the
		// keyboard stays for correction; otherwise the form submits and false is returned, letting
		// the default handling go on.
		if ( id == m_email.getEditText().getId() && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT))
		{
			ValidateFocusedField();
			if (m_email.m_isError)
			{
				consumed = true;
			}
			else
			{
				onSubmit(v);
			}
		}

		return consumed;
	}

	@Override
	public void ValidateFocusedField()
	{
		InputFieldHelper.validateEmailField(this, m_email, true, false, true);	
	}

	@Override
	public boolean OnKeyboardSubmit()
	{
		boolean validated = false;
		// Relies on the error flag left by the last validation rather than revalidating; an
		// erroneous email returns false and submits nothing.
		if (!m_email.m_isError)
		{
			onSubmit(GetFocusedTextField());
			validated = true;			
		}
		return validated;	
	}
}
