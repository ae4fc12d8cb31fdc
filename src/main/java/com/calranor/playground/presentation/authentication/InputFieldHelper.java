/*
 * Checks email, password and age text through AccountInfoCreationValidator and maps each result
 * onto a field bundle's state. Each field method treats empty text as a neutral unvalidated state,
 * shows a failure as an error with the localized message (displayed only if displayError is set),
 * and marks success as validated. The views above call these methods on focus changes, text edits
 * and fills.
 */
package com.calranor.playground.presentation.authentication;

import com.calranor.playground.AccountInfoCreationValidator;
import com.calranor.playground.AccountInfoError;
import com.calranor.playground.presentation.BaseView;
import com.calranor.playground.presentation.EditTextBundle;

class InputFieldHelper
{
    public static boolean isEmailValid(String _email)
    {
        // Uses the validator's single-argument email check and changes no field state.
        return AccountInfoCreationValidator.ValidateEmail(_email).IsSuccess();
    }

	public static void validateEmailField(BaseView view, EditTextBundle editTextField, boolean displayError, boolean displaySuccess) 
	{
		// The four-argument form never accepts the test token form.
		validateEmailField(view, editTextField, displayError, displaySuccess, false);
	}
	
	public static void validateEmailField(BaseView view, EditTextBundle editTextField, boolean displayError, boolean displaySuccess, boolean allowForTestGetAuthToken) 
	{
		String email = editTextField.getText();

		// Empty text is not an error: the field is just marked unvalidated with no success
		// display.
		if (!email.isEmpty())
		{
			AccountInfoError validation = AccountInfoCreationValidator.ValidateEmail(email, allowForTestGetAuthToken);
			if (!validation.IsSuccess())
			{
				// The validator's localization code is resolved to text through the calling view.
				String errorMsg = view.getLocalizedString(validation.getLocalizationCode());
				editTextField.setErrorState(errorMsg, displayError);
			} 
			else 
			{
				editTextField.setValidatedState(displaySuccess);
			}
		} 
		else
		{
			editTextField.setValidatedState(false);
		}
	}
	
	public static void validatePasswordField(BaseView view, EditTextBundle editTextField, boolean displayError, boolean displaySuccess) 
	{
		String password = editTextField.getText();

		if (!password.isEmpty()) 
		{
			AccountInfoError validation = AccountInfoCreationValidator.ValidatePassword(password);
			if (!validation.IsSuccess()) 
			{
				String errorMsg = view.getLocalizedString(validation.getLocalizationCode());
				editTextField.setErrorState(errorMsg, displayError);
			} 
			else 
			{
				editTextField.setValidatedState(displaySuccess);
			}
		} 
		else 
		{
			editTextField.setValidatedState(false);
		}
	}

	public static void validateAgeField(BaseView view, EditTextBundle editTextField, boolean displayError) 
	{
		String age = editTextField.getText();

		if (!age.isEmpty())
		{
			AccountInfoError validation = AccountInfoCreationValidator.ValidateAge(age);
			if (!validation.IsSuccess())
			{
				String errorMsg = view.getLocalizedString(validation.getLocalizationCode());
				editTextField.setErrorState(errorMsg, displayError);
			} 
			else
			{
				// Unlike email and password, a valid age always shows its success state, as there
				// is no displaySuccess parameter.
				editTextField.setValidatedState(true);
			}
		}
		else
		{
			editTextField.setValidatedState(false);
		}
	}

}
