/*
 * Checks that a pushed screen runs as an activity of its own and reports its lifecycle to the port
 * under its index. push starts the app, pushes screen 3 for widget 7 and builds a second activity
 * from the intent the app started, clearing the app's calls first so tests read only the screen's.
 */
package com.misatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest
{
	private ElipsNative port;
	private ActivityController<ElipsActivity> screen;

	/** The native side pushes screen 3 for widget 7 from the running app */
	@Before
	public void push()
	{
		ActivityController<ElipsActivity> app = Robolectric.buildActivity(ElipsActivity.class).setup();
		port = (ElipsNative) ElipsPort.getInstance();
		ElipsScreenStackManager.pushScreen(3, 7);
		Intent started = shadowOf(app.get()).getNextStartedActivity();
		// The app pauses as the screen comes to the front.
		app.pause();
		port.calls.clear();
		screen = Robolectric.buildActivity(ElipsActivity.class, started).setup();
	}

	/**
	 * Keeps the calls starting with prefix, then clears the whole list.
	 */
	private List<String> calls(String prefix)
	{
		List<String> calls = new ArrayList<String>();
		for (String call : port.calls)
			if (call.startsWith(prefix))
				calls.add(call);
		port.calls.clear();
		return calls;
	}

	@Test
	public void firstResumeAddsAndEntersTheScreen()
	{
		assertSame(screen.get(), ElipsScreenStackManager.currentActivity);
		// A first resume adds and enters the screen with no size call.
		assertEquals(Arrays.asList("screenStackAdd 3", "screenStackEnterScreenView 3"), calls("screenStack"));
	}

	@Test
	public void stopRemovesTheScreen()
	{
		port.calls.clear();
		screen.pause().stop();
		assertEquals(Arrays.asList("screenStackExitScreenView 3", "screenStackRemove 3"), calls("screenStack"));
	}

	@Test
	public void resumeAgainResizesAndRedrawsTheScreen()
	{
		ElipsLayout child = screen.get().child;
		screen.pause().stop();
		// A wrong width and a draw that clears the dirty flag let the test see the next resume
		// reset the width to 320 and ask for a redraw.
		child.elipsDrawable.width = 1;
		child.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		port.calls.clear();
		screen.restart().start().resume();
		assertEquals(320, child.elipsDrawable.width);
		assertTrue(child.isDirty());
		// A later resume also sends the size, 320 by 470, before entering.
		assertEquals(Arrays.asList("screenStackAdd 3", "screenStackSetSize 3 320 470", "screenStackEnterScreenView 3"), calls("screenStack"));
	}

	@Test
	public void menuComesFromTheScreen()
	{
		port.calls.clear();
		port.menuLabels = new String[] {"Next"};
		port.menuIcons = new String[] {null};
		Menu menu = new RoboMenu(screen.get());
		screen.get().onCreateOptionsMenu(menu);
		screen.get().onOptionsItemSelected(menu.getItem(0));
		// Menu calls carry the screen's index, 3, instead of going to the application menu.
		assertEquals(Arrays.asList("screenStackGetMenu 3", "screenStackCallMenuItem 3 0"), port.calls);
	}

	@Test
	public void screenShowsItsWidget()
	{
		Bitmap out = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		screen.get().mainLayout.draw(new Canvas(out));
		// Widget 7's child covers the root layout, so its colour shows, not widget 0's.
		assertEquals(ElipsNative.colorOf(7), out.getPixel(100, 100));
	}
}
