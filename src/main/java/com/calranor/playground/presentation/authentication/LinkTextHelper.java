/*
 * Turns a TextView into a sentence whose whole text acts as one link, such as a prompt followed by
 * a log-in or create-account action. The two named setups only fetch the localized prompt and link
 * strings and pass them to SetupCustomLinkTextView with the caller's callback.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.skin.SkinManager;

public class LinkTextHelper {

	public static void SetupCustomLinkTextView(final Context context, TextView linkTextView, final LinkTextViewCallback linkCallback, String staticString, String linkString) {
		// The span covers both parts. For "Need one?" and "Create", the text is "Need one? Create"
		// and the span runs from 0 to 16, so tapping the prompt also fires the callback.
		SpannableString spannableString = new SpannableString(staticString + " " + linkString);
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View textView) {
				linkCallback.OnClick();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};

		spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// ColorStateList uses the first row that matches. The dark color needs pressed and focused
		// together, any other enabled state gets the normal link color, and a disabled view gets
		// the disabled input color.
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_pressed, android.R.attr.state_focused}, // pressed
				new int[] { android.R.attr.state_enabled},
				new int[] { -android.R.attr.state_enabled},
		};

		int[] colors = new int[] {
				SkinManager.instance().getDarkLinkColor(),
				SkinManager.instance().getLinkColor(),
				ContextCompat.getColor(context, R.color.input_background_disabled)
		};

		// A transparent highlight hides the tap selection box. LinkMovementMethod, set last, is
		// what routes touches to the ClickableSpan.
		linkTextView.setHighlightColor(Color.TRANSPARENT);
		linkTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
		linkTextView.setLinkTextColor(new ColorStateList(states, colors));
		linkTextView.setBackgroundColor(Color.TRANSPARENT);
		linkTextView.setClickable(true);
		linkTextView.setFocusable(true);
		linkTextView.setFocusableInTouchMode(true);
		linkTextView.setText(spannableString);
		linkTextView.setMovementMethod(new LinkMovementMethod());
	}

	public static void SetupLinkToLoginPage(final Context context, TextView linkTextView, final LinkTextViewCallback linkCallback) {
		String staticString = context.getResources().getString(R.string.pg_AlreadyHaveUbisoftAccount);
		String linkString = context.getResources().getString(R.string.pg_LogIn);
		SetupCustomLinkTextView(context, linkTextView, linkCallback, staticString, linkString);
	}

	public static void SetupLinkToCreateAccountPage(final Context context, TextView linkTextView, final LinkTextViewCallback linkCallback) {
		String staticString = context.getResources().getString(R.string.pg_DontHaveUbisoftAccount);
		String linkString = context.getResources().getString(R.string.pg_CreateAccount);
		SetupCustomLinkTextView(context, linkTextView, linkCallback, staticString, linkString);
	}

	public interface LinkTextViewCallback {
		void OnClick();
	}
}
