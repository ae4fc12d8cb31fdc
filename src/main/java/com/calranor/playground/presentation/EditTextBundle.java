/*
 * Builds one form input row from an inflated layout: an EditText, a right-hand button that either
 * toggles password masking (eye) or clears the text, a details or error line below it, and an
 * optional password strength bar. init reads the custom XML attributes once and uses the bundle
 * type to choose the input type, length limit and masking. Touches, clicks and every text change
 * after the first state call lead to startEditing, which switches to edit state, asks the page for
 * the keyboard and notifies the OnFieldEditingListener. The public state methods change
 * backgrounds, right-button icons and the view tag (0 normal, 1 error); hasError reads the tag
 * together with m_isError.
 */
package com.calranor.playground.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranor.playground.presentation.authentication.PasswordCheckBar;
import com.calranor.playground.presentation.skin.SkinManager;

public class EditTextBundle extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Callbacks to the owning page. onEditingTouch decides whether touches and clicks may start
     * editing, and onFieldEditing is called whenever editing starts and on some touches of the
     * EditText.
     */
    public static interface OnFieldEditingListener {
        boolean onEditingTouch(EditTextBundle editTextBundle);

        void onFieldEditing(EditTextBundle editTextBundle);
    }

    /**
     * Values kept in the view tag as the Integer from IntValue; hasError compares the tag with
     * kError's value.
     */
    static private enum BundleTag {
        kNormal,
        kError;

        /**
         * Maps 0 to kNormal and 1 to kError; any other index falls back to kNormal instead of
         * failing.
         */
        static BundleTag FromInt(int index) {
        	BundleTag bundleTag = null;
        	
            switch (index) {
                case 0:
                	bundleTag = BundleTag.kNormal;
                    break;
                    
                case 1:
                	bundleTag = BundleTag.kError;
                    break;
                    
                default:
                	bundleTag = BundleTag.kNormal;                	
                	break;
            }
                     
            return (bundleTag);
        }
        
        /**
         * Inverse of FromInt: kNormal gives 0 and kError gives 1.
         */
        int IntValue() {
            int iIntValue = 0;

            switch (this) {
                case kNormal:
                    // Nothing to do
                    break;

                case kError:
                    iIntValue = 1;
                    break;
            }

            return iIntValue;
        }

    }

    /**
     * Field kind read from the bundleType XML attribute; init derives the input type, length
     * filter and initial masking from it.
     */
    private static enum BundleType {
        kEmail,
        kPassword,
        kAge;

        /**
         * Index order from XML is 0 email, 1 password, 2 age; an unknown index gives kEmail, and
         * so does a missing attribute, because init reads it with default 0.
         */
        static BundleType FromXml(int index) {
        	BundleType type = null;
        	
            switch (index) {
                case 0:
                    type = BundleType.kEmail;
                    break;

                case 1:
                    type = kPassword;
                    
                    break;

                case 2:
                    type = kAge;
                    
                    break;
                                        
                default:   
                	type = BundleType.kEmail;                	
                	break;
            }
                        
            return (type);
        }
    }

    /**
     * Page asked to show the keyboard when editing starts; while it is null, startEditing skips
     * the keyboard request.
     */
    private BaseView 									m_pageView = null;
    private Context 									m_context = null;
    public  EditText 									m_editText = null;
    private LinearLayout 								m_rightButtonLayout = null;
    private Button 										m_rightButton = null;
    private LinearLayout								m_layoutContainer;
    private RelativeLayout								m_editTextContainer;
    private OnFieldEditingListener 						m_onFieldEditingListener;
    private boolean 									m_hasEyeButton = false;
    /**
     * Whether the text is shown unmasked; init sets it to false only for password bundles, and it
     * decides which eye icon is drawn.
     */
    private boolean 									m_isTextVisible = true;
    private float 										m_rightButtonWidth;
    private float 										m_rightButtonHeight;
    private TextView 									m_detailsTextView = null;
    private PasswordCheckBar 							m_passwordCheckBar = null;
    public  boolean 									m_isClearOnTouch = false;
    public  boolean 									m_isError = false;
    boolean 											m_editable = false;
    private boolean 									m_readonly = false;
    /**
     * Hint saved by hideHint; showHint puts it back only when it is non-empty.
     */
    private String 										m_currentHintValue = "";
    public  String 										m_currentErrorMessage = "";
    /**
     * Text used by ShowDetailsMessage and, through HideErrorView, after an error is cleared; only
     * ShowDetailsMessage(String) sets it, not the details XML attribute.
     */
    private String 										m_detailsMessage;
    /**
     * Listener captured in init so that setEditableText can reattach it after it was removed to
     * block typing.
     */
    private KeyListener									m_currentKeyListener = null;
    /**
     * Input type chosen in init from the bundle type and set again whenever the key listener is
     * restored.
     */
    private int											m_inputType = 0;
    private TextView 									m_placeholderTextView = null;
    
    /**
     * Set on each text change and cleared only by the watcher's constructor and ResetValueChanged.
     */
    public boolean m_valueChangedOnce = false;
    /**
     * Null until the first state method runs; onTouch branches on it, and the text watcher calls
     * startEditing only once it is set.
     */
    public EditTextState m_currentState;

    public enum EditTextState {

        kNormal,
        kEdit,
        kDisabled,
        kValidated,
        kError;
    }

    public EditTextBundle(Context context) {
        super(context);
        init(context, null);
    }

    public EditTextBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTextBundle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Called by every constructor; with the code-only constructor attrs is null, and each
     * attribute then takes its default.
     */
    void init(Context context, AttributeSet attrs) {
        this.m_context = context;

        // Inflation has to come first, because every findViewById below looks up children of the
        // inflated layout.
        inflate(getContext(), R.layout.pg_edittextbundle, this);

        // Analyse the custom attributes
        TypedArray a = this.m_context.obtainStyledAttributes(attrs, R.styleable.EditTextBundle);

        // Get the "hasEyeButton" value
        m_hasEyeButton = a.getBoolean(R.styleable.EditTextBundle_has_eye_button, false);
        BundleType bundleType = BundleType.FromXml(a.getInt(R.styleable.EditTextBundle_bundleType, 0));
        boolean hasStrengthBar = a.getBoolean(R.styleable.EditTextBundle_has_strength_bar, false);
        String details = a.getString(R.styleable.EditTextBundle_details);
        String editTextHint = a.getString(R.styleable.EditTextBundle_label);
        // -1 marks a missing reference, so the id and next-focus overrides below are skipped.
        int nextViewId = a.getResourceId(R.styleable.EditTextBundle_next_view_id, -1);
        int editTextId = a.getResourceId(R.styleable.EditTextBundle_edittext_id, -1);
        
        
        m_layoutContainer = (LinearLayout) findViewById(R.id.main_layout);
        m_editTextContainer = (RelativeLayout) findViewById(R.id.edittext_layout);
        // Touches anywhere on the text container reach onTouch, which starts editing for any view
        // other than the EditText itself.
        m_editTextContainer.setOnTouchListener(this);

        m_editText = (EditText) findViewById(R.id.edittext);
        
        // Add the placeholder to the editText
        m_editText.setHint(editTextHint);

        // Add the OnTouchListener to the EditText
        m_editText.setOnTouchListener(this);

        // Add the TextWatcher to the EditText
        m_editText.addTextChangedListener(new BundleTextWatcher());
        
        // The EditText gets the XML id so that startEditing's keyboard request and
        // handleFocusChange in the bundles view can identify it.
        if (editTextId != -1)
        {
        	m_editText.setId(editTextId);
        }
        
        if (nextViewId != -1)
        {
        	m_editText.setNextFocusDownId(nextViewId);
        }
        
        // Saved before any locking so that setEditableText can restore the same listener.
        m_currentKeyListener = m_editText.getKeyListener();
        
        switch (bundleType) {
            case kEmail:
                m_inputType = InputType.TYPE_CLASS_TEXT | 
                		      InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

                break;

            case kPassword:
                m_inputType = InputType.TYPE_CLASS_TEXT | 
                		      InputType.TYPE_TEXT_VARIATION_PASSWORD;
                // Passwords are capped at 16 characters.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

                break;

            case kAge:
                m_inputType = InputType.TYPE_CLASS_NUMBER;
                // Age accepts at most two digits, so 0 to 99, and its container is narrowed to the
                // age field width.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                ViewGroup.LayoutParams layoutParams = m_editTextContainer.getLayoutParams();
                layoutParams.width = (int) getResources().getDimension(R.dimen.age_field_width);
                m_editTextContainer.setLayoutParams(layoutParams);
                
                break;
        }
        
        m_editText.setInputType(m_inputType);

        // Apply the skin to the editText
        SkinManager.instance().applyTo("pgEditTextNormalStyle", m_editText);

        // Configure the right button
        m_rightButtonLayout = (LinearLayout) findViewById(R.id.right_button_layout);
        m_rightButton = (Button) findViewById(R.id.right_button);

        // The eye starts with the light hidden icon and an unclickable layout; setEditState and
        // setNormalState make it clickable.
        if (m_hasEyeButton) {
            m_rightButton.setBackgroundResource(R.drawable.icon_hidden_light);
            m_rightButtonLayout.setClickable(false);

            // Make the button appear
            m_rightButton.setVisibility(View.VISIBLE);
        }

        // Add the click listener to the right button
        m_rightButtonLayout.setOnClickListener(this);

        // Get the dimension configured in the XML
        m_rightButtonWidth = a.getDimension(R.styleable.EditTextBundle_right_button_width, getResources().getDimension(R.dimen.input_clear_size));
        m_rightButtonHeight = a.getDimension(R.styleable.EditTextBundle_right_button_height, getResources().getDimension(R.dimen.input_clear_size));
        // Both sizes are read before recycle, since the TypedArray must not be used afterwards;
        // each defaults to the input_clear_size dimension.
        a.recycle();

        // Apply the dimensions
        setRightButtonSize();

        // Configure the details textview
        m_detailsTextView = (TextView) findViewById(R.id.details_textview);

        // Show the details text if defined
        if ((details != null) && (!details.isEmpty())) {
            // The XML details text is shown here directly and is not stored in m_detailsMessage.
            m_detailsTextView.setText(details);

            m_detailsTextView.setVisibility(View.VISIBLE);
            // The theme-aware getColor overload exists from API 23; older releases use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                m_detailsTextView.setTextColor(getResources().getColor(R.color.white70, m_context.getTheme()));
            } else {
                m_detailsTextView.setTextColor(getResources().getColor(R.color.white70));
            }
        }

        // Add a tag to the bundle
        setTag(BundleTag.kNormal.IntValue());

        // The bar's container is placed inside the text container, pinned to its bottom and ending
        // left of the right button, at the password bar height; PasswordCheckBar then draws into
        // it.
        if (hasStrengthBar) {
            LinearLayout strengthBarContainer = new LinearLayout(this.m_context);
            
            strengthBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            strengthBarContainer.setId(R.id.strengthBarContainer);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
            												      				  	 getResources().getDimensionPixelSize(R.dimen.input_password_bar_height));
            
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.LEFT_OF, R.id.right_button_layout);
            
            strengthBarContainer.setLayoutParams(params);

            this.m_editTextContainer.addView(strengthBarContainer);
            this.m_passwordCheckBar = new PasswordCheckBar(m_context, strengthBarContainer);
        }

        // Password bundles start masked, matching m_isTextVisible; every other type shows plain
        // text.
        if (bundleType == BundleType.kPassword) {
            m_editText.setTransformationMethod(new PasswordTransformationMethod());
            m_isTextVisible = false;
        } else {
            m_editText.setTransformationMethod(null);
            m_isTextVisible = true;
        }
    }

    /**
     * Hides the inner container, not the bundle itself, so isVisible and therefore isValid become
     * false; it also zeroes the bundle's margins, which needs the bundle to already have layout
     * params from a parent.
     */
    public void Hide() {
        getLayoutContainer().setVisibility(GONE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, 0);
        this.setLayoutParams(layoutParams);
    }

    public void SetBaseView(BaseView pageView) {
        this.m_pageView = pageView;
    }

    public void setOnFieldEditingListener(OnFieldEditingListener p_onFieldEditingListener) {
        this.m_onFieldEditingListener = p_onFieldEditingListener;
    }

    public String getText() {
        return m_editText.getText().toString();
    }

    public void setText(CharSequence text) {
        m_editText.setText(text);
    }

    private void setRightButtonSize() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) m_rightButtonWidth, (int) m_rightButtonHeight);

        m_rightButton.setLayoutParams(params);
    }

    private boolean isVisible() {
        return (m_layoutContainer.getVisibility() == View.VISIBLE);
    }

    public boolean isEmpty() {
        return (m_editText.getText().toString().isEmpty());
    }

    /**
     * True only when the field is shown and empty; canBeSubmitted treats true as blocking, so a
     * hidden empty field never blocks.
     */
    public boolean isValid() {
        return ((isVisible() && isEmpty()));
    }

    /**
     * With no listener every touch may start editing; otherwise the listener can refuse.
     */
    private boolean isTouchable() {
        return (m_onFieldEditingListener == null ? true : m_onFieldEditingListener.onEditingTouch(this));
    }

    /**
     * Returns requestFocus's result, which is false once setDisabledFeatures has made the EditText
     * unfocusable.
     */
    public boolean getFocus() {
        return (m_editText.requestFocus());
    }

    /**
     * Only the right-button layout is given this click listener here. With an eye it flips masking
     * and icon and enters edit state; otherwise it clears the text, which also fires the text
     * watcher, and hides itself. Either way editing then starts if the listener allows it.
     */
    @Override
    public void onClick(View v) {
        // Is it the right button ?
        if (v == m_rightButtonLayout) {
            // Has this field the eye button ?
            if (m_hasEyeButton) {
                // Toggle the visibility
                if (m_isTextVisible) {
                    m_editText.setTransformationMethod(new PasswordTransformationMethod());
                    m_rightButton.setBackgroundResource(R.drawable.icon_hidden);

                    // The text is now hidden
                    m_isTextVisible = false;
                } else {
                    m_editText.setTransformationMethod(null);
                    m_rightButton.setBackgroundResource(R.drawable.icon_show);

                    // The text is now visible
                    m_isTextVisible = true;
                }

                setEditState();

                // Move the cursor to the end
                m_editText.setSelection(m_editText.getText().length());
            } else {
                m_editText.setText("");
                m_rightButton.setBackgroundColor(Color.TRANSPARENT);
                m_rightButtonLayout.setClickable(false);
            }
        }

        if (isTouchable()) {
            startEditing();
        }
    }

    /**
     * Returns true to swallow the event, except when the EditText itself is touched in edit,
     * disabled or validated state. A touch on the container starts editing on any event, a touch
     * in error state clears the text if requested and starts editing, and in normal or null state
     * only ACTION_UP does; a refusal from the listener still swallows the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = true;

        if (isTouchable()) {
            // The switch has only a default branch, so every view id takes the same path.
            switch (v.getId()) {

                default:
                	if (v != m_editText) 
                	{
                		startEditing();
                	} 
                	else if (m_currentState == EditTextState.kEdit || 
                		     m_currentState == EditTextState.kDisabled ||
                		     m_currentState == EditTextState.kValidated) 
                	{
                		if (m_onFieldEditingListener != null) {
                    		m_onFieldEditingListener.onFieldEditing(this);
                    	}
                    	
                    	// Returning false lets the EditText handle the touch itself, for example
                    	// to place the cursor while the field is already being edited.
                    	consumed = false;
                	} 
                	else if (m_currentState == EditTextState.kError) 
                	{
                		// Clear the text if requested
        	            if (m_isClearOnTouch) 
        	            {
        	                m_editText.setText("");
        	            }

        	            startEditing();        	            
                	} 
                	else if (event.getAction() == MotionEvent.ACTION_UP)
                	{
                		// Clear the text if requested
        	            if (m_isClearOnTouch) 
        	            {
        	                m_editText.setText("");
        	            }

        	            // Waiting for ACTION_UP means one tap starts editing once, instead of once
        	            // for each down and move event.
        	            startEditing();        	            
                	}

                    break;
            }

        }

        return (consumed);
    }

    public boolean hasError() {
        // Both conditions are needed. An error set with displayInlineError false sets m_isError
        // but leaves the normal tag, so this returns false. The int is boxed to an Integer, so
        // equals() matches the stored tag.
        return (m_isError && getTag().equals(BundleTag.kError.IntValue()));
    }

    /**
     * Edit state is set first, so an inline error is gone before the page shows the keyboard for
     * this EditText id and the listener is called.
     */
    private void startEditing() {
        setEditState();

        if (m_pageView != null) {
            m_pageView.showKeyboard(m_editText.getId());
        }

        if (m_onFieldEditingListener != null) {
            m_onFieldEditingListener.onFieldEditing(this);
        }
    }

    /**
     * Puts the row back in its resting look and then locks or unlocks it according to readonly.
     * Clearing the text fires the watcher, which runs startEditing whenever a state is already
     * set, before the normal state is applied.
     */
    public void setNormalState() {
        // Clear the text if requested
        if (m_isClearOnTouch) {
            m_editText.setText("");
        }

        if (m_hasEyeButton) {
            // Display the right icon depending on the text visibility
            m_rightButton.setBackgroundResource(m_isTextVisible ? R.drawable.icon_show_light : R.drawable.icon_hidden_light);
            m_rightButtonLayout.setClickable(true);
        } else {
            // Hide the clear button
            m_rightButton.setBackgroundColor(Color.TRANSPARENT);
            m_rightButtonLayout.setClickable(false);
        }

        // Change the state
        setTag(BundleTag.kNormal.IntValue());
        m_currentState = EditTextState.kNormal;
        m_isError = false;

        if (isEmpty() && !m_hasEyeButton) {
            m_rightButton.setBackgroundColor(Color.TRANSPARENT);
            m_rightButtonLayout.setClickable(false);
        }

        // A readonly bundle stays locked even after returning to normal.
        if (m_readonly) {
            setDisabledFeatures();
        } else {
            setEnableFeatures();
        }
    }

    /**
     * Counterpart of setDisabledFeatures; focusability and the key listener come back through
     * setEditableText.
     */
    private void setEnableFeatures() {
        m_editTextContainer.setBackgroundResource(R.drawable.pg_edittext_background_normal);
        setTag(BundleTag.kNormal.IntValue());
        m_editText.setEnabled(true);

        setEditableText(true);
    }

    /**
     * Locks the field by disabling it and removing focusability, so touches and requestFocus stop
     * reaching it; the key listener and m_editable are left as they are.
     */
    private void setDisabledFeatures() {
        m_editTextContainer.setBackgroundResource(R.drawable.pg_edittext_background_disabled);
        setTag(BundleTag.kNormal.IntValue());
        m_editText.setEnabled(false);
        m_editTextContainer.setEnabled(false);
        m_editText.setFocusable(false);
        m_editText.setFocusableInTouchMode(false);
    }

    public void setDisabledState() {
        m_currentState = EditTextState.kDisabled;

        setDisabledFeatures();
    }

    /**
     * Only an inline error (tag 1) is cleared here, and HideErrorView replaces its message with
     * the stored details message. Without an eye the clear button appears only for non-empty text.
     */
    public void setEditState() {
        m_currentState = EditTextState.kEdit;

        if (hasError()) {
            // Remove the error and hide its message
            m_isError = false;
            HideErrorView();
        }

        SkinManager.instance().applyTo("pgEditTextPressedStyle", m_editTextContainer);
        setEditableText(true);

        if (m_hasEyeButton) {
            m_rightButton.setBackgroundResource(m_isTextVisible ? R.drawable.icon_show : R.drawable.icon_hidden);
            m_rightButtonLayout.setClickable(true);
        } else if (!isEmpty()) {
            m_rightButton.setBackgroundResource(R.drawable.pg_erase);
            m_rightButtonLayout.setClickable(true);
        }

        setTag(BundleTag.kNormal.IntValue());
    }

    /**
     * Removes any error message and marks the row validated; a readonly bundle is locked again.
     */
    public void setValidatedState(boolean displayValidatedState) {
        if (m_isError) {
            HideErrorView();
        }

        m_isError = false;
        m_currentState = EditTextState.kValidated;
        if (m_readonly) {
            setDisabledFeatures();
        }
    }

    public void setErrorState(String errorMessage) {
        setErrorState(errorMessage, true);
    }

    /**
     * m_isError and the error state are always set, but the error background, tag 1, message and
     * right button only when displayInlineError is true. A non-inline error therefore survives
     * setEditState, and canBeSubmitted keeps refusing until setNormalState or setValidatedState.
     */
    public void setErrorState(String errorMessage, boolean displayInlineError) {
        this.m_isError = true;
        this.m_currentState = EditTextState.kError;
        this.m_currentErrorMessage = errorMessage;
        // Enabled here even for readonly bundles; the readonly check at the end disables it again.
        this.m_editText.setEnabled(true);

        if (displayInlineError) {
            setEditableText(true);
            m_editTextContainer.setBackgroundResource(R.drawable.pg_edittext_background_error);
            setTag(BundleTag.kError.IntValue());
            ShowErrorMessage(errorMessage);

            if (m_hasEyeButton) {
                // Display the right icon depending on the text visibility
                m_rightButton.setBackgroundResource(m_isTextVisible ? R.drawable.icon_show : R.drawable.icon_hidden);
                m_rightButtonLayout.setClickable(true);
            } else if (!isEmpty()) {
                m_rightButton.setBackgroundResource(R.drawable.pg_erase);
                m_rightButtonLayout.setClickable(true);
            }
        }

        if (m_readonly) {
            setDisabledFeatures();
        }
    }
    
    /**
     * Features are applied only when the flag actually changes; the flag is stored in either case.
     */
    public void setReadonly(boolean readonly) {
    	if (readonly != m_readonly) {
    		if (readonly) {
    			setDisabledFeatures();
    		} else {
    			setEnableFeatures();
    		}
    	}
    	
        m_readonly = readonly;        
    }

    /**
     * Focus gain means edit state and focus loss means normal state, which can clear the text when
     * m_isClearOnTouch is set.
     */
    public void toggleSelectedState(boolean hasFocus) {
        if (hasFocus) {
            setEditState();
        } else {
            setNormalState();
        }
    }

    private void hideHint() {
        if (m_editText.getHint() != null) {
            m_currentHintValue = this.m_editText.getHint().toString();
            m_editText.setHint("");
        }
    }

    public void showHint() {
        if (!m_currentHintValue.isEmpty()) {
            m_editText.setHint(m_currentHintValue);
        }
    }

    /**
     * Redefines the View selection flag as being in edit state.
     */
    @Override
    public boolean isSelected() {
        return (m_currentState == EditTextState.kEdit);
    }

    /**
     * Typing is blocked by removing the key listener, so false keeps the field enabled and
     * focusable. On true the saved listener is restored only if it was removed, and the saved
     * input type is set again because setKeyListener also changes the input type.
     */
    private void setEditableText(boolean editableText) {
        this.m_editable = editableText;

        if (editableText) {
            m_editText.setEnabled(true);
            m_editTextContainer.setEnabled(true);
            m_editText.setFocusable(true);
            m_editText.setFocusableInTouchMode(true);           
            if (m_editText.getKeyListener() == null)
            {
            	 m_editText.setKeyListener(m_currentKeyListener);
            	 m_editText.setInputType(m_inputType);
            }
        } else {
            m_editText.setKeyListener(null);
        }
    }

    //============================================================================================================
    // GETTERS
    //============================================================================================================
    public LinearLayout getLayoutContainer() {
        return m_layoutContainer;
    }

    public EditText getEditText() {
        return m_editText;
    }

    /**
     * Added in init, so it sees every change, including programmatic setText calls.
     */
    private class BundleTextWatcher implements TextWatcher {

        BundleTextWatcher() {
            m_valueChangedOnce = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updatePlaceholder();
            m_valueChangedOnce = true;
            // m_currentState is null until the first state call, so earlier text changes don't
            // start editing; after that every change, typed or set in code, moves to edit state.
            if (m_currentState != null) {
                // We must hide the error message and remove it
                startEditing();
            }

            if (hasError() && m_onFieldEditingListener != null) {
                m_onFieldEditingListener.onFieldEditing(EditTextBundle.this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void updatePlaceholder() {
        if (m_placeholderTextView != null) {
            m_placeholderTextView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    //============================================================================================================
    // MESSAGE
    //============================================================================================================
    public void ShowDetailsMessage() {
        // Shows the stored details message in normal weight and muted color, or hides the line
        // when none is stored.
        if ((m_detailsMessage != null) && (!m_detailsMessage.isEmpty())) {
            m_detailsTextView.setVisibility(View.VISIBLE);
            m_detailsTextView.setText(m_detailsMessage);
            m_detailsTextView.setTypeface(null, Typeface.NORMAL);

            if (android.os.Build.VERSION.SDK_INT < 23) {
                m_detailsTextView.setTextColor(getResources().getColor(R.color.white70));
            } else {
                m_detailsTextView.setTextColor(getResources().getColor(R.color.white70, m_context.getTheme()));
            }
        } else {
            m_detailsTextView.setVisibility(View.GONE);
        }
    }

    public void ShowDetailsMessage(String message) {
        m_detailsMessage = message;
        ShowDetailsMessage();
    }

    /**
     * Uses the same line as the details message, in bold error color; a null or empty message
     * hides it.
     */
    public void ShowErrorMessage(String message) {
        if ((message != null) && (!message.isEmpty())) {
            m_detailsTextView.setVisibility(View.VISIBLE);
            m_detailsTextView.setText(message);
            m_detailsTextView.setTypeface(null, Typeface.BOLD);

            if (android.os.Build.VERSION.SDK_INT < 23) {
                m_detailsTextView.setTextColor(getResources().getColor(R.color.edittext_error));
            } else {
                m_detailsTextView.setTextColor(getResources().getColor(R.color.edittext_error, m_context.getTheme()));
            }
        } else {
            m_detailsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the details message instead of only hiding the line, so text set with
     * ShowDetailsMessage(String) reappears after an error.
     */
    public void HideErrorView() {
        ShowDetailsMessage();
    }

    /**
     * Null unless has_strength_bar was set in XML.
     */
    public PasswordCheckBar GetStrengthBar() {
        return (this.m_passwordCheckBar);
    }

    public void ResetValueChanged() {
        m_valueChangedOnce = false;
    }

}
