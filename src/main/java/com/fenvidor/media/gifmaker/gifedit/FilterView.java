/*
 * Keeps an ordered list of image filters with a parallel list of names. When given a bitmap, it
 * also sets up a FastImageProcessingView and pipeline around that bitmap and one chosen filter.
 * The bitmap goes into sourceInput, the chosen filter is passed to sourceInput.a, and each filter
 * is handed lutFilter and overlayFilter, when they exist, as it is added. The Context-only
 * constructor fills only the two lists, so such an instance serves getFilterNames and
 * findFilterIndex but has no pipeline for the render methods. Changes to the filter chain sit
 * between pipeline.c() and pipeline.d().
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvidor.media.gifmaker.util.Logger;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingView;

public class FilterView {
	
	/**
	 * Indexed in step with filterNames; initFilters rebuilds both together.
	 */
	private List<project.android.imageprocessing.a.a_2> filters;
	List<String> filterNames;
	
	/**
	 * Index into filters of the filter currently passed to sourceInput; unknown names fall back to
	 * 0.
	 */
	private int currentFilter = 0;
	
	private project.android.imageprocessing.a_2 pipeline;
	private FastImageProcessingView glView;
	/**
	 * Set only by the Context-and-bitmap constructor; destroy uses it to take the view out of the
	 * window.
	 */
	WindowManager windowManager;
	
	private project.android.imageprocessing.c.b sourceInput;
	private project.android.imageprocessing.d.a_2 lutFilter;
	
	private project.android.imageprocessing.d.d blendFilter;
	private project.android.imageprocessing.d.e overlayFilter;
	
	/**
	 * Starts at 0, so the first switchFilter call always passes the 100 ms check.
	 */
	private long lastSwitchTime;
	
	public FilterView(Context context){
		initFilters(context);
	}
	
	public FilterView(FrameLayout parent, Bitmap bitmap, String filterName, project.android.imageprocessing.d.b callback){
		// With no parent every field stays null and the filter list is never built, so
		// getFilterNames returns null.
		if(parent == null) return;
		final Context context = parent.getContext();
		glView = new FastImageProcessingView(context);
        pipeline = new project.android.imageprocessing.a_2();
        glView.setPipeline(pipeline);
        
        
        FrameLayout.LayoutParams glParams = new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        parent.addView(glView, glParams);
        
        sourceInput = new project.android.imageprocessing.c.b(glView, bitmap);
        lutFilter = new project.android.imageprocessing.d.a_2(callback);
        overlayFilter = new project.android.imageprocessing.d.e(pipeline);
        // Must come after lutFilter and overlayFilter are created, because addFilter hands a
        // filter only those that are non-null at that moment.
        initFilters(context);     
         
        // Empty or unknown names give index 0.
        currentFilter = findFilterIndex(filterName);
        sourceInput.a(filters.get(currentFilter));
        Logger.logInfo("FilterView", " curFilter "+currentFilter);
        pipeline.b(sourceInput);
        
        pipeline.d();
	}
	
	public FilterView(Context context, Bitmap bitmap, String filterName, project.android.imageprocessing.d.b callback){
		if(context == null) return;
		glView = new FastImageProcessingView(context);
        pipeline = new project.android.imageprocessing.a_2();
        glView.setPipeline(pipeline);
        
        // This path shows the view in its own 1 by 1 system-alert window instead of inside a
        // layout; destroy removes it again.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        		1,
        		1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
                );        
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(glView, params);
        
        FrameLayout parent = new FrameLayout(context);
        FrameLayout.LayoutParams glParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        
        sourceInput = new project.android.imageprocessing.c.b(glView, bitmap);
        lutFilter = new project.android.imageprocessing.d.a_2(callback);
        // overlayFilter is not created on this path, so the filters here are handed only
        // lutFilter.
        initFilters(context);     
         
        currentFilter = findFilterIndex(filterName);
        sourceInput.a(filters.get(currentFilter));
        Logger.logInfo("FilterView", " curFilter "+currentFilter);
        pipeline.b(sourceInput);
        
        pipeline.d();
	}
	
	public FastImageProcessingView getGlView() {
		return glView;
	}
	
	public void setSourceBitmap(Bitmap bitmap){
		// A null bitmap is ignored. sourceInput must exist, so this needs an instance built with a
		// bitmap.
		if(bitmap != null) sourceInput.a(bitmap);
	}
	
	public void destroy(){
		Logger.logInfo("FilterView", " filter destroy ");
		// Only the window constructor sets windowManager, so only that path removes the view here.
		if(windowManager != null) windowManager.removeView(glView);
		// Instances from the Context-only constructor stop here, having no pipeline or source.
		if(pipeline == null || sourceInput == null) return;
		
		glView.onPause();
		pipeline.c();
		for(project.android.imageprocessing.a.a_2 filter : filters){
		}
	}
	
	/**
	 * Passes the new size to every filter, to sourceInput and to each of overlayFilter,
	 * blendFilter and lutFilter that exists, via a(width, height) followed by f(). It then calls
	 * pipeline.d() and requests a redraw. pipeline and glView are not null-checked, so this needs
	 * an instance built with a bitmap.
	 */
	public void onSizeChanged(int width, int height){
		
		pipeline.c();
		if(filters != null){
			for(project.android.imageprocessing.a.a_2 filter : filters){
				filter.a(width, height);
				filter.f();
			}
		}
		
        if(sourceInput != null){
			sourceInput.a(width, height);
			sourceInput.f();
		}
        
		if(overlayFilter != null){
			overlayFilter.a(width, height);
			overlayFilter.f();
		}
		if(blendFilter != null){
			blendFilter.a(width, height);
			blendFilter.f();
		}
		if(lutFilter != null){
			lutFilter.a(width, height);
			lutFilter.f();
		}	
		
        
		pipeline.d();
		glView.requestRender();
	}
	
	/**
	 * Switches to filter filterID modulo the filter count, at most once per 100 ms, and returns
	 * the name at filterID. It returns null when the call is throttled or filterID is not below
	 * the size of filterNames.
	 */
	public String switchFilter(int filterID){
		String filterName = null;
		if( System.currentTimeMillis()-lastSwitchTime > 100){
			pipeline.c();
			lastSwitchTime = System.currentTimeMillis(); // switch at most once every 100 ms
			// The outgoing filter is passed to sourceInput.b and pipeline.a before currentFilter
			// changes, since both calls need the old index.
			sourceInput.b(filters.get(currentFilter));        
			pipeline.a(filters.get(currentFilter));
			// Wraps IDs at or past the list size back to the start; with the 36 filters built by
			// initFilters, ID 37 becomes 1.
			currentFilter = filterID%filters.size();			
			sourceInput.a(filters.get(currentFilter));        
			pipeline.d();
	        
			glView.requestRender();
			if(filterNames != null && filterID < filterNames.size()){
				filterName = filterNames.get(filterID);		
			}
		}
		return filterName;
	}
		
	/**
	 * Hands the new filter each of blendFilter, lutFilter and overlayFilter that is non-null now,
	 * then appends it, so its place in filters is its index.
	 */
	private void addFilter(project.android.imageprocessing.a.a_2 filter){
	
        if(blendFilter != null)  filter.a(blendFilter);
        if(lutFilter != null)  filter.a(lutFilter);
        if(overlayFilter != null) filter.a(overlayFilter);
        filters.add(filter);
		
	}
	
	public List<String> getFilterNames() {
		return filterNames;
	}
	
	/**
	 * Returns the position of filtername in filterNames. It returns 0 for a null or empty name,
	 * for an unknown name, or when the names are not built.
	 */
	public int findFilterIndex(String filtername){
		int index = 0;
		if(!TextUtils.isEmpty(filtername)){
			if(filterNames != null){
				index = filterNames.indexOf(filtername);
			}
			if(index == -1){
				index = 0;
			}
		}
		return index;
	}
	
	/**
	 * Replaces both lists with new ones, so calling it again creates fresh filter objects. Names
	 * are read from each filter's r() only after all filters are added, which keeps filterNames in
	 * the same order as filters.
	 */
	public void initFilters(Context ctx){
		
		filters = new ArrayList<project.android.imageprocessing.a.a_2>(); 
		filterNames = new ArrayList<String>();
		addFilter(new project.android.imageprocessing.a.h());
		
		addFilter(new project.android.imageprocessing.a.b.h());
		addFilter(new project.android.imageprocessing.a.b.n());
		
		addFilter(new project.android.imageprocessing.a.b.b(.3f));
		
		addFilter(new project.android.imageprocessing.a.b.d(new float[]
				{
				0.33f, 0, 0, 0,
				0, .67f, 0, 0,
				0, 0, 1.34f, 0,
				0.2f, 0.2f, 0.2f, 1,
				}, .5f));
		addFilter(new project.android.imageprocessing.a.b.l(0.33f, 0.67f, 1.34f));
		addFilter(new project.android.imageprocessing.a.d.b(new float[]
				{
			0.04f,0.04f,0.04f,0.04f,0.04f,
			0.04f,0.04f,0.04f,0.04f,0.04f,
			0.04f,0.04f,0.04f,0.04f,0.04f,
			0.04f,0.04f,0.04f,0.04f,0.04f,
			0.04f,0.04f,0.04f,0.04f,0.04f,
				},5,5));			

		addFilter(new project.android.imageprocessing.a.b.e(0.95f));
		addFilter(new project.android.imageprocessing.a.b.m(0.5f));
		addFilter(new project.android.imageprocessing.a.b.g(1.75f));
		addFilter(new project.android.imageprocessing.a.b.f(new float[]
		        {0f, 0f, 0.5f},
		        new float[]
		        {1.0f, 0f, 0f}));
		addFilter(new project.android.imageprocessing.a.b.k(new float[]{1,0.8f,0.8f}, 1));
		addFilter(new project.android.imageprocessing.a.b.c());
		addFilter(new project.android.imageprocessing.a.b.o(ctx));
		Point[] point = {
			new Point(128,128),
			new Point(64,0),
			new Point(192,255)
		};
		addFilter(new project.android.imageprocessing.a.b.i(0.5233334f));
		addFilter(new project.android.imageprocessing.a.c.b(1.5f));
		
		addFilter(new project.android.imageprocessing.a.c.c());
		
        addFilter(new project.android.imageprocessing.a.c.h(new PointF(0.5f, 0.5f), new float[] { 0.8f, 0.8f, 0.3f }, 0.3f, 0.75f));
        addFilter(new project.android.imageprocessing.a.c.h(new PointF(0.5f, 0.5f), new float[] { 0.3f, 0.8f, 0.3f }, 0.3f, 0.75f));
        addFilter(new project.android.imageprocessing.a.c.h(new PointF(0.5f, 0.5f), new float[] { 0.8f, 0.3f, 0.3f }, 0.3f, 0.75f));
        addFilter(new project.android.imageprocessing.a.c.h(new PointF(0.5f, 0.5f), new float[] { 0.3f, 0.3f, 0.8f }, 0.3f, 0.75f));
           
        addFilter(new project.android.imageprocessing.a.c.g(new PointF(0.5f, 0.5f)));
        
        addFilter(new project.android.imageprocessing.a.c.d(new PointF(.43f, .5f),(float)(.5f/2),.5f, .5f));
        
        addFilter(new project.android.imageprocessing.a.c.a_2(new PointF(.43f, .5f),(float)(.5f/2),.5f, .5f));

		addFilter(new project.android.imageprocessing.a.c.e(2f));      	
      	addFilter(new project.android.imageprocessing.a.c.f());
      	addFilter(new project.android.imageprocessing.a.b.a_2());
 
        addFilter(new project.android.imageprocessing.a.d.i(1.0f));
        addFilter(new project.android.imageprocessing.a.d.m(2.0f, 0.5f));
        addFilter(new project.android.imageprocessing.a.d.c(1));
        addFilter(new project.android.imageprocessing.a.d.k());
        addFilter(new project.android.imageprocessing.a.d.l(4.0f, 0.4f, 0.6f, 0.2f));  
        addFilter(new project.android.imageprocessing.a.d.h());
        addFilter(new project.android.imageprocessing.a.d.g(4.0f, 1.2f, new PointF(.4f, .5f), .5f, .1f));
        addFilter(new project.android.imageprocessing.a.d.j());
        addFilter(new project.android.imageprocessing.a.d.d());
        if(filters != null){
        	int vignetteCount = 0;
        	// Consecutive filters whose r() is "Vignette" in any case get a running suffix that
        	// restarts after any other name: Vignette, Vignette, X become Vignette0, Vignette1, X.
        	for(project.android.imageprocessing.a.a_2 filter : filters){
        		String filterName = filter.r();
        		if("Vignette".equalsIgnoreCase(filterName)){
        			filterName += vignetteCount;
        			vignetteCount++;
        		}else{
        			vignetteCount = 0;
        		}
        		filterNames.add(filterName); //add all the filterNames
        	}
        }
	}	
	

}
