package com.misatec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view that an ElipsDrawable draws for: widget 0 is the application's root, inflated from
 * XML; a screen's layout is made in code for its widget.
 */
public class ElipsLayout extends FrameLayout
{
	public ElipsDrawable elipsDrawable;

	public ElipsLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ElipsLayout(Context context, int widget)
	{
		this(context, null, widget);
	}

	private ElipsLayout(Context context, AttributeSet attrs, int widget)
	{
		super(context, attrs);
		elipsDrawable = new ElipsDrawable(this, widget, true);
		setBackground(elipsDrawable);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		elipsDrawable.sizeChanged(w, h);
	}
}
