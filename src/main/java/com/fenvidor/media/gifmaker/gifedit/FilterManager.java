/*
 * Builds an ordered list of image filters with matching display names. When given a host, it also
 * runs a bitmap through the currently selected filter. The Context-only constructor just fills the
 * lists. The other two create a 1x1 FastImageProcessingView in a window overlay or a FrameLayout,
 * create the source and output stages, then call initFilters so addFilter can attach each filter
 * to those stages. filters and filterNames share indices, which indexOfFilter, switchFilter and
 * the adapter rely on.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvidor.media.gifmaker.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.a.a_2;
import project.android.imageprocessing.a.b.e;
import project.android.imageprocessing.a.b.f;
import project.android.imageprocessing.a.b.g;
import project.android.imageprocessing.a.b.i;
import project.android.imageprocessing.a.b.k;
import project.android.imageprocessing.a.b.l;
import project.android.imageprocessing.a.b.m;
import project.android.imageprocessing.a.b.n;
import project.android.imageprocessing.a.b.o;
import project.android.imageprocessing.a.h;
import project.android.imageprocessing.d.d;

public class FilterManager {
	private static final String TAG = FilterManager.class.getSimpleName();

	private FastImageProcessingView view;
	private List<a_2> filters;
	/**
	 * Index into filters of the filter attached to sourceInput; starts at 0.
	 */
	private int currentFilter = 0;
	/**
	 * Time in ms of the last accepted switch, used to drop switches less than 100 ms apart.
	 */
	private long lastChangeTime;
	private project.android.imageprocessing.a_2 pipeline;
	private project.android.imageprocessing.c.b sourceInput;
	private project.android.imageprocessing.d.a outputFilter;
	private d renderFilter;
	/**
	 * Set only by the Context/Bitmap constructor, so release removes the view from a window only
	 * for that variant.
	 */
	WindowManager windowManager;
	private project.android.imageprocessing.d.c inputFilter;
	/**
	 * Built by initFilters in the same order as filters, so name i belongs to filter i.
	 */
	List<String> filterNames;
	public FilterManager(Context context) {
		initFilters(context);
	}

	/**
	 * Hosts the view in a 1x1 window. With a null context nothing is built, and all fields stay
	 * null, including both lists.
	 */
	public FilterManager(Context context, Bitmap initialBitmap, String initialFilter, project.android.imageprocessing.d.a.a_2 callback) {
		if (context != null) {
			view = (new FastImageProcessingView(context));
			pipeline = (new project.android.imageprocessing.a_2());
			view.setPipeline(pipeline);
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int WINDOW_TYPE;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				WINDOW_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			} else {
				WINDOW_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
			WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(1, 1, WINDOW_TYPE, 0x00040028, PixelFormat.TRANSLUCENT);
			mLayoutParams.gravity = 0x31;
			windowManager.addView(view, mLayoutParams);
			sourceInput = new project.android.imageprocessing.c.b(view, initialBitmap);
			// outputFilter has to exist before initFilters runs, because addFilter attaches each
			// filter only to the stages that are non-null at that moment.
			outputFilter = new project.android.imageprocessing.d.a(callback);
			initFilters(context);
			// An empty or unknown initialFilter falls back to index 0.
			currentFilter = indexOfFilter(initialFilter);
			sourceInput.a(filters.get(currentFilter));
			AppLogger.info(TAG, " curFilter " + currentFilter);
			pipeline.b(sourceInput);
			pipeline.d();
		}
	}

	/**
	 * Does the same setup in a FrameLayout instead of a window, and also creates renderFilter
	 * before initFilters so every filter is attached to it too. A null frameLayout leaves every
	 * field null.
	 */
	public FilterManager(FrameLayout frameLayout, Bitmap initialBitmap, String initialFilter, project.android.imageprocessing.d.a.a_2 callback) {
		AppLogger.debug(TAG, " FilterManager start ");
		if (frameLayout != null) {

			Context context = frameLayout.getContext();
			view = (new FastImageProcessingView(context));
			pipeline = (new project.android.imageprocessing.a_2());
			view.setPipeline(pipeline);
			FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(1, 1, 0x31);
			frameLayout.addView(view, mLayoutParams);
			sourceInput = new project.android.imageprocessing.c.b(view, initialBitmap);
			outputFilter = new project.android.imageprocessing.d.a(callback);
			renderFilter = new d(pipeline);
			initFilters(context);
			currentFilter = indexOfFilter(initialFilter);
			sourceInput.a(filters.get(currentFilter));
			AppLogger.debug(TAG, " FilterManager curFilter " + currentFilter);
			pipeline.b(sourceInput);
			pipeline.d();
			AppLogger.debug(TAG, " FilterManager started ");
		}
	}

	/**
	 * Attaches the filter to each non-null stage, then appends it. A stage created after this call
	 * is never attached to the filter.
	 */
	private void addFilter(a_2 filter) {
		if (inputFilter != null) {
			filter.a(inputFilter);
		}
		if (outputFilter != null) {
			filter.a(outputFilter);
		}
		if (renderFilter != null) {
			filter.a(renderFilter);
		}
		filters.add(filter);
	}

	/**
	 * Returns 0 for a null or empty name, for a name not in filterNames, and when filterNames is
	 * null. For example, with names [A, Vignette0, Vignette1], "Vignette1" gives 2 and "Vignette"
	 * gives 0.
	 */
	public int indexOfFilter(String initialFilter) {
		int result = 0;
		if (!TextUtils.isEmpty(initialFilter)) {
			int k = 0;
			if (filterNames != null) {
				k = filterNames.indexOf(initialFilter);
			}
			if (k != -1) {
				result = k;
			}
		}
		return result;
	}

	/**
	 * A call less than 100 ms after the last accepted switch does nothing and returns null.
	 * Otherwise the current filter is detached from sourceInput and passed to pipeline.a, and the
	 * new index is index modulo the list size. With N filters, index N+1 selects filter 1. The
	 * name is looked up with the unwrapped index, so an index at or past the list size returns
	 * null.
	 */
	public String switchFilter(int index) {
		String filterName = null;
		if (System.currentTimeMillis() - lastChangeTime > 100) {
			pipeline.c();
			lastChangeTime = System.currentTimeMillis();
			sourceInput.b(filters.get(currentFilter));
			pipeline.a(filters.get(currentFilter));

			currentFilter = index % filters.size();
			sourceInput.a(filters.get(currentFilter));
			pipeline.d();
			view.requestRender();
			if (filterNames != null && index < filterNames.size()) {
				filterName = filterNames.get(index);
			}
		}
		return filterName;
	}

	public FastImageProcessingView getView() {
		return view;
	}

	/**
	 * Sends the new size to every filter, not just the current one, and to each existing stage via
	 * a(width, height) followed by f(). All of this happens between pipeline.c() and pipeline.d(),
	 * and a render is then requested.
	 */
	public void resize(int width, int height) {

		pipeline.c();
		if (currentFilter == 0) {

		}

		if (filters != null) {
			for (a_2 filter : filters) {
				filter.a(width, height);
				filter.f();
			}
		}

		if (sourceInput != null) {
			sourceInput.a(width, height);
			sourceInput.f();
		}

		if (renderFilter != null) {
			renderFilter.a(width, height);
			renderFilter.f();
		}

		if (inputFilter != null) {
			inputFilter.a(width, height);
			inputFilter.f();
		}

		if (outputFilter != null) {
			outputFilter.a(width, height);
			outputFilter.f();
		}

		if (currentFilter == 0) {
		}

		pipeline.d();
		view.requestRender();
	}

	/**
	 * Recreates both lists, so a second call drops the earlier filters. The order of the addFilter
	 * calls sets each filter's index, and changing that order changes which filter a given name or
	 * index selects.
	 */
	public void initFilters(Context context) {
		filters = new ArrayList<a_2>();
		filterNames = new ArrayList<String>();
		addFilter(new h());
		addFilter(new project.android.imageprocessing.a.b.h());
		addFilter(new n());
		addFilter(new project.android.imageprocessing.a.b.b(0.3f));
		addFilter(new project.android.imageprocessing.a.b.d(new float[] { 0.33f, 0.0f, 0.0f, 0.0f, 0.0f, 0.67f, 0.0f, 0.0f, 0.0f, 0.0f, 1.34f, 0.0f, 0.2f, 0.2f, 0.2f, 1 }, 0.5f));

		addFilter(new l(0.33f, 0.67f, 1.34f));

		addFilter(new project.android.imageprocessing.a.d.b(new float[] { 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f, 0.04f }, 5, 5));

		addFilter(new e(0.95f));

		addFilter(new m(0.5f));

		addFilter(new g(1.75f));
		addFilter(new f(new float[] { 0, 0, 0.5f }, new float[] { 1, 0, 0 }));

		addFilter(new k(new float[] { 1.0f, 0.8f, 0.8f }, 1.0f));

		addFilter(new project.android.imageprocessing.a.b.c());
		addFilter(new o(context));

		Point[] mControlPoints = new Point[] { new Point(128, 128), new Point(64, 0), new Point(192, 255) };
		addFilter(new i(0.5233334f));

		addFilter(new project.android.imageprocessing.a.c.b(1.5f));
		addFilter(new project.android.imageprocessing.a.c.c());

		addFilter(new project.android.imageprocessing.a.c.h(new PointF(0.5f, 0.5f), new float[] { 0.8f, 0.8f, 0.3f }, 0.3f, 0.75f));
		addFilter(new project.android.imageprocessing.a.c.h(new PointF(0.5f, 0.5f), new float[] { 0.3f, 0.8f, 0.3f }, 0.3f, 0.75f));
		addFilter(new project.android.imageprocessing.a.c.h(new PointF(0.5f, 0.5f), new float[] { 0.8f, 0.3f, 0.3f }, 0.3f, 0.75f));
		addFilter(new project.android.imageprocessing.a.c.h(new PointF(0.5f, 0.5f), new float[] { 0.3f, 0.3f, 0.8f }, 0.3f, 0.75f));

		addFilter(new project.android.imageprocessing.a.c.g(new PointF(0.5f, 0.5f)));
		addFilter(new project.android.imageprocessing.a.c.d(new PointF(0.43f, 0.5f), 0.25f, 0.5f, 0.5f));
		addFilter(new project.android.imageprocessing.a.c.a(new PointF(0.43f, 0.5f), 0.25f, 0.5f, 0.5f));

		addFilter(new project.android.imageprocessing.a.c.e(2.0f));
		addFilter(new project.android.imageprocessing.a.c.f());

		addFilter(new project.android.imageprocessing.a.b.a());

		addFilter(new project.android.imageprocessing.a.d.i(1f));

		addFilter(new project.android.imageprocessing.a.d.m(2f, 0.5f));

		addFilter(new project.android.imageprocessing.a.d.c(1));

		addFilter(new project.android.imageprocessing.a.d.k());

		addFilter(new project.android.imageprocessing.a.d.l(4.0f, 0.4f, 0.6f, 0.2f));

		addFilter(new project.android.imageprocessing.a.d.h());

		addFilter(new project.android.imageprocessing.a.d.g(4.0f, 1.2f, new PointF(0.4f, 0.5f), 0.5f, 0.1f));

		addFilter(new project.android.imageprocessing.a.d.j());
		addFilter(new project.android.imageprocessing.a.d.d());
		if (filters != null) {
			// consecutive "Vignette" filters get a running number so their names stay apart
			int vindex = 0;
			for (a_2 filter : filters) {
				String filterName = filter.r();
				if ("Vignette".equalsIgnoreCase(filterName)) {
					// The suffix keeps the case returned by r(). For example, three Vignette
					// filters in a row become Vignette0, Vignette1 and Vignette2, and a later run
					// after another filter starts again at 0.
					filterName = (filterName + vindex);
					vindex++;
				} else {
					vindex = 0;
				}
				filterNames.add(filterName);
			}
		}

	}

	/**
	 * Null bitmaps are ignored. This needs one of the view-building constructors, since
	 * sourceInput stays null with the Context-only one.
	 */
	public void setBitmap(Bitmap newBitmap) {
		if (view != null && newBitmap != null) {
			AppLogger.info(TAG, " filter fipView %d, %d  bitmap %d, %d ", view.getWidth(), view.getHeight(), newBitmap.getWidth(), newBitmap.getHeight());
		}
		if (newBitmap != null) {
			sourceInput.a(newBitmap);
		}
	}

	public int getCurrentFilter() {
		return currentFilter;
	}

	/**
	 * A FrameLayout-hosted view is not removed here and stays in its parent. view.onPause and
	 * pipeline.c() run only when both pipeline and sourceInput exist.
	 */
	public void release() {
		AppLogger.info(TAG, " filter destroy ");
		if (windowManager != null) {
			windowManager.removeView(view);
		}
		if (pipeline != null && sourceInput != null) {
			view.onPause();
			pipeline.c();
			for (a_2 filter : filters) {
			}
		}
	}

	/**
	 * Returns the field itself rather than a copy, and null if no filters were built.
	 */
	public List<String> getFilterNames() {
		return filterNames;
	}

}
