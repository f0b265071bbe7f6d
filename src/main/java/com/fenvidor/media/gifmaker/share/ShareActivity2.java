/*
 * Shows a saved GIF, video or image with an editable caption and a grid of apps that accept it,
 * then sends the media to the app the user taps or through the system chooser. onCreate checks the
 * path extra, builds the Uri and size, then posts setupView, which builds the thumbnail, caption
 * field, grid and the delete, rename and share buttons. Tapping an app calls sendMedia, which
 * ranks that package in a preference list through putShareAppName. getSharedItems reads that list
 * back to put apps used before first. The typed caption is written back through MediaManager when
 * the activity is destroyed.
 */
package com.fenvidor.media.gifmaker.share;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.BaseActivity;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.NetworkUtil;
import com.fenvidor.media.gifmaker.util.callback.ResultCallback;
import com.fenvidor.media.gifmaker.util.callback.SuccessCallback;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity2 extends BaseActivity {
	/**
	 * Preference key for the ordered list of package names used for sharing, stored as one string
	 * joined with TOKEN_APP, for example "a.b;c.d".
	 */
	private static final String PREF_SHARE_APPS = "pref_share_apps";
	private static final String TOKEN_APP = ";";
	private static final String TAG = ShareActivity2.class.getSimpleName();

	private void appendPackageView() {
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/gif");
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);
		final List<Item> items = new ArrayList<Item>();
		List<Item> lastShares = new ArrayList<Item>();
		for (int i = 0; i < resolveInfos.size(); i++) {
			final ResolveInfo info = resolveInfos.get(i);
			final ActivityInfo activityInfo = info.activityInfo;
			final String pkgName = activityInfo.packageName;
			if (pkgName == null) {
				continue;
			}
			boolean selected = false;
			for (final Item item : lastShares) {
				if (pkgName.equals(item.pkgName)) {
					selected = true;
					break;
				}
			}
			final Item item = new Item(activityInfo.loadLabel(pm).toString(),
					activityInfo.applicationInfo.loadIcon(pm), pkgName, activityInfo.targetActivity, selected);
			items.add(item);
		}
	}

	private EditText editMessage;
	private Uri gifUri;
	private String mediaPath;

	/**
	 * Grid contents built by setupView and backing the grid adapter; null until that delayed call
	 * runs, and reordered in place by putShareAppName.
	 */
	private List<Item> sharedItems;

	/**
	 * Read from the "rotate" extra; any nonzero value makes setupView rotate the thumbnail through
	 * ImageUtil.rotateBitmap.
	 */
	private int rotate = 0;
	// 0: gif, 1: video, other: image
	private int mediaType = 0;

	/**
	 * Byte length of the file, read in onCreate only for GIFs and shown formatted in
	 * text_file_size.
	 */
	private long gifSize = 0;

	private String sharedPkgName = null;

	/**
	 * Fills the layout's Pin It button with the image URL and description and triggers it with
	 * performClick; the listener only logs start, completion and exceptions.
	 */
	private void clickPinIt(String imageUrl, String desc) {
		PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
		PinItButton.setDebugMode(true);
		final PinItButton button = (PinItButton) findViewById(R.id.pin_bt);
		button.setImageUrl(imageUrl);
		button.setUrl(imageUrl);
		button.setDescription(desc);
		button.setListener(new PinItListener() {

			@Override
			public void onComplete(boolean completed) {
				super.onComplete(completed);
				Log.i(TAG, "PinItListener.onComplete");
			}

			@Override
			public void onException(Exception exception) {
				super.onException(exception);
				Log.e(TAG, "PinItListener.onException", exception);

			}

			@Override
			public void onStart() {
				super.onStart();
				Log.i(TAG, "PinItListener.onStart" + button.getImageUrl() + " "
						+ button.getDescription());
			}
		});
		button.performClick();
	}

	/**
	 * Splits the saved preference string on TOKEN_APP into package names in ranked order, so
	 * "a;b;c" gives [a, b, c]; with no saved value the list is empty.
	 */
	@SuppressWarnings("unused")
	private List<String> getLastApps() {
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ShareActivity2.this);
		final String appNames = preferences.getString(PREF_SHARE_APPS, null);
		Log.i("", " shareapp getString  = " + appNames);
		List<String> lastAppList = new ArrayList<String>();
		if (appNames != null) {
			String[] apps = appNames.split(TOKEN_APP);
			if (apps != null && apps.length > 0) {
				for (int i = 0; i < apps.length; i++) {
					lastAppList.add(apps[i]);
				}
			}
		}
		return lastAppList;
	}

	private List<Item> getSharedItems() {
		List<String> lastApps = getLastApps();
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// The MIME type matches what sendMedia later sets for a chosen app, so the grid lists only
		// apps that accept this kind of media.
		if (mediaType == 1) {
			shareIntent.setType("video/*");
		} else if (mediaType == 0) {
			shareIntent.setType("image/gif");
		} else {
			shareIntent.setType("image/*");
		}
		PackageManager pm = getPackageManager();
		final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);
		List<Item> sharedItems = new ArrayList<ShareActivity2.Item>();
		// Saved apps come first, in saved order. Each match is removed from resolveInfos and the
		// inner loop breaks at once, which avoids a ConcurrentModificationException from the
		// for-each iterator; only the first matching activity of a package is taken.
		for (String appName : lastApps) {
			for (ResolveInfo info : resolveInfos) {
				ActivityInfo activity = info.activityInfo;
				if (activity.packageName.equalsIgnoreCase(appName)) {
					final Item item = new Item(activity.loadLabel(pm).toString(),
							activity.applicationInfo.loadIcon(pm), activity.packageName,
							activity.targetActivity, true);
					sharedItems.add(item);
					resolveInfos.remove(info);
					break;
				}
			}
		}
		List<Item> otherList = new ArrayList<ShareActivity2.Item>();
		for (int i = 0; i < resolveInfos.size(); i++) {
			final ResolveInfo info = resolveInfos.get(i);
			final ActivityInfo activityInfo = info.activityInfo;
			Log.i("", " packageNamee1  = " + activityInfo.packageName);
			String packageName = activityInfo.packageName;
			// Packages already placed above are skipped, so further share activities of a saved
			// package get no entry; the rest keep the PackageManager order, unselected.
			if (packageName == null) {
				continue;
			} else if (lastApps.contains(packageName)) {
				continue;
			}
			final Item item = new Item(activityInfo.loadLabel(pm).toString(),
					activityInfo.applicationInfo.loadIcon(pm), packageName,
					activityInfo.targetActivity, false);
			otherList.add(item);
		}
		sharedItems.addAll(otherList);
		return sharedItems;
	}

	/**
	 * Moves a package one place toward the front of the saved list each time it is shared, or
	 * appends it the first time, then rewrites the preference. Returns false for a null name,
	 * otherwise the result of the synchronous commit.
	 */
	private boolean putShareAppName(String pkgName) {
		if (pkgName == null) {
			return false;
		}
		List<String> lastAppList = getLastApps();
		Log.i("", " shareapp lastAppList0  = " + lastAppList.toString());
		if (lastAppList.contains(pkgName)) {
			int index = lastAppList.indexOf(pkgName);
			Log.i("", " shareapp index  = " + index);
			// Index 0 is already first and stays put. For example, saved [a, b, c] and a share of
			// c gives [a, c, b].
			if (index > 0) {
				String str = lastAppList.remove(index);
				lastAppList.add(index - 1, str);
				if (sharedItems != null) {
					// The grid item is moved only when the app it passes in the saved list sits
					// just before it in the grid, since saved apps missing from the grid are not
					// shown there.
					int gridIndex = -1;
					for (int i = 0; i < sharedItems.size(); i++) {
						if (pkgName.equals(sharedItems.get(i).pkgName)) {
							gridIndex = i;
							break;
						}
					}
					// After the swap, lastAppList.get(index) is the app just overtaken: with grid
					// [a, b, c] and c shared, b sits at gridIndex - 1, so the grid becomes [a, c,
					// b] and the adapter redraws.
					if (gridIndex > 0 && lastAppList.get(index).equals(sharedItems.get(gridIndex - 1).pkgName)) {
						Item item = sharedItems.remove(gridIndex);
						sharedItems.add(gridIndex - 1, item);
						((ArrayAdapter<?>) ((GridView) findViewById(R.id.list_share)).getAdapter())
								.notifyDataSetChanged();
					}
				}
				Log.i("", " shareapp remove  = " + str + "  " + lastAppList.toString());
			}
		} else {
			lastAppList.add(pkgName);
		}
		Log.i("", " shareapp lastAppList1  = " + lastAppList.toString());
		// The list holds at least one name here, so deleting the last character drops only the
		// trailing separator: [a, c, b] becomes "a;c;b".
		StringBuffer sb = new StringBuffer();
		for (String layout : lastAppList) {
			sb.append(layout + TOKEN_APP);
		}
		sb.deleteCharAt(sb.length() - 1);
		Log.i("", " shareapp  appNames = " + sb.toString());
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ShareActivity2.this);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREF_SHARE_APPS, sb.toString());
		return editor.commit();
	}

	/**
	 * Sends the media with the caption as EXTRA_TEXT and the Uri as EXTRA_STREAM, after copying
	 * the caption to the clipboard. A non-null item targets that one package and ranks it; null
	 * opens the system chooser with a wildcard type. With no network it only shows a toast.
	 */
	@SuppressWarnings("deprecation")
	private void sendMedia(Item item) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "Please check your Internet connection", Toast.LENGTH_LONG).show();
			return;
		}
		final String message = editMessage.getText().toString();
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Below Honeycomb only the older android.text.ClipboardManager exists, which is the
		// deprecated API the annotation covers.
		if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(message);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text",
					message);
			clipboard.setPrimaryClip(clip);
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (message != null) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		}
		shareIntent.putExtra(Intent.EXTRA_STREAM, gifUri);
		// Lets the receiving app read a content Uri without its own permission to it.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			if (item != null) {
				if (mediaType == 0) {
					shareIntent.setType("image/gif");
				} else if (mediaType == 1) {
					shareIntent.setType("video/*");
				} else {
					shareIntent.setType("image/*");
				}
				// setPackage limits resolution to the tapped app, so no chooser appears; the
				// package is ranked before launching, so it is recorded even if the launch then
				// throws.
				shareIntent.setPackage(item.pkgName);
				putShareAppName(item.pkgName);
				startActivityForResult(shareIntent, 14);
			} else {
				shareIntent.setType("*/*");
				startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send)));
			}
		} catch (Exception e) {
			Log.e("", " shareIntent ", e);
			Toast.makeText(this, R.string.WARNING_INVALID, Toast.LENGTH_LONG).show();
		}

	}

	private void setupView() {
		final TextView textNum = (TextView) findViewById(R.id.text_message_count);
		editMessage = (EditText) findViewById(R.id.edit_message);
		final ImageView imageView = (ImageView) findViewById(R.id.image_thumb);
		Bitmap bitmap = null;

		// Looks up a content Uri for the path when none was given; the thumbnail and caption steps
		// below are skipped if that also yields null.
		if (gifUri == null && mediaPath != null) {
			gifUri = MediaManager.getUriForPath(getContentResolver(), mediaPath);
		}
		if (gifUri != null) {
			// Videos get a frame taken from the file path; other media are decoded from the Uri by
			// ImageUtil with the given size limits.
			if (mediaType == 1) {
				bitmap = ThumbnailUtils
						.createVideoThumbnail(mediaPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			} else {
				bitmap = ImageUtil.decodeUri(320, 196608, gifUri, getContentResolver(),
						false);

			}

			if (rotate != 0) {
				bitmap = ImageUtil.rotateBitmap(bitmap, rotate, true);
			}
			imageView.setImageBitmap(bitmap);
			// A stored caption prefills the message and its character count; otherwise the hint
			// shows and the count reads 0.
			final String caption = MediaManager.getCaption(getContentResolver(), gifUri);
			if (caption != null) {
				editMessage.setText(caption);
				textNum.setText(caption.length() + "");
			} else {
				editMessage.setHint(R.string.message);
				textNum.setText("0");
			}
		}
		editMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textNum.setText(s.length() + "");
			}
		});

		final GridView gridShare = (GridView) findViewById(R.id.list_share);
		sharedItems = getSharedItems();

		// Each grid icon is sized to the launcher's large icon size, through both the drawable
		// bounds and the ImageView layout params.
		final int iconSize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getLauncherLargeIconSize();
		gridShare.setAdapter(new ArrayAdapter<Item>(ShareActivity2.this,
				R.layout.item_icon_text, R.id.text_item, sharedItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base ArrayAdapter fills text_item from Item.toString, the app label; this
				// override restyles that text and sets the icon.
				final View view = super.getView(position, convertView, parent);
				final TextView textView = (TextView) view.findViewById(R.id.text_item);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setLines(2);
				final Drawable drawable = sharedItems.get(position).icon;
				if (iconSize > 0) {
					drawable.setBounds(0, 0, iconSize, iconSize);
				}
				final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize,
						iconSize);
				imageView.setLayoutParams(params);
				imageView.setImageDrawable(drawable);
				return view;
			}
		});

		gridShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Item item = (Item) gridShare.getItemAtPosition(position);
				sendMedia(item);
			}
		});

		if (!SettingActivity.isIndigoTheme(this)) {
			findViewById(R.id.text_delete).setBackgroundResource(R.drawable.selector_btn_red);
			findViewById(R.id.text_rename).setBackgroundResource(R.drawable.selector_btn_red);
			findViewById(R.id.text_share).setBackgroundResource(R.drawable.selector_btn_red);
		}

		// A non-null result from the delete dialog ends the page with RESULT_OK and an empty path
		// for the caller.
		findViewById(R.id.text_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrefsDialogHelper.showDeleteDialog(ShareActivity2.this, gifUri, mediaPath, false,
						new ResultCallback<String>() {

							public void onProgress(Object... values) {

							}

							@Override
							public void onFailure(Throwable exception) {

							}

							@Override
							public void onSuccess(String result) {
								if (result != null) {
									setResult(RESULT_OK, new Intent().putExtra("path", ""));
									finish();
								}
							}
						});
			}
		});
		findViewById(R.id.text_rename).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrefsDialogHelper.showRenameDialog(ShareActivity2.this, gifUri, mediaPath,
						new SuccessCallback<String>() {
							@Override
							public void onSuccess(String result) {
								if (result != null) {
									// Only mediaPath follows the rename, and it is what the up and
									// done results return; gifUri is left as it was.
									mediaPath = result;
								}
							}
						});
			}
		});
		findViewById(R.id.text_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMedia(null);
			}
		});
	}

	@Override
	protected String getActivityName() {
		return TAG;
	}

	@Override
	protected int getContainer() {
		return R.layout.page_share2;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path extra must name an existing file, or the page shows a toast and finishes;
		// rotate and media_type default to 0, meaning no rotation and GIF.
		mediaPath = getIntent().getStringExtra("path");
		rotate = getIntent().getIntExtra("rotate", 0);
		mediaType = getIntent().getIntExtra("media_type", 0);
		if (mediaPath != null) {
			final File file = new File(mediaPath);
			if (file.exists()) {
				gifUri = Uri.fromFile(file);
				if (mediaType == 0) {
					gifSize = file.length();
					final TextView textSize = (TextView) findViewById(R.id.text_file_size);
					textSize.setText(FileUtil.formatSize(gifSize));
				}
				// A "uri" extra overrides the file Uri built above, so sharing and captions use
				// the caller's Uri.
				String uri = getIntent().getStringExtra("uri");
				if (uri != null) {
					gifUri = Uri.parse(uri);
				}
				setTitle(R.string.share);
				setRight(getString(R.string.done));
				final Handler handler = new Handler();
				// setupView runs 100 ms later on this thread's looper, so until then editMessage
				// and sharedItems are null, which onDestroy and putShareAppName check for.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setupView();
					}
				}, 100);
				Analytics.sendScreen(this, TAG, null);
			} else {
				Toast.makeText(this, R.string.ERROR_NO_FILE, Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(this, R.string.ERROR_NO_PATH, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Saves the message field as the caption of gifUri, skipped when setupView never ran and
		// the field is still null.
		String message = null;
		if (editMessage != null) {
			message = editMessage.getText().toString();
		}
		if (message != null && gifUri != null) {
			MediaManager.setCaption(getContentResolver(), gifUri, message);
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle;
		switch (item.getItemId()) {
			// The up button returns RESULT_OK with the current, possibly renamed path.
			case android.R.id.home:
				setResult(RESULT_OK, new Intent().putExtra("path", mediaPath));
				finish();
				handle = true;
				break;
			default:
				handle = super.onOptionsItemSelected(item);
		}
		return handle;
	}

	@Override
	protected void onRightClicked() {
		super.onRightClicked();
		// The done button returns result code 1 with the path under "output" instead of "path".
		setResult(1, new Intent().putExtra("output", mediaPath));
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * One share target in the grid: the app label, its application icon, its package and the
	 * activity's targetActivity, which Android leaves null unless the activity is an alias.
	 */
	public static class Item {

		/**
		 * True for apps taken from the saved share list in getSharedItems, false for the rest.
		 */
		public boolean selected = false;
		public final String text;
		public final Drawable icon;
		public final String pkgName;
		public final String className;

		public Item(String text, Drawable icon, String pkgName, String className, boolean selected) {
			this.text = text;
			this.icon = icon;
			this.pkgName = pkgName;
			this.className = className;
			this.selected = selected;
		}

		/**
		 * ArrayAdapter shows this value in text_item, so the label is what appears under each
		 * icon.
		 */
		@Override
		public String toString() {
			return text;
		}
	}

}
