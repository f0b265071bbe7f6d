/*
 * Routes each click on the main screen by view ID. Media buttons open the camera or an album
 * screen for a result. Community buttons hand off to AppHelper, the logo exits, and the pro label
 * starts a purchase. Most branches also send a "MainActivity" event, with action LABEL_BEGIN for
 * features and LABEL_FOR_US for sharing and community links. Clicks on any other view are ignored.
 */
package com.fenvidor.media.gifmaker;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.album.GifAlbumActivity;
import com.fenvidor.media.gifmaker.album.WorkAlbumActivity;
import com.fenvidor.media.gifmaker.setting.SettingActivity;

class MainClickListener implements View.OnClickListener {
	
	MainClickListener(MainActivity ma) {
		activity = ma;
	}

	@Override
	public void onClick(View view) {
		// Request codes are 2 for video capture, 12 for settings and 22 for every album and work
		// screen, so all album results share one code.
		if(view.getId() == R.id.button_camera) {
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
			activity.startActivityForResult(intent, 2);
			// The slide transition is set right after the launch so that it applies to this
			// activity start.
			activity.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
			// Sent after launching; sendEvent does nothing while the tracker is uninitialised.
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_BEGIN, "cam");
		} else if(view.getId() == R.id.btn_share_friend) {
			AppHelper.shareApp(activity);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_FOR_US, "recommend");
		} else if(view.getId() == R.id.button_setting) {
			Intent intent = new Intent();
			intent.setClass(activity, SettingActivity.class);
			activity.startActivityForResult(intent, 12);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_BEGIN, "Settings");
		} else if(view.getId() == R.id.btn_gplus) {
			AppHelper.openGooglePlus(activity);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_FOR_US, "community_g"); 
		} else if(view.getId() == R.id.btn_twitter) {
			AppHelper.openTwitter(activity);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_FOR_US, "community_t");
		} else if(view.getId() == R.id.btn_facebook) {
			AppHelper.openFacebook(activity);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_FOR_US, "community_f");
		} else if(view.getId() == R.id.button_deco) {
			// GifAlbumActivity serves four buttons, told apart by the "media_type" extra: "deco",
			// "photos", "gif" or "video".
			Intent intent= new Intent();
			intent.putExtra("media_type", "deco");
			intent.setClass(activity, GifAlbumActivity.class);
			activity.startActivityForResult(intent, 22);
			activity.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_BEGIN, "deco");
		} else if(view.getId() == R.id.button_photos) {
			Intent intent= new Intent();
			intent.putExtra("media_type", "photos");
			intent.setClass(activity, GifAlbumActivity.class);
			activity.startActivityForResult(intent, 22);
			activity.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_BEGIN, "photos");
		} else if(view.getId() == R.id.button_gif) {
			Intent intent = new Intent();
			intent.setClass(activity, GifAlbumActivity.class);
			// Only the gif and video buttons set "is_vedio", to false and true respectively; the
			// deco and photos intents omit it.
			intent.putExtra("media_type", "gif");
			intent.putExtra("is_vedio", false);
			activity.startActivityForResult(intent, 22);
			activity.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_BEGIN, "gif");
		}  else if(view.getId() == R.id.button_video) {
			Intent intent= new Intent();
			intent.setClass(activity, GifAlbumActivity.class);
			intent.putExtra("media_type", "video");
			intent.putExtra("is_vedio", true);
			activity.startActivityForResult(intent, 22);
			activity.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_BEGIN, "video");
		} else if(view.getId() == R.id.button_mywork) {
			Intent intent= new Intent();
			intent.setClass(activity, WorkAlbumActivity.class);
			activity.startActivityForResult(intent, 22);
			activity.overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
			AnalyticsTracker.sendEvent("MainActivity", AnalyticsTracker.LABEL_BEGIN, "mywork");
		} else if(view.getId() == R.id.image_logo) {
			// exitOnDestroy is set before trying the interstitial; the activity finishes here only
			// when displayInterstitial returns false.
			activity.exitOnDestroy = true;
			if(!activity.displayInterstitial())
				activity.finish();
		} else if(view.getId() == R.id.text_pro) {
			// Without a proHelper no purchase can start, so a toast shows instead; duration 1
			// equals Toast.LENGTH_LONG.
			if(activity.proHelper != null)
				activity.proHelper.startPurchase();
			else
				Toast.makeText(activity, R.string.WARNING_INVALID, 1).show();
		}
	}
	
	final MainActivity activity;
}
