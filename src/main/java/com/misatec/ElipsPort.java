package com.misatec;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The Java side of the port to the native side. The abstract methods are the native side's; a
 * new port becomes the instance.
 */
public abstract class ElipsPort
{
	public static ElipsLayout elipsSurfaceView;
	public static int statusbarHeight = -1;
	public static int tabletMenuHeight = -1;
	public static boolean isFullScreen = false;
	/** The app's data folder + "/elips_fs/" */
	public static String workingDir;
	public static String[] applicationMenuLabelArray;
	public static String[] applicationMenuIconArray;
	private static ElipsPort instance;

	public String storeImagePath;
	/** The activity in front, which the camera and screen requests start from */
	protected Activity frontActivity;

	protected ElipsPort()
	{
		instance = this;
	}

	public static ElipsPort getInstance()
	{
		return instance;
	}

	/** A relative path lies under workingDir, an absolute one is kept */
	public static String getFullPath(String path)
	{
		return path.startsWith("/") ? path : workingDir + path;
	}

	public static void zoomImageFrameChangedCb(int nativeData, int x, int y, int w, int h)
	{
		instance.zoomImageFrameChanged(nativeData, x, y, w, h);
	}

	public static void zoomImageZoomChangedCb(int nativeData, float zoom)
	{
		instance.zoomImageZoomChanged(nativeData, zoom);
	}

	/** The area is drawn again, so its drawable asks the native side for it */
	public void widgetNeedDisplay(ElipsLayout layout, int widget, int x, int y, int w, int h)
	{
		layout.invalidate(x, y, x + w, y + h);
	}

	public void activityResumed(Activity activity)
	{
		frontActivity = activity;
	}

	public void activityPaused(Activity activity)
	{
		if (frontActivity == activity)
			frontActivity = null;
	}

	protected abstract void zoomImageFrameChanged(int nativeData, int x, int y, int w, int h);
	protected abstract void zoomImageZoomChanged(int nativeData, float zoom);
	public abstract boolean doNeedDisplay(int widget, int x, int y, int w, int h, Bitmap bitmap, int bitmapWidth, int bitmapHeight, boolean is32);
	public abstract void clearBuffer(int widget, int x, int y, int w, int h, Bitmap bitmap, int bitmapWidth, int bitmapHeight, boolean is32);
	public abstract void dispatchKeyEvent(int action, int keyCode, int unicodeChar);
	public abstract void screenStackAdd(int index);
	public abstract void screenStackSetSize(int index, int width, int height);
	public abstract void screenStackEnterScreenView(int index);
	public abstract void screenStackExitScreenView(int index);
	public abstract void screenStackRemove(int index);
	public abstract void screenStackGetMenu(int index);
	public abstract void applicationGetMenu();
	public abstract void screenStackCallMenuItem(int index, int item);
	public abstract void applicationCallMenuItem(int item);
	public abstract void memoryFull();
	public abstract void storeImageDoneCallback();
	public abstract void storeImageAbortedCallback();
	public abstract void playVideoEnded();
}
