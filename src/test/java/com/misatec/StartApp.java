/*
 * Launches the app from the launcher intent in its manifest, saves its whole window as a PNG for a
 * person to look at and prints the calls the port recorded while starting. It asserts nothing.
 */
package com.misatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app: mvn -q test -Dtest=StartApp writes its window to target/start.png. */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Found by class name, so whichever activity the manifest launches is used; the cast is
		// unchecked, hence @SuppressWarnings.
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		View window = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();

		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The path is relative to the directory the test runs in.
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (String call : ((ElipsNative) ElipsPort.getInstance()).calls)
			System.out.println(call);
	}
}
