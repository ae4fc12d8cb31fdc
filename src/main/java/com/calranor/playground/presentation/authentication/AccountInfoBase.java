/*
 * Provides the shared form behavior for account creation: an email field, an age field and a
 * terms-of-service helper, while subclasses supply submission, error display and initial values.
 * The constructor inflates the common layout, then initFields looks up the two bundles and
 * bindEvents wires the focus, text, editor-action and click listeners, so initFields must run
 * before bindEvents. Each edit or focus change revalidates the field through InputFieldHelper and
 * recomputes the submit button from canBeSubmitted. While a field shows an error, the other
 * bundles are put in a disabled state. DisplayLegalLink works before or after bindEvents because
 * it caches the text until the helper exists.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calranor.playground.AccountInfoCreation;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.presentation.BaseView;
import com.calranor.playground.presentation.EditTextBundle;
import com.calranor.playground.presentation.EditTextBundlesView;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.RippleLayout;
import com.calranor.playground.presentation.authentication.TOSAccept.TOSAcceptCustomBase;
import com.calranor.playground.presentation.authentication.TOSAccept.TOSTextViewHTMLHelper;

/*
 * Allows users to submit account using email, age, password and conditions boxes
 * The user always submits email and age, but password, conditions are optional and depend on the logic of the view
 */
public abstract class AccountInfoBase extends EditTextBundlesView implements View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnClickListener
{
    // Form fields
    EditTextBundle m_email = null;
    /**
     * Bundles for the two fields every variant submits; null until initFields looks them up in the
     * inflated layout.
     */
    EditTextBundle m_age = null;
    /**
     * Created in bindEvents; DisplayLegalLink checks it for null to decide whether to apply the
     * link text or cache it.
     */
    TOSTextViewHTMLHelper m_tosViewHelper = null;
    /**
     * Link text that arrived before the helper existed; bindEvents applies it once the helper is
     * created.
     */
    private String m_legalLinkText = null;
 
    public AccountInfoBase(Context context)
    {
        super(context);
        // Set the view animation
        setAnimation(BaseView.AnimationType.SLIDE_HORIZONTAL);

        // Input the common layout
        Inflate(context, R.layout.pg_create_account_layout, this);
    }

    // Initialize the Views with the action events
    void initFields()
    {
        m_email = (EditTextBundle) findViewById(R.id.email_bundle);
        m_age = (EditTextBundle) findViewById(R.id.age_bundle);
        // On Android TV the email bundle is marked selected and given focus as soon as the fields
        // are found.
        if(isAndroidTv())
        {
            m_email.toggleSelectedState(true);
            m_email.getFocus();
        }
    }

    void bindEvents()
    {
        attachFields();
        // Tapping the blank form area hides the keyboard through onClick.
        LinearLayout toHide = (LinearLayout)findViewById(R.id.create_account_form);
        toHide.setOnClickListener(this);
        ScrollView scrollableContainer = (ScrollView)findViewById(R.id.create_account_form_scrollview);
        View visibilityElement = findViewById(R.id.create_account_keyboard_replacement);
        setupCenteredScrollView(scrollableContainer, visibilityElement);
        
        // Captured for the anonymous watchers, where this would refer to the TextWatcher rather
        // than the view.
        final BaseView baseView = this;

        m_email.SetBaseView(this);
        m_email.m_editText.setOnFocusChangeListener(this);
        m_email.m_editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // if the field is not empty, Validate the form
                if(!m_email.isEmpty())
                    InputFieldHelper.validateEmailField(baseView, m_email, false , true);
                // Submit state is recomputed after every edit, including when the field becomes
                // empty and no validation runs.
                enableSubmit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            {
            	// Runs before the text changes so the bundle can enter edit state while no form
            	// error is shown; see beforeTextBundleChanged.
            	beforeTextBundleChanged(m_email);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        m_age.SetBaseView(this);
        m_age.m_editText.setOnFocusChangeListener(this);
        m_age.m_editText.addTextChangedListener(new TextWatcher()
        {
            @Override
			public void afterTextChanged(Editable s) 
			{
               // if the field is not empty, Validate the form
                if(!m_age.isEmpty())
                    InputFieldHelper.validateAgeField(baseView, m_age, false);
                enableSubmit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				beforeTextBundleChanged(m_age);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}
        });

        // Legal Information
        m_tosViewHelper = new TOSTextViewHTMLHelper(this, createTOSAcceptCustomBase());
        // check we click on the checked box
        m_tosViewHelper.setOnCheckedChangeListener(new TOSTextViewHTMLHelper.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged()
            {
                enableSubmit();
            }
        });
        // Applies link text that DisplayLegalLink received before this helper was created.
        if (m_legalLinkText != null)
            m_tosViewHelper.setupLegalLink(m_legalLinkText);

        // Every bundle in m_list reports its Next and Done keyboard actions to onEditorAction.
        for (EditTextBundle current : m_list)
        {
            current.m_editText.setOnEditorActionListener(this);
        }
    }

    /* Display legal link, or keep it until the helper is created
     */

    public void DisplayLegalLink(String p_legalLinkText)
    {
        if(m_tosViewHelper != null)
            m_tosViewHelper.setupLegalLink(p_legalLinkText);
        else
            m_legalLinkText = p_legalLinkText;
    }

    // Fill the fields with personal information
    void DisplayInitialInfo()
    {
        // Clears the change tracking of both bundles before the subclass fills in the initial
        // info.
        m_email.ResetValueChanged();
        m_age.ResetValueChanged();

        // The custom terms data is used once: it is handed to the subclass and then cleared on the
        // shared controller, so a later call passes null.
        DisplayInitialInfo(AuthenticationDisplayController.instance().m_tosAcceptCustomInfo);
        AuthenticationDisplayController.instance().m_tosAcceptCustomInfo = null; // Reset the information
        startOpeningAnimation();
    }

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.create_account_form)
		{
			hideKeyboard();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{	
        // The field that gained or lost focus is validated first, so hasFormErrors reflects its
        // current text.
        int id = v.getId();
        validateFieldById(id);

        if (hasFormErrors())
        {
            // With an error present, only gaining focus starts the error transition; losing focus
            // leaves the states unchanged.
            if (hasFocus)
            {
                PerformErrorTransition();
            }
        }
        else
        {
	        // Only when there are no errors does the focused bundle toggle its selected look. Age
	        // is revalidated here with true, while its text watcher passes false.
	        if(id == m_email.getEditText().getId())
	        {
	        	m_email.toggleSelectedState(hasFocus);
	        	
	            if(hasFocus && !m_email.isEmpty())
		            InputFieldHelper.validateEmailField(this, m_email, false , true);              
	        }

	        else if (id == m_age.getEditText().getId())
	        {
	        	m_age.toggleSelectedState(hasFocus);
	        	
	            if(hasFocus && !m_age.isEmpty())
	            	InputFieldHelper.validateAgeField(this, m_age, true);            
	        }
	        
	        // bring the fields not being edited back to their normal state
	        setFieldsEnabled(true);
			enableSubmit();
        }
	}

    void beforeTextBundleChanged(EditTextBundle p_editTextBundle)
    {
        // Only the bundle receiving keyboard input enters edit state, and only when no form error
        // is shown. The following setFieldsEnabled(true) then resets the other bundles, skipping
        // this one because it is in edit state.
        if(!hasFormErrors() && p_editTextBundle.getEditText().isInputMethodTarget())
        {
        	p_editTextBundle.setEditState();
        	setFieldsEnabled(true);
        }
    }

	@Override
	protected void enableSubmit()
	{
	    RippleLayout submitBtn = (RippleLayout)findViewById(R.id.submit_btn);
	    // enable the submit btn
	    boolean validate = canBeSubmitted();
	    submitBtn.setEnabled(validate);
	    submitBtn.setFocusable(validate);
	}

	@Override
	public void PerformErrorTransition()
	{
		// Only the first bundle in error is shown; when there is none, nothing changes.
		EditTextBundle errorBundle = GetFirstErrorEditTextBundle();

		if(errorBundle != null)
		{          
		    // The other bundles are disabled first; disableBundle leaves any bundle whose
		    // m_isError flag is set untouched.
		    setFieldsEnabled(false);
		    
			errorBundle.setErrorState(errorBundle.m_currentErrorMessage);
		}
	}
	
	/* Disable / Enable all fields (except the selected one, ie. the one with an error status)
	 */
	
    protected void setFieldsEnabled(boolean p_enabled)
    {
    	for (EditTextBundle current : m_list)
    	{
    		if(p_enabled)
    		{
    			// A bundle in edit state keeps that state; every other bundle, including one in
    			// error, goes back to normal.
    			if (current.m_currentState != EditTextBundle.EditTextState.kEdit)
    				current.setNormalState();
    		}
    		else
    		{
    			disableBundle(current);
    		}
    	}
    }
    
    protected void disableBundle(EditTextBundle bundle)
    {
    	if (!bundle.m_isError) // disable every field except the current selected one
    		bundle.setDisabledState();
    }

	
@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
{
    // Returning false lets the default keyboard handling run. True is returned only when the
    // edited field is itself the first one in error, which consumes the action.
    boolean value = false;
    // on Next or Done, validate the field and show its error
    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) 
    {
        // validate the field
        int id = v.getId();
        validateFieldById(id);
        
        EditTextBundle bundle = GetFirstErrorEditTextBundle();
        if(bundle != null) // an error occured
        {
            // An error in a different bundle does not stop the action; only the edited field's own
            // error is shown here.
            if(bundle.getEditText() == v)
            {
                PerformErrorTransition();
                value = true;
            }
        }
    }
    return value;
}

	@Override
	public void ValidateFocusedField()
	{
		// Expects a text field to have focus, since its id is read directly.
		EditText editText = GetFocusedTextField();
		validateFieldById(editText.getId());
	}

protected void validateFieldById(int p_id)
{
    // Any id other than email or age is ignored. Both validators receive true here, unlike the
    // email and age text watchers, which pass false as that argument.
    if(p_id == m_email.getEditText().getId())
        InputFieldHelper.validateEmailField(this, m_email, true , true);
    
    else if (p_id == m_age.getEditText().getId())
        InputFieldHelper.validateAgeField(this, m_age, true);
}

@Override
public boolean onEditingTouch(EditTextBundle p_bundle)
{
	// Stays true unless another field ends up in error while p_bundle is not a password field.
	boolean value = true;
	
	// Touching the bundle already in error resets every other bundle to normal state.
	if(p_bundle.m_isError)
	{
    	for (EditTextBundle current : m_list)
    	{
    		if (current != p_bundle)
    			current.setNormalState();
    	}
	}
	else
	{	
		EditTextBundle errorBundle = null;
		for (EditTextBundle current : m_list)
		{
			// Only other bundles that are currently invalid are revalidated.
			// PerformErrorTransition then shows whichever bundle GetFirstErrorEditTextBundle
			// returns, not necessarily errorBundle.
			if (current != p_bundle && !current.isValid())
			{
				int id = current.getEditText().getId();
				validateFieldById(id);
				
				if (current.m_isError)
				{
					errorBundle = current;
                    if(!IsPasswordField(p_bundle))
                        value = false;
				}
			}	
		}
		
		if(errorBundle != null)
		{
			PerformErrorTransition();
		}
	}
	
    return value;
}

    boolean IsPasswordField(EditTextBundle p_bundle)
    {
        // The base form has no password field. A subclass can override this so that touching such
        // a field still returns true despite errors elsewhere.
        return false;
    }

    @Override
    public abstract void displayErrors(FlowErrorVector p_errorVector);
    /**
     * Receives the custom terms data stored on AuthenticationDisplayController, which is null if
     * an earlier call already consumed it.
     */
    protected abstract void DisplayInitialInfo(TOSAcceptCustomBase p_custom);
    /**
     * Called once from bindEvents to build the terms helper.
     */
    protected abstract TOSAcceptCustomBase createTOSAcceptCustomBase();
    public abstract void submitAccountCredentials();
    public abstract void FillAccountInfo(AccountInfoCreation p_info, String p_firstPartyUsername);
    
}
