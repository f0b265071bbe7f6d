/*
 * VideoView whose measured size is whatever setVideoSize last stored, regardless of the parent's
 * measure specs, so it measures 0 by 0 until that is called.
 */
package com.fenvidor.media.gifmaker.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ForcedVideoView extends VideoView{
	
    private int height = 0;
    private int width = 0;
    
	public ForcedVideoView(Context context) {
		super(context);
	}
	public ForcedVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ForcedVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Takes height first, then width. The new size applies on the next measure pass, which this
	 * method does not request.
	 */
	public void setVideoSize(int height, int width){
		this.height = height;
		this.width = width;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width,height);
	}
}
