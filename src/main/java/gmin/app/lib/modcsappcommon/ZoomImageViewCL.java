package gmin.app.lib.modcsappcommon;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture zooms with a pinch, from its fitted size up to setMaxZoom times that.
 */
public class ZoomImageViewCL extends ImageView {

	private float maxZoom = 3.0f;
	private float zoom = 1.0f;
	private final ScaleGestureDetector scaleDetector;

	public ZoomImageViewCL(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The fitted picture is zoom 1; the new zoom stays within 1..maxZoom.
				float newZoom = Math.max(1.0f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				Matrix m = new Matrix(getImageMatrix());
				if (getScaleType() != ScaleType.MATRIX) setScaleType(ScaleType.MATRIX);
				m.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m);
				zoom = newZoom;
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}
}
