/*
 * Plays an android.graphics.Movie inside a view that inherits the AutofitTextView setup. The movie
 * comes from a resource attribute, setMovieResource or setMovie. onMeasure sizes the view to the
 * movie, scaled down to fit the measure spec, and onLayout centres it. onDraw advances the
 * playback clock, draws the current frame and, while the view is visible and not paused, schedules
 * the next redraw. The visibility and screen-state callbacks keep the visible flag current, so the
 * redraw loop stops while hidden and restarts when shown.
 */
package com.fenvidor.media.gifmaker.common.view.autofix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;

public class FixedTextView extends AutofitTextView {

  protected Rect frameBounds;

  private int movieResId;
  private Movie movie;
  /**
   * A value of 0 means playback has not started; updateMovieTime sets it on the first unpaused
   * frame.
   */
  private long movieStartTime;
  private float movieScale;
  private float movieX;
  private float movieY;
  private int movieWidth;
  private int movieHeight;
  /**
   * Current playback position in milliseconds within one loop of the movie.
   */
  private int movieTime = 0;
  private volatile boolean paused = false;
  private boolean visible = true;

  protected final Paint framePaint = new Paint();

  private boolean showOutline = false;

  public FixedTextView(Context context) {
    this(context, null);
  }

  public FixedTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FixedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs, defStyle);
    framePaint.setStrokeWidth(1);
    framePaint.setStyle(Paint.Style.STROKE);
    framePaint.setAntiAlias(true);
  }

  @SuppressLint("NewApi")
  private void invalidateMovie() {
    // Scheduling the next frame only while visible is what ends the animation loop when the view
    // is hidden. The visibility callbacks call this again to restart it.
    if (this.visible) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        postInvalidateOnAnimation();
      else
        invalidate();
    }
  }

  @SuppressLint("NewApi")
  private void readAttributes(Context context, AttributeSet attrs, int defStyle) {

    // setLayerType exists from Honeycomb on, so older versions skip it. The software layer applies
    // to the whole view.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      setLayerType(LAYER_TYPE_SOFTWARE, null);

    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle,
            R.style.Widget_GifMoviewView);
    movieResId = a.getResourceId(R.styleable.GifMoviewView_gif, -1);
    paused = a.getBoolean(R.styleable.GifMoviewView_paused, false);
    a.recycle();

    // -1 is the getResourceId default when no gif attribute is set. It leaves movie null, and
    // onDraw then draws nothing.
    if (movieResId != -1)
      movie = ImageUtil.decodeMovie(getResources(), movieResId);
  }

  private void drawMovie(Canvas canvas) {
    movie.setTime(movieTime);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      canvas.save(Canvas.MATRIX_SAVE_FLAG);
    } else {
      canvas.save();
    }
    canvas.scale(movieScale, movieScale);
    // movie.draw positions the frame in the scaled coordinate space, so the offsets are divided by
    // the scale to land at movieX, movieY in view pixels. For example, a scale of 0.5 and movieX
    // 20 draw at 40, which the canvas maps back to 20.
    movie.draw(canvas, movieX / movieScale, movieY / movieScale);
    canvas.restore();
  }

  private void updateMovieTime() {
    long now = SystemClock.uptimeMillis();
    if (movieStartTime == 0)
      movieStartTime = now;
    int duration = movie.duration();
    // A zero duration is treated as one second, so the modulo below never divides by zero.
    if (duration == 0)
      duration = 1000;
    // Example: a start at uptime 1000, now 3500 and duration 1000 give (3500 - 1000) % 1000 = 500
    // ms, so playback loops.
    movieTime = (int) ((now - movieStartTime) % duration);
  }

  public Movie getMovie() {
    return movie;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Only the movie and the optional frame are drawn. The superclass onDraw is not called, so
    // neither the text nor the AutofitTextView rectangle appears.
    if (movie != null) {
      if (!paused) {
        updateMovieTime();
        drawMovie(canvas);
        // Invalidating from onDraw keeps frames coming while unpaused. The paused branch draws the
        // frozen frame without scheduling another.
        invalidateMovie();
      } else {
        drawMovie(canvas);
      }
      if (showOutline) {
        framePaint.setColor(Color.WHITE);
        canvas.drawRect(frameBounds, framePaint);
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Centres the scaled movie using the sizes stored by onMeasure. The offsets are 0 when the
    // parent keeps the measured size and non-zero only if it lays the view out at another size.
    movieX = (getWidth() - movieWidth) / 2f;
    movieY = (getHeight() - movieHeight) / 2f;
    visible = getVisibility() == View.VISIBLE;
    frameBounds = new Rect(0, 0, getWidth(), getHeight());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (movie != null) {
      int movieWidth = movie.width();
      int movieHeight = movie.height();
      float scaleH = 1f;
      float scaleW = 1f;

      if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
        int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (movieWidth > maximumWidth) {
          // Both scale factors stay at 1 or above, so the movie is shrunk to fit but never
          // enlarged.
          scaleW = (float) movieWidth / (float) maximumWidth;
        }
      }

      if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
        int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (movieHeight > maximumHeight) {
          scaleH = (float) movieHeight / (float) maximumHeight;
        }
      }

      // Example: an 800 x 600 movie limited to 400 wide and 1000 tall gives scaleW 2 and scaleH 1,
      // so movieScale is 0.5 and the view measures 400 x 300. An UNSPECIFIED mode imposes no limit
      // on that axis.
      movieScale = 1.f / Math.max(scaleW, scaleH);
      this.movieWidth = (int) (movieWidth * movieScale);
      this.movieHeight = (int) (movieHeight * movieScale);
      setMeasuredDimension(this.movieWidth, this.movieHeight);
    } else {
      setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }
  }

  @SuppressLint("NewApi")
  @Override
  public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    this.visible = screenState == View.SCREEN_STATE_ON;
    invalidateMovie();
  }

  @SuppressLint("NewApi")
  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    this.visible = visibility == View.VISIBLE;
    invalidateMovie();
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    this.visible = visibility == View.VISIBLE;
    invalidateMovie();
  }

  public void setMovie(Movie movie) {
    this.movie = movie;
    // The measured size depends on the movie, so a new layout pass is requested.
    requestLayout();
  }

  public void setMovieResource(int movieResId) {
    this.movieResId = movieResId;
    movie = ImageUtil.decodeMovie(getResources(), this.movieResId);
    requestLayout();
  }

  public void setMovieTime(int time) {
    // While unpaused, the next onDraw recomputes movieTime from the clock, so a position set here
    // holds only while paused.
    movieTime = time;
    invalidate();
  }

  @Override
  public void setOutLine(boolean enable) {
    // Here the toggle controls the white frame drawn after the movie. The parent's background flag
    // is left unchanged.
    this.showOutline = enable;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
    if (!paused)
      movieStartTime = SystemClock.uptimeMillis() - movieTime;
    invalidate();
  }
}
