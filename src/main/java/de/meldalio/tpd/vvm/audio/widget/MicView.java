/*
 * Draws a circular record and playback control: a ring around a microphone bitmap, coloured arcs
 * for progress or the cut range, and slider bitmaps on the cut handles, which touch drags move.
 * onDraw recomputes the ring geometry when the size changes and then draws each layer in turn.
 * Milliseconds map to angles through getFullProgress, measured clockwise from 12 o'clock. A
 * RecorderController must be set before the first draw or touch, since both read it without a null
 * check. The four loaded bitmaps are static, shared by all instances and replaced by each
 * constructor.
 */
package de.meldalio.tpd.vvm.audio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.audio.R;
import de.meldalio.tpd.vvm.audio.recorder.Cutting;
import de.meldalio.tpd.vvm.audio.recorder.RecorderController;

public final class MicView extends View {
  /**
   * Angles in degrees, in the clockwise-from-3-o'clock system that Canvas arcs use.
   */
  private enum Circle {
    QUAD(90), HALF(180), THREE_QUAD(270), FULL(360),;

    private int mDeg;

    Circle(int deg) {
      mDeg = deg;
    }

    public int getDeg() {
      return mDeg;
    }
  }

  /**
   * Which element the current gesture moves; null when no handle was caught or after the finger
   * lifts.
   */
  enum Drag {
    START, END, PROGRESS
  }

  private static Bitmap sShadowBitmap = null;
  private static Bitmap sMicBitmap = null;
  private static Bitmap sProgressBitmap = null;
  private static Bitmap sSliderBitmap = null;
  private static Bitmap sDebugGreenBitmap = null;
  private static Bitmap sDebugBlueBitmap = null;

  /**
   * Bounds of the ring's outer and inner edges, built in onDraw; onTouchEvent ignores touches
   * while the outer one is still null.
   */
  private RectF mOuterCircle;
  private RectF mInnerCircle;

  private final Path mPath = new Path();
  private final Paint mLightGrey = new Paint();
  private final Paint mMagenta = new Paint();
  private final Paint mDarkerGrey = new Paint();

  /**
   * Canvas angle where millisecond zero sits; the constructor sets 270, which is 12 o'clock.
   */
  private int mStartAngle = 0;
  private int mProgressMs = 0;
  private int mPlaybackDuration;

  private RecorderController mController; // Dependency

  /**
   * Last seen size; onDraw compares it with the current size to decide whether to rebuild the
   * geometry.
   */
  private int mWidth;
  private int mHeight;
  private int mCenterX;
  private int mCenterY;
  private int mDiameter;

  /**
   * Latched true once the cut has been moved and never reset, so the hint stays hidden afterwards.
   */
  private boolean mMoved = false;
  private boolean mIsHintEnabled = true;

  private Drag drag = null;

  private View mHintView;

  public MicView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mLightGrey.setColor(context.getResources().getColor(R.color.grey_focused));
    mLightGrey.setAntiAlias(true);
    mMagenta.setColor(context.getResources().getColor(R.color.magenta));
    mMagenta.setAntiAlias(true);
    mDarkerGrey.setColor(context.getResources().getColor(R.color.grey_pressed));
    mDarkerGrey.setAntiAlias(true);

    // Static fields are written under the class lock because every instance shares them.
    synchronized (MicView.class) {
      if (sShadowBitmap != null)
        sShadowBitmap = null; // drop the old bitmap
      sShadowBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.recorder_shadow)).getBitmap();

      if (sMicBitmap != null)
        sMicBitmap = null; // drop the old bitmap
      sMicBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.recorder_micro)).getBitmap();

      if (sProgressBitmap != null)
        sProgressBitmap = null; // drop the old bitmap
      sProgressBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.recorder_progress_bar)).getBitmap();

      if (sSliderBitmap != null)
        sSliderBitmap = null; // drop the old bitmap
      sSliderBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.recorder_slider)).getBitmap();

      mStartAngle = Circle.THREE_QUAD.getDeg();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // This log line already dereferences mController, so drawing before setController fails here.
    Audio.v("onDraw " + mProgressMs + "/" + mPlaybackDuration + " " + mController.getCutting() + " recording: " + mController.isInRecordingMode());

    // recalculate the geometry whenever the size changed
    if (getWidth() != mWidth || getHeight() != mHeight) {
      mWidth = getWidth();
      mHeight = getHeight();

      // calculate variables
      mCenterX = mWidth / 2;
      mCenterY = mHeight / 2;
      // Leaves a one-pixel margin: a 300x200 view gives diameter 198, so fromX is 51 and fromY is
      // 1.
      mDiameter = Math.min(mWidth - 2, mHeight - 2);

      int CLOCK_PADDING = mWidth - mDiameter;
      int fromX = CLOCK_PADDING / 2;
      int fromY = (mHeight - mDiameter) / 2;
      mOuterCircle = new RectF(fromX, fromY, fromX + mDiameter, fromY + mDiameter);

      // Density is cast to int before multiplying, so a density of 1.5 gives 4. The inner circle
      // is the mic bitmap shrunk by this amount and centred: a 100-pixel-wide bitmap gives an
      // inner width of 96.
      int MIC_PADDING = (int) getResources().getDisplayMetrics().density * 4;
      if (sMicBitmap != null) {
        fromX = (mWidth - (sMicBitmap.getWidth() - MIC_PADDING)) / 2;
        fromY = (mHeight - (sMicBitmap.getHeight() - MIC_PADDING)) / 2;
        mInnerCircle = new RectF(fromX, fromY, fromX + sMicBitmap.getWidth() - MIC_PADDING, fromY + sMicBitmap.getHeight() - MIC_PADDING);
      }
    }

    // The order sets the layering: the mic covers the ring's centre, the shadow covers the mic and
    // the sliders go on top. The hint reads mInnerCircle, so it must follow the geometry step.
    drawHintPopup();
    drawClock(canvas);
    drawMic(canvas);
    drawShadow(canvas);
    drawSliders(canvas);
  }

  public void setProgress(int progressMs) {
    Audio.v("setProgress " + progressMs);
    mProgressMs = progressMs;
    invalidate();
  }

  private void drawClock(Canvas canvas) {
    // In recording mode the magenta sweep follows the recorded progress; in playback it spans the
    // whole duration.
    float progressAngleDeg = progressToAngleDegrees(mProgressMs);

    if (!mController.isInRecordingMode())
      progressAngleDeg = progressToAngleDegrees(mPlaybackDuration);

    // With nothing recorded, the empty ring is drawn as two half arcs instead of one full sweep.
    if (progressAngleDeg <= 0) {
      drawArc(canvas, mStartAngle, Circle.HALF.getDeg(), mLightGrey);
      drawArc(canvas, mStartAngle + Circle.HALF.getDeg(), Circle.HALF.getDeg(), mLightGrey);
    } else {
      // from current progress to end
      drawArc(canvas, mStartAngle + progressAngleDeg, Circle.FULL.getDeg() - progressAngleDeg, mLightGrey);
    }

    // Darker grey before the cut start, magenta between start and end, darker grey from end to
    // duration, all over the light grey drawn above. With a full progress of 60200 ms, a start of
    // 15050 ms sits at 90 degrees.
    if (mController.isCuttingEnabled()) {
      Cutting c = mController.getCutting();
      drawArc(canvas, mStartAngle + 0, progressToAngleDegrees(c.start), mDarkerGrey);
      drawArc(canvas, mStartAngle + progressToAngleDegrees(c.start), progressToAngleDegrees(c.end) - progressToAngleDegrees(c.start), mMagenta);
      drawArc(canvas, mStartAngle + progressToAngleDegrees(c.end), progressToAngleDegrees(mPlaybackDuration - c.end), mDarkerGrey);
    } else {
      drawArc(canvas, mStartAngle, progressAngleDeg, mMagenta);
    }
  }

  private void drawHintPopup() {
    if (mHintView != null) {
      mMoved |= isCuttingUsed();
      boolean shouldBeVisible = mController.isCuttingEnabled() && !mMoved && mIsHintEnabled;
      if (shouldBeVisible) {
        // The hint is aligned with the inner circle's top, and layout is requested only when the
        // margin actually changes, not on every frame.
        int hintTopMargin = (int) mInnerCircle.top;
        ViewGroup.MarginLayoutParams hintLayoutParams = (ViewGroup.MarginLayoutParams) mHintView.getLayoutParams();
        if (hintLayoutParams.topMargin != hintTopMargin) {
          hintLayoutParams.setMargins(0, hintTopMargin, 0, 0);
          mHintView.requestLayout();
        }
      }

      mHintView.setVisibility(!shouldBeVisible ? INVISIBLE : VISIBLE);
    }
  }

  private void drawSliders(Canvas canvas) {
    // sliders
    if (mController != null && !mController.isInRecordingMode()) {
      Cutting c = mController.getCutting();

      // progress inside the magenta area?
      if (c.isProgressInCut(mProgressMs)) {
        drawProgress(canvas, mProgressMs, sProgressBitmap);
      }

      if (mController.isCuttingEnabled()) {
        // cut sliders
        drawProgress(canvas, c.start, sSliderBitmap);
        drawProgress(canvas, c.end, sSliderBitmap);
      }
    }
  }

  private int getFullProgress() {
    // The larger of the recording limit and the duration, plus 200 ms, so a full-length arc stops
    // just short of 360 degrees. With 60000 and 30000 this gives 60200, and 30000 ms maps to about
    // 179.4 degrees.
    int total = Math.max(mController.getMaxRecordingTime(), mPlaybackDuration);
    return total + 200;
  }

  private float progressToAngleDegrees(int progressMs) {
    return progressMs * 360f / getFullProgress();
  }

  private int degreesAngleToProgress(int degreesAngle) {
    // The double modulo also maps negatives: -30 becomes 330.
    degreesAngle = ((degreesAngle % 360) + 360) % 360; // normalize to 0..359
    return (int) ((float) degreesAngle * getFullProgress() / 360.0f);
  }

  private void drawArc(Canvas canvas, float startAngle, float sweepAngle, Paint color) {
    // Zero or negative sweeps are skipped, which hides empty segments such as a cut starting at 0.
    if (sweepAngle <= 0) return;

    mPath.reset();
    // Outer edge forwards, then inner edge backwards, closes a ring segment; the path object is
    // reused for each arc.
    mPath.arcTo(mOuterCircle, startAngle, sweepAngle);
    mPath.arcTo(mInnerCircle, startAngle + sweepAngle, -sweepAngle);
    mPath.close();

    canvas.drawPath(mPath, color);
  }

  private void drawMic(Canvas canvas) {
    int LEFT_MARGIN = (getWidth() - sMicBitmap.getWidth()) / 2;
    int TOP_MARGIN = (getHeight() - sMicBitmap.getHeight()) / 2;

    canvas.drawBitmap(sMicBitmap, LEFT_MARGIN, TOP_MARGIN, null);
  }

  private void drawShadow(Canvas canvas) {
    int LEFT_MARGIN = (getWidth() - sShadowBitmap.getWidth()) / 2;
    int TOP_MARGIN = (getHeight() - sShadowBitmap.getHeight()) / 2;

    canvas.drawBitmap(sShadowBitmap, LEFT_MARGIN, TOP_MARGIN, null);
  }

  @SuppressWarnings("SameParameterValue")
  private void drawProgress(Canvas canvas, int progressMs, Bitmap bitmap) {
    final Matrix m = new Matrix();

    // center the rectangle to the axis
    m.postTranslate(-bitmap.getWidth() / 2f, (-mOuterCircle.height()) / 2f);
    // rotate
    m.postRotate(progressToAngleDegrees(progressMs));
    // move back
    m.postTranslate(getWidth() / 2f, getHeight() / 2f);

    canvas.drawBitmap(bitmap, m, null);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // skip touch events in recording mode
    if (mController.isInRecordingMode())
      return false;

    if (mOuterCircle == null) {
      return true;
    }

    // touch position relative to the center
    float x = (int) event.getX();
    float y = (int) event.getY();

    x = x - mCenterX;
    y = y - mCenterY;

    // A press counts within 1.35 times the ring radius, and a central disc of 0.4 times the radius
    // is consumed but ignored. Only ACTION_DOWN checks the outer limit.
    float circleDragArea = ((mDiameter * 1.35f) / 2);
    float centerDragArea = ((mDiameter * 0.40f) / 2);

    if (x * x + y * y < centerDragArea * centerDragArea) {
      return true;
    }

    // Shifts screen angles so that progress zero is at 12 o'clock: a touch straight to the right
    // (0) gives 360 - 270 = 90, a quarter of the full progress.
    int angle = (pointToAngle(x, y) + Circle.FULL.getDeg()) - mStartAngle;
    int pms = degreesAngleToProgress(angle);

    switch (event.getAction()) {

      case MotionEvent.ACTION_DOWN:
        if (x * x + y * y > circleDragArea * circleDragArea) {
          return false;
        }

        handleTouchDown(pms);
        break;

      case MotionEvent.ACTION_MOVE:
        handleTouchMove(pms);
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        Audio.d("drop " + drag);
        drag = null;
        break;
    }

    return true;
  }

  private void handleTouchDown(int pms) {
    Cutting c;
    if (mController.isCuttingEnabled()) {
      c = mController.getCutting();

      // Handles are caught within 10 degrees' worth of milliseconds; start wins only when it is
      // nearer than end.
      int LIMIT = degreesAngleToProgress(10);

      int ds = shorterCircleDist(pms, c.start);
      int de = shorterCircleDist(pms, c.end);

      if (ds < de && ds < LIMIT) {
        drag = Drag.START;
        Audio.d("drag " + drag);
      } else if (de < LIMIT) {
        drag = Drag.END;
        Audio.d("drag " + drag);
      }
      // Called on every press while cutting is enabled, even when no handle was caught.
      mController.onCutChanged();
    }

    // isSeekingEnabled returns false and the class is final, so an uncaught press leaves drag
    // null.
    if (isSeekingEnabled() && drag == null) {
      drag = Drag.PROGRESS;
      Audio.d("drag " + drag);
    }
  }

  private void handleTouchMove(int pms) {
    Cutting c;

    // The minimum cut length is 200 ms, or the whole duration when that is shorter.
    int LENGTH_LIMIT = 200 < mPlaybackDuration ? 200 : mPlaybackDuration;
    int LIMIT = degreesAngleToProgress(10);
    int LIMIT_MOVE = degreesAngleToProgress(Circle.HALF.getDeg());

    c = mController.getCutting();

    if (Drag.START == drag) {
      // The finger's value is clipped to the allowed range. The move is accepted only if the
      // finger stays within 10 degrees of the clipped value and the jump is under half a circle,
      // which stops a handle from wrapping across zero.
      int n = clipShorter(pms, 0, c.end - LENGTH_LIMIT);
      if (shorterCircleDist(pms, n) < LIMIT && Math.abs(c.start - n) < LIMIT_MOVE) {
        c.start = n;
        postInvalidate();
      }

    } else if (Drag.END == drag) {
      int n = clipShorter(pms, c.start + LENGTH_LIMIT, mPlaybackDuration);
      if (shorterCircleDist(pms, n) < LIMIT && Math.abs(c.end - n) < LIMIT_MOVE) {
        c.end = n;
        postInvalidate();
      }

    } else if (Drag.PROGRESS == drag) {
      int n = clipShorter(pms, c.start, c.end);
      if (shorterCircleDist(pms, n) < LIMIT && Math.abs(mProgressMs - n) < LIMIT_MOVE) {
        setProgress(n);
      }
    }
  }

  /**
   * Circular distance: with TOTAL 60200, values 1000 and 59000 differ by 58000, which is over
   * half, so the result is 2200.
   */
  private int shorterCircleDist(int pmsa, int pmsb) {
    int TOTAL = getFullProgress();

    int d = Math.abs(pmsa - pmsb);
    if (TOTAL / 2 < d)
      d = Math.abs(d - TOTAL);
    return d;
  }

  /**
   * An out-of-range value snaps to whichever bound is nearer around the circle, not along the
   * line.
   */
  private int clipShorter(int pms, int min, int max) {
    if (pms < min || max < pms) {
      int dmin = shorterCircleDist(pms, min);
      int dmax = shorterCircleDist(pms, max);

      if (dmin < dmax)
        pms = min;
      else
        pms = max;
    }
    return pms;
  }

  public boolean isSeekingEnabled() {
    return false;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // Once the shadow is loaded, the size spec is ignored and the view is always the shadow plus 2
    // pixels.
    if (sShadowBitmap != null) {
      width = sShadowBitmap.getWidth() + 2;
      height = sShadowBitmap.getHeight() + 2;
    }

    setMeasuredDimension(width, height);
  }

  private int pointToAngle(float x, float y) {
    // atan2 returns -Pi .. Pi
    int result = (int) Math.toDegrees(Math.atan2(y, x));

    while (result < 0) {
      result += 360;
    }

    return result;
  }

  // ================================ API ======================

  public void setPlaybackDuration(int totalTimeInMs) {
    mPlaybackDuration = totalTimeInMs;
    invalidate();
  }

  @SuppressWarnings("UnusedParameters")
  public void setSeekable(boolean seekable) {
    // ignore
  }

  public void setController(RecorderController controller) {
    this.mController = controller;
  }

  public int getProgress() {
    return mProgressMs;
  }

  public boolean isCuttingUsed() {
    Cutting c = mController.getCutting();
    // True once start has left 0 or end has left the duration.
    return c.start > 0 || c.end < mPlaybackDuration;
  }

  public void setHintView(View view) {
    mHintView = view;
    // Tapping the hint dismisses it for good.
    mHintView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        disableHintView();
      }
    });
  }

  public void disableHintView() {
    // Invalidates only on the first call, when the flag actually flips.
    if (mIsHintEnabled) {
      mIsHintEnabled = false;
      this.invalidate();
    }
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    // The parent state is wrapped in a Bundle with the hint flag; restore unwraps it. mMoved is
    // not saved.
    bundle.putParcelable("instanceState", super.onSaveInstanceState());
    bundle.putBoolean("hintEnabled", mIsHintEnabled);
    return bundle;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      mIsHintEnabled = bundle.getBoolean("hintEnabled");
      state = bundle.getParcelable("instanceState");
    }
    super.onRestoreInstanceState(state);
  }
}
