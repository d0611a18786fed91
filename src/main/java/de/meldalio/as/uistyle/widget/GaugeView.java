package de.meldalio.as.uistyle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import de.meldalio.as.uistyle.R;

/**
 * Half-ring gauge drawn as the top half of an ellipse. The filled band grows clockwise from the
 * left end.
 */
public class GaugeView extends View {
	private static Bitmap sIndeterminateBitmap;
	
	private final Path mEmptyPath;
	private final Path mFilledPath;
	private final Path mStrokePath;
	private RectF mOuterRect;
	private RectF mInnerRect;
	private int mThickness;
	private Paint mEmptyPaint;
	private Paint mFilledPaint;
	private Paint mStrokePaint;
	private boolean mIsIndeterminate;
	private int mIndeterminateColor;
	private int mFillLevel;
	private int mFillLevelDegrees;

	public GaugeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		this.mEmptyPath = new Path();
		this.mFilledPath = new Path();
		this.mStrokePath = new Path();
		this.mThickness = 10;
		this.mFillLevel = 100;
		this.mFillLevelDegrees = 180;
		// init() must run first because the setters below write into the paints and call
		// initPaths.
		init();
		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GaugeView);
		setThickness(ta.getDimensionPixelOffset(R.styleable.GaugeView_thickness, 10));
		setEmptyColor(ta.getColor(R.styleable.GaugeView_emptyColor, 0xFF64B9E4));
		setFilledColor(ta.getColor(R.styleable.GaugeView_filledColor, 0xFF3F90BC));
		setOutlineColor(ta.getColor(R.styleable.GaugeView_outlineColor, 0x66999999));
		setIndeterminateColor(ta.getColor(R.styleable.GaugeView_indeterminateColor, 0xFF3F90BC));
		ta.recycle();
	}

	private void init() {
		this.mEmptyPaint = new Paint();
		this.mEmptyPaint.setAntiAlias(true);
		this.mEmptyPaint.setColor(0xFF64B9E4);
		this.mFilledPaint = new Paint();
		this.mFilledPaint.setAntiAlias(true);
		this.mFilledPaint.setColor(0xFF3F90BC);
		this.mStrokePaint = new Paint();
		this.mStrokePaint.setAntiAlias(true);
		this.mStrokePaint.setColor(0x66999999);
		this.mStrokePaint.setStrokeWidth(1.0f);
		this.mStrokePaint.setStyle(Paint.Style.STROKE);
	}

	private void initPaths() {
		// Twice the view height puts the top half of the ellipse exactly in the view. The inner
		// rect, inset by mThickness, sets the band width.
		this.mOuterRect = new RectF(0, 0, getWidth(), 2 * getHeight());
		this.mInnerRect = new RectF(this.mThickness, this.mThickness, getWidth() - this.mThickness, 2 * getHeight() - this.mThickness);
		// The filled sweep is 0–180, and an indeterminate gauge draws as empty. At 50%, filledSweep
		// is 90 and boundaryAngle is -90 (top centre).
		int filledSweep = this.mFillLevelDegrees;
		if (this.mIsIndeterminate) {
			filledSweep = 0;
		}
		final int boundaryAngle = filledSweep - 180;
		
		this.mEmptyPath.reset();
		// The empty band runs along the outer arc from the right end (0°) to boundaryAngle, then
		// back along the inner arc.
		this.mEmptyPath.arcTo(this.mOuterRect, 0, boundaryAngle);
		this.mEmptyPath.arcTo(this.mInnerRect, boundaryAngle, 180 - filledSweep);
		
		this.mFilledPath.reset();
		// The filled band runs along the outer arc from boundaryAngle back to the left end (-180°),
		// then along the inner arc forward to boundaryAngle.
		this.mFilledPath.arcTo(this.mOuterRect, boundaryAngle, -filledSweep);
		this.mFilledPath.arcTo(this.mInnerRect, -180, filledSweep);

		this.mStrokePath.reset();
		this.mStrokePath.arcTo(this.mOuterRect, 0, -180);
		this.mStrokePath.arcTo(this.mInnerRect, -180, 180);
		this.mStrokePath.close();
	}

	public void setThickness(final int thickness) {
		this.mThickness = thickness;
		initPaths();
		invalidate();
	}

	public void setEmptyColor(final int color) {
		this.mEmptyPaint.setColor(color);
		invalidate();
	}

	public void setFilledColor(final int color) {
		this.mFilledPaint.setColor(color);
		invalidate();
	}

	public void setOutlineColor(final int color) {
		this.mStrokePaint.setColor(color);
		invalidate();
	}

	public void setIndeterminateColor(final int color) {
		this.mIndeterminateColor = color;
		// This re-applies the current mode so the new colour reaches the color filter.
		setIndeterminate(this.mIsIndeterminate);
	}

	public void setIndeterminate(final boolean isIndeterminate) {
		this.mIsIndeterminate = isIndeterminate;
		if (!isIndeterminate) {
			this.mEmptyPaint.setShader(null);
			this.mEmptyPaint.setColorFilter(null);
			// The paths were built without the fill level while indeterminate.
			initPaths();
			invalidate();
			return;
		}
		// The bitmap is decoded once and shared by all gauges through the static field.
		if (sIndeterminateBitmap == null) {
			sIndeterminateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);
		}
		final Shader shader = new BitmapShader(sIndeterminateBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.mEmptyPaint.setShader(shader);
		// LIGHTEN keeps the lighter of each stripe pixel and the given colour.
		final ColorFilter filter = new PorterDuffColorFilter(this.mIndeterminateColor, PorterDuff.Mode.LIGHTEN);
		this.mEmptyPaint.setColorFilter(filter);
		invalidate();
	}

	public void setFillLevel(int percent) {
		if (percent < 0) {
			percent = 0;
		}
		if (percent > 100) {
			percent = 100;
		}
		this.mFillLevel = percent;
		// The value is clamped to 0–100 and then truncated to degrees: 50% gives 90°, and 33%
		// gives 59 (from 59.4).
		this.mFillLevelDegrees = (int) (1.8d * percent);
		initPaths();
		invalidate();
	}

	public int getFillLevel() {
		return this.mFillLevel;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The paths depend on the view size, so they are rebuilt only when the bounds change.
		if (changed) {
			initPaths();
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// In indeterminate mode the striped paint fills the whole outline and the filled band is
		// skipped. The outline is always drawn last, on top.
		if (this.mIsIndeterminate) {
			canvas.drawPath(this.mStrokePath, this.mEmptyPaint);
		} else {
			canvas.drawPath(this.mEmptyPath, this.mEmptyPaint);
		}
		if (this.mFillLevel > 0 && !this.mIsIndeterminate) {
			canvas.drawPath(this.mFilledPath, this.mFilledPaint);
		}
		canvas.drawPath(this.mStrokePath, this.mStrokePaint);
	}
}
