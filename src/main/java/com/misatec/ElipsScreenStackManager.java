package com.misatec;

import android.app.Activity;
import android.content.Intent;

/**
 * The screens that the native side pushes, each shown by an activity of its own.
 */
public class ElipsScreenStackManager
{
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_WIDGET = "widget";
	public static boolean isScreenStack = false;
	public static ElipsBaseActivity currentActivity;

	/** Shows screen index, drawn for widget, from the activity in front */
	public static void pushScreen(int index, int widget)
	{
		isScreenStack = true;
		Activity front = ElipsPort.getInstance().frontActivity;
		front.startActivity(new Intent(front, ElipsActivity.class).putExtra(EXTRA_INDEX, index).putExtra(EXTRA_WIDGET, widget));
	}
}
