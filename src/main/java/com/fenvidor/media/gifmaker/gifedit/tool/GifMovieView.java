/*
 * Plays an android.graphics.Movie in a view: onMeasure shrinks the movie to fit the offered size
 * without enlarging it, onLayout centers it, and onDraw draws the frame at movieTime. While not
 * paused, each draw derives movieTime from uptime since startTime modulo the duration and requests
 * the next draw, so animation runs only while the visible flag, kept by the visibility and screen
 * callbacks, is true. Pausing freezes movieTime, and unpausing shifts startTime back so playback
 * resumes from that frame.
 */
package com.fenvidor.media.gifmaker.gifedit.tool;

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

public class GifMovieView extends View {

    private float movieX;
    private float movieY;
    private float scale;
    
    private Movie movie;
    private int movieResId;
    private int movieWidth;
    private int movieHeight;
    /**
     * Position in ms within the movie drawn next; set from elapsed time while playing or by
     * setMovieTime.
     */
    private int movieTime = 0;
    private volatile boolean paused = false;
    /**
     * Uptime in ms matching movie time 0; 0 means not started, and the first unpaused draw sets
     * it.
     */
    private long startTime;
    
    /**
     * While false, postInvalidateSafely does nothing and the self-invalidating draw loop stops.
     */
    private boolean visible = true;
    protected Rect outlineRect;
    protected final Paint outlinePaint = new Paint();
    private boolean outlineShown = false;
    
    public GifMovieView(Context context) {
        this(context, null);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       
        initAttributes(context, attrs, defStyle);
        outlinePaint.setStrokeWidth(1f);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
    }
    
    public Movie getMovie() {
        return movie;
    }
    
    @SuppressLint("NewApi")
    private void postInvalidateSafely() {
        // Returning here breaks the redraw chain; each visibility callback calls again, which
        // restarts it once visible.
        if (!visible)
            return;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            postInvalidateOnAnimation();
        else
            invalidate();
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        // Reads the gif resource and initial paused state from XML; -1 means no resource, so no
        // movie is decoded.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);
        
        movieResId = a.getResourceId(R.styleable.GifMoviewView_gif, -1);
        paused = a.getBoolean(R.styleable.GifMoviewView_paused, false);
        
        a.recycle();
        
        if (movieResId != -1)
            movie = ImageUtil.decodeMovie(getResources(), movieResId);
    }
    
    private void drawMovie(Canvas canvas) {
        
        movie.setTime(movieTime);
        
        canvas.save();
        // The canvas is scaled, so the position is divided by scale to land at movieX, movieY in
        // view pixels; e.g. scale 0.5 and movieX 10 draw at 20 in scaled units.
        canvas.scale(scale, scale);
        movie.draw(canvas, movieX/scale, movieY/scale);
        canvas.restore();
    }
    
    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        
        if (startTime == 0) {   
            startTime = now;
        }

        int duration = movie.duration();
        
        // A duration of 0 becomes 1000 so the modulo below never divides by zero.
        if (duration == 0) {
            duration = 1000;
        }

        // Example: 2500 ms elapsed with a 1000 ms duration gives movieTime 500, so playback loops.
        movieTime = (int) ((now - startTime) % duration);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            
            if (!paused) {
                updateMovieTime();
                drawMovie(canvas);
                postInvalidateSafely();
            } else {
                drawMovie(canvas);
            }
            
            if(outlineShown) {
                outlinePaint.setColor(Color.WHITE);
                canvas.drawRect(outlineRect, outlinePaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Centers the scaled movie; since the measured size equals the movie size this is 0 unless
        // the parent imposes a larger size.
        movieX = (getWidth() - movieWidth)/2f;
        movieY = (getHeight() - movieHeight)/2f;
        visible = getVisibility() == View.VISIBLE;
        
        outlineRect = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            
            float scaleW = 1f;
            float scaleH = 1f;
            
            // Only a bounded spec can shrink the movie; UNSPECIFIED keeps scale 1. Example: a
            // 400x300 movie with a width limit of 200 gets scaleW 2, so scale is 0.5 and the view
            // measures 200x150. Movies smaller than the limit keep their size.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    scaleW = (float) movieWidth / (float) maximumWidth;
                }
            }

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    scaleH = (float) movieHeight / (float) maximumHeight;
                }
            }
            
            scale = 1f / Math.max(scaleW, scaleH);
            this.movieWidth = (int) (movieWidth * scale);
            this.movieHeight = (int) (movieHeight * scale);
            setMeasuredDimension(this.movieWidth, this.movieHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Drawing continues only while the screen is on.
        visible = screenState == SCREEN_STATE_ON;            
        postInvalidateSafely();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        postInvalidateSafely();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        postInvalidateSafely();
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        // requestLayout remeasures so the new movie's size and scale apply.
        requestLayout();
    }
    
    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        movie = ImageUtil.decodeMovie(getResources(), this.movieResId);
        requestLayout();
    }
    
    public void setMovieTime(int time) {
        // While unpaused, the next draw recomputes movieTime from startTime and replaces this
        // value.
        movieTime = time;
        invalidate();
    }
    
    public void setOutLine(boolean isShow) {
        // Takes effect on the next draw, since no invalidate is made here.
        outlineShown = isShow;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        
        if(!paused) {
            // Shifting startTime back by movieTime makes elapsed time continue from the frozen
            // frame instead of jumping.
            startTime = SystemClock.uptimeMillis() - movieTime;
        }
        
        invalidate();
    }
}
