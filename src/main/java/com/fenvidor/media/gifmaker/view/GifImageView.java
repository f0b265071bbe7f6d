package com.fenvidor.media.gifmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;

import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;

public class GifImageView extends TouchBaseImageView
{

	// -- Variables -----------------------------------------------------------------------

	// Static vars
	private static String TAG = "GifImageView";

	// Local vars
	boolean running = false;
	GifDecoder decodeTask = null;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so construct this
	 * view on a thread that has one.
	 */
	Handler handler2 = new Handler();
	final Runnable frameUpdater = new FrameUpdater(this);

	// -- Constructors --------------------------------------------------------------------

	public GifImageView(Context context)
	{
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	// -- Overriden methods ---------------------------------------------------------------

	@Override
	protected void onDetachedFromWindow()
	{
		// Goes through the override below, so the current drawable is marked as no longer
		// displayed.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Captured before super replaces it, so it can be unmarked afterwards.
		Drawable oldDrawable = getDrawable();
		super.setImageDrawable(drawable);

		// Mark the new Drawable as displayed and the old one as no longer displayed
		setDrawableAnimating(drawable, true);
		// Both calls still run when the new and old drawables are the same object.
		setDrawableAnimating(oldDrawable, false);

		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
	}

	// -- Helper methods ------------------------------------------------------------------

	/**
	 * Goes recursively down the Drawable tree, setting whether each counting Drawable is displayed.
	 *
	 * @param drawable  Drawable tree to act on
	 * @param animating Whether the Drawable is displayed
	 */
	private static void setDrawableAnimating(Drawable drawable, boolean animating)
	{
		// A null drawable, or any type other than these two, is ignored.
		if (drawable instanceof CountingBitmapDrawable)
		{
			CountingBitmapDrawable countingDrawable = (CountingBitmapDrawable) drawable;
			countingDrawable.setDisplayed(animating);
		}
		else if (drawable instanceof LayerDrawable)
		{
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			int count = layerDrawable.getNumberOfLayers();
			
			// Recursion also reaches counting drawables inside nested LayerDrawables.
			for (int i = 0; i < count; i++)
			{
				Drawable childDrawable = layerDrawable.getDrawable(i);
				setDrawableAnimating(childDrawable, animating);
			}
		}
	}
}
