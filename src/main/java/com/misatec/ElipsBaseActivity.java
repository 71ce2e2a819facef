/*
 * Forwards Android lifecycle, key, menu and activity-result events to the ElipsPort singleton,
 * and, when ElipsScreenStackManager.isScreenStack is set, adds this activity's screen index to the
 * port's screen stack on resume and removes it on stop. onResume reads index, child, isJustCreated
 * and childWasAlreadyParented, so these must be set before the activity resumes. getSize works out
 * the usable display area from the status bar and bottom menu heights cached as ElipsPort statics,
 * and onResume uses it to resize the child's drawable before asking for a redraw. Camera and
 * gallery images are copied to the port's storeImagePath, and the port is told whether the copy
 * succeeded.
 */
package com.misatec;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netlanguages.Stories4KidsFREE.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The base activity for misatec activities
 */
public class ElipsBaseActivity extends Activity
{
	/**
	 * Set only by a back key down with repeat count 0 and cleared by any key up, so back repeats
	 * pass through only when this activity saw the first press.
	 */
	private boolean isBackPressed = false;
	public boolean isJustCreated = false;
	public int index;
	protected ElipsLayout child;
	protected boolean childWasAlreadyParented = false;
	protected ElipsLayout mainLayout;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A repeated back event whose first press this activity did not receive is swallowed
			// here and reported as handled without reaching the port.
			if (event.getRepeatCount() == 0)
				isBackPressed = true;
			else if (!isBackPressed)
				return true;
		}
		if (ElipsPort.getInstance() != null)
			ElipsPort.getInstance().dispatchKeyEvent(event.getAction(), keyCode, event.getUnicodeChar());
		// Every key except the menu key is reported as consumed, so the system's default handling
		// still applies to the menu key.
		return (keyCode != KeyEvent.KEYCODE_MENU);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key up clears the back flag, so the next back sequence must start with a fresh
		// press.
		isBackPressed = false;
		if (ElipsPort.getInstance() != null)
			ElipsPort.getInstance().dispatchKeyEvent(event.getAction(), keyCode, event.getUnicodeChar());
		return (keyCode != KeyEvent.KEYCODE_MENU);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (ElipsScreenStackManager.isScreenStack)
		{
			// On the first resume after creation the screen is added to the stack without being
			// resized; later resumes also push the current size and redraw.
			if (isJustCreated)
			{
				ElipsScreenStackManager.currentActivity = this;
			
				if (child != null && !childWasAlreadyParented)
					ElipsPort.getInstance().screenStackAdd(index);
	
				isJustCreated = false;
			}
			else
			{
				ElipsScreenStackManager.currentActivity = this;
				if (child != null)
				{
					// onStop may have removed this screen from the stack, so it is added again,
					// given the current usable size and fully redrawn from 0,0 to width,height.
					Dimension dim = new Dimension();
	
					getSize(dim);
					child.elipsDrawable.width = dim.width;
					child.elipsDrawable.height = dim.height;
					ElipsPort.getInstance().screenStackAdd(index);
					ElipsPort.getInstance().screenStackSetSize(index, dim.width, dim.height);
					ElipsPort.getInstance().widgetNeedDisplay(child, child.elipsDrawable.flexWidget, 0, 0, dim.width, dim.height);
				}
			}
			if (!childWasAlreadyParented)
				ElipsPort.getInstance().screenStackEnterScreenView(index);
		}
		// A one-shot flag that every resume resets, so it only affects the resume that follows its
		// being set.
		childWasAlreadyParented = false;

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// All of the app's notifications are cancelled whenever one of these activities comes to
		// the foreground.
		notificationManager.cancelAll();

		if (ElipsPort.getInstance() != null)
			ElipsPort.getInstance().activityResumed(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (ElipsPort.getInstance() != null)
			ElipsPort.getInstance().activityPaused(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (ElipsScreenStackManager.isScreenStack)
		{
			ElipsLayout parent = (ElipsLayout) findViewById(R.id.elipsContentView);
			// The screen leaves the stack only while child is still attached to this activity's
			// content view; if child was moved to another parent, its entry stays.
			if (child != null && child.getParent() == parent)
			{
				ElipsPort.getInstance().screenStackExitScreenView(index);
				ElipsPort.getInstance().screenStackRemove(index);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		if (ElipsPort.getInstance() != null)
			ElipsPort.getInstance().memoryFull();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Photo taken with the camera
		case 52:
			if (resultCode == RESULT_OK) {
				File tmpFile = new File(Environment.getExternalStorageDirectory(), "elipstmp");
				try {
					FileInputStream is = new FileInputStream(tmpFile);
					FileOutputStream os = new FileOutputStream(ElipsPort.getInstance().storeImagePath);


					copyInputStream(is, os);
					ElipsPort.getInstance().storeImageDoneCallback();
				} catch (Exception e) {
					e.printStackTrace();
					ElipsPort.getInstance().storeImageAbortedCallback();
				}
				// The temporary file is deleted whether or not the copy succeeded.
				tmpFile.delete();
			}
			else
				ElipsPort.getInstance().storeImageAbortedCallback();
			break;
			
		// Image picked from the gallery
		case 53:
			if (resultCode == RESULT_OK) {
				// The gallery returns a content URI, so the image is read through the content
				// resolver instead of from a file path.
				Uri selectedImageUri = data.getData();
				try
		        {
		            InputStream input = getContentResolver().openInputStream(selectedImageUri);
					FileOutputStream os = new FileOutputStream(ElipsPort.getInstance().storeImagePath);

					copyInputStream(input, os);
					ElipsPort.getInstance().storeImageDoneCallback();
		        }
				catch (Exception e) {
					e.printStackTrace();
					ElipsPort.getInstance().storeImageAbortedCallback();
				}
			}
			else
				ElipsPort.getInstance().storeImageAbortedCallback();
			break;
			
		// Video playback finished
		case 12:
			ElipsPort.getInstance().playVideoEnded();
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// ElipsBitmapManager is cleared only for portrait or landscape changes, and only once the
		// port exists.
		if (ElipsPort.getInstance() != null && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT))
			ElipsBitmapManager.clear();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = true;

		// Both arrays are nulled before the port call so the call can fill them; if it leaves the
		// labels null, the default menu is built instead.
		ElipsPort.applicationMenuLabelArray = null;
		ElipsPort.applicationMenuIconArray = null;
		
		if (ElipsScreenStackManager.isScreenStack)
			ElipsPort.getInstance().screenStackGetMenu(index);
		else
			ElipsPort.getInstance().applicationGetMenu();

		if (ElipsPort.applicationMenuLabelArray != null)
		{
			for (int i = 0; i < ElipsPort.applicationMenuLabelArray.length; i++) {
				MenuItem item;
				if (ElipsPort.applicationMenuIconArray[i] != null)
				{
					// Labels and icons are parallel arrays, and an icon entry is a path relative
					// to ElipsPort.workingDir.
					String iconPath = ElipsPort.workingDir+ElipsPort.applicationMenuIconArray[i];
					// The item id is the array index i, which onOptionsItemSelected passes back to
					// the port to select the entry.
					item = menu.add(0, i, 0, ElipsPort.applicationMenuLabelArray[i]);
					item.setIcon(new BitmapDrawable(iconPath));
				}
				else
					menu.add(0, i, 0, ElipsPort.applicationMenuLabelArray[i]);
			}
		}
		else
			res = super.onCreateOptionsMenu(menu);
		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (ElipsScreenStackManager.isScreenStack)
			ElipsPort.getInstance().screenStackCallMenuItem(index, item.getItemId());
		else
			ElipsPort.getInstance().applicationCallMenuItem(item.getItemId());
		return true;
	}

	public void getSize(Dimension dim)
	{
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);     
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		// -1 means not yet measured; the bar heights are measured from the decor view's visible
		// frame and cached in ElipsPort statics.
		if (ElipsPort.statusbarHeight == -1 || ElipsPort.tabletMenuHeight == -1)
		{
			Window window = getWindow();
			View view = window.getDecorView();
			if (view != null)
			{
				Rect rect = new Rect();
				view.getWindowVisibleDisplayFrame(rect);
				int statusToTop = rect.top;
				int tabletMenuHeight;
				// rect.top gives the status bar height, and the gap below the visible frame gives
				// the menu height. Example: portrait 800x1280 display with frame bottom 1232 gives
				// 1280 - 1232 = 48.
				if (width < height)
				{
					if (rect.right < rect.bottom)
						tabletMenuHeight = height - rect.bottom;
					else
						tabletMenuHeight = width - rect.bottom;
				}
				else
				{
					if (rect.bottom < rect.right)
						tabletMenuHeight = height - rect.bottom;
					else
						tabletMenuHeight = width - rect.bottom;
				}
				// A top of 0 leaves statusbarHeight at -1, so the measurement runs again on the
				// next call.
				if (statusToTop != 0)
					ElipsPort.statusbarHeight = statusToTop;
				ElipsPort.tabletMenuHeight = tabletMenuHeight;			
			}
		}

		// Only the height shrinks. Example: 1280 high, not full screen, status bar 50 and menu 48
		// gives 1182.
		if (!ElipsPort.isFullScreen && ElipsPort.statusbarHeight != -1)
			height -= ElipsPort.statusbarHeight;
		if (ElipsPort.tabletMenuHeight != -1)
			height -= ElipsPort.tabletMenuHeight;

		dim.width = width;
		dim.height = height;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, then flushes out. Both streams are closed,
	 * also when the copy fails.
	 */
	protected final void copyInputStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len;

		try
		{
			while((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);

			out.flush();
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	/**
	 * Inner, non-static class, so it is created from an instance of the activity; getSize fills it
	 * with the usable size.
	 */
	public class Dimension
	{
		public int height;
		public int width;
	}
}
