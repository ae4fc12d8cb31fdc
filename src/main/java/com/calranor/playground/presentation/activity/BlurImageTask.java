package com.calranor.playground.presentation.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

/**
 * Blurs ImageBlurHelper's screenshot off the UI thread and sets it as the target's background.
 * The picture is scaled down first, then box-blurred three times, which comes close to a Gaussian
 * blur.
 */
public class BlurImageTask extends AsyncTask<Void, Void, Bitmap>
{
	private static final int SCALE = 4;
	private static final int RADIUS = 6;
	private static final int PASSES = 3;

	private final View m_target;

	public BlurImageTask(View target)
	{
		m_target = target;
	}

	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Bitmap source = ImageBlurHelper.getBitmap();
		if (source == null)
		{
			return null;
		}
		int width = Math.max(1, source.getWidth() / SCALE);
		int height = Math.max(1, source.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);

		int[] pixels = new int[width * height];
		int[] turned = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < PASSES; pass++)
		{
			if (isCancelled() || ImageBlurHelper.isBlurStopped())
			{
				return null;
			}
			// Blurring the rows and writing them turned twice blurs both ways and turns back.
			blurRowsTurned(pixels, turned, width, height);
			blurRowsTurned(turned, pixels, height, width);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	@Override
	protected void onPostExecute(Bitmap blurred)
	{
		if (blurred != null)
		{
			m_target.setBackground(new BitmapDrawable(m_target.getResources(), blurred));
		}
	}

	/**
	 * Averages each pixel of a width x height picture with its RADIUS neighbours on the row (the
	 * edge pixels repeat) and writes the row as a column of the height x width picture out.
	 */
	private static void blurRowsTurned(int[] in, int[] out, int width, int height)
	{
		int size = 2 * RADIUS + 1;
		for (int y = 0; y < height; y++)
		{
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -RADIUS; i <= RADIUS; i++)
			{
				int pixel = in[row + Math.min(Math.max(i, 0), width - 1)];
				a += pixel >>> 24;
				r += (pixel >> 16) & 0xFF;
				g += (pixel >> 8) & 0xFF;
				b += pixel & 0xFF;
			}
			for (int x = 0; x < width; x++)
			{
				out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
				int leaving = in[row + Math.max(x - RADIUS, 0)];
				int entering = in[row + Math.min(x + RADIUS + 1, width - 1)];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
				g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
				b += (entering & 0xFF) - (leaving & 0xFF);
			}
		}
	}
}
