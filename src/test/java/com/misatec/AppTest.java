/*
 * Checks the main activity against the port it starts. Each test launches through setup(), takes
 * the ElipsNative that became ElipsPort's instance and compares the calls it recorded, in order,
 * once the launch's own calls are cleared. The tests cover drawing through the shared bitmaps,
 * keys, lifecycle, configuration changes, the options menu and the size left after the system
 * bars. Static state such as the cached bitmaps and ElipsPort's flags can outlive a test, so tests
 * that change it set it first or put it back.
 */
package com.misatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.Menu;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	private ActivityController<ElipsActivity> controller;
	private ElipsActivity activity;
	private ElipsNative port;

	@Before
	public void launch()
	{
		// By the time setup() returns, the runnable that onCreate posts has run, so ElipsPort's
		// instance is the ElipsNative cast below.
		controller = Robolectric.buildActivity(ElipsActivity.class).setup();
		activity = controller.get();
		port = (ElipsNative) ElipsPort.getInstance();
		port.calls.clear();
	}

	@Test
	public void drawingShowsWhatTheNativeSideRenderedForTheClip()
	{
		Bitmap out = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// The clip is the area asked for: x 10, y 20, w 60 - 10 = 50 and h 80 - 20 = 60, with the
		// whole 320x470 shared bitmap, first doNeedDisplay and then clearBuffer.
		canvas.clipRect(10, 20, 60, 80);
		activity.mainLayout.draw(canvas);

		// The port fills the bitmap's top-left 50x60, which lands at the clip's origin: (10,20)
		// and (59,79), the first and last pixels inside, show widget 0's colour, while (60,80),
		// just outside, stays blank.
		assertEquals(ElipsNative.colorOf(0), out.getPixel(10, 20));
		assertEquals(ElipsNative.colorOf(0), out.getPixel(59, 79));
		assertEquals(0, out.getPixel(60, 80));
		assertEquals(Arrays.asList("doNeedDisplay 0 10 20 50 60 320 470 true", "clearBuffer 0 10 20 50 60 320 470 true"), port.calls);
		// The same size returns the cached bitmap, which clearBuffer wiped to 0 after the draw.
		assertEquals(0, ElipsBitmapManager.getBitmap(true, 320, 470).getPixel(0, 0));
	}

	@Test
	public void bitmapsAreSharedByDepthAndGrowWhenAskedForMore()
	{
		Bitmap bitmap = ElipsBitmapManager.getBitmap(true, 50, 60);
		// 40x60 fits in the cached 50x60 and reuses it; 40x61 is one row taller, so a new bitmap
		// is made.
		assertSame(bitmap, ElipsBitmapManager.getBitmap(true, 40, 60));
		assertNotSame(bitmap, ElipsBitmapManager.getBitmap(true, 40, 61));
		assertEquals(Bitmap.Config.RGB_565, ElipsBitmapManager.getBitmap(false, 40, 60).getConfig());
		assertNull(ElipsBitmapManager.getBitmap(true, 0, 60));
	}

	@Test
	public void keysReachTheNativeSideButAnUnpressedBackRepeat()
	{
		// Repeat count 1 makes this a held-down Back repeat; with no press before it, it is
		// consumed and nothing reaches the port.
		KeyEvent backRepeat = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, backRepeat));
		assertTrue(port.calls.isEmpty());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, backRepeat));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// After the release the repeat is swallowed again, so only three Back entries are
		// recorded.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, backRepeat));
		// Menu is sent as 0 82 0 yet onKeyDown returns false; releasing A sends action 1, keyCode
		// 29 and the character 'a', 97.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertEquals(Arrays.asList("dispatchKeyEvent 0 4 0", "dispatchKeyEvent 0 4 0", "dispatchKeyEvent 1 4 0",
				"dispatchKeyEvent 0 82 0", "dispatchKeyEvent 1 29 97"), port.calls);
	}

	@Test
	public void lifecycleReachesThePort()
	{
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		notifications.notify(1, new Notification());
		// The notification posted above is expected gone after pause and resume; pause clears
		// frontActivity and resume sets it again.
		controller.pause();
		assertNull(port.frontActivity);
		controller.resume();
		assertSame(activity, port.frontActivity);
		assertEquals(0, shadowOf(notifications).size());
		activity.onLowMemory();
		assertEquals(Arrays.asList("memoryFull"), port.calls);
	}

	@Test
	public void orientationChangeDropsTheCachedBitmaps()
	{
		Bitmap bitmap = ElipsBitmapManager.getBitmap(true, 10, 10);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity is kept rather than recreated, and once the port runs the change drops the
		// cached bitmaps, so 10x10 gets a new one.
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		assertNotSame(bitmap, ElipsBitmapManager.getBitmap(true, 10, 10));
	}

	@Test
	public void optionsMenuComesFromTheNativeSide()
	{
		port.menuLabels = new String[] {"Play", "Stop"};
		port.menuIcons = new String[] {"ELIPS_Splash_Screen_Portrait.png", null};
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());
		assertEquals("Stop", menu.getItem(1).getTitle());
		// Item ids are the labels' indexes; item 0's named image loads into a bitmap icon and a
		// null name gives no icon.
		assertEquals(1, menu.getItem(1).getItemId());
		assertNotNull(((BitmapDrawable) menu.getItem(0).getIcon()).getBitmap());
		assertNull(menu.getItem(1).getIcon());
		activity.onOptionsItemSelected(menu.getItem(1));
		assertEquals(Arrays.asList("applicationGetMenu", "applicationCallMenuItem 1"), port.calls);

		// With no labels the menu stays empty, yet onCreateOptionsMenu still returns true.
		port.menuLabels = null;
		menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(0, menu.size());
	}

	/** The window's visible frame, as the system would give it */
	@Implements(className = "com.android.internal.policy.DecorView")
	public static class ShadowFramedView extends ShadowViewGroup
	{
		/**
		 * Static and shared by each use of the shadow, so the test sets it before asking for a
		 * size.
		 */
		static Rect frame = new Rect();

		@Implementation
		protected void getWindowVisibleDisplayFrame(Rect rect)
		{
			rect.set(frame);
		}
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp", shadows = ShadowFramedView.class)
	public void sizeLeavesOutTheStatusBarUnlessFullScreenAndTheBottomBar()
	{
		ElipsBaseActivity.Dimension dim = activity.new Dimension();
		ShadowFramedView.frame.set(0, 38, 480, 800);
		// Both heights go back to -1, the value ElipsPort starts them at.
		ElipsPort.statusbarHeight = ElipsPort.tabletMenuHeight = -1;
		activity.getSize(dim);
		// On the 480x800 screen the frame starts 38 down and reaches the bottom, leaving 800 - 38
		// = 762.
		assertEquals(Arrays.asList(480, 762), Arrays.asList(dim.width, dim.height));

		ShadowFramedView.frame.set(0, 38, 480, 752);
		ElipsPort.statusbarHeight = ElipsPort.tabletMenuHeight = -1;
		ElipsPort.isFullScreen = true;
		activity.getSize(dim);
		// The frame now stops 48 above the bottom; full screen keeps the top 38, so only the bar
		// below is taken off, leaving 752.
		assertEquals(Arrays.asList(480, 752), Arrays.asList(dim.width, dim.height));
		ElipsPort.isFullScreen = false;
	}
}
