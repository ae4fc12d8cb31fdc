/*
 * Shows a form that finishes an account after first-party sign-in. Depending on the state it asks
 * for email, age, both or neither, or it asks the player to accept terms again. Construction
 * stores the state, then sets up the fields, binds events and shows the initial info.
 * FillAccountInfo stores the account info and derives m_state through configureState. It then
 * prefills any field the player has not edited and shows or hides widgets by state. Submitting,
 * asking later and closing all send events through AuthenticationDisplayController's callback,
 * while errors from the flow either mark a field or open an error page.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranor.playground.AcceptTOSEvent;
import com.calranor.playground.AccountInfoCreation;
import com.calranor.playground.AuthenticationDisplayEventType;
import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.DateTime;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.FirstPartyCompletedInformationEvent;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.PgColor;
import com.calranor.playground.presentation.AccountInfoCreationState;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.RippleLayout;
import com.calranor.playground.presentation.authentication.TOSAccept.TOSAcceptCustomBase;
import com.calranor.playground.presentation.authentication.TOSAccept.TOSAcceptCustomCompleteAccount;
import com.calranor.playground.presentation.skin.SkinManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CompleteAccountView
	extends AccountInfoBase
{
	/**
	 * Picked by the constructor and then refined by configureState, except that kReaccept is never
	 * replaced once set.
	 */
	public enum CompleteAccountState
	{
		kNoField,          // don't display any field
		kEmail,            // display email field only
		kAge,              // display age field only
		kEmailAndAge,      // display email and age field
		kReaccept          // display the TOS dialog
	};
	
	/**
	 * Read by FillAccountInfo's widget switch and by submitAccountCredentials, and stored into the
	 * built account info as its additional info.
	 */
	private CompleteAccountState	m_state;
	/**
	 * Null until FillAccountInfo runs, so getAccountInfo, which reads the platform name from it,
	 * needs FillAccountInfo to have run first.
	 */
	private AccountInfoCreation 	m_accountInfoCreation = null;
	private String                  m_firstPartyUsername;
	/**
	 * Compared against the focused field in OnKeyboardSubmit; FillAccountInfo sets it to the age
	 * field, or to the email field in kEmail.
	 */
	private int						m_lastEditFieldId = 0;//Remember the last valid edit field Id
	
	public CompleteAccountView(Context context)
	{
		super(context);
		init(CompleteAccountState.kEmailAndAge);//Default state
	}
	
	public CompleteAccountView(Context context,CompleteAccountState account_state)
	{
		super(context);
		init(account_state);
	}
	
	/**
	 * The state is stored before any other step so that the later setup steps see the chosen
	 * state.
	 */
	private void init(CompleteAccountState account_state)
	{
		m_state = account_state;
		
		initFields();
		bindEvents();
		
		DisplayInitialInfo();
	}
	
	@Override
	public final TOSAcceptCustomBase createTOSAcceptCustomBase()
	{
		return new TOSAcceptCustomCompleteAccount();
	}
	
	@Override
	void initFields()
	{
		super.initFields();
		
		
		
		// Fill header
		LinearLayout headerContainer = (LinearLayout)findViewById(R.id.complete_account_header_container);
		TextView titleTextView = (TextView)findViewById(R.id.complete_account_title);
		TextView subtitleTextView = (TextView)findViewById(R.id.complete_account_subtitle);
	
		String titleString = getResources().getString(R.string.pg_WelcomeName);
		// The placeholder is blanked for now; FillAccountInfo rebuilds the title with the username
		// later.
		titleString = titleString.replace("{Name}", "");//Wait for first party username to available
		titleTextView.setText(titleString);
	
		headerContainer.setVisibility(View.VISIBLE);
		titleTextView.setVisibility(View.VISIBLE);
		subtitleTextView.setVisibility(View.VISIBLE);

		// Fill close button
		LinearLayout close_button_layout = (LinearLayout)findViewById(R.id.close_button_layout);
		close_button_layout.setVisibility(View.VISIBLE);
		
		ImageButton closeButton = (ImageButton)findViewById(R.id.close_button);
		// Close taps reach onClick, which sends kOnClose when a callback is set.
		closeButton.setOnClickListener(this);
	}
	
	
	@Override
	protected void bindEvents() {
		super.bindEvents();
		
		 // Submit button
		RippleLayout submitButton = (RippleLayout)findViewById(R.id.submit_btn);
		// The view itself is the listener, so taps arrive in onClick with the id R.id.submit_btn.
		submitButton.Setup("defaultButtonStyle", this.getLocalizedString("pg_CompleteAccount").toUpperCase(), R.id.submit_btn, this);
		
		enableSubmit();
		
        // Login link
        TextView loginTextView = (TextView)findViewById(R.id.login_link);
        loginTextView.setVisibility(View.VISIBLE);
        LinkTextHelper.SetupLinkToLoginPage(m_context,loginTextView, new LinkTextHelper.LinkTextViewCallback() {
        	public void OnClick() {
				if(AuthenticationDisplayController.instance().m_callback!=null){
					
					//use the platform account info held in TOSAcceptCustomCompleteAccount
					AuthenticationDisplayController.instance().m_tosAcceptCustomInfo = new TOSAcceptCustomCompleteAccount();
					AuthenticationDisplayController.instance().m_tosAcceptCustomInfo.doSetup();
					
					AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(AuthenticationDisplayEventType.kOnFirstPartyLinkAccount.swigValue()));
				}
			}
		});
    }
	
	@Override
	protected void DisplayInitialInfo(TOSAcceptCustomBase tosAcceptCustomInfo)
	{
		// With a TOSAcceptCustomCompleteAccount, its stored info and username fill the form and
		// its TOS values are applied. Otherwise an empty state fills the form and the TOS values
		// are left alone.
		if(tosAcceptCustomInfo!=null &&
		   tosAcceptCustomInfo instanceof TOSAcceptCustomCompleteAccount)
		{
			TOSAcceptCustomCompleteAccount compAccount = (TOSAcceptCustomCompleteAccount)tosAcceptCustomInfo;
			AccountInfoCreationState accountInfo = compAccount.getCreateAccountInfo();
			FillAccountInfo(accountInfo, compAccount.getFirstPartyUsername(),true);
		}
		else
		{
			FillAccountInfo(new AccountInfoCreationState(), "",false);
			// Filling in nothing is no edit of the player's, so the first party's values can still fill the fields.
			m_email.ResetValueChanged();
			m_age.ResetValueChanged();
		}
	}

	@Override
	public void submitAccountCredentials()
	{
		if(AuthenticationDisplayController.instance().m_callback!=null)
		{
			AccountInfoCreation accountInfo = getAccountInfo();
			// Neither kNoField nor kReaccept has input fields, so submitting just accepts the
			// terms. Every other state sends the collected info. getAccountInfo runs in both cases
			// and also updates m_tosViewHelper.
			if(m_state == CompleteAccountState.kNoField || m_state== CompleteAccountState.kReaccept)
			{
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new AcceptTOSEvent(true));
			}
			else
			{
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new FirstPartyCompletedInformationEvent(accountInfo));
			}
		}
	}
	
	/**
	 * The age is turned into a date of birth on January 1 of the current year minus the age; for
	 * example, 30 gives that date 30 years back. The age text must parse as an integer. An empty
	 * age field leaves the date of birth unset.
	 */
	public AccountInfoCreationState getAccountInfo()
	{
		DateTime dateOfBirth = null;
		if(!m_age.isEmpty())
		{
			int age = Integer.parseInt(m_age.m_editText.getText().toString());
			GregorianCalendar c = new GregorianCalendar();
			dateOfBirth = new DateTime(c.get(Calendar.YEAR) - age, (short)1, (short)1, (short)0, (short)0, (short)0);
		}	
		
		AccountInfoCreationState accountInfoCreation=new AccountInfoCreationState();
		accountInfoCreation.setNameOnPlatform(m_accountInfoCreation.getNameOnPlatform());
		accountInfoCreation.setEmail(m_email.getText());

		if (dateOfBirth != null) 
		{
			accountInfoCreation.setDateOfBirth(dateOfBirth);
		}
		
		accountInfoCreation.setEmail(m_email.getText());
		// Storing m_state here lets configureState restore it if this object is passed back to
		// FillAccountInfo.
		accountInfoCreation.setAdditionalInfo(m_state);
		
		
		m_tosViewHelper.setupAccountInfo(accountInfoCreation);
		
		return accountInfoCreation;
	}

	@Override
	public void displayErrors(FlowErrorVector errors)
	{
		// Each error goes to its field's error state. Errors that belong to neither email nor age
		// open the error page instead.
		for (int i = 0; i < errors.size(); ++i)
		{
			FlowError error = errors.get(i);			
			String result = getErrorDescriptionLocalization(error);
			switch(error.getField())
			{
			case kEmail:
				m_email.setErrorState(result);
				break;
			case kAge:
				m_age.setErrorState(result);					
				break;
			default:
				{
					displayErrorPage(result,error);
				}
				break;
			}
		}
		
		// On any form error the inputs are locked, but submit stays enabled so the player can
		// still act.
		if(this.hasFormErrors())
		{
			setFieldsEnabled(false);
			this.enableSubmit();//Enable while input field disabled
		}
	}
	
	/**
	 * An AccountInfoCreationState carries a state saved from an earlier form and reuses it. Other
	 * info derives the state from two checks. A valid birth date with an empty email gives kEmail,
	 * and with an email gives kNoField. An invalid birth date with an empty email gives
	 * kEmailAndAge, and with an email gives kAge.
	 */
	private void configureState(AccountInfoCreation accountInfo)
	{
		if(m_state==CompleteAccountState.kReaccept)
		{
			return;
		}
		
		if(accountInfo instanceof AccountInfoCreationState)
		{
			AccountInfoCreationState accountInfoState = (AccountInfoCreationState)accountInfo;
			// The cast requires the additional info to be a CompleteAccountState or null; null
			// keeps the current state.
			CompleteAccountState additionalInfo = (CompleteAccountState)accountInfoState.getAdditionalInfo();
		
			if(additionalInfo!=null)
			{
				m_state = additionalInfo;
			}
		}
		else
		{
			// check configuration and see what we need to show to the user
			if(accountInfo.getDateOfBirth().IsValid())
			{
				if(accountInfo.getEmail().isEmpty())
				{
					// email only
					m_state = CompleteAccountState.kEmail;
				}
				else
				{
					// no extra field
					m_state = CompleteAccountState.kNoField; 
				}
			}
			else
			{
				if(accountInfo.getEmail().isEmpty())
				{
					// email and age
					m_state = CompleteAccountState.kEmailAndAge;
				}
				else
				{
					// age only
					m_state = CompleteAccountState.kAge; 
				}
			}
		}
	}
	
	@Override
	public void FillAccountInfo(AccountInfoCreation accountInfo, String firstPartyUsername)
	{
		FillAccountInfo(accountInfo, firstPartyUsername,true);
	}
	
	public void FillAccountInfo(AccountInfoCreation accountInfo, String firstPartyUsername,boolean useTOSValue)
	{
		// Stored before configureState runs, because the field prefill below reads
		// m_accountInfoCreation.
		m_accountInfoCreation = accountInfo;
		m_firstPartyUsername = firstPartyUsername;
	
		// check configuration and see what we need to show to the user (Only if we are not reccepting terms)
		configureState(accountInfo);
		if(useTOSValue)
		{
			m_tosViewHelper.setupHelper(accountInfo);
		}
		
		// Prefill only fields the player has never changed, so their own input is not overwritten.
		if(!m_email.m_valueChangedOnce)
		{
			m_email.setText( m_accountInfoCreation.getEmail() );
			InputFieldHelper.validateEmailField(this,m_email,true,true);
		}
		
		if(!m_age.m_valueChangedOnce)
		{
			DateTime dateOfBirth = m_accountInfoCreation.getDateOfBirth();
			if(dateOfBirth != null)
			{
				// A year of zero or less is treated as no birth date. Otherwise the age is the
				// current year minus the birth year, so a birth year 25 years back shows 25.
				if(dateOfBirth.GetYear() > 0)
				{
					GregorianCalendar c = new GregorianCalendar();
					int age = c.get(Calendar.YEAR) - dateOfBirth.GetYear();
					m_age.setText( String.valueOf(age) );
					InputFieldHelper.validateAgeField(this,m_age,true);
				}
			}
		}
		
		
		
		TextView titleTextView = (TextView)findViewById(R.id.complete_account_title);
		String titleString = getResources().getString(R.string.pg_WelcomeName);
		// With a null username the raw {Name} placeholder stays in the title.
		if(firstPartyUsername!=null)
		{
			titleString = titleString.replace("{Name}", firstPartyUsername);
		}
		
		
		titleTextView.setText(titleString);
		
		//Get last valid edit text field view id
		m_lastEditFieldId = m_age.getEditText().getId();//default
		
		Button askMeLaterButton = (Button)findViewById(R.id.ask_me_later_button);
		TextView subTitleTextView = (TextView)findViewById(R.id.complete_account_subtitle);
		subTitleTextView.setText(getLocalizedString("pg_CompleteYourUbisoftClubAccount"));
		switch(m_state)
		{
		// There is no break here: kReaccept goes on into kNoField, so both fields and the login
		// link are hidden as well.
		case kReaccept:
			{
				subTitleTextView.setVisibility(View.GONE);
				
				RelativeLayout  subtitleContainer = (RelativeLayout)findViewById(R.id.complete_account_subtitle_Container);
				subtitleContainer.setVisibility(View.VISIBLE);
				
				// Foot controls
				RippleLayout submitButton = (RippleLayout)findViewById(R.id.submit_btn);
				submitButton.SetText( getResources().getString(R.string.pg_Continue).toUpperCase() );
				
				askMeLaterButton.setVisibility(View.VISIBLE);
				askMeLaterButton.setOnClickListener(this);
				
				titleTextView.setText( getResources().getString(R.string.pg_UpdatedTermsOfService) );
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();
				params.gravity = Gravity.CENTER_HORIZONTAL;
				titleTextView.setLayoutParams(params);
				
				LinearLayout closeButtonLayout = (LinearLayout)findViewById(R.id.close_button_layout);
				closeButtonLayout.setVisibility(View.GONE);
			}
		case kNoField:
			m_email.Hide();
			m_age.Hide();
			
			TextView loginTextView = (TextView)findViewById(R.id.login_link);
			loginTextView.setVisibility(View.GONE);
			break;
			
		case kAge:
			m_email.Hide();
			break;
		case kEmail:
			m_age.Hide();
			
			// Email is the only field here, so the keyboard shows Done and OnKeyboardSubmit
			// accepts it.
			m_email.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			
			//Email field is the last edit field
			m_lastEditFieldId= m_email.getEditText().getId();
			
			break;
		// kEmailAndAge keeps both fields and the default last field, age.
		default:
			break;
		}
       
		enableSubmit();
	}
	
	public void DisplayTOSReacceptanceDescription(String text)
	{
		// The given HTML is wrapped in a body with a transparent background and white text. Links
		// take the skin's link color as an rgba style, and the font size comes from a dimension
		// resource.
		WebView subTitleTextWebView = (WebView)findViewById(R.id.complete_account_subtitle_webview);
		subTitleTextWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url)
			{
				// Once loaded, the background is set transparent again and the view uses a
				// software layer.
				subTitleTextWebView.setBackgroundColor(0x00000000);
				subTitleTextWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);//Need Android 3.0
			}
		});
		
		PgColor linkColor = new PgColor(SkinManager.instance().getLinkColor());
		String linkStyle = "<style>a{text-decoration: none; color:rgba(" + linkColor.GetRed() + "," + linkColor.GetGreen() + "," + linkColor.GetBlue() + "," + linkColor.GetAlpha() + ")}</style>";
			
		text = "<html><body style=\"margin:0; padding:0;background-color:transparent;color:#FFFFFF;word-wrap: break-word;\">" + linkStyle + text + "</body></html>";
		int textSize = getResources().getDimensionPixelSize(R.dimen.tos_webview_fontsize);
		subTitleTextWebView.getSettings().setDefaultFontSize(textSize);
		subTitleTextWebView.setBackgroundColor(0x00000000);
		subTitleTextWebView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
	}
	
	public void onClick(View v)
	{	
		int id = v.getId();
		
		hideKeyboard();
		
		if(id==R.id.submit_btn)
		{
			submitAccountCredentials();
		}
		else if(id == R.id.ask_me_later_button)
		{
			// Asking later declines the terms with AcceptTOSEvent(false). Unlike the other
			// branches, this one does not check the callback for null.
			AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new AcceptTOSEvent(false));
		}
		else
		if(id==R.id.close_button)
		{
			if(AuthenticationDisplayController.instance().m_callback!=null)
			{	
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnClose.swigValue()));
			}
		}
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		int id = v.getId();
		
		// The field that changed focus is checked first. Any form error then starts the error
		// transition; with no errors, the fields and submit are enabled again.
		validateFieldById(id);
		
		if(hasFormErrors())
		{
			PerformErrorTransition();
		}
		else
		{
			handleFocusChange(id,hasFocus);
			
			//Re-enable the remaining fields
			setFieldsEnabled(true);
			enableSubmit();
		}
	}
	
	public boolean canBeSubmitted()
	{
		// Beyond the base field checks, every TOS checkbox in m_tosViewHelper must be checked.
		return super.canBeSubmitted() && (m_tosViewHelper.isAllChecked());
	}
	
	public boolean isFormValidatedWithoutTOSandPP()
	{//Used when the TOS are not accepted yet.As those view are not available
		return super.canBeSubmitted();
	}
	
	@Override
	public boolean onEditorAction(TextView v,int actionId,KeyEvent event)
	{
		boolean handled = super.onEditorAction(v,actionId,event);

		// Done triggers a keyboard submit only when the base class did not handle the action, and
		// the base result is still what is returned.
		if (!handled)
		{//Editor not handling the event
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				OnKeyboardSubmit();
			}
		}
		
		return handled;
	}
	
	public boolean OnKeyboardSubmit()
	{
		boolean handled = false;
		
		EditText editText = GetFocusedTextField();//Get the focused text field
		// On the last field, Done only hides the keyboard and does not submit the form; on any
		// other field it is ignored.
		if(editText.getId() == m_lastEditFieldId)//Only accept keyboard submit on the last edit text field
		{
			hideKeyboard(m_lastEditFieldId);
			handled=true;
		}
		
		return handled;
	}
	
	public String getFirstPartyUsername() {
		return m_firstPartyUsername;
	}

	public CompleteAccountState getCompleteAccountState() {
		return m_state;
	}
}
