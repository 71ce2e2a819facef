package com.misatec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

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

	/** The photo goes to elipstmp, which onActivityResult copies to storeImagePath */
	public void storeImageFromCamera(String path)
	{
		storeImagePath = getFullPath(path);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "elipstmp")));
		frontActivity.startActivityForResult(intent, 52);
	}

	public void storeImageFromGallery(String path)
	{
		storeImagePath = getFullPath(path);
		frontActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 53);
	}

	public void playVideo(String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getFullPath(path))), "video/*");
		frontActivity.startActivityForResult(intent, 12);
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
