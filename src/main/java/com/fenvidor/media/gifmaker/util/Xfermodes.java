/*
 * Activity that shows an XfermodesView, plus two static helpers that each draw one anti-aliased
 * shape on an otherwise transparent w×h ARGB_8888 bitmap.
 */
package com.fenvidor.media.gifmaker.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;

public class Xfermodes extends Activity {
	
	 static Bitmap createCircleBitmap(final int w, final int h) {
	        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(bm);
	        
	        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	        // make a ARGB_8888 bitmap so we get alpha
	        p.setColor(0xFFFFCC44);
	        // The oval fills the top-left three quarters, so w=h=64 gives RectF(0, 0, 48, 48).
	        // Integer math multiplies first, so w=10 gives 7.
	        c.drawOval(new RectF(0, 0, w*3/4, h*3/4), p);
	        return bm;
	 }

	 static Bitmap createRectBitmap(final int w, final int h) {
	        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(bm);
	        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	        // make a ARGB_8888 bitmap so we get alpha
	        p.setColor(0xFF66AAFF);
	        // Integer bounds: w=h=60 gives a square from (20, 20) to (57, 57).
	        c.drawRect(w / 3, h / 3, w*19/20, h*19/20, p);
	        return bm;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new XfermodesView(this));
    }
}
