/*
 * A FrameLayout holding one ImageView that is panned and pinch-zoomed through mMatrix, which
 * onDraw concatenates onto the canvas before the child is drawn. cX, cY, cW and cH track the
 * image's position and size in view coordinates and are updated together with every matrix change,
 * since placement decisions read them instead of the matrix. Zoom is kept within minZoomFactor and
 * maxZoomFactor, and after a gesture the image is either anchored by the fix position or moved
 * back by animReplace so it covers the view. Frame and zoom changes are sent to native code
 * through ElipsPort callbacks, with _elipsNativeData as the handle.
 */
package com.misatec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ElipsZoomableImage extends FrameLayout {
	
	/**
	 * Nine anchors that setFixPosition uses to place the image inside the view.
	 */
	private final static int FIXPOS_CENTER       = 0;
	private final static int FIXPOS_LEFT_TOP     = 1;
	private final static int FIXPOS_CENTER_TOP   = 2;
	private final static int FIXPOS_RIGHT_TOP    = 3;
	private final static int FIXPOS_LEFT_CENTER  = 4;
	private final static int FIXPOS_RIGHT_CENTER = 5;
	private final static int FIXPOS_LEFT_BOTTOM  = 6;
	private final static int FIXPOS_CENTER_BOTTOM= 7;
	private final static int FIXPOS_RIGHT_BOTTOM = 8;
	
	/**
	 * Starts at 0, which is FIXPOS_CENTER.
	 */
	protected int mFixPosition;
	
	// Zoom factor
	private float mZoomFactor = 1.0f;
	/**
	 * Min and max both start at 1, so setZoomFactor clamps every request to 1 until the limits are
	 * changed.
	 */
	private float minZoomFactor = 1.0f;
	private float maxZoomFactor = 1.0f;
	
	// Current image position and size
	private float cX;
	private float cY;
	private float cW;
	private float cH;

	private ImageView mImageView = null;
	Matrix mMatrix = new Matrix();

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	/**
	 * Number of pointers down since the last up; the second one starts a pinch.
	 */
	int clickCount = 0;

	Matrix savedMatrix = new Matrix();

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	int mode = NONE;

	/**
	 * Handle passed to every ElipsPort callback from this view.
	 */
	protected int _elipsNativeData;

	public int getElipsNativeData() {
		return _elipsNativeData;
	}

	public void setElipsNativeData(int _elipsNative) {
		_elipsNativeData = _elipsNative;
	}
	
	public ElipsZoomableImage(Context context)
	{
		super(context);
		setBackgroundColor(android.graphics.Color.TRANSPARENT);
		mImageView = new ImageView(context);
		addView(mImageView);
		cX = 0.0f;
		cY = 0.0f;
		cW = 0.0f;
		cH = 0.0f;
	}
	
	/**
	 * Recycles the previous bitmap, loads the new one at its native size, reapplies the current
	 * zoom and anchor, then reports the new frame.
	 */
	public void setImageSource(String _imgSource)
	{
		if (mImageView != null)
		{
			// Release the old BitmapDrawable
			if(mImageView.getDrawable() != null)
			{
				if (((BitmapDrawable) mImageView.getDrawable()).getBitmap() != null)
					((BitmapDrawable) mImageView.getDrawable()).getBitmap().recycle();
				mImageView.setImageDrawable(null);
				invalidate();
			}
			
			// Reset image frame
			cW = 0.0f;
			cH = 0.0f;

			// Load new image
			if (_imgSource != null && _imgSource.length() > 4)
			{
				BitmapDrawable imageBmp = new BitmapDrawable(ElipsPort.getFullPath(_imgSource));
				
				// A file that is missing or can't be decoded leaves the frame empty
				if (imageBmp.getBitmap() != null)
				{
					mImageView.setImageDrawable(imageBmp);
					cW = imageBmp.getBitmap().getWidth();
					cH = imageBmp.getBitmap().getHeight();
					mImageView.setLayoutParams(new LayoutParams((int)cW, (int)cH));
					// The frame now has the bitmap's native size at cX, cY, so the matrix drops the
					// old scale and the current zoom is reapplied around cX, cY.
					mMatrix.setTranslate(cX, cY);
					// Example: zoom 2 with a 300x200 bitmap at cX 10 makes cW 600 and cH 400, and
					// cX stays 10 because the pivot is cX, cY.
					applyZoomFactor(mZoomFactor / 1.0f, new PointF(cX, cY));
					setFixPosition(mFixPosition);
				}
			}

			// The frame is reported only once the view has layout params.
			if (this.getLayoutParams() != null)
				ElipsPort.zoomImageFrameChangedCb(_elipsNativeData, (int) cX, (int) cY, (int) cW, (int) cH);
		}
	}

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{        
		// Reports the frame only on the first change from no size to a positive size, so native
		// code learns the initial frame once the view is laid out.
		if (w > 0 && h > 0 && !(oldw > 0 && oldh > 0))
			ElipsPort.zoomImageFrameChangedCb(_elipsNativeData, (int) cX, (int) cY, (int) cW, (int) cH);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setZoomFactor(float _zfactor)
	{
		// Ignored while no image is loaded.
		if (cW <= 0 || cH <= 0) return;
		// Parameter validation
		if (_zfactor == mZoomFactor) return;
		if (_zfactor < 0) _zfactor = mZoomFactor;
		// Example: with min 1 and max 4, a request for 6 becomes 4, and from a current zoom of 2
		// the image is scaled by 4/2 = 2 about its centre.
		float newZoom = _zfactor;
		if (_zfactor < maxZoomFactor && _zfactor > minZoomFactor)
			newZoom = _zfactor;
		else
		{
			if (_zfactor <= minZoomFactor)
				newZoom = minZoomFactor;
			else if (_zfactor >= maxZoomFactor)
				newZoom = maxZoomFactor;
		}
		applyZoomFactor(newZoom / mZoomFactor, new PointF(cX + cW / 2.0f, cY + cH / 2.0f));
		mZoomFactor = newZoom;
		setFixPosition(mFixPosition);
		ElipsPort.zoomImageZoomChangedCb(_elipsNativeData, mZoomFactor);
		ElipsPort.zoomImageFrameChangedCb(_elipsNativeData, (int) cX, (int) cY, (int) cW, (int) cH);
		invalidate();
	}
	
	/**
	 * _newZoom is a ratio relative to the current scale, and callers update mZoomFactor
	 * themselves. The pivot _mp stays fixed: with cX 0, pivot x 100 and ratio 2, dltX = 100 - 200
	 * = -100, so cX becomes -100.
	 */
	public void applyZoomFactor(float _newZoom, PointF _mp)
	{
		// Matrix fix
		float dltX = _mp.x - cX - (_mp.x - cX)*_newZoom;
		float dltY = _mp.y - cY - (_mp.y - cY)*_newZoom;
		cX += dltX;
		cY += dltY;
		cW *= _newZoom;
		cH *= _newZoom;
		mMatrix.postScale(_newZoom, _newZoom, _mp.x, _mp.y);
		invalidate();
	}
	
	public void setFixPosition(int _fpos)
	{
		// Both early returns come before mFixPosition is stored, so a position passed then is not
		// remembered.
		if (this.getLayoutParams() == null)
			return;
		
		/* Ignored when the image is larger than the view in both dimensions */
		float _w = (float)this.getLayoutParams().width;
		float _h = (float)this.getLayoutParams().height;
		if (cW > _w && cH > _h) return;
		
		float nx = 0, ny = 0;
		
		mFixPosition = _fpos;
		// A value matching no case leaves nx and ny at 0, as for FIXPOS_LEFT_TOP. Example for
		// FIXPOS_CENTER: a 400x300 view and 200x100 image give nx = 100 and ny = 100.
		switch (mFixPosition)
		{
			case FIXPOS_LEFT_TOP:
			{
				nx = 0;
				ny = 0;
				break;
			}
			case FIXPOS_CENTER_TOP:
			{
				nx = (_w - cW)/2;
				ny = 0;
				break;
			}
			case FIXPOS_RIGHT_TOP:
			{
				nx = _w - cW;
				ny = 0;
				break;
			}
			case FIXPOS_LEFT_CENTER:
			{
				nx = 0;
				ny = (_h - cH)/2;
				break;
			}
			case FIXPOS_CENTER:
			{
				nx = (_w - cW)/2;
				ny = (_h - cH)/2;
				break;
			}
			case FIXPOS_RIGHT_CENTER:
			{
				nx = _w - cW;
				ny = (_h - cH)/2;
				break;
			}
			case FIXPOS_LEFT_BOTTOM:
			{
				nx = 0;
				ny = _h - cH;
				break;
			}
			case FIXPOS_CENTER_BOTTOM:
			{
				nx = (_w - cW)/2;
				ny = _h - cH;
				break;
			}
			case FIXPOS_RIGHT_BOTTOM:
			{
				nx = _w - cW;
				ny = _h - cH;
				break;
			}
		}
		// The matrix moves by the same offset that moves cX and cY, keeping the two in step.
		mMatrix.postTranslate(nx - cX, ny - cY);
		cX = nx;
		cY = ny;
		invalidate();
	}
	
	private void animReplace()
	{
		if (this.getLayoutParams() == null)
			return;
		
		float _w = (float)this.getLayoutParams().width;
		float _h = (float)this.getLayoutParams().height;
		
		cW = (float) Math.round(cW);
		cH = (float) Math.round(cH);

		// When the image is larger than the view in either dimension, edges that leave a gap are
		// pulled back with a 1 px overlap. Example: view width 400, cW 600 and cX 50 give nx = -1;
		// cX -300 gives nx = 400 - 600 + 1 = -199.
		if (cW > _w || cH > _h)
		{
			float nx = cX, ny = cY;
			if (cX > 0)
				nx = -1;
			if (cY > 0)
				ny = -1;
			if (cX + cW < _w)
				nx = _w - cW + 1;
			if(cY + cH < _h)
				ny = _h - cH + 1;
			mMatrix.postTranslate(nx - cX, ny - cY);
			cX = nx;
			cY = ny;
			invalidate();
		}
		// This last rounding is not applied to mMatrix, so cX and cY can differ from the drawn
		// position by under half a pixel.
		cX = Math.round(cX);
		cY = Math.round(cY);
	}
	
	public void setMinZoomFactor(float _zfactor)
	{
		// Parameter validation
		if (_zfactor <= 0) return;
		
		// Re-adjust maxZoomFactor to avoid the conflict
		if (_zfactor > maxZoomFactor) maxZoomFactor = _zfactor;
		
		// Re-adjust current zoom factor
		if (mZoomFactor < _zfactor) setZoomFactor(_zfactor);
		
		// The minimum is stored only after the nested setZoomFactor, which clamps against the old
		// minimum and the maximum already adjusted above.
		minZoomFactor = _zfactor;
	}
	
	public void setMaxZoomFactor(float _zfactor)
	{
		// Parameter validation
		if (_zfactor <= 0) return;
		
		// Re-adjust minZoomFactor to avoid the conflict
		if (_zfactor < minZoomFactor) minZoomFactor = _zfactor;
		
		// Re-adjust current zoom factor
		if (mZoomFactor > _zfactor) setZoomFactor(_zfactor);
		
		// Likewise, the maximum is stored only after the nested setZoomFactor has clamped against
		// the old maximum.
		maxZoomFactor = _zfactor;
	}
	
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(mMatrix != null)
			canvas.concat(mMatrix);
	}

	/**
	 * Both helpers read pointers 0 and 1, so they are called only once a second pointer is down.
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return moveAndZoom(event);
	}

	private boolean moveAndZoom(MotionEvent evt)
	{
		boolean ret = true;

		switch (evt.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				// A drag starts only when the image is larger than the view in both dimensions;
				// otherwise a single touch only resets clickCount.
				if (cW > this.getLayoutParams().width && cH > this.getLayoutParams().height)
				{
					start.set(evt.getX(), evt.getY());
					savedMatrix.set(mMatrix);
					mode = DRAG;
				}
				clickCount = 1;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
			    clickCount++;
				if (clickCount == 2)
				{
					oldDist = spacing(evt);
					// Fingers closer than 10 px do not start a pinch, and oldDist is the reference
					// for the first scale step.
					if (oldDist > 10f)
					{
						savedMatrix.set(mMatrix);
						midPoint(mid, evt);
						mode = ZOOM;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				clickCount = 0;
				// A pinch can leave the zoom outside the limits; on release it is scaled back
				// about the last midpoint, then anchored and moved back before both callbacks
				// report the result.
				if (mode == ZOOM)
				{
					if (mZoomFactor < minZoomFactor)
					{
						applyZoomFactor(minZoomFactor / mZoomFactor, mid);
						mZoomFactor = minZoomFactor;
					}
					else if (mZoomFactor > maxZoomFactor)
					{
						applyZoomFactor(maxZoomFactor / mZoomFactor, mid);
						mZoomFactor = maxZoomFactor;
					}
					setFixPosition(mFixPosition);
					animReplace();
					ElipsPort.zoomImageZoomChangedCb(_elipsNativeData, mZoomFactor);
					ElipsPort.zoomImageFrameChangedCb(_elipsNativeData, (int) cX, (int) cY, (int) cW, (int) cH);
				}
				else if (mode == DRAG)
				{
					animReplace();
					ElipsPort.zoomImageFrameChangedCb(_elipsNativeData, (int) cX, (int) cY, (int) cW, (int) cH);
				}
				mode = NONE;
				ret = true;
				break;

			case MotionEvent.ACTION_MOVE:
			{
				switch (mode)
				{
					case DRAG:
					{
						// Matrix translation fix
						float dltX = evt.getX() - start.x;
						float dltY = evt.getY() - start.y;
						cX += dltX;
						cY += dltY;
						start.set(evt.getX(), evt.getY());
						mMatrix.postTranslate(dltX, dltY);
						invalidate();
						break;
					}

					case ZOOM:
					{
						float _newDist = spacing(evt);
						if (_newDist > 10f)
						{
							// Each step scales relative to the previous one, so the factors
							// multiply: oldDist 100 and new distance 120 give 1.2, taking a zoom
							// of 1.5 to 1.8; nothing is clamped until release.
							float _scale = _newDist / oldDist;
							applyZoomFactor(_scale, mid);
							mZoomFactor *= _scale;
							oldDist = _newDist;
						}
						break;
					}
				}
				ret = true;
				break;
			}
		}
		return ret;
	}
}
