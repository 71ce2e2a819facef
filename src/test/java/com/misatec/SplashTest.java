/*
 * Checks the splash shown before any port exists: create() alone leaves ElipsPort without an
 * instance, and the root layout is drawn straight into a bitmap. The splash must follow rotation,
 * leaving the activity must work without a port, and a configuration change must keep the cached
 * bitmaps.
 */
package com.misatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The port never starts in this JVM: the activity is created but its window isn't attached. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	private static int drawnColor(ElipsActivity activity)
	{
		Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// Laid out by hand at 40x40 before drawing, and the middle pixel is read.
		activity.mainLayout.layout(0, 0, 40, 40);
		activity.mainLayout.draw(new Canvas(out));
		return out.getPixel(20, 20);
	}

	@Test
	public void splashFollowsRotationAndCanBeLeftBeforeThePortStarts()
	{
		ActivityController<ElipsActivity> controller = Robolectric.buildActivity(ElipsActivity.class).create();
		ElipsActivity activity = controller.get();
		assertNull(ElipsPort.getInstance());
		// Rotations 0 and 180 expect one colour, 90 and 270 the other.
		int[] colors = {0xFF208040, 0xFFC04080, 0xFF208040, 0xFFC04080};
		for (int rotation = Surface.ROTATION_0; rotation <= Surface.ROTATION_270; rotation++)
		{
			shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
			assertEquals("rotation " + rotation, colors[rotation], drawnColor(activity));
		}
		// The rest of the lifecycle runs without a port and must not throw.
		controller.start().resume().pause().stop();
	}

	@Test
	public void orientationChangeKeepsTheBitmapsUntilThePortStarts()
	{
		ElipsActivity activity = Robolectric.buildActivity(ElipsActivity.class).create().get();
		Bitmap bitmap = ElipsBitmapManager.getBitmap(true, 10, 10);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// With no port yet the cached bitmap survives, unlike the AppTest case after launch.
		activity.onConfigurationChanged(landscape);
		assertSame(bitmap, ElipsBitmapManager.getBitmap(true, 10, 10));
	}
}
