/*
 * Checks the zoomable image control and its callbacks to the port. addImage writes a 100x80 red
 * PNG to the working folder and adds a 200x160 control with native data 7 to the running app.
 * Tests load the picture by its relative name, then change zoom or fixed position or touch it,
 * reading where the picture's corner lands through the control's matrix and which callbacks carry
 * 7.
 */
package com.misatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A 100x80 red picture in a 200x160 control inside the running app */
@RunWith(RobolectricTestRunner.class)
public class ZoomableImageTest
{
	/**
	 * A second finger, pointer index 1, going down.
	 */
	private static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private ElipsActivity activity;
	private ElipsNative port;
	private ElipsZoomableImage image;

	@Before
	public void addImage() throws Exception
	{
		activity = Robolectric.buildActivity(ElipsActivity.class).setup().get();
		port = (ElipsNative) ElipsPort.getInstance();
		Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(ElipsPort.workingDir + "picture.png"))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		image = new ElipsZoomableImage(activity);
		image.setElipsNativeData(7);
		activity.mainLayout.addView(image, new FrameLayout.LayoutParams(200, 160));
		// Runs the pending layout, so the control is 200x160 before any test.
		ShadowLooper.idleMainLooper();
		port.calls.clear();
	}

	/** Where the picture's top-left corner is shown */
	private float[] origin()
	{
		float[] point = {0, 0};
		image.mMatrix.mapPoints(point);
		return point;
	}

	private void touch(int action, float... xy)
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times are 0 and precision 1; only the action, pointer ids and coordinates matter here.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void loadShowsThePictureAtItsSize()
	{
		image.setImageSource("picture.png");
		// At zoom 1 the picture is centred: (200 - 100) / 2 = 50 and (160 - 80) / 2 = 40.
		assertEquals(Arrays.asList("zoomImageFrameChangedCb 7 50 40 100 80"), port.calls);

		ShadowLooper.idleMainLooper();
		Bitmap out = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
		activity.mainLayout.draw(new Canvas(out));
		assertEquals(Color.RED, out.getPixel(50, 40));
		assertEquals(Color.RED, out.getPixel(149, 119));
		assertEquals(ElipsNative.colorOf(0), out.getPixel(150, 120));
		assertEquals(ElipsNative.colorOf(0), out.getPixel(49, 39));

		port.calls.clear();
		image.setImageSource("missing.png");
		// A file that doesn't load reports a 0x0 frame at the same 50,40.
		assertEquals(Arrays.asList("zoomImageFrameChangedCb 7 50 40 0 0"), port.calls);
	}

	@Test
	public void zoomIsClampedAndReported()
	{
		image.setZoomFactor(2);
		assertTrue(port.calls.isEmpty());

		image.setImageSource("picture.png");
		image.setMinZoomFactor(0.5f);
		image.setMaxZoomFactor(2);
		port.calls.clear();
		image.setZoomFactor(5);
		image.setZoomFactor(-1);
		image.setZoomFactor(0.1f);
		// With bounds 0.5 to 2, 5 is clamped to 2, a 200x160 picture at 0,0; -1 leaves the zoom at
		// 2 yet is reported; 0.1 rises to 0.5, a 50x40 picture at (200 - 50) / 2 = 75 and (160 -
		// 40) / 2 = 60.
		assertEquals(Arrays.asList("zoomImageZoomChangedCb 7 2.0", "zoomImageFrameChangedCb 7 0 0 200 160",
				"zoomImageZoomChangedCb 7 2.0", "zoomImageFrameChangedCb 7 0 0 200 160",
				"zoomImageZoomChangedCb 7 0.5", "zoomImageFrameChangedCb 7 75 60 50 40"), port.calls);

		image.setImageSource("picture.png");
		float[] corners = {0, 0, 100, 80};
		image.mMatrix.mapPoints(corners);
		// Loading the picture again keeps zoom 0.5.
		assertArrayEquals(new float[] {75, 60, 125, 100}, corners, 0.01f);
	}

	@Test
	public void fixPositionAlignsASmallerPicture()
	{
		image.setImageSource("picture.png");
		// At zoom 1, 100 by 80 is free; each mode puts the corner at none, half or all of that
		// space on each axis, e.g. mode 3 at 100,0.
		float[][] expected = {{50, 40}, {0, 0}, {50, 0}, {100, 0}, {0, 40}, {100, 40}, {0, 80}, {50, 80}, {100, 80}};
		for (int mode = 0; mode < expected.length; mode++)
		{
			image.setFixPosition(mode);
			assertArrayEquals("mode " + mode, expected[mode], origin(), 0.01f);
		}

		image.setMaxZoomFactor(3);
		image.setZoomFactor(3);
		image.setFixPosition(8);
		// At zoom 3 the 300x240 picture outgrows the control and mode 8 no longer moves it; its
		// corner is expected at 0,0.
		assertArrayEquals(new float[] {0, 0}, origin(), 0.01f);
	}

	@Test
	public void dragMovesALargerPictureAndPullsItBack()
	{
		image.setImageSource("picture.png");
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 180, 90);
		// A smaller picture doesn't move under a drag of 80 right and 10 up.
		assertArrayEquals(new float[] {50, 40}, origin(), 0.01f);

		image.setMaxZoomFactor(3);
		image.setZoomFactor(3);
		port.calls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 180, 90);
		// Zoom 3 centres the picture at (200 - 300) / 2 = -50 and (160 - 240) / 2 = -40, and the
		// same drag moves it to 30,-50.
		assertArrayEquals(new float[] {30, -50}, origin(), 0.01f);
		touch(MotionEvent.ACTION_UP, 180, 90);
		// Release pulls the left edge, which the drag left 30 inside the control, back to -1; y
		// stays, as -50 to 190 still covers 0 to 160. Only the release reports a frame.
		assertArrayEquals(new float[] {-1, -50}, origin(), 0.01f);
		assertEquals(Arrays.asList("zoomImageFrameChangedCb 7 -1 -50 300 240"), port.calls);
	}

	@Test
	public void pinchZoomsAroundItsMidpointAndIsClampedOnRelease()
	{
		image.setImageSource("picture.png");
		image.setMaxZoomFactor(2);
		port.calls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 80);
		touch(POINTER_1_DOWN, 100, 80, 105, 80);
		touch(MotionEvent.ACTION_MOVE, 60, 80, 140, 80);
		touch(MotionEvent.ACTION_POINTER_UP, 60, 80, 140, 80);
		assertArrayEquals(new float[] {50, 40}, origin(), 0.01f);
		// Fingers starting only 5 apart and spreading to 80 change nothing and report nothing.
		assertTrue(port.calls.isEmpty());

		touch(MotionEvent.ACTION_DOWN, 80, 80);
		touch(POINTER_1_DOWN, 80, 80, 120, 80);
		touch(MotionEvent.ACTION_MOVE, 60, 80, 140, 80);
		// Going from 40 to 80 apart doubles the zoom about the midpoint 100,80: 100 - 2 * (100 -
		// 50) = 0 and 80 - 2 * (80 - 40) = 0.
		assertArrayEquals(new float[] {0, 0}, origin(), 0.01f);
		touch(MotionEvent.ACTION_MOVE, 40, 80, 160, 80);
		touch(MotionEvent.ACTION_POINTER_UP, 40, 80, 160, 80);
		// 120 apart would be zoom 3; release clamps it to the maximum 2, and only then are zoom
		// and frame reported.
		assertEquals(Arrays.asList("zoomImageZoomChangedCb 7 2.0", "zoomImageFrameChangedCb 7 0 0 200 160"), port.calls);
	}
}
