/*
 * Builds a compound button from a layout with a title text and an icon image, set from XML
 * attributes or from code. Each constructor runs init, which inflates the layout, reads
 * button_title and button_icon from the styled attributes and passes them to Setup. Setup can be
 * called again later to replace both.
 */
package com.calranor.playground.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PgImageButton extends RelativeLayout {

	private Context m_context;

	public PgImageButton(Context context) {
		super(context);
		init(context, null);
	}

	public PgImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PgImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	void init(Context context, AttributeSet attrs) {
		m_context = context;
		// Inflates into this view, so Setup's findViewById calls find the title and icon children.
		inflate(getContext(), R.layout.pg_image_button, this);

		// With null attrs, as from the one-argument constructor, no values are found, so the title
		// is null and the icon is -1.
		TypedArray attributesArray = m_context.obtainStyledAttributes(attrs, R.styleable.PgImageButton);

		String title = attributesArray.getString(R.styleable.PgImageButton_button_title);
		int icon = attributesArray.getResourceId(R.styleable.PgImageButton_button_icon, -1);
		// The attribute values are copied into locals above, so the array can be recycled before
		// Setup runs.
		attributesArray.recycle();
		Setup(title, icon);
	}

	public void Setup(String buttonTitle, int resourceIcon) {
		TextView buttonTitleView = (TextView) findViewById(R.id.button_title);
		buttonTitleView.setText(buttonTitle);

		ImageView buttonIconView = (ImageView) findViewById(R.id.button_icon);
		buttonIconView.setImageResource(resourceIcon);
	}
}
