package com.misatec;

import android.os.Bundle;
import android.view.WindowManager;

import com.netlanguages.Stories4KidsFREE.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's activity: the first launch shows the splash and starts the native side; a pushed
 * screen shows its widget's layout.
 */
public class ElipsActivity extends ElipsBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mainLayout = (ElipsLayout) findViewById(R.id.elipsContentView);
		if (getIntent().hasExtra(ElipsScreenStackManager.EXTRA_INDEX))
		{
			child = new ElipsLayout(this, getIntent().getIntExtra(ElipsScreenStackManager.EXTRA_WIDGET, 0));
			mainLayout.addView(child);
			index = getIntent().getIntExtra(ElipsScreenStackManager.EXTRA_INDEX, 0);
			isJustCreated = true;
		}
		boolean firstLaunch = ElipsPort.getInstance() == null;
		if (firstLaunch)
			ElipsPort.elipsSurfaceView = mainLayout;
		ElipsPort.isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

		ElipsPort.workingDir = getApplicationInfo().dataDir + "/elips_fs/";
		try
		{
			new File(ElipsPort.workingDir).mkdirs();
			for (String name : getAssets().list("elips_fs"))
			{
				InputStream in = getAssets().open("elips_fs/" + name);
				copyInputStream(in, new FileOutputStream(ElipsPort.workingDir + name));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// Runs once the window is attached, so the first frame shows the splash
		if (firstLaunch)
			mainLayout.post(new Runnable() {
				public void run() {
					new ElipsNative().activityResumed(ElipsActivity.this);
					mainLayout.invalidate();
				}
			});
	}
}
