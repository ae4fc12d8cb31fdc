/*
 * Base for form pages built from EditTextBundle fields. attachFields finds the subclass's
 * EditTextBundle fields by reflection, registers this view as their listener and keeps them in
 * m_list, so it must run after those fields are assigned. Each editing event resets the other
 * fields to normal when none of them has an error and then calls the subclass's enableSubmit,
 * which can consult canBeSubmitted. Enter, Tab and the vertical arrows in a focused field pass
 * through hooks that subclasses override for validation, submission and error handling.
 */
package com.calranor.playground.presentation;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calranor.playground.presentation.authentication.AuthenticationBaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class EditTextBundlesView extends AuthenticationBaseView implements EditTextBundle.OnFieldEditingListener 
{

    protected final List<EditTextBundle> m_list = new ArrayList<EditTextBundle>();
    
    protected abstract void enableSubmit();
    
    protected EditTextBundlesView(Context context) {
        super(context);        
    }
        
	/**
	 * Always allows editing; a subclass can override this to refuse touches.
	 */
	@Override
	public boolean onEditingTouch(EditTextBundle editTextBundle) {
			
		return (true);
	}

	@Override
	public void onFieldEditing(EditTextBundle editTextBundle) {		
		if (this.m_centeredScrollView != null) {
    		m_centeredScrollView.onFieldEditing(editTextBundle);
    	}
		
		// Other fields are reset only when none of them has an error, so an error shown elsewhere
		// stays visible while this field is edited.
		if (!hasErrorsExcept(editTextBundle)) {
			for (EditTextBundle bundle : m_list) {
	            if (bundle != editTextBundle) {
	                bundle.setNormalState();
	            }
	        }
		}
				
		this.enableSubmit();
	}
	
	/**
	 * False when any field is shown and empty, or when any field has m_isError, including errors
	 * not shown inline; an empty list gives true.
	 */
	protected boolean canBeSubmitted() {		
        for (EditTextBundle bundle : this.m_list) {
            if (bundle.isValid()) {
                return (false);
            }
        }
               
        for (EditTextBundle editTextBundle : this.m_list) {
            if (editTextBundle.m_isError) {
                return (false);
            }
        }
        return (true);
    }	
	
	protected boolean hasFormErrors() {
	    return (hasErrorsExcept(null));
    }
	
	/**
	 * visibleId is compared with each EditText id, which may be the edittext_id given in XML.
	 */
	protected void handleFocusChange(int visibleId, boolean hasFocus) 
    {
        for(EditTextBundle bundle : this.m_list)
        {
        	if (bundle.m_editText.getId() == visibleId) {
        		// Change the style
        		bundle.toggleSelectedState(hasFocus);        		
        	}
        }
    }

    private boolean hasErrorsExcept(EditTextBundle editTextBundleToExclude) {
    	boolean hasError = false;
    	
        for (EditTextBundle editTextBundle : this.m_list) {
            if (editTextBundle.m_isError && (editTextBundle != editTextBundleToExclude)) {
                hasError = true;

                break;
            }
        }

		return (hasError);
    }
    
	/**
	 * The list is rebuilt from scratch, so repeated calls add no duplicates. Only fields declared
	 * exactly as EditTextBundle match; null fields are skipped, and so are unreadable ones, with a
	 * printed stack trace.
	 */
	protected void attachFields() {
        m_list.clear();

        for (Field field : getInheritedFields(getClass())) {
            field.setAccessible(true);
            Class<?> classType = field.getType();

            if (classType == EditTextBundle.class) {
                try {
                    EditTextBundle currentTextBundle = (EditTextBundle) field.get(this);

                    if (currentTextBundle != null) {
                        currentTextBundle.setOnFieldEditingListener(this);
                        m_list.add(currentTextBundle);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
    /**
     * Returns the first field with an error unless an erroring field is in edit state, in which
     * case the last such field wins. Example: A and B both in error with B being edited gives B;
     * with neither being edited it gives A.
     */
    protected EditTextBundle GetFirstErrorEditTextBundle() {
    	EditTextBundle editTextBundle = null;
    	
        for(EditTextBundle bundle : this.m_list)
        {
        	if (bundle.m_isError)        		
        	{
        		if ((editTextBundle == null) || (bundle.m_currentState == EditTextBundle.EditTextState.kEdit)) {        			
            		// Keep the first match or the edited one
        			editTextBundle = bundle;
        		}        		
        	}
        }          
        
        return (editTextBundle);
    }
    
    public EditText GetFocusedTextField() {
        for (EditTextBundle textField : m_list) {
            if (textField.m_editText.isFocused()) {
                return (textField.m_editText);
            }
        }

        return null;
    }

    public void ValidateFocusedField() {
        // By default nothing to do
    }

    public void PerformErrorTransition() {
        // By default nothing to do
    }

    public boolean OnKeyboardSubmit() {
        // By default nothing to do
        return (false);
    }
    
	/**
	 * The key action is not checked, so the hooks run for both key down and key up. Enter first
	 * offers OnKeyboardSubmit, and true keeps the event consumed. Otherwise, if the focused field
	 * is the one GetFirstErrorEditTextBundle picks, PerformErrorTransition runs and the event is
	 * consumed; every other case goes to the normal dispatch.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean consumed = true;
        EditText focusedEditText = GetFocusedTextField();

        // Intercept "Return", "Tab" and the vertical arrows
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB
        		|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN  || keyCode == KeyEvent.KEYCODE_DPAD_UP)
                 && (focusedEditText != null)) {
            ValidateFocusedField();

            boolean fallBackToDefault = true;

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                fallBackToDefault = !OnKeyboardSubmit();
            }

            if (fallBackToDefault) {
                EditTextBundle errorEditTextBundle = GetFirstErrorEditTextBundle();

                // Is the focused field the one in error ?
                if ((errorEditTextBundle != null) && (errorEditTextBundle.getEditText() == focusedEditText))
                {
                    PerformErrorTransition();
                } else {
                    consumed = super.dispatchKeyEvent(event);
                }
            }
        }
        else {
            consumed = super.dispatchKeyEvent(event);
        }

        return (consumed);
    }

}
