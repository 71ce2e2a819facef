package com.misatec;

import android.graphics.Bitmap;

/**
 * The bitmaps that the native side renders into, one shared bitmap for each depth.
 */
public class ElipsBitmapManager
{
	private static Bitmap bitmap32;
	private static Bitmap bitmap16;

	/**
	 * The cached bitmap of that depth, made anew when there is none or it is smaller than asked;
	 * null for a size that isn't positive.
	 */
	public static Bitmap getBitmap(boolean is32, int width, int height)
	{
		if (width <= 0 || height <= 0)
			return null;
		Bitmap bitmap = is32 ? bitmap32 : bitmap16;
		if (bitmap == null || bitmap.getWidth() < width || bitmap.getHeight() < height)
		{
			bitmap = Bitmap.createBitmap(width, height, is32 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			if (is32)
				bitmap32 = bitmap;
			else
				bitmap16 = bitmap;
		}
		return bitmap;
	}

	public static void clear()
	{
		bitmap32 = null;
		bitmap16 = null;
	}
}
