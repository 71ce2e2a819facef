package com.misatec;

/**
 * The screens that the native side pushes, each shown by an activity of its own.
 */
public class ElipsScreenStackManager
{
	public static boolean isScreenStack = false;
	public static ElipsBaseActivity currentActivity;
}
