/*
 * A base linear layout for full-screen pages that handles their open and close animations, error
 * display and the soft keyboard. A subclass picks a transition with setAnimation, which must run
 * before startOpeningAnimation or closingViewOnDisplayClose because both use the loaded
 * animations. Closing disables every child; when the close animation ends, the view is hidden and
 * the caller's runnable runs. Errors become localized text looked up by resource key and are
 * passed to an ErrorListener. Keyboard focus is saved on pause and restored on resume, and the
 * keyboard is hidden when the page closes, shows an error or leaves the window.
 */
package com.calranor.playground.presentation;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calranor.playground.AccountType;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.presentation.skin.SkinManager;
import com.calranor.playground.presentation.text.LineBreakTransformMethod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseView extends LinearLayout {

	public interface ErrorCallback {
		public void onHide();
	}

	/**
	 * Receives the localized message and the error from displayErrorPage. If none is set through
	 * setErrorListener, errors are not shown.
	 */
	public interface ErrorListener {
		public void displayErrorPage(String errorMessage, FlowError error);

		public void hideErrorPage(FlowError flowError);

		public void setCallback(ErrorCallback callback);
	}

	/**
	 * CONFIG takes all three transitions from the skin instead of from animation resources.
	 */
	public enum AnimationType {
		FADE, SLIDE_VERTICAL, SLIDE_HORIZONTAL, CONFIG
	}

	protected final Context m_context;

	private Animation m_openingTransition;
	private Animation m_closingTransition;
	private Animation m_closingOnHardwareBackTransition;
	/**
	 * Resource ids chosen by setAnimation. They are not read for CONFIG.
	 */
	private int openingAnimationResourceId = 0;
	private int closingAnimationResourceId = 0;
	/**
	 * Id of the field that had focus when the activity paused, or 0 for none. onActivityResumed
	 * reopens the keyboard on it and resets it to 0.
	 */
	private int m_editTextIdBeforePause = 0;
	public boolean m_backButtonDisabled = false;
	protected CenteredScrollView m_centeredScrollView = null;
	/**
	 * Run once the close animation ends; set by closingViewOnDisplayClose.
	 */
	private Runnable m_runAfterViewClosed = null;
	protected ErrorListener m_errorListener = null;
	/**
	 * True for roughly the first second after construction, until the delayed task in init clears
	 * it.
	 */
	public boolean m_pageIsLoading = false;

	public BaseView(Context context) {
		super(context);
		m_context = context;
		init();
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		init();
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		init();
	}

	private void init() {
		// Allows the background image to be drawn
		setWillNotDraw(false);
		setAnimationCacheEnabled(true);
		setGravity(Gravity.CENTER);
		m_pageIsLoading = true;

		// The Handler binds to the looper of the constructing thread, so the view must be built on
		// a thread that has one, such as the UI thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_pageIsLoading = false;
			}
		}, 1000);
	}

	protected void startOpeningAnimation() {
		// The skin is applied each time the page opens, just before the transition starts.
		SkinManager.instance().configure(this);
		startAnimation(m_openingTransition);
	}

	protected void setAnimation(AnimationType inAnimation) {
		switch (inAnimation) {
			case SLIDE_VERTICAL:
				openingAnimationResourceId = R.anim.pg_slide_up;
				closingAnimationResourceId = R.anim.pg_slide_down;
				break;
			case SLIDE_HORIZONTAL:
				openingAnimationResourceId = R.anim.pg_slide_left;
				closingAnimationResourceId = R.anim.pg_slide_right;
				break;
			case FADE:
				openingAnimationResourceId = R.anim.pg_fade_in;
				closingAnimationResourceId = R.anim.pg_fade_out;
				break;
		}

		// The switch leaves the ids unchanged for CONFIG, so that case loads from the skin
		// instead.
		if (inAnimation != AnimationType.CONFIG) {
			m_openingTransition = AnimationUtils.loadAnimation(m_context.getApplicationContext(), openingAnimationResourceId);
			m_closingTransition = AnimationUtils.loadAnimation(m_context.getApplicationContext(), closingAnimationResourceId);
			// Loaded separately so the two close paths are distinct Animation objects, although
			// both get the same listener below.
			m_closingOnHardwareBackTransition = AnimationUtils.loadAnimation(m_context.getApplicationContext(), closingAnimationResourceId);
		} else {
			m_openingTransition = SkinManager.instance().getOpenTransition();
			m_closingTransition = SkinManager.instance().getCloseTransition();
			m_closingOnHardwareBackTransition = SkinManager.instance().getCloseOnHardwareBackTransition();
		}

		setupAnimation();
	}

	/**
	 * Both close transitions share one listener. Whichever one plays hides the view and then runs
	 * m_runAfterViewClosed, which is read only at the end, so the value set by the latest
	 * closingViewOnDisplayClose call is used.
	 */
	protected void setupAnimation() {
		m_openingTransition.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				openingAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				openingAnimationCompleted();
			}
		});

		Animation.AnimationListener closeAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				closingAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				closingAnimationCompleted();

				if (m_runAfterViewClosed != null) {
					m_runAfterViewClosed.run();
				}
			}
		};

		m_closingTransition.setAnimationListener(closeAnimationListener);
		m_closingOnHardwareBackTransition.setAnimationListener(closeAnimationListener);
	}

	/**
	 * The runnable is stored before the animation starts so the end listener can find it. For
	 * example, closedOnHardwareBack true plays the back-specific transition.
	 */
	protected void closingViewOnDisplayClose(Runnable runAfterViewClosed, boolean closedOnHardwareBack) {
		m_runAfterViewClosed = runAfterViewClosed;
		if (closedOnHardwareBack) {
			startAnimation(m_closingOnHardwareBackTransition);
		}
		else {
			startAnimation(m_closingTransition);
		}
		// Disables the whole tree so no taps reach the page while it animates out. Nothing here
		// enables it again.
		setEnabledRecursively(this, false);
	}

	/**
	 * Depth-first: sets this view, then every descendant when it is a group.
	 */
	private void setEnabledRecursively(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setEnabledRecursively(vg.getChildAt(i), enabled);
			}
		}
	}

	public void closingView() {
		hideKeyboard();
	}

	/**
	 * The title key must name an existing string resource in the app package.
	 */
	protected String getErrorTitleLocalization(FlowError flowError) {
		int localizationKeyId = getResources().getIdentifier(flowError.getTitleLocalizationKey(), "string", m_context.getPackageName());
		return (String) getResources().getText(localizationKeyId);
	}

	protected String getErrorDescriptionLocalization(FlowError flowError) {
		final String localizationKey = flowError.getDescriptionLocalizationKey();
		int localizationKeyId = getResources().getIdentifier(localizationKey, "string", m_context.getPackageName());

		String message;
		// Uses the error's own message when the key has no string resource, and always for
		// pg_VersionInfoInMessage.
		if (localizationKeyId == 0 || localizationKey.equals("pg_VersionInfoInMessage")) {
			message = flowError.getMessage();
		}
		else {
			message = (String) getResources().getText(localizationKeyId);
		}

		// For example, a message containing {platform} and a first-party key pg_PSN gets the
		// localized PSN name in place of the token.
		if (!flowError.getFirstPartyKey().isEmpty()) {
			message = message.replace("{platform}", getLocalizedString(flowError.getFirstPartyKey()));
		}

		return message;
	}

	/**
	 * Resolves a resource name to its string and returns an unknown name unchanged. Either result
	 * passes through LineBreakTransformMethod.transformString.
	 */
	public String getLocalizedString(String resourceString) {
		Resources resource = getResources();
		String localizedString;
		int identifier = resource.getIdentifier(resourceString, "string", m_context.getPackageName());
		if (identifier != 0) {
			localizedString = (String) resource.getText(identifier);
		} else {
			localizedString = resourceString;
		}

		return LineBreakTransformMethod.transformString(localizedString);
	}

	protected void displayErrorPage(String errorMessage, FlowError error) {
		hideKeyboard();
		if (m_errorListener != null)
			m_errorListener.displayErrorPage(errorMessage, error);
	}

	/**
	 * Only the first error is shown, and an empty vector shows nothing.
	 */
	public void displayErrors(FlowErrorVector errors) {
		if (errors.size() > 0) {
			FlowError error = errors.get(0);
			final String errorMessage = getErrorDescriptionLocalization(error);

			displayErrorPage(errorMessage, error);
		}
	}

	public void setErrorListener(ErrorListener listener) {
		m_errorListener = listener;
	}

	/**
	 * The flag is set even when the layout has no back_btn view.
	 */
	public void disableBackButton() {
		m_backButtonDisabled = true;
		ImageButton btn = (ImageButton) findViewById(R.id.back_btn);
		if (btn != null) {
			btn.setEnabled(false);
			btn.setVisibility(View.GONE);
		}
	}

	private void openingAnimationStart() {

	}

	protected void openingAnimationCompleted() {

	}

	private void closingAnimationStart() {

	}

	/**
	 * Called from the shared close listener after either close transition ends.
	 */
	private void closingAnimationCompleted() {
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Follows the chain of focused children down to an EditText. Returns null if nothing has focus
	 * or the chain ends at a view that is not an EditText.
	 */
	private EditText getFocusedEditText() {
		View focusedView = getFocusedChild();

		while (focusedView != null && !(focusedView instanceof EditText)) {
			if (focusedView instanceof ViewGroup) {
				focusedView = ((ViewGroup) focusedView).getFocusedChild();
			} else {
				focusedView = null;
			}
		}

		return (EditText) focusedView;
	}

	public void onActivityResumed() {
		if (m_editTextIdBeforePause != 0) {
			showKeyboard(m_editTextIdBeforePause);
			m_editTextIdBeforePause = 0;
		}
	}

	// Remembers the focused field so the keyboard can be reopened on resume
	public void onActivityPaused() {
		// Focus is saved only when a centered scroll view exists and the keyboard is up.
		// hideKeyboard(false) keeps focus on the field so that resume can return to it.
		if (m_centeredScrollView != null &&
			!KeyboardHelper.getInstance().isKeyboardDown()) {
			EditText focusedEditText = getFocusedEditText();

			if (focusedEditText != null) {
				m_editTextIdBeforePause = focusedEditText.getId();
			}

			hideKeyboard(false);
		}
	}

	public void showKeyboard(int editTextResourceId) {
		// The id must name an EditText inside this page.
		EditText editText = (EditText) findViewById(editTextResourceId);
		if (!editText.hasFocus())
			editText.requestFocus();

		InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboardImpl(View token) {
		InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the window token is used, so any view in the window works here.
		imm.hideSoftInputFromWindow(token.getWindowToken(), 0);
	}

	protected void hideKeyboard(int editTextResouceId) {
		EditText editText = (EditText) findViewById(editTextResouceId);
		hideKeyboardImpl(editText);
		editText.clearFocus();
	}

	public void hideKeyboard(boolean clearFocus) {
		hideKeyboardImpl(this);

		if (clearFocus) {
			EditText focusedEditText = getFocusedEditText();
			if (focusedEditText != null) {
				focusedEditText.clearFocus();
			}
		}
	}

	public void hideKeyboard() {
		hideKeyboard(true);
	}

	/**
	 * Setting m_centeredScrollView also lets onActivityPaused save the focused field. Tapping the
	 * scroll content hides the keyboard and clears focus.
	 */
	protected void setupCenteredScrollView(View focusedView, View actionBox) {
		m_centeredScrollView = new CenteredScrollView(PlaygroundManager.getActivity(), focusedView, actionBox, new CenteredScrollView.OnScrollingListener() {
			@Override
			public void onScrollContentClick() {
				hideKeyboard();
			}
		});
	}

	/**
	 * Walks from the given class up through every superclass and collects each level's declared
	 * fields, private ones included, with subclass fields first.
	 */
	protected static List<Field> getInheritedFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();

		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}

		return fields;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Hides the keyboard while the view still has a window token, before detaching.
		hideKeyboard();
		super.onDetachedFromWindow();
	}

	/**
	 * For example, 16 dp at density 1.5 gives Math.round(24.0) = 24 pixels.
	 */
	protected int dpToPixels(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Any account type other than the three listed gives an empty string.
	 */
	protected String getAccountTypeAsString(AccountType type) {
		int localizationKeyId = 0;

		switch (type) {
			case kXBL:
				localizationKeyId = R.string.pg_XboxLive;
				break;

			case kPSN:
				localizationKeyId = R.string.pg_PSN;
				break;

			case kFacebook:
				localizationKeyId = R.string.pg_Facebook;
				break;

			default:
				return "";
		}

		return getResources().getString(localizationKeyId);
	}

	/**
	 * Inflates the layout into a throwaway LinearLayout only to read its first child's width and
	 * height, then copies them onto this page's child. Does nothing unless the page has exactly
	 * one child.
	 */
	protected void refreshLayoutParams(int layoutToLoad) {
		if (getChildCount() == 1) {
			LinearLayout tmp = new LinearLayout(getContext());
			inflate(getContext(), layoutToLoad, tmp);

			ViewGroup.LayoutParams newConfigParams = tmp.getChildAt(0).getLayoutParams();
			View view = getChildAt(0);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = newConfigParams.width;
			layoutParams.height = newConfigParams.height;
			view.requestLayout();
		}
	}

	public boolean isCurrentViewRoot() {
		return false;
	}

	protected boolean isAndroidTv() {
		return DeviceInfoManager.instance().isAndroidTv();
	}
}
