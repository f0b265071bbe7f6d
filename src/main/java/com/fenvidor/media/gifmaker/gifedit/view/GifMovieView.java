/*
 * Plays an animated GIF decoded into an android.graphics.Movie, loaded from a layout attribute, a
 * resource id or a Movie passed in. onMeasure shrinks the movie uniformly to fit the size limits
 * and stores that scale, and onLayout centres it. onDraw sets the movie to the current time and
 * draws it scaled; while playing and visible, it requests another frame, so playback runs as a
 * redraw loop. Elapsed time is counted from startTime and wrapped by the movie duration. setPaused
 * resumes from the frozen time, and setMovieTime jumps to a given time.
 */
package com.fenvidor.media.gifmaker.gifedit.view;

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

/** 
 * Gif Movie View
 */
public class GifMovieView extends View {

	private Movie movie;
	private long startTime;
	private int currentTime = 0;

	private int movieResId;
	private int movieWidth;
	private int movieHeight;

	private float scale;
	private float offsetX;
	private float offsetY;

	/**
	 * Volatile, so a change made on another thread is seen by the next onDraw.
	 */
	private volatile boolean paused = false;
	private boolean visible = true;

	/**
	 * Used here for the optional white outline around the view bounds.
	 */
	protected final Paint paint = new Paint();
	protected Rect bounds;
	private boolean outline = false;

	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	/**
	 * Forces a software layer on API 11 and later, then reads the gif resource and the paused flag
	 * from the styled attributes. A resource id of -1 marks an absent attribute, so no movie is
	 * decoded.
	 */
	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GifMoviewView, defStyle,
				R.style.Widget_GifMoviewView);

		movieResId = a.getResourceId(R.styleable.GifMoviewView_gif, -1);
		paused = a.getBoolean(R.styleable.GifMoviewView_paused, false);

		// The TypedArray must be recycled once read so the framework can reuse it.
		a.recycle();

		if (movieResId != -1) {
			movie = ImageUtil.decodeMovie(getResources(), movieResId);
		}
	}

	/**
	 * Calls requestLayout, not just invalidate, because the new movie's size changes the measured
	 * size.
	 */
	public void setMovieResource(int movieResId) {
		this.movieResId = movieResId;
		movie = ImageUtil.decodeMovie(getResources(), this.movieResId);
		requestLayout(); // resize
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		requestLayout();
	}

	public Movie getMovie() {
		return movie;
	}

	public void setMovieTime(int time) {
		currentTime = time;
		invalidate();
	}

	public void setOutLine(boolean draw) {
		outline = draw;
	}

	/**
	 * On resume, startTime is moved back by currentTime so updateFrameTime continues from the
	 * frozen frame. For example, paused at 400 ms and resumed at uptime 10000 gives startTime
	 * 9600.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			startTime = SystemClock.uptimeMillis() - currentTime;
		}
		invalidate();
	}

	/**
	 * The movie is only shrunk, never enlarged. Each axis factor is movie size over allowed size
	 * when the movie is larger, else 1, and the larger factor wins. An 800x600 movie limited to
	 * 400x600 gives factors 2 and 1, so scale 0.5 and a measured size of 400x300. With no movie,
	 * the suggested minimum size is used.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			final int movieWidth = movie.width();
			final int movieHeight = movie.height();

			final float scaleH, scaleW;

			final int measureModeWidth = MeasureSpec
					.getMode(widthMeasureSpec);

			if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
				final int maximumWidth = MeasureSpec
						.getSize(widthMeasureSpec);

				if (movieWidth > maximumWidth) {
					scaleW = (float) movieWidth / (float) maximumWidth;
				} else {
					scaleW = 1f;
				}
			} else {
				scaleW = 1f;
			}

			final int measureModeHeight = MeasureSpec
					.getMode(heightMeasureSpec);

			if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
				final int maximumHeight = MeasureSpec
						.getSize(heightMeasureSpec);

				if (movieHeight > maximumHeight) {
					scaleH = (float) movieHeight / (float) maximumHeight;
				} else {
					scaleH = 1f;
				}
			} else {
				scaleH = 1f;
			}

			scale = 1f / Math.max(scaleW, scaleH);
			this.movieWidth = (int) (movieWidth * scale);
			this.movieHeight = (int) (movieHeight * scale);

			setMeasuredDimension(this.movieWidth, this.movieHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The offsets centre the scaled movie in the actual view size, which can differ from the
		// measured size; bounds covers the whole view for the outline.
		offsetX = (getWidth() - this.movieWidth) / 2f;
		offsetY = (getHeight() - this.movieHeight) / 2f;
		visible = getVisibility() == View.VISIBLE;
		bounds = new Rect(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A paused view draws its frozen frame once; a playing view advances time, draws, and
		// schedules the next frame.
		if (movie != null) {
			if (paused) {
				drawFrame(canvas);
			} else {
				updateFrameTime();
				drawFrame(canvas);
				scheduleRedraw();
			}
			if (outline) {
				paint.setColor(Color.WHITE);
				canvas.drawRect(bounds, paint);
			}
		}
	}

	/**
	 * On API 16 and later, postInvalidateOnAnimation ties the next frame to the display's
	 * animation timing; older versions invalidate directly. Nothing is scheduled while the view is
	 * not visible, which stops the loop until a visibility callback restarts it.
	 */
	@SuppressLint("NewApi")
	private void scheduleRedraw() {
		if (visible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * A startTime of 0 means playback has not started, so the first call anchors it to now. A
	 * duration of 0 is treated as 1000 ms so the modulo never divides by zero. For example, 2500
	 * ms elapsed with a duration of 1000 gives time 500.
	 */
	private void updateFrameTime() {
		final long time = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = time;
		}
		int duration = movie.duration();

		if (duration == 0) {
			duration = 1000;
		}
		currentTime = (int) ((time - startTime) % duration);
	}

	/**
	 * The canvas is scaled for the movie, so the view-pixel offsets are divided by scale to land
	 * on the same screen spot. Save and restore keep the scale from affecting the outline drawn
	 * afterward.
	 */
	private void drawFrame(Canvas canvas) {
		movie.setTime(currentTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	/**
	 * Each visibility callback updates visible and calls scheduleRedraw, so becoming visible
	 * restarts the loop and becoming hidden lets it stop.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = screenState == SCREEN_STATE_ON;
		scheduleRedraw();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == VISIBLE;
		scheduleRedraw();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
		scheduleRedraw();
	}
}
