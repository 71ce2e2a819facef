/*
 * Renders an ELIPS widget by having ElipsPort paint the canvas's dirty area into a bitmap from
 * ElipsBitmapManager, then drawing that bitmap onto the canvas. Before the port exists, the
 * drawable of ElipsPort.elipsSurfaceView instead shows a splash PNG, chosen by display rotation,
 * from the app's data directory. width and height are set through sizeChanged or directly by the
 * owning activity, and while either is 0 nothing is drawn.
 */
package com.misatec;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class ElipsDrawable extends Drawable {

	/**
	 * Passed to both ElipsBitmapManager and the port to pick the bitmap format used for this
	 * widget.
	 */
	public boolean is32 = true;
	public int height;
	public int screenStackBufferIndex = -2;
	public int width;
	/**
	 * Shared by all instances; left and top stay 0, so only right and bottom change on each draw.
	 */
	private static Rect bitmapSrcRect = new Rect(0, 0, 0, 0);
	public int flexWidget;
	private ElipsLayout elipsLayout;

	public ElipsDrawable(ElipsLayout elipsLayout, int widget, boolean is32) {
		this.elipsLayout = elipsLayout;
		this.flexWidget = widget;
		this.is32 = is32;
	}

	/**
	 * Non-positive sizes are ignored, so the last valid size is kept.
	 */
	public void sizeChanged(int w, int h) {
		if (w > 0 && h > 0) {
			this.width = w;
			this.height = h;
		}
	}
	
    @Override
	public void draw(Canvas canvas) {
    	// Show the splash screen until the port is ready
    	if (ElipsPort.getInstance() == null && this.elipsLayout == ElipsPort.elipsSurfaceView) {
			WindowManager wm = (WindowManager) this.elipsLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			ApplicationInfo app = this.elipsLayout.getContext().getApplicationInfo();
			
			String splashPath = "";
	        Bitmap bmp = null;
	        // Rotations 0 and 180 use the portrait file and the others the landscape one; the file
	        // is decoded on every draw, and a missing file draws nothing.
	        if (display.getOrientation() == Surface.ROTATION_0 || display.getOrientation() == Surface.ROTATION_180) {
	        	splashPath = app.dataDir + "/elips_fs/ELIPS_Splash_Screen_Portrait.png";
		        bmp = BitmapFactory.decodeFile(splashPath);
	        }
	        else {
	        	splashPath = app.dataDir + "/elips_fs/ELIPS_Splash_Screen_Landscape.png";
		        bmp = BitmapFactory.decodeFile(splashPath);
	        }
	        
	        if (bmp != null) {
	        	Paint paint = new Paint();
	    		paint.setFilterBitmap(true);
				canvas.drawBitmap(bmp, null, getBounds(), paint);
	        }
    	}
    	else if (width != 0 && height != 0) {
			// The clip bounds are the dirty region the port is asked to paint.
			Rect r = canvas.getClipBounds();
			int _x = r.left,
			_y = r.top,
			_w = r.width(),
			_h = r.height();
			int _canvasWidth = canvas.getWidth();
			int _canvasHeight = canvas.getHeight();
			
			Bitmap bitmap = ElipsBitmapManager.getBitmap(is32, _canvasWidth, _canvasHeight);

			if (bitmap != null) {
				// Because the source rect starts at 0,0, the port's pixels for the region at _x,_y
				// must start at the bitmap's top-left. Example: clip 100,200 size 50x40 copies
				// source 0,0-50,40 to 100,200-150,240.
				boolean drawDone = ElipsPort.getInstance().doNeedDisplay(flexWidget, _x, _y, _w, _h, bitmap, bitmap.getWidth(), bitmap.getHeight(), is32);
				if (drawDone) {
					bitmapSrcRect.right = r.width();
					bitmapSrcRect.bottom = r.height();
					
					canvas.drawBitmap(bitmap, bitmapSrcRect, r, null);
					
					// The buffer is cleared only after a draw that was done, ready for the next
					// redraw.
					ElipsPort.getInstance().clearBuffer(flexWidget, _x, _y, _w, _h, bitmap, bitmap.getWidth(), bitmap.getHeight(), is32);
				}
			}
    	}
	}

    @Override
	public int getOpacity() {
		// Reported as opaque; alpha and colour filters are ignored by the empty setters.
		return PixelFormat.OPAQUE;
	}

    @Override
	public void setAlpha(int alpha) {
	}

    @Override
	public void setColorFilter(ColorFilter colorfilter) {
	}
}
