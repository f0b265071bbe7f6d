/*
 * Hosts the saved-work screen: a ViewPager of WorkPagerAdapter pages under a sliding tab strip,
 * and a header right button that asks to delete all work. On first open it shows a notice if the
 * work directory holds files; otherwise it just marks the notice as seen. A media mount receiver
 * listens only between onStart and onStop. Results from child screens either close this screen
 * with their output, refresh the current page, or pass picked URIs on to the GIF editor.
 */
package com.fenvidor.media.gifmaker.album;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.BaseActivity;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.view.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;

public class WorkAlbumActivity extends BaseActivity {
	ViewPager pager; 
	WorkPagerAdapter pagerAdapter;
	private BroadcastReceiver mediaReceiver = null;
    @Override
    protected int getContainer() {
        return R.layout.page_album_container;
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // The receiver is created here so that onStart can register it and onStop can unregister
        // it.
        mediaReceiver = new MediaMountReceiver(this);
        
        setTitle(R.string.my_work);
        setRight(R.drawable.ic_menu_discard);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new WorkPagerAdapter(this, getFragmentManager());
        pager.setAdapter(pagerAdapter);

        // This is 4 dp converted to pixels for the screen density; at density 2.0 it gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);
        
        // The notice check runs only until the flag is set.
        if (!AppHelper.isFlagSet(this, "notice_not_open_work")) {
        	File dir = new File(GifApp.getGifDir(), "work");
        	if (dir.exists()) {
        		String[] files = dir.list();
        		if (files != null && files.length > 0) {
        			// For a non-empty directory the dialog receives the flag key, and the flag is
        			// not marked here.
        			AppHelper.showHtmlDialog(this, "notice_not_open_work", -1,
        					R.string.notice_not_open_work, -1);
        		} else {
        			// An empty directory means there is nothing to warn about, so the flag is
        			// marked and the check is skipped from then on.
        			AppHelper.markFlagSet(this, "notice_not_open_work");
        		}
        	} else {
        		// A missing directory is treated like an empty one.
        		AppHelper.markFlagSet(this, "notice_not_open_work");
        	}
			
		}
        AnalyticsTracker.sendScreenView("WorkAlbumActivity");
    }
    
    @Override
    protected String getActivityName() {
        return "WorkAlbumActivity";
    }
    
    @Override
    protected void onRightClicked() {
    	// Confirming the dialog runs ClearWorkListener with this activity.
    	AppHelper.showMessageDialog(this, Html.fromHtml(getString(R.string.msg_delete_all)), R.string.delete, new ClearWorkListener(this));
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Result code 1 from any request is passed up. The child's output extra is copied, and
    	// this screen finishes with the same code.
    	if (resultCode == 1) {
			Intent resultData = new Intent();
			if (data != null) {
				resultData.putExtra("output", data.getStringExtra("output"));
			}
			setResult(resultCode, resultData);
			finish();
    	} else {
	        switch(requestCode) {
	            case 22:
					if (resultCode == RESULT_OK) {
						// Only a result whose is_refresh extra is true makes the visible page
						// reset its source mode to its own index.
						if (data != null && data.getBooleanExtra("is_refresh", false)) {
							int position = pager.getCurrentItem();
							// The cast requires every page the pager adapter returns to be a
							// WorkingFragment.
							WorkingFragment frag = (WorkingFragment) pagerAdapter.getFragment(position);
							frag.setSourceMode(position);
						}
    				}
	                break;
	            case 3:
	                if (resultCode == RESULT_OK) {
	                	// Request 3 stores the chosen album name first. A non-empty URI list then
	                	// goes to the GIF editor under request 22, so the editor's result comes
	                	// back through the branch above.
	                	AppHelper.saveAlbumName(this, data.getStringExtra("android.intent.extra.album"));
	                	final ArrayList<Uri> uriList = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	                	if (uriList != null && uriList.size() != 0) {
	                		Intent intent = new Intent();
	                		intent.setClass(this, GifEditActivity.class);
	                    	intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
	                    	startActivityForResult(intent, 22);
	                	}
	                }
	                break;
	            default:
	                // Codes other than 1, 22 and 3 are left to the base activity.
	                super.onActivityResult(requestCode, resultCode, data);
	                break;
	        }
    	}

    }
    
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);  
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // The file scheme is needed because these media broadcasts carry a file URI; a filter
        // without a data scheme would not match them.
        iFilter.addDataScheme("file");
        // Registration here pairs with unregistering in onStop, so the receiver listens only while
        // the activity is started.
        registerReceiver(mediaReceiver, iFilter);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Releasing the HOME key is handled as a back press.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            super.onBackPressed();
            processed = true;
        }  else {
            processed = super.onKeyUp(keyCode, event);
        }

        return processed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button finishes the screen with RESULT_OK and no data.
                setResult(RESULT_OK);
                finish();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }
}
