/*
 * Stand-in for the native engine library, which can't be had here. It records each call in
 * calls (the method's name, then its int, float and boolean arguments), renders a widget as one
 * solid colour, offers menuLabels and menuIcons as the app's menu, and only logs the rest.
 */
package com.misatec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ElipsNative extends ElipsPort
{
	public final List<String> calls = new ArrayList<String>();
	public String[] menuLabels, menuIcons;

	/** The colour that widget renders as: 0, the application's root, is blue; others aren't */
	public static int colorOf(int widget)
	{
		return 0xFF000000 | (0x0040C0 + widget * 0x604000);
	}

	private void log(String name, Object... args)
	{
		StringBuilder entry = new StringBuilder(name);
		for (Object arg : args)
			entry.append(' ').append(arg);
		calls.add(entry.toString());
		Log.d("ElipsNative", entry.toString());
	}

	private static void fill(Bitmap bitmap, int w, int h, int color)
	{
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(0, 0, w, h);
		canvas.drawColor(color, PorterDuff.Mode.SRC);
	}

	@Override
	public boolean doNeedDisplay(int widget, int x, int y, int w, int h, Bitmap bitmap, int bitmapWidth, int bitmapHeight, boolean is32)
	{
		log("doNeedDisplay", widget, x, y, w, h, bitmapWidth, bitmapHeight, is32);
		fill(bitmap, w, h, colorOf(widget));
		return true;
	}

	@Override
	public void clearBuffer(int widget, int x, int y, int w, int h, Bitmap bitmap, int bitmapWidth, int bitmapHeight, boolean is32)
	{
		log("clearBuffer", widget, x, y, w, h, bitmapWidth, bitmapHeight, is32);
		fill(bitmap, w, h, 0);
	}

	@Override
	public void applicationGetMenu()
	{
		log("applicationGetMenu");
		applicationMenuLabelArray = menuLabels;
		applicationMenuIconArray = menuIcons;
	}

	@Override
	public void screenStackGetMenu(int index)
	{
		log("screenStackGetMenu", index);
		applicationMenuLabelArray = menuLabels;
		applicationMenuIconArray = menuIcons;
	}

	@Override protected void zoomImageFrameChanged(int nativeData, int x, int y, int w, int h) { log("zoomImageFrameChangedCb", nativeData, x, y, w, h); }
	@Override protected void zoomImageZoomChanged(int nativeData, float zoom) { log("zoomImageZoomChangedCb", nativeData, zoom); }
	@Override public void dispatchKeyEvent(int action, int keyCode, int unicodeChar) { log("dispatchKeyEvent", action, keyCode, unicodeChar); }
	@Override public void screenStackAdd(int index) { log("screenStackAdd", index); }
	@Override public void screenStackSetSize(int index, int width, int height) { log("screenStackSetSize", index, width, height); }
	@Override public void screenStackEnterScreenView(int index) { log("screenStackEnterScreenView", index); }
	@Override public void screenStackExitScreenView(int index) { log("screenStackExitScreenView", index); }
	@Override public void screenStackRemove(int index) { log("screenStackRemove", index); }
	@Override public void screenStackCallMenuItem(int index, int item) { log("screenStackCallMenuItem", index, item); }
	@Override public void applicationCallMenuItem(int item) { log("applicationCallMenuItem", item); }
	@Override public void memoryFull() { log("memoryFull"); }
	@Override public void storeImageDoneCallback() { log("storeImageDoneCallback"); }
	@Override public void storeImageAbortedCallback() { log("storeImageAbortedCallback"); }
	@Override public void playVideoEnded() { log("playVideoEnded"); }
}
