/*
 * A framed avatar view that shows a rounded default picture inside a border stroked in the skin's
 * avatar border colour. Each constructor goes through init, which inflates the layout and finds
 * the two child views. setup is called after construction and resets both the picture and the
 * border.
 */
package com.calranor.playground.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calranor.playground.presentation.skin.SkinManager;

public class AvatarImageView extends FrameLayout {

	private ImageView m_avatarImageView;
	private View m_avatarBorderView;
	private int m_viewId;
	private Context m_context;

	/**
	 * Shared by every instance. The first init decodes and rounds it, and later instances reuse
	 * it.
	 */
	private static Bitmap m_defaultAvatarBitmap = null;

	/**
	 * Corner radius passed to the rounding helper for the default picture.
	 */
	static final int rounded_radius = 18;

	public AvatarImageView(Context context) {
		super(context);
		m_context = context;
		init();
	}

	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		init();
	}

	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		init();
	}

	private void init() {
		if (m_defaultAvatarBitmap == null) {
			m_defaultAvatarBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.pg_friends_default_avatar_146);
			// The rounded result replaces the decoded bitmap, so only the rounded version is kept.
			m_defaultAvatarBitmap = RoundedImageHelper.getRoundedBitmap(m_defaultAvatarBitmap, rounded_radius, false);
		}

		inflate(m_context, R.layout.pg_friends_avatar, this);
		m_avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
		m_avatarBorderView = findViewById(R.id.avatarBorder);
	}

	public void setup(final String urlString,final int viewId) {
		m_viewId = viewId;

		m_avatarImageView.setImageBitmap(m_defaultAvatarBitmap);

		// The border view's background must be a GradientDrawable for this cast to work.
		// getDimension returns pixels as a float, and the cast drops the fraction, so 2.5 becomes
		// 2.
		GradientDrawable myGrad = (GradientDrawable)m_avatarBorderView.getBackground();
		myGrad.setStroke((int) m_context.getResources().getDimension(R.dimen.friends_avatar_circle_width), SkinManager.instance().getAvatarBorderColor());

		if (urlString != null && !urlString.isEmpty()) {
		}
	}

}
