/*
 * Runs the home screen. onCreate asks for storage permission and wires every button to one
 * listener that starts the camera, album, work, settings or sharing screens, most of them for a
 * result. Each onResume refreshes the free-storage line and starts the frame cache unless
 * MakeService is already running. Between onStart and onStop a receiver turns make broadcasts into
 * progress, error or storage updates on that same info line. onActivityResult passes captured or
 * picked media on to the player, decoration or edit screens and, after a successful request 22,
 * deletes the temp directory; onDestroy releases the caches that GifApp holds in static fields.
 */
package com.fenvidor.media.gifmaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.album.GifAlbumActivity;
import com.fenvidor.media.gifmaker.album.WorkAlbumActivity;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.BackupHelper;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.gifedit.deco.PhotoDecoActivity;
import com.fenvidor.media.gifmaker.gifedit.video.VideoPlayerActivity;
import com.fenvidor.media.gifmaker.make.MakeService;
import com.fenvidor.media.gifmaker.model.cache.DiskCachedBitmapLoader;
import com.fenvidor.media.gifmaker.model.cache.ThumbnailCache;
import com.fenvidor.media.gifmaker.setting.HelpListActivity;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.PermissionUtils;
import com.fenvidor.media.gifmaker.util.UiUtils;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends BaseActivity {
	
	private final static String TAG = MainActivity.class.getSimpleName();

	/**
	 * Created in onStart and unregistered in onStop; the same instance has to be kept so that
	 * unregisterReceiver gets the object that was registered.
	 */
	private MakeReceiver makeReceiver;
	
    /**
     * Uses request code 1000; the answer arrives in onRequestPermissionsResult, which retries with
     * a rationale under 1001.
     */
    private boolean requestStoragePermission(){
    	boolean has = PermissionUtils.requestPermissions(this, 1000, 
    			new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 
    			android.Manifest.permission.READ_EXTERNAL_STORAGE});
    	return has;
	}
    
	/**
	 * One listener dispatches on view id. Album, work and video-player flows use request code 22,
	 * so a successful return from any of them triggers the temp-directory cleanup in
	 * onActivityResult; the camera uses 2 and settings 12.
	 */
	private void setupClickListeners(){
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.button_camera) {
					// Without camera permission the request goes out under 1002, and a grant there
					// calls performClick on this button so this branch runs again with permission
					// held.
					boolean has = PermissionUtils.requestPermissions(MainActivity.this, 1002, 
			    			new String[]{android.Manifest.permission.CAMERA});
					if(has) {
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
						startActivityForResult(intent, 2);
						MainActivity.this.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
					}
					Analytics.sendEvent(TAG, Analytics.beginLabel, "cam");
				}else if(v.getId() == R.id.btn_share_friend) {
					PrefsDialogHelper.shareApp(MainActivity.this);
					Analytics.sendEvent(TAG, Analytics.forUsLabel, "recommend");
				}else if(v.getId() == R.id.button_setting) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, SettingActivity.class);
					startActivityForResult(intent, 12);
					Analytics.sendEvent(TAG, Analytics.beginLabel, "Settings");
				}else if(v.getId() == R.id.btn_gplus) {
					PrefsDialogHelper.openGooglePlus(MainActivity.this);
					Analytics.sendEvent(TAG, Analytics.forUsLabel, "community_g");
				}else if(v.getId() == R.id.btn_facebook) {
					PrefsDialogHelper.openFacebookPage(MainActivity.this);
					Analytics.sendEvent(TAG, Analytics.forUsLabel, "community_f");
				}else if(v.getId() == R.id.button_deco) {
					Intent in = new Intent();
					// Each album button passes its own media_type: deco 3, photos 2, gif 0, video
					// 1; the gif and video buttons also pass is_vedio.
					in.putExtra("media_type", 3);
					in.setClass(MainActivity.this, GifAlbumActivity.class);
					startActivityForResult(in, 22);
					MainActivity.this.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
					Analytics.sendEvent(TAG, Analytics.beginLabel, "deco");
				}else if(v.getId() == R.id.button_photos) {
					Intent in = new Intent();
					in.putExtra("media_type", 2);
					in.setClass(MainActivity.this, GifAlbumActivity.class);
					startActivityForResult(in, 22);
					MainActivity.this.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
					Analytics.sendEvent(TAG, Analytics.beginLabel, "photos");
				}else if(v.getId() == R.id.button_gif) {
					Intent in = new Intent();
					in.setClass(MainActivity.this, GifAlbumActivity.class);
					in.putExtra("media_type", 0);
					in.putExtra("is_vedio", false);
					startActivityForResult(in, 22);
					MainActivity.this.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
					Analytics.sendEvent(TAG, Analytics.beginLabel, "gif");
				}else if(v.getId() == R.id.button_video) {
					Intent in = new Intent();
					in.setClass(MainActivity.this, GifAlbumActivity.class);
					in.putExtra("media_type", 1);
					in.putExtra("is_vedio", true);
					startActivityForResult(in, 22);
					MainActivity.this.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
					Analytics.sendEvent(TAG, Analytics.beginLabel, "video");
				}else if(v.getId() == R.id.button_mywork) {
					Intent in = new Intent();
					in.setClass(MainActivity.this, WorkAlbumActivity.class);
					startActivityForResult(in, 22);
					MainActivity.this.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
					Analytics.sendEvent(TAG, Analytics.beginLabel, "mywork");
				}else if(v.getId() == R.id.image_logo){
					
				}
			}
		};
		
		findViewById(R.id.image_logo).setOnClickListener(l);
		findViewById(R.id.btn_share_friend).setOnClickListener(l);
		
		findViewById(R.id.button_camera).setOnClickListener(l);
		findViewById(R.id.button_photos).setOnClickListener(l);
		findViewById(R.id.button_gif).setOnClickListener(l);
		findViewById(R.id.button_video).setOnClickListener(l);
		
		findViewById(R.id.button_deco).setOnClickListener(l);
		findViewById(R.id.button_setting).setOnClickListener(l);
		
		findViewById(R.id.button_mywork).setOnClickListener(l);
		
		findViewById(R.id.btn_facebook).setOnClickListener(l);
		findViewById(R.id.btn_gplus).setOnClickListener(l);
	}
	
	private void updateStorageInfo(){
		final TextView tv_info = (TextView) findViewById(R.id.text_info);
		// If the background service is already working, only a toast is shown; otherwise the frame
		// grabber is created with zero sizes, opened and then started, in that order.
		if(UiUtils.isServiceRunning(this, MakeService.class)){
			Toast.makeText(this, " Working by backgroud", Toast.LENGTH_SHORT).show();
		}else{
			DiskCachedBitmapLoader cache = GifApp.createFrameGrabber(this, 0, 0);
			cache.openCache();
			cache.startCache();
		}
		
		// A null settings directory is treated as no usable storage: size 0 in red plus a one-time
		// read-only warning.
		final String label = GifApp.getSettingDir();
		if(label == null){
			tv_info.setTextColor(Color.RED);
			tv_info.setText("Storage : " + FileUtil.formatSize(0));
			PrefsDialogHelper.showOneTimeDialog(this, null, R.string.info, R.string.WARNING_READ_ONLY, -1);
		}else{
			File f = new File(label);
			// File.getFreeSpace reports bytes free on the partition holding this path, and 0 when
			// the path names no partition.
			long sz = f.getFreeSpace();
			String info = "Storage : " + FileUtil.formatSize(sz);
			tv_info.setText(info);
			
			// 20 MiB is 20,971,520 bytes; for example, 15 MiB free is below it, so the line turns
			// red and a one-time low-space dialog appears.
			long limit = 20 * 1024 * 1024;
			if(sz < limit) {
				tv_info.setTextColor(Color.RED);
				PrefsDialogHelper.showOneTimeDialog(this, null, R.string.info, R.string.msg_not_enough_space, -1);
			}
		}
	}
	
	@Override
	protected String getActivityName() {
		return TAG;
	}
	
	@Override
	protected int getContainer() {
		return R.layout.page_main;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the camera capture started from the camera button.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if(uri != null) {
                	// The captured URI is resolved first; a null result or one equal to the input
                	// counts as failure and only shows the not_cam toast, while a different URI
                	// opens the video player under request 22.
                	Uri buildUri = UriUtil.resolveVideoUri(this, uri);
                	AppLogger.info(TAG, "  buildUri " + buildUri);
                	if(buildUri == null || buildUri.equals(uri)) {
	                    Toast.makeText(this, R.string.not_cam, Toast.LENGTH_LONG).show();
                	}else {
                		Intent req = new Intent();
                		req.setClass(this, VideoPlayerActivity.class);
                		req.setData(buildUri);
                		req.putExtra("is_video", true);
						startActivityForResult(req, 22);
                	}
				}else {
					Toast.makeText(this, R.string.not_cam, Toast.LENGTH_LONG).show();
				}
			}
    	}else if (requestCode == 3) {
	        if (resultCode == RESULT_OK) {
	        	// The album name is saved before the URIs are examined. A single data URI goes to
	        	// PhotoDecoActivity; otherwise the EXTRA_STREAM list decides, as shown next.
	        	AppHelper.saveAlbumName(MainActivity.this, data.getStringExtra("android.intent.extra.album"));
                Intent in = new Intent();
	        	Uri uri = data.getData();
	        	if(uri != null) {
                    in.setData(uri);
                    in.setClass(MainActivity.this, PhotoDecoActivity.class);
					startActivityForResult(in, 22);
	        	}else{
		        	ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		        	if(uris != null && uris.size() != 0){
	                    Class<?>action = PhotoDecoActivity.class;
	                    // One stream URI opens PhotoDecoActivity and two or more open
	                    // GifEditActivity; a null or empty list launches nothing.
	                    if(uris.size() > 1){
	                    	action = GifEditActivity.class;
	                    }
	                    in.setClass(MainActivity.this, action);
	                    in.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						startActivityForResult(in, 22);
		        	}
	        	}
	        } 
	        
    	}else if (requestCode == 22) {
    		if(resultCode == RESULT_OK){
    			// The Handler is made on the main thread, so the deletion runs there after the
    			// current callback returns; the whole temp directory is removed only if it exists.
    			new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						String gifSdk = GifApp.getTempDir();
			        	File sdkFile = new File(gifSdk);
			        	if(sdkFile.exists()){
			        		FileUtil.deleteRecursive(sdkFile);
			        	}
					}
				});
    		}
    	}else if (requestCode == 13) {
    		// Request 13 passes its result code and data on to this activity's own caller and
    		// closes the home screen.
    		setResult(resultCode, data);
    		finish();
    	}else if (requestCode == 12) {
            if(data != null && data.getBooleanExtra("changed_lang", false)){
            	getIntent();
            }
    	}
	}
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.info(TAG, " onCreate start ");
		super.onCreate(savedInstanceState);

		requestStoragePermission();
		
        setupClickListeners();

		Analytics.initFirebase(this);
		Analytics.sendScreen(this, TAG, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
        // Each shared cache is flushed or released and then its static field is nulled, so other
        // code sees it as absent rather than reusing a released object.
        ThumbnailCache cache = GifApp.thumbnailCache;
        if(cache != null){
            cache.clearMemoryCache();
            cache.flushCache();
            GifApp.thumbnailCache = null;
        }
		
        DiskCachedBitmapLoader loader = GifApp.frameGrabber;
        if(loader != null){
        	loader.clearMemoryCache();
        	loader.release();
        	GifApp.frameGrabber = null;
        }
        
		// Cleared alongside the caches above; backing up prefs then happens before
		// super.onDestroy.
		GifApp.appReady = false;
        
        BackupHelper.backupUserPrefs(this);
        
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_finish:
			finish();
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, HelpListActivity.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
    
	@Override 
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Storage flow: a denial under 1000 leads to a rationale request under 1001, and a denial
		// there closes this activity, so refusing twice ends the home screen. Camera grants under
		// 1002 re-click the camera button.
		switch(requestCode){
			case 1000:{
				// Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE as the
				// first permission requested.
				if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					AppLogger.debug(TAG, " Storage Permission Grandted ");
				}else{
		        	boolean has = PermissionUtils.requestPermissionsWithRationale(this, null, 1001, 
			    			new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 
			    			android.Manifest.permission.READ_EXTERNAL_STORAGE});
		        	// A true return means the permissions are already held; otherwise the outcome
		        	// arrives again under 1001.
		        	if(has){
		        		AppLogger.debug(TAG, " Storage Permission Grandted ");
		        	}
				}
			}break;
			case 1001:{
				if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AppLogger.debug(TAG, " Storage Permission Grandted ");
				}else{
                    Toast.makeText(this, "Permission Denied\n", Toast.LENGTH_SHORT).show();
					finish();
				}
			}break;
			case 1002:{
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					findViewById(R.id.button_camera).performClick();
				}else{
                    Toast.makeText(this, "Permission Denied\n", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
    
	@Override
	public void onRestart() {
		AppLogger.info(TAG, " onRestart main ");
		super.onRestart();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        updateStorageInfo();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// A new receiver each time the activity starts. On API 33 and later it is registered as
		// not exported, so broadcasts from other apps do not reach it; older versions use the
		// overload without that flag.
		makeReceiver = new MakeReceiver();
		IntentFilter filter = new IntentFilter("com.fenvidor.media.gifmaker.Make_Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(makeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(makeReceiver, filter);
		}
	}
	
	@Override
	public void onStop() {
        // Pairs with the registration in onStart, so make updates reach the info line only while
        // the activity is started.
        if(makeReceiver != null) unregisterReceiver(makeReceiver);
		super.onStop();
	}
	
	public class MakeReceiver extends BroadcastReceiver {
		/**
		 * Truncates to whole seconds and splits them into h:m:s. Example: 3,725,000 ms gives 3725
		 * s, hours 1, minutes (3725 - 3600) / 60 = 2, seconds 5, so "01:02:05"; 125,000 ms has
		 * zero hours and gives "02:05".
		 */
		private String formatDuration(Context context, int millis) {
			int seconds = millis / 1000;
			final int hours = seconds / (60 * 60);
			final int minutes = (seconds -= hours * (60 * 60)) / 60;
			seconds -= minutes * 60;
			if (hours == 0) {
				return String.format(Locale.getDefault(), "%02d:%02d", //
						minutes, seconds);
			}
			return String.format(Locale.getDefault(), "%02d:%02d:%02d", //
					hours, minutes, seconds);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The type extra chooses the update: 9 error, 1 finished, 0 progress; a missing type
			// reads as -1 and, like any other value, changes nothing.
			if (intent != null && "com.fenvidor.media.gifmaker.Make_Action".equals(intent.getAction())) {
				TextView tv_info = (TextView) findViewById(R.id.text_info);
				int type = intent.getIntExtra("type", -1);
				switch (type) {
					case 9: {
						String errinfo = intent.getStringExtra("error_info");
						// Falls back to the generic error string when the broadcast carries no
						// error_info.
						if (errinfo == null) errinfo = getString(R.string.error);
	                    tv_info.setText("Work : " + errinfo);
					}break;
					case 1: {
						String url = intent.getStringExtra("url");
						String resultUrl = intent.getStringExtra("resultUri");
						// Storage is refreshed only when both the source url and the resultUri are
						// non-empty.
						if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(resultUrl)){
							updateStorageInfo();
                        }
					}break;
					case 0: {
						int index = intent.getIntExtra("process_progress", 0);
						// The remaining time is sent as a long of milliseconds and narrowed to int
						// before it is formatted.
						int remaining = (int) intent.getLongExtra("extra_time", 0);
						String remainingTimeDisplay = null;
						// A positive remaining time wins. With no estimate, only progress index 0
						// gets the "first creating" message; other progress leaves the line as is.
						if (remaining > 0) {
							remainingTimeDisplay = formatDuration(MainActivity.this, remaining);
							remainingTimeDisplay = getString(R.string.msg_remaining, remainingTimeDisplay);
						}else if(index == 0){
							remainingTimeDisplay = getString(R.string.msg_first_creating);
						}
	                    if (remainingTimeDisplay != null) tv_info.setText("Work : " + remainingTimeDisplay);
					}break;
				}
			}
		}
	};
}
