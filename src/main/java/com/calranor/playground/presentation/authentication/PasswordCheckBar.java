package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.widget.LinearLayout;

import com.calranor.playground.presentation.R;

/**
 * Draws one colored bar per password character into the container, up to MAX_PASSWORD_LENGTH bars.
 */
public class PasswordCheckBar {

	/**
	 * Position thresholds: 1–7 count as short, 8–12 as weak, and 13–16 as strong.
	 */
	private static final int SHORT_PASSWORD_LENGTH 	= 8;
	private static final int WEAK_PASSWORD_LENGTH 	= 13;
	private static final int MAX_PASSWORD_LENGTH 	= 16;
	private static final int MARGIN_SIZE			= 6;

	private LinearLayout m_passwordCheckBarContainer = null;
	private int m_passwordStrength = 0;
	private Context m_context = null;
	private int m_editTextWidth = 0;


	public PasswordCheckBar(Context context, LinearLayout passwordCheckBarContainer ){
		m_context = context;
		m_passwordCheckBarContainer = passwordCheckBarContainer;
		
		// Total width for all bars is window_width + 6 - input_right_button_area. Each bar gets
		// one sixteenth of it, truncated by integer division.
		m_editTextWidth = (int) ( m_context.getResources().getDimension(R.dimen.window_width) + MARGIN_SIZE - (int)m_context.getResources().getDimension(R.dimen.input_right_button_area) );
	}

	/**
	 * Get the color associated to the current bar level.
	 * 
	 * @param strength - the sub bar strength
	 * @return the color associated to the current bar level
	 */
	private int getColor(int strength) {

		int color = -1;

		if( strength < SHORT_PASSWORD_LENGTH ) {
			color = R.color.password_check_short;
		} else if( strength < WEAK_PASSWORD_LENGTH ){
			color = R.color.password_check_weak;
		} else {
			color = R.color.password_check_strong;
		}

		return m_context.getResources().getColor(color);
	}

	/**
	 * Get the current password strength message levels. 
	 * @param strength - Current password strength level
	 * @return the password strength description.
	 */
	private String getStrengthDescription( int strength ){

		String description = "";

		// A strength of zero or less yields an empty description.
		if( strength > 0 ){
			if( strength < SHORT_PASSWORD_LENGTH ) {
				description = m_context.getResources().getString(R.string.pg_TooShort);
			} else if( strength < WEAK_PASSWORD_LENGTH ){
				description = m_context.getResources().getString(R.string.pg_PasswordOK);
			} else {
				description = m_context.getResources().getString(R.string.pg_good);
			}
		}

		return description;
	}

	/**
	 * Get the strength description message color.
	 * @param strength - the strength description
	 * @return the password strength color 
	 */
	private int getStrengthDescriptionColor( int strength ){

		int color = -1;
		if( strength < SHORT_PASSWORD_LENGTH ) {
			color = m_context.getResources().getColor(R.color.password_check_short);
		} else {
			color = m_context.getResources().getColor(R.color.password_check_label_font);
		}
		return color;
	}

	/**
	 * Add a bar to the current password strength, colored according to the given strength.
	 */
	public void addBar( int strength ){

		// Calls above 16 are ignored, so m_passwordStrength never exceeds 16.
		if( strength <= MAX_PASSWORD_LENGTH ){

			m_passwordStrength++;

			LinearLayout.LayoutParams bar_LLP = 
					new LinearLayout.LayoutParams( m_editTextWidth / MAX_PASSWORD_LENGTH, LinearLayout.LayoutParams.MATCH_PARENT );
			
			LinearLayout bar = new LinearLayout( m_context );
			
			bar.setLayoutParams( bar_LLP );
			bar.setOrientation( LinearLayout.HORIZONTAL );
			bar.setBackgroundColor( getColor( strength ) );
			// The id equals the bar's 1-based position, which is how removeBar finds the last bar.
			bar.setId( m_passwordStrength );
			
			m_passwordCheckBarContainer.addView( bar );
		}
	}

	/**
	 * Remove the last bar and reduce the current password strength.
	 */
	public void removeBar(){
		if( m_passwordStrength > 0 ){
			LinearLayout bar = (LinearLayout)m_passwordCheckBarContainer.findViewById( m_passwordStrength );
			m_passwordCheckBarContainer.removeView( bar );
			m_passwordStrength--;
		}
	}

	/**
	 * Reset the bar to 0 and remove all the bars.
	 */
	public void reset(){
		m_passwordStrength = 0;
		m_passwordCheckBarContainer.removeAllViews();
	}

	/**
	 * Reset the bar to a value.
	 * @param newPwdLength - the new value
	 */
	public void reset( int newPwdLength ){
		
		reset();
		
		// Each bar is colored by its own position. Example: length 10 gives bars 1–7 in the short
		// color and bars 8–10 in the weak color. Lengths over 16 still stop at 16 bars.
		for(int i = 1; i <= newPwdLength; i++){
			addBar(i);
		}
	}
}
