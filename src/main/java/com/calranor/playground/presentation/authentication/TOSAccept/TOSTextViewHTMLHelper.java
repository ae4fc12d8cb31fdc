/*
 * Wires a policies checkbox and a legal-terms link button found inside a parent view, and keeps
 * the checkbox in step with account creation info. Clicking the button registers the customization
 * on the authentication controller, runs its doSetup and asks the controller's callback to show
 * the legal terms. setupHelper copies the accepted flag into the checkbox until its value has
 * changed once. setupAccountInfo copies the checkbox state back into the account info.
 */
package com.calranor.playground.presentation.authentication.TOSAccept;

import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calranor.playground.AccountInfoCreation;
import com.calranor.playground.AuthenticationDisplayEventType;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.authentication.AuthenticationDisplayController;
import com.calranor.playground.presentation.skin.SkinManager;

public class TOSTextViewHTMLHelper {

	private CheckBox m_checkPoliciesCheckbox = null;
	private Button m_checkPoliciesButton = null;
	
	private View m_parentView = null;
	
	private final TOSAcceptCustomBase m_customization;
	private OnCheckedChangeListener m_onCheckedChangeListener = null;
	
	private boolean m_policiesCheckedValueChanged = false;
	
	public interface OnCheckedChangeListener {
		public void onCheckedChanged();
	}
	
	public TOSTextViewHTMLHelper(View parentView, TOSAcceptCustomBase customization)
	{
		m_customization = customization;
		// Order matters: the listener setup uses the checkbox that setupTextViewHTML looks up.
		setupTextViewHTML(parentView);
		setupCheckedChangeListener();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		m_onCheckedChangeListener = listener;
	}
	
	/**
	 * Only the single policies checkbox is tested, so this equals its checked state.
	 */
	public boolean isAllChecked() {
		return (m_checkPoliciesCheckbox.isChecked());
	}

	private void setupTextViewHTML(View parentView) {
		m_parentView = parentView;
		
		m_checkPoliciesCheckbox = (CheckBox) parentView.findViewById(R.id.check_tos_checkbox);
		m_checkPoliciesButton = (Button) parentView.findViewById(R.id.check_tos_link_button);
		
		SkinManager.instance().applyTo("checkBoxButtonStyle", m_checkPoliciesCheckbox);
		
		m_checkPoliciesButton.setEnabled(true);
		m_checkPoliciesButton.setTextColor(m_parentView.getResources().getColor(R.color.white));
		m_checkPoliciesButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Set before the event goes out, so the customization is already on the controller
		    	// when the callback handles the legal-terms event.
		    	AuthenticationDisplayController.instance().m_tosAcceptCustomInfo = m_customization;
				m_customization.doSetup();
				if (AuthenticationDisplayController.instance().m_callback != null)
					AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(AuthenticationDisplayEventType.kOnDisplayLegalTerms.swigValue()));		    	
		    }
		});
	}
	
	public void setupLegalLink(String linkText)
	{
		m_checkPoliciesButton.setText(linkText);
	}

    private void setupCheckedChangeListener() {
    	m_checkPoliciesCheckbox.setOnCheckedChangeListener	(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.playSoundEffect(SoundEffectConstants.CLICK);
				
				// The flag is never reset, so after the first change setupHelper stops overwriting
				// the checkbox.
				m_policiesCheckedValueChanged = true;
				
				if (m_onCheckedChangeListener != null)
					m_onCheckedChangeListener.onCheckedChanged();
			}
		});
    }
	
	public void setupHelper(AccountInfoCreation accountInfoCreation) {
		// setChecked also fires the listener above when it changes the value, which sets the flag
		// and plays the click sound too. For example, account info true on an unchecked box checks
		// it, and later calls skip this.
		if (!m_policiesCheckedValueChanged)
            m_checkPoliciesCheckbox.setChecked(accountInfoCreation.getArePoliciesAccepted());
	}	
	
	public void setupAccountInfo(AccountInfoCreation accountInfoCreation) {
		accountInfoCreation.setArePoliciesAccepted(m_checkPoliciesCheckbox.isChecked());
	}	
}
