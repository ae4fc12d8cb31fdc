package com.calranor.playground.presentation.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * Holds the game's screenshot that RootView blurs behind the flow dialog. The game hands it over
 * as pixels, or has it read from its current EGL frame buffer; the listener hears of each new one
 * on the UI thread.
 */
public class ImageBlurHelper
{
	public interface ImageBlurListener
	{
		void startBlur(Bitmap bitmap);
	}

	public static ImageBlurListener m_imageBlurListener = null;

	private static Activity m_activity = null;
	private static volatile Bitmap m_bitmap = null;
	private static volatile boolean m_blurStopped = false;

	public static void initialize(Activity activity)
	{
		m_activity = activity;
	}

	public static void uninitialize()
	{
		StopBlur();
		m_bitmap = null;
		m_imageBlurListener = null;
		m_activity = null;
	}

	/**
	 * Takes ARGB pixels, rows from top to bottom, as the screenshot.
	 */
	public static void setScreenShotTextureData(int[] data, int width, int height)
	{
		setBitmap(Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888));
		notifyListener();
	}

	/**
	 * Reads the current frame buffer as the screenshot. It must run on the game's GL thread.
	 */
	public static void setBackgroundFromEGL(int width, int height)
	{
		IntBuffer buffer = IntBuffer.allocate(width * height);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		int[] rgba = buffer.array();
		int[] argb = new int[width * height];
		// GL rows start at the bottom, and each pixel holds its bytes as R, G, B, A in memory.
		for (int y = 0; y < height; y++)
		{
			int source = (height - 1 - y) * width;
			for (int x = 0; x < width; x++)
			{
				int pixel = rgba[source + x];
				argb[y * width + x] = (pixel & 0xFF00FF00) | ((pixel & 0xFF) << 16) | ((pixel >> 16) & 0xFF);
			}
		}
		setScreenShotTextureData(argb, width, height);
	}

	public static Bitmap getBitmap()
	{
		return m_bitmap;
	}

	public static void setBitmap(Bitmap bitmap)
	{
		m_bitmap = bitmap;
		m_blurStopped = false;
	}

	/**
	 * Asks a running blur to give up; the next screenshot clears the request.
	 */
	public static void StopBlur()
	{
		m_blurStopped = true;
	}

	static boolean isBlurStopped()
	{
		return m_blurStopped;
	}

	private static void notifyListener()
	{
		final Bitmap bitmap = m_bitmap;
		Runnable notify = new Runnable()
		{
			@Override
			public void run()
			{
				if (m_imageBlurListener != null)
				{
					m_imageBlurListener.startBlur(bitmap);
				}
			}
		};
		if (m_activity != null)
		{
			m_activity.runOnUiThread(notify);
		}
		else
		{
			notify.run();
		}
	}
}
