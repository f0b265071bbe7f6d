/*
 * Lets the user mark a time range or a set of single capture points in a video, estimates the size
 * of the resulting GIF, and hands the choice to GifEditActivity. onCreate reads the video's URI,
 * path, size, rotation and duration from the arguments. onCreateView connects the video view to
 * the host activity through PlayerHost, then initViews builds the thumbnail strip, the range seek
 * bar, the fine-drag controls and the capture list. After that, initSettings loads preferences and
 * wires the scale and mode popups. Every change to a range or setting goes through updateSizeInfo,
 * which recomputes the shared delay, frameCount and size label from extractMode, fpsSetting,
 * maxCount and scalePos. applyChanges then sends either the capture files or the video URI with
 * its range options.
 */
package com.fenvidor.media.gifmaker.gifedit.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.BaseFragment;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.view.HorizontalListView;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.model.cache.DiskCachedBitmapLoader;
import com.fenvidor.media.gifmaker.model.cache.ImageCache;
import com.fenvidor.media.gifmaker.model.cache.ImageFetcher;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.UiUtils;
import com.fenvidor.media.gifmaker.util.uri.DensityUtil;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;
import com.fenvidor.media.gifmaker.video.ForcedVideoView;
import com.fenvidor.media.gifmaker.video.RangeSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoFragment extends BaseFragment {
	/**
	 * Implemented by the host activity; the fragment does all playback through it. Positions are
	 * the same millisecond values the range seek bar holds. onCreateView only assigns it when the
	 * activity implements this interface, and initViews, onStart, showControls and hideControls
	 * all call it.
	 */
	public interface PlayerHost {
		boolean isReady();

		void attachVideoView(ForcedVideoView videoView,
				View nativeController);

		boolean isPlaying();

		void play(int startTime);
		
		void pause();
		
		void seekTo(int startTime);
		
		int getCurrentPosition();
	}
	
	/**
	 * Packs the video description under the keys that onCreate reads back; onSaveInstanceState
	 * writes the same keys.
	 */
	public static VideoFragment newInstance(Uri uri, String path, int width, int height, int rotation, int durationMs, boolean bYoutube) {
		VideoFragment newFragment = new VideoFragment();
		Bundle args = new Bundle();
		args.putParcelable("builtUri", uri);
		args.putString("videoPath", path);
        args.putInt("width", width);
        args.putInt("height", height);
        args.putInt("rotated", rotation);
        args.putInt("duration", durationMs);
        args.putBoolean("bYoutube", bYoutube);
        newFragment.setArguments(args);
        return newFragment; 
	}
	   
	private static final String logTag = VideoFragment.class.getSimpleName();
	
	/**
	 * Flipped by the repeat and total buttons. While true, progressUpdater loops playback inside
	 * the selected range and resetCursor rewinds to the selected start instead of 0.
	 */
	private boolean repeatRange;
	private PlayerHost playerHost;
	/**
	 * One loader is shared by the thumbnail strip and the capture list, because createFrameCache
	 * returns the existing instance once one is set. onDestroy clears and releases it.
	 */
	private DiskCachedBitmapLoader frameCache;
	private ArrayAdapter<String> captureAdapter;
	private ImageView playButton;
	private TextView currTimeText;
	private TextView minTimeText;
	private TextView maxTimeText;
	private RangeSeekBar<Integer> rangeSeekBar;
	private View controlPanel;

	/**
	 * Output scale choices indexed by scalePos; initSettings shows each as a label, and
	 * updateSizeInfo, applyDuration and applyChanges multiply the working width and height by the
	 * chosen entry.
	 */
	private final float[] scaleFactors = new float[]{ 1, 0.75f, 0.6666666667f, 0.5f, 0.3333333333f, 0.25f};

	private Uri videoUri = null;
	private String videoPath = null;
	private String videoName = null;
	
	
	/**
	 * Until initSettings runs these hold the size from the arguments; initSettings then replaces
	 * width and height with UriUtil.scaledSize's result and keeps the originals in originalWidth
	 * and originalHeight. Duration is in milliseconds.
	 */
	private int videoWidth  = 0,
				videoHeight = 0,
				rotation = 0,
				duration = 0;
	/**
	 * delay is kept in hundredths of a second and derived as 100 / fpsSetting, so an fpsSetting of
	 * 10 gives a delay of 10, shown as "0.10 sec".
	 */
	private int qualityMode,
				fpsSetting,
				delay;
	private int originalWidth, originalHeight;
	
	private boolean isYoutube = false;
	private boolean keepCaptures, saveToNewFolder;
	
	/**
	 * Holds a radio button id, not an index; it is saved to preferences as 0 for interval mode and
	 * 1 for capture mode.
	 */
	private int extractMode = R.id.radio_interval_mode;
	private int scalePos = 0;
	/**
	 * Upper bound on frames in interval mode; updateSizeInfo lengthens the delay whenever the
	 * range would produce more frames than this.
	 */
	private int maxCount = 50;
	private int frameCount = 0;

	/**
	 * captureTimes and capturePaths are parallel: captureFrame appends to both, and the capture
	 * adapter reads the path and the time at the same position.
	 */
	private List<Integer> captureTimes = new ArrayList<Integer>();
	private List<String> capturePaths = new ArrayList<String>();
	/**
	 * Returns ten evenly spaced timestamps starting at the minimum. The step is integer-divided
	 * and the last entry is min + 9 * step, so the maximum itself is not included; for example,
	 * 0..10000 gives 0, 1000, ..., 9000.
	 */
	private List<Integer> buildTimeSteps(int durationMinVal, int durationMaxVal) {
		final int delay = (durationMaxVal - durationMinVal) / 10;
		
		List<Integer> steps = new ArrayList<Integer>();
		for (int i = 0 ; i < 10; ++i){
			steps.add(i * delay + durationMinVal);
		}
		return steps;
	}
	
	/**
	 * Builds the loader on the first call only; on later calls the width and height passed in are
	 * ignored and the existing loader is returned.
	 */
	private DiskCachedBitmapLoader createFrameCache(Activity activity, int width, int height) {
		final DiskCachedBitmapLoader cache;
		if (frameCache != null) {
			cache = frameCache;
		} else {
			cache = new DiskCachedBitmapLoader(activity, width, height, width, width, false);
			
			ImageCache.CacheOptions options = new ImageCache.CacheOptions(activity, GifApp.thumbDirName);
			options.setMemCacheSizePercent(0.25f);
			options.initOnCreate = true;
			options.saveToInternal = false;
			options.saveToExternal = false;
			
			cache.addImageCache(activity, options);
		}
		
		return cache;
	}
	/**
	 * Wires every control of the player screen. It must run after playerHost is set, because it
	 * ends by seeking the player, and before initSettings, because the thumbnail sizes here use
	 * the unscaled video size.
	 */
	private void initViews(final View root) {
		currTimeText = (TextView) root.findViewById(R.id.range_curr_time);
		maxTimeText = (TextView) root.findViewById(R.id.range_max_time);
		minTimeText = (TextView) root.findViewById(R.id.range_min_time);
		
		final HorizontalListView seekFrames = (HorizontalListView) root.findViewById(R.id.seek_frames);
		final int sidePadding = DensityUtil.dpToPx(getActivity(), 1);
		seekFrames.setDividerWidth(sidePadding);
		final int seekBarWidth = getThumbWidth();
		rangeSeekBar = (RangeSeekBar<Integer>) root.findViewById(R.id.rangeSeekBar);

		// Each of the ten thumbnails gets a tenth of the strip width minus a one-dp divider on
		// both sides; for example, a 1000 px strip with 3 px padding gives 94 px.
		int tw = seekBarWidth / 10 - sidePadding * 2;
		int th = DensityUtil.dpToPx(getActivity(), 30);
		AppLogger.info(logTag, " mSeekFrames  %d, %d ", videoWidth, videoHeight);
		AppLogger.info(logTag, " mSeekFrames  %d, %d ", tw, th);
		
		final int thumbWidth = tw;
		final int thumbHeight = th;
		// Takes the larger scale so the decoded frame covers both thumbnail dimensions, and
		// CENTER_CROP trims the excess. For example, a 1920x1080 video with a 94x90 thumbnail
		// gives scales of about 0.049 and 0.083; the larger one yields a 160x90 frame.
		float bgScale = Math.max((float) thumbWidth / videoWidth, (float) thumbHeight / videoHeight );
		final int frameWidth = (int) (videoWidth * bgScale);
		final int frameHeight = (int) (videoHeight * bgScale);
		AppLogger.info(logTag, " mSeekFrames  %d, %d, %d ", frameWidth, frameHeight, rotation);
		
		List<Integer> thumbTimes = buildTimeSteps(0, duration);
		frameCache = createFrameCache(getActivity(), frameWidth, frameHeight);
		
		final ArrayAdapter<Integer> seekAdapter = new ArrayAdapter<Integer>(
				getActivity(), android.R.layout.simple_list_item_1,
				thumbTimes) {
			
			final String baseUrl = "video://" + videoPath + "/";
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Context context = getContext();
				ImageView frameImage = new ImageView(context);
				frameImage.setLayoutParams(new ViewGroup.LayoutParams(thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				frameImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				int vtime = getItem(position);
				// Milliseconds become microseconds in long arithmetic; in int, a product above
				// about 35 minutes of video would overflow.
				final String url = baseUrl + (vtime * 1000L);
				String cacheUrl = UriUtil.buildImageUrl(url, frameWidth, frameHeight, rotation);
				
				frameCache.loadImage(frameImage, (Object) cacheUrl);
				return frameImage;
			}

		};

		seekFrames.setAdapter(seekAdapter);
		
		seekFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a thumbnail moves only the current marker and its label; the player
				// itself is not sought here.
				int currTimeStamp = seekAdapter.getItem(position);
				rangeSeekBar.setSelectedCurrValue(currTimeStamp);
				currTimeText.setText(formatTime(currTimeStamp));
			}
		});
		
		rangeSeekBar.setPressed(true);
		// The absolute range ends at duration - 1, so durations of 0 or 1 leave the bar's own
		// bounds in place.
		if (duration > 1) {
			rangeSeekBar.setAbsoluteValues(0, duration - 1);
		}
		
		rangeSeekBar.setSelectedCurrValue(0);
		rangeSeekBar.setNotifyWhileDragging(true);
		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onValuesChanged(Integer bMin, Integer bCurrent, Integer bMax) {
				showControls();
				
				// Negative values mark thumbs that did not move and are skipped; 0 is the start of
				// the video. The three seeks run in the order current, start, end, and the last
				// applied one decides where the player stands.
				if (bCurrent != null && bCurrent >= 0) {
					playerHost.seekTo(bCurrent);
					TextView timeText = (TextView) root.findViewById(R.id.range_curr_time);
					timeText.setText(formatTime(bCurrent));
				}
				
				if (bMin != null && bMin >= 0) {
					playerHost.seekTo(bMin);
					TextView bMinText = (TextView) root.findViewById(R.id.range_min_time);
					bMinText.setText(formatTime(bMin));
				}
				if (bMax != null && bMax >= 0) {
					playerHost.seekTo(bMax);
					TextView bMaxText = (TextView) root.findViewById(R.id.range_max_time);
					bMaxText.setText(formatTime(bMax));
				}
				// Any thumb movement can change the frame count, so the size estimate is refreshed
				// each time.
				updateSizeInfo(root);
			}
		});

		minTimeText.setText(formatTime(rangeSeekBar.getSelectedMinValue()));
		currTimeText.setText(formatTime(rangeSeekBar.getSelectedCurrValue()));
		maxTimeText.setText(formatTime(rangeSeekBar.getSelectedMaxValue()));

		minTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(false, rangeSeekBar.getSelectedMinValue());
			}
		});
		maxTimeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker(true, rangeSeekBar.getSelectedMaxValue());
			}
		});
		
		final RelativeLayout videoPanel = (RelativeLayout) root.findViewById(R.id.panel_player);
		final TextView deltaText = (TextView) root.findViewById(R.id.text_dx);
		videoPanel.setOnTouchListener(new View.OnTouchListener() {
			
			// These fields persist across the events of one gesture: ACTION_DOWN records the
			// start, and ACTION_MOVE applies offsets relative to it.
			int downX;
			int startValue = 0;
			int dragRange = 1000;
			int bMax = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int x_cord = (int) event.getRawX();
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					showControls();
					// The smaller screen side is used as the scale, so dragging that full length
					// moves the chosen thumb by one second.
					dragRange = GifApp.getMinScreenSize(getActivity());
					downX = x_cord;
					// The pressed thumb decides the target: 1 moves the end, -1 moves the start,
					// and any other value moves the current marker.
					bMax = rangeSeekBar.getPressedThumb();
					AppLogger.info(logTag, " bMax  ", rangeSeekBar.getPressedThumb());
					if (bMax == 1) {
						startValue = rangeSeekBar.getSelectedMaxValue();
					} else if (bMax == -1){
						startValue = rangeSeekBar.getSelectedMinValue();
					} else {
						startValue = rangeSeekBar.getSelectedCurrValue();
					}
					deltaText.setText("+0.0");
					deltaText.setVisibility(View.VISIBLE);
					break;

				case MotionEvent.ACTION_MOVE:
					// The offset is quantised to tenths of a second by integer division before it
					// becomes milliseconds. For example, with a 1080 px range, a 540 px drag gives
					// d = 500, then prog = 0.5 and dx = 500 ms, while a 90 px drag gives d = 83,
					// which truncates to prog = 0.0.
					int d = (x_cord - downX) * 1000 / dragRange;
					float prog = (d / 100) / 10f;
					int dx = (int) (1000 * prog);
					String txt = "";
					if (prog < 0){
						txt = "" + prog;
					} else {
						txt ="+" + prog;
					} 
					deltaText.setText(txt);

					// During the drag only the bar and labels change; the player is not sought
					// until another handler does so.
					if (bMax == 1) {
						rangeSeekBar.setSelectedMaxValue(startValue + dx);
						maxTimeText.setText(formatTime(startValue + dx));
					} else if (bMax == -1) {
						rangeSeekBar.setSelectedMinValue(startValue + dx);
						minTimeText.setText(formatTime(startValue + dx));
					} else {
						rangeSeekBar.setSelectedCurrValue(startValue + dx);
						currTimeText.setText(formatTime(startValue + dx));
					}
					
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Releasing or cancelling hides the offset label and recomputes the size for
					// the new range.
					deltaText.setVisibility(View.GONE);
					updateSizeInfo(getView());
					break;
				default:
					break;
				}
				
				return true;
			}
		});
	
		controlPanel = root.findViewById(R.id.bar_detail_control);
		final SeekBar seekDx = (SeekBar) root.findViewById(R.id.seek_dx);
		// The unit spinner sets the slider step: position 0 is 1 s, position 1 (the default) is
		// 0.1 s, and position 2 is 0.01 s.
		final Spinner s = (Spinner) root.findViewById(R.id.spinner_unit);
		s.setSelection(1);
		
		seekDx.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int startValue = 0;
			int bMax = 0;
			float unit = 0.1f;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 10 means zero offset, so snapping back here makes each drag start fresh
				// from the thumb's new value.
				seekDx.setProgress(10);
				deltaText.setVisibility(View.GONE);
				updateSizeInfo(getView());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int pos = s.getSelectedItemPosition();
				// The unit and target thumb are fixed when the touch starts, so changing the
				// spinner mid-drag has no effect until the next drag.
				unit = pos == 0 ?  1: pos == 1 ? 0.1f : 0.01f;
				bMax = rangeSeekBar.getPressedThumb();
				if (bMax == 1) {
					startValue = rangeSeekBar.getSelectedMaxValue();
				} else if (bMax == -1){
					startValue = rangeSeekBar.getSelectedMinValue();
				} else {
					startValue = rangeSeekBar.getSelectedCurrValue();
				}
				deltaText.setText("+0.0");
				deltaText.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int seekProgress, boolean fromUser) {
				if (fromUser) {
					// Offset = (progress - 10) * unit seconds; for example, progress 13 with a 0.1
					// s unit gives 0.3 s, or 300 ms.
					float prog = (seekProgress - 10) * unit;
					int dx = (int) (1000 * prog);
					String txt = "";
					if (prog < 0){
						txt = "" + prog;
					} else {
						txt ="+" + prog;
					} 
					deltaText.setText(txt);
					
					
					if (bMax == 1) {
						rangeSeekBar.setSelectedMaxValue(startValue + dx);
						maxTimeText.setText(formatTime(startValue + dx));
						
					} else if (bMax == -1) {
						rangeSeekBar.setSelectedMinValue(startValue + dx);
						minTimeText.setText(formatTime(startValue + dx));
						
					} else {
						rangeSeekBar.setSelectedCurrValue(startValue + dx);
						currTimeText.setText(formatTime(startValue + dx));
						
					}
					// Unlike the touch drag on the player panel, the slider seeks the player on
					// every user change, so the video shows the frame at the new value.
					playerHost.seekTo(startValue + dx);
				}
			}
		});
		
		controlPanel.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// When system UI becomes visible, the unit is chosen from the video length: over
				// 30 minutes picks whole seconds, under one minute picks hundredths, and anything
				// else picks tenths.
				if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
					int maxVal = rangeSeekBar.getAbsoluteMaxValue();
					if (maxVal > 30 * 60 * 1000) {
						s.setSelection(0);
					} else if (maxVal < 60 * 1000) {
						s.setSelection(2);
					} else {
						s.setSelection(1);
					}
				}
			}
		});
		// Puts the player at the selected start, which is 0 after the setup above.
		playerHost.seekTo(rangeSeekBar.getSelectedMinValue());
		
		bindRepeatButtons(root, seekAdapter);
		initCaptureList(root);
	}

	/**
	 * The repeat button zooms the bar and strip around the current selection, and the total button
	 * restores the whole video; both flip repeatRange. The other two buttons set the start and end
	 * from the current marker, or record a capture point in capture mode.
	 */
	private void bindRepeatButtons(final View root, final ArrayAdapter<Integer> seekAdapter) {
		final View repeatBtn = root.findViewById(R.id.text_repeat);
		repeatBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int bMin = rangeSeekBar.getSelectedMinValue();
				int bMax = rangeSeekBar.getSelectedMaxValue();
				// Pads the selection by a quarter of its length on each side, clamped to the
				// video. For example, a selection of 10000–18000 in a 60000 ms video gives d =
				// 2000, a new range of 8000–20000, and thumbnails rebuilt for that range.
				int d = (bMax - bMin) / 4;

				int newBMin = Math.max(0, bMin - d);
				int newBMax = Math.min(duration, bMax + d);
				
				seekAdapter.clear();
				seekAdapter.addAll(buildTimeSteps(newBMin, newBMax));
				seekAdapter.notifyDataSetChanged();
				
				rangeSeekBar.setAbsoluteValues(newBMin, newBMax);
				rangeSeekBar.setSelectedMinValue(bMin);
				rangeSeekBar.setSelectedMaxValue(bMax);
				
				// Each tap toggles looping, so a second tap turns it off while the zoomed range
				// stays.
				repeatRange = !repeatRange;
			}
		});
		
		final View totalBtn = root.findViewById(R.id.text_total);
		totalBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int bMin = rangeSeekBar.getSelectedMinValue();
				int bMax = rangeSeekBar.getSelectedMaxValue();
				// Does nothing when the selection already equals 0..duration, so repeatRange is
				// left unchanged in that case.
				if (bMin != 0 || bMax != duration) {
					seekAdapter.clear();
					seekAdapter.addAll(buildTimeSteps(0, duration));
					seekAdapter.notifyDataSetChanged();
					
					rangeSeekBar.setAbsoluteValues(0, duration);
					rangeSeekBar.setSelectedMinValue(bMin);
					rangeSeekBar.setSelectedMaxValue(bMax);
					
					repeatRange = !repeatRange;
				}
			}
		});
		
		final View minBtn = root.findViewById(R.id.text_min);
		minBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showControls();
				
				// In interval mode the current marker becomes the new start, or becomes the end
				// when it lies past the current end, so the start never exceeds the end.
				int pos = rangeSeekBar.getSelectedCurrValue();
				if (extractMode == R.id.radio_capture_mode) {
					captureFrame(pos);
				} else {
					int maxVal = rangeSeekBar.getSelectedMaxValue();
					int minVal = rangeSeekBar.getSelectedMinValue();
					if (pos > maxVal ) {
						rangeSeekBar.setSelectedMaxValue(pos);
						currTimeText.setText(formatTime(pos));
						maxTimeText.setText(formatTime(pos));
					} else {
						rangeSeekBar.setSelectedMinValue(pos);
						currTimeText.setText(formatTime(pos));
						minTimeText.setText(formatTime(pos));
					}
					
				}
				updateSizeInfo(root);
			}
		});
		
		
		final View maxBtn = root.findViewById(R.id.text_max);
		maxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showControls();
				
				int pos = rangeSeekBar.getSelectedCurrValue();
				if (extractMode == R.id.radio_capture_mode) {
					captureFrame(pos);
				} else {
					int maxVal = rangeSeekBar.getSelectedMaxValue();
					int minVal = rangeSeekBar.getSelectedMinValue();
					// Mirror of the start button: a marker before the current start moves the
					// start instead, so the end never falls below the start.
					if (pos < minVal ) {
						rangeSeekBar.setSelectedMinValue(pos);
						currTimeText.setText(formatTime(pos));
						minTimeText.setText(formatTime(pos));
					} else {
						rangeSeekBar.setSelectedMaxValue(pos);
						currTimeText.setText(formatTime(pos));
						maxTimeText.setText(formatTime(pos));
					}
				}
				
				updateSizeInfo(root);
			}
		});
	
	}
	/**
	 * Edits a 0–999 count with three single-digit pickers. The current text is split into digits
	 * (250 gives 2, 5, 0) and recombined on apply.
	 */
	private void showMaxCountPicker(final EditText countText) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewGroup pickerLayout = (ViewGroup) inflater.inflate(R.layout.dialog_three_picker, null);
		
		final NumberPicker hundredsPicker = (NumberPicker) pickerLayout.findViewById(R.id.np_100);
		final NumberPicker tensPicker = (NumberPicker) pickerLayout.findViewById(R.id.np_10);
		final NumberPicker onesPicker = (NumberPicker) pickerLayout.findViewById(R.id.np_1);
		
		{
			hundredsPicker.setMaxValue(9);
			hundredsPicker.setMinValue(0);
			hundredsPicker.setWrapSelectorWheel(false);
		}
		{
			tensPicker.setMaxValue(9);
			tensPicker.setMinValue(0);
			tensPicker.setWrapSelectorWheel(false);
		}
		{
			onesPicker.setMaxValue(9);
			onesPicker.setMinValue(0);
			onesPicker.setWrapSelectorWheel(false);
		}
		
		// The field must hold a decimal integer; Integer.parseInt throws NumberFormatException
		// otherwise.
		int count = Integer.parseInt(countText.getText().toString());
		hundredsPicker.setValue(count / 100);
		tensPicker.setValue(count % 100 / 10);
		onesPicker.setValue(count % 10);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Max Counts");
		alert.setView(pickerLayout);

		alert.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				
				int value = hundredsPicker.getValue() * 100 + tensPicker.getValue() * 10 + onesPicker.getValue();
				countText.setText(Integer.toString(value));
			}
		});

		alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
		
	}
	
	/**
	 * Lets the user type a start or end time. The end picker is bounded by the selected start and
	 * the duration, and the start picker by 0 and the selected end. The upper bound picks the
	 * layout: an hour or more shows hour:minute plus seconds, a minute or more shows minute:second
	 * plus milliseconds, and anything shorter shows seconds plus milliseconds. The coarse picker's
	 * index 0 is the lower bound, and minVal is its offset in coarse units.
	 */
	private void showTimePicker(final boolean bEndPicker, int initTime) {
		showControls();
		
		final Activity activity = getActivity();
		final int bMin;
		final int bMax;
		
		if (bEndPicker) {
			bMin = rangeSeekBar.getSelectedMinValue();
			bMax = duration;
		} else {
			bMin = 0;
			bMax = rangeSeekBar.getSelectedMaxValue();
		}
		
		// Splits the upper bound into whole hours, minutes and seconds; for example, 3725000 ms is
		// 3725 s, so h = 1, m = 2, s = 5.
		int maxSeconds = bMax / 1000;
		final int h = maxSeconds / 3600,
			m = (maxSeconds - h * 3600) / 60,
			s = maxSeconds - h * 3600 - m * 60;

		int minSeconds = bMin / 1000;
		int minHour = minSeconds / 3600,
			minMin = (minSeconds - minHour * 3600) / 60,
			minSec = minSeconds - minHour * 3600 - minMin * 60;
		
		// The initial time is split the same way, with the sub-second remainder kept; for example,
		// 65432 ms gives pMin = 1, pSec = 5, pMs = 432.
		int p = initTime / 1000;
		int pHour = p / 3600,
			pMin = (p - pHour * 3600) / 60,
			pSec = p - pHour * 3600 - pMin * 60,
			pMs = initTime - p * 1000;
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewGroup pickerLayout = (ViewGroup) inflater.inflate(R.layout.dialog_number_picker, null);
		
		final NumberPicker coarsePicker = (NumberPicker) pickerLayout.findViewById(R.id.numberPicker_1);
		final NumberPicker finePicker = (NumberPicker) pickerLayout.findViewById(R.id.numberPicker_2);
		
		TextView coarseUnitText = (TextView)pickerLayout.findViewById(R.id.text_unit_1),
				 fineUnitText = (TextView)pickerLayout.findViewById(R.id.text_unit_2);
		
		int minVal;
		
		if (h != 0) {
			// The hour layout counts in minutes: minVal is the lower bound in minutes, and the
			// array holds one "h : m" entry per minute from lower to upper inclusive. For example,
			// 0 to 1 h 2 min gives 63 entries.
			minVal = minHour * 60 + minMin;

			String[] step = new String[(h * 60 + m) - minVal + 1];
			int counter = 0;
			// The first hour starts at the lower bound's minute, the last hour stops at the upper
			// bound's minute, and hours in between list all 60 minutes.
			for (int hh = minHour; hh < h + 1; ++hh) {
				if (hh == minHour) {
					if (hh == h) {
						for (int mm = minMin; mm < m + 1; ++mm) {
							step[counter] = hh + " : " + mm;
							++counter;
						}
					} else {
						for (int mm = minMin; mm < 60; ++mm) {
							step[counter] = hh + " : " + mm;
							++counter;
						}
					}
				} else {
					if (hh == h) {
						for (int mm = 0; mm < m + 1; ++mm) {
							step[counter] = hh + " : " + mm;
							++counter;
						}
					} else {
						for (int mm = 0; mm < 60; ++mm) {
							step[counter] = hh + " : " + mm;
							++counter;
						}
					}
				}
			}
			
			coarsePicker.setDisplayedValues(step);
			coarsePicker.setMaxValue((h * 60 + m) - minVal);
			coarsePicker.setMinValue(0);
			coarsePicker.setWrapSelectorWheel(true);
			coarsePicker.setValue(((pHour * 60 + pMin) - minVal) / 1);
			coarseUnitText.setText("m");
			
			// In the hour layout the fine picker is whole seconds, so a time set here loses its
			// milliseconds.
			step = new String[60];
			for (int j= 0; j < 60; ++j) {
				step[j] = Integer.toString(j);
			}
			
			finePicker.setDisplayedValues(step);
			finePicker.setMaxValue(59);
			finePicker.setMinValue(0);
			finePicker.setWrapSelectorWheel(true);
			finePicker.setValue(pSec);
			fineUnitText.setText("sec");
			
		} else {
			if (m != 0) {
				// The minute layout counts in seconds from the lower bound. For example, a lower
				// bound of 30 s and an upper bound of 2 min 10 s give minVal = 30 and 101 entries.
				minVal = minMin * 60 + minSec;

				String[] step = new String[(m * 60 + s) - minVal + 1];
				int counter = 0;
					for (int mm = minMin; mm < m + 1; ++mm) {
						if (mm == minMin) {
							if (mm == m) {
								for (int ss = minSec; ss < s + 1; ++ss) {
									step[counter] = mm + " : " + ss;
									++counter;
								}
							} else {
								for (int ss = minSec; ss < 60; ++ss) {
									step[counter] = mm + " : " + ss;
									++counter;
								}
							}
						} else {
							if (mm == m) {
								for (int ss = 0; ss < s + 1; ++ss) {
									step[counter] = mm + " : " + ss;
									++counter;
								}
							} else {
								for (int ss = 0; ss < 60; ++ss) {
									step[counter] = mm + " : " + ss;
									++counter;
								}
							}
						}
				}
					
				coarsePicker.setDisplayedValues(step);
				coarsePicker.setMaxValue((m * 60 + s) - minVal);
				coarsePicker.setMinValue(0);
				coarsePicker.setWrapSelectorWheel(true);
				coarsePicker.setValue(((pMin * 60 + pSec) - minVal) / 1);
				coarseUnitText.setText("sec");
				step = new String[1000];
				for (int j= 0; j < 1000; ++j) {
					step[j] = Integer.toString(j);
				}
				
				finePicker.setDisplayedValues(step);
				finePicker.setMaxValue(999);
				finePicker.setMinValue(0);
				finePicker.setWrapSelectorWheel(true);
				finePicker.setValue(pMs);
				fineUnitText.setText("ms");
				
			} else {
				{
					// Under a minute the coarse entries are just the seconds from the lower bound
					// to the upper bound.
					String[] step = new String[s - minSec + 1];
					for (int j = 0; j < s - minSec + 1; ++j) {
						step[j] = Integer.toString(j + minSec);
					}
					
					coarsePicker.setDisplayedValues(step);
				}
				
				minVal = minSec;
				coarsePicker.setMaxValue(s - minSec);
				coarsePicker.setMinValue(0);
				coarsePicker.setWrapSelectorWheel(true);
				coarsePicker.setValue(pSec - minSec);
				coarseUnitText.setText("sec");
				
				{
					String[] step = new String[1000];
					for (int j= 0; j < 1000; ++j) {
						step[j] = Integer.toString(j);
					}
					
					finePicker.setDisplayedValues(step);
				}
				
				finePicker.setMaxValue(999);
				finePicker.setMinValue(0);
				finePicker.setWrapSelectorWheel(true);
				finePicker.setValue(pMs);
				fineUnitText.setText("ms");
				
			}
		}
		
		// Copied into a final local so the apply listener can add the offset back to the picker
		// index.
		final int c = minVal;
		
		String title = bEndPicker ? 
				 " " + activity.getString(R.string.end) + " : " :
				 " " + activity.getString(R.string.begin) + " : ";
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title + formatTimeStamp(initTime));
		alert.setView(pickerLayout);

		alert.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				int p = 0;
				// the picker layout depends on the bound range, not on the initial time
				if (h != 0) {
					// Hour layout: index plus offset gives minutes, then the seconds are added,
					// then the result becomes ms. For example, index 5, offset 60 and 30 s give
					// (65 * 60 + 30) * 1000 = 3930000.
					p = ((coarsePicker.getValue() + c) * 60 + finePicker.getValue()) * 1000;
				} else if (m != 0) {
					// Minute layout: index plus offset gives seconds, and the fine picker adds
					// milliseconds. For example, offset 30, index 10 and 250 ms give 40250.
					p = ((coarsePicker.getValue() + c) * 1000 + finePicker.getValue());
				} else {
					p = ((coarsePicker.getValue() + c) * 1000 + finePicker.getValue());
				}
				
				if (bEndPicker) {
					
					// The new end is clamped so it never precedes the current start.
					int newBMax = Math.max(rangeSeekBar.getSelectedMinValue(), p);
					rangeSeekBar.setSelectedMaxValue(newBMax);
					maxTimeText.setText(formatTime(newBMax));
					
					updateSizeInfo(getView());
				} else {
					
					// The new start is clamped so it never passes the current end.
					int newBMin = Math.min(rangeSeekBar.getSelectedMaxValue(), p);
					rangeSeekBar.setSelectedMinValue(newBMin);
					minTimeText.setText(formatTime(newBMin));
					
					updateSizeInfo(getView());
				}

			}
		});

		alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 * Integer result of seekFPS * 1000 / span; for example, 50, 0, 15000 gives 3. The span must be
	 * non-zero, or the division throws ArithmeticException.
	 */
	private int calcFrameStep(int seekFPS, int minPos, int maxPos) {
		return seekFPS * 1000 / (maxPos - minPos);
	}
	
	/**
	 * A delay of -1 marks capture mode and shows only the count; a frameCount of -1 omits the
	 * count. The delay is in hundredths, so delay 10 with count 25 gives "0.10 sec (25)".
	 */
	private String formatFrameLabel(int delay, int frameCount) {
		String  ret = "";
		if (delay == -1) {
			ret = String.format(Locale.getDefault(), "Capture (%d)", frameCount);
		} else {
			if (frameCount == -1) {
				ret = String.format(Locale.getDefault(), "%2.2f sec" , ((float)delay / 100));
			} else {
				ret = String.format(Locale.getDefault(), "%2.2f sec (%d)" , ((float)delay / 100), frameCount);
			}
		}
		
		return ret;
	}
	/**
	 * Looks up the list under one of two ids, as the layout provides a list or a grid. Because
	 * initViews has already set frameCache, createFrameCache returns that same loader, so the
	 * sizes computed here only shape the request URL.
	 */
	private void initCaptureList(View root) {
		AdapterView<ListAdapter> captureList = (AdapterView<ListAdapter>) root.findViewById(R.id.list_capture);
		if (captureList == null) {
			captureList = (AdapterView<ListAdapter>) root.findViewById(R.id.list_capture_grid);
		}
		
		final int frameHeight = DensityUtil.dpToPx(getActivity(), 48);
		// The width keeps the video's aspect ratio at a height of 48 dp.
		final int frameWidth = videoWidth * frameHeight / videoHeight;

		frameCache = createFrameCache(getActivity(), frameWidth, frameHeight);
		AppLogger.info(logTag, " saveBitmap  mVideoWidth %d,  mVideoHeight %d",videoWidth, videoHeight);
		
		captureAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1,
				capturePaths) {
			
			final String baseUrl = "video://" + videoPath + "/";
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView frameImage = new ImageView(getActivity());
				// Cells are square, frameHeight on each side, and center-cropped.
				frameImage.setLayoutParams(new ViewGroup.LayoutParams(frameHeight, frameHeight));
				frameImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				frameImage.setImageResource(R.drawable.empty_image);

				String path = getItem(position);
				// Relies on captureTimes and capturePaths staying aligned by position.
				int timeStamp = captureTimes.get(position);
				String url = baseUrl + (timeStamp * 1000L);
				url = UriUtil.buildImageUrl(url, frameWidth, frameHeight, rotation);

				frameCache.setPlaceholderResource(R.drawable.empty_image);
				frameCache.loadImage(frameImage, new ImageFetcher.OnImageLoadedListener() {
					
					@Override
					public void onImageLoaded(Object url, boolean bLoadedFromCache) {	
						frameCache.setPlaceholderBitmap(null);
					}
				}, url, path);
				
				return frameImage;
			}
		};
	
		captureList.setAdapter(captureAdapter);
		
	}
	
	/**
	 * Shows mm:ss below one hour and hh:mm:ss above it, dropping milliseconds; for example,
	 * 3725400 gives "01:02:05" and 65432 gives "01:05".
	 */
	private String formatTime(int durationMs) {
		int p = durationMs / 1000;
			
		int h = p / 3600,
			m = (p - h * 3600) / 60,
			s = p - h * 3600 - m * 60,
			ms = durationMs - p * 1000;
			
		if (h == 0) {
			return String.format(Locale.getDefault(), "%02d:%02d", m, s);
		} else {
			return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
		}
	}
	/**
	 * Loads the quality priority and extraction rate, switches the working video size to the
	 * scaled size, and wires the scale popup and the mode popup. It must run after initViews,
	 * which sized the thumbnails from the unscaled dimensions.
	 */
	private void initSettings(final View root) {
		final Context context = getActivity();
		
		qualityMode = SettingActivity.getPriority(context);
		fpsSetting = SettingActivity.getExtractRate(getActivity());
		// fpsSetting must be non-zero for this integer division; a rate of 10 gives a delay of 10
		// hundredths.
		delay = 100 / fpsSetting;
		scalePos = 0;
		
		// The originals are kept because applyChanges sends whichever of original and scaled is
		// larger, and the capture URIs carry the original size.
		originalWidth = videoWidth;
		originalHeight = videoHeight;
		Point newScale = UriUtil.scaledSize(getActivity(), originalWidth, originalHeight);
		videoWidth = newScale.x;
		videoHeight = newScale.y;
		
		final String[] labels = new String[scaleFactors.length];
		for (int i = 0; i < scaleFactors.length; ++i) {
			// One label per scale factor, computed from the scaled size; for example, 1280x720 at
			// 0.5 reads "640 x 360 px".
			int scaleW = (int) (videoWidth * scaleFactors[i]);
			int scaleH = (int) (videoHeight * scaleFactors[i]);
			labels[i] = String.format("%4d x %4d px", scaleW, scaleH);
		}
		final TextView scaleText = (TextView) root.findViewById(R.id.text_header_scale);
		scaleText.setText(labels[scalePos]);
	
		scaleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View s) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						R.layout.item_small_text,
						labels);
				
				adapter.setDropDownViewResource(R.layout.item_small_text);
				
				ListView listView = new ListView(getActivity());
				final PopupWindow popup = new PopupWindow(listView,
						s.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
				popup.showAsDropDown(s);
				listView.setBackgroundResource(R.color.transparent_black);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The chosen index is stored in scalePos, which updateSizeInfo and
						// applyChanges read.
						scalePos = position;
						
						scaleText.setText(labels[scalePos]);
						updateSizeInfo(root);
						popup.dismiss();
					}

				});
				
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {

					}
				});
			}
		});
		
		final TextView sizeText = (TextView) root.findViewById(R.id.text_header_size);
		final TextView modeText = (TextView) root.findViewById(R.id.text_header_mode);

		modeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View src) {
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_frame_mode_2, null, false);
				ViewGroup parent = (ViewGroup) root.findViewById(R.id.layout_right);
				// The popup takes the width of the right-hand panel when the layout has one, and
				// otherwise matches the parent.
				int layoutWidth = parent == null ? WindowManager.LayoutParams.MATCH_PARENT : parent.getWidth();

				final PopupWindow popup = new PopupWindow(layout,
						layoutWidth,
						WindowManager.LayoutParams.WRAP_CONTENT,
						true);
				popup.showAsDropDown(src);
				
				final RadioGroup modeGroup = (RadioGroup) layout.findViewById(R.id.group_extract_mode);
				final TextView fpsText = (TextView) layout.findViewById(R.id.text_fps);
				final SeekBar fpsSeek = (SeekBar) layout.findViewById(R.id.seek_fps);
				final EditText frameCountInput = (EditText) layout.findViewById(R.id.edit_frame_count);
				final CheckBox captureBox = (CheckBox) layout.findViewById(R.id.checked_capture);
				final CheckBox newFolderBox = (CheckBox) layout.findViewById(R.id.checked_new_folder);
				
				captureBox.setChecked(keepCaptures);
				captureBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The new-folder option only matters when captures are kept, so it is
						// enabled only while that box is checked.
						newFolderBox.setEnabled(isChecked);
					}
				});
				
				newFolderBox.setChecked(saveToNewFolder);
				newFolderBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					}
				});
				
				modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Interval mode uses the rate slider and count field; capture mode uses
						// the two capture checkboxes instead.
						if (checkedId == R.id.radio_interval_mode) {
							fpsSeek.setEnabled(true);
							frameCountInput.setEnabled(true);
							captureBox.setEnabled(false);
							newFolderBox.setEnabled(false);
						} 
						if (checkedId == R.id.radio_capture_mode) {
							fpsSeek.setEnabled(false);
							frameCountInput.setEnabled(false);
							captureBox.setEnabled(true);
							if (captureBox.isChecked()) {
								newFolderBox.setEnabled(true);
							}
						}
					}
				});
				
				// Posted so it runs after the popup is shown. It checks the stored mode and
				// applies the same enable rules directly.
				modeGroup.post(new Runnable() {
					
					@Override
					public void run() {
						modeGroup.check(extractMode);
						
						if (extractMode == R.id.radio_interval_mode) {
							fpsSeek.setEnabled(true);
							frameCountInput.setEnabled(true);
							captureBox.setEnabled(false);
							newFolderBox.setEnabled(false);
						} 
						if (extractMode == R.id.radio_capture_mode) {
							fpsSeek.setEnabled(false);
							frameCountInput.setEnabled(false);
							captureBox.setEnabled(true);
							if (captureBox.isChecked()) {
								newFolderBox.setEnabled(true);
							}
						}
					}
				});
				
				fpsSeek.post(new Runnable() {
					
					@Override
					public void run() {
						// The slider position is 20 - fpsSetting, so a rate of 10 puts it at 10
						// and the label shows a delay of 100 / 10.
						int seekFPS = 100 / fpsSetting;
						fpsText.setText(formatFrameLabel(seekFPS, -1));
						fpsSeek.setProgress(20 - fpsSetting);
					}
				});
				
				fpsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress p maps to a rate of 20 - p and a delay of 100 / (20 - p); for
						// example, progress 15 gives rate 5 and "0.20 sec".
						String timeLabel = formatFrameLabel(100 / (20 - progress), -1);
						fpsText.setText(timeLabel);
					}
				});
				
				frameCountInput.setText(Integer.toString(maxCount));
				frameCountInput.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMaxCountPicker(frameCountInput);
					}
				});
				
				final TextView confirm = (TextView) layout.findViewById(R.id.text_confirm);
				
				confirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Only the confirm button commits the popup's choices; cancelling or
						// dismissing keeps the previous values.
						extractMode = (modeGroup.getCheckedRadioButtonId());
						if (extractMode == R.id.radio_interval_mode) {
							PrefsDialogHelper.saveVideoExtractMode(getActivity(), 0);
						} else if (extractMode == R.id.radio_capture_mode) {
							PrefsDialogHelper.saveVideoExtractMode(getActivity(), 1);
						}
						keepCaptures = captureBox.isChecked();
						saveToNewFolder = newFolderBox.isChecked();
						
						// A count of 0 is raised to 1, because updateSizeInfo divides by maxCount
						// * 10.
						maxCount = Integer.parseInt(frameCountInput.getText().toString());
						if (maxCount == 0){
							maxCount = 1;
						}

						// Inverse of the slider mapping used above.
						fpsSetting = 20 - (fpsSeek.getProgress());
						updateSizeInfo(root);
						popup.dismiss();
					}
				});
				
				TextView cancel = (TextView)layout.findViewById(R.id.text_resolution_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
				
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Runs on every dismiss, including cancel, and relabels the begin and end
						// buttons to match the committed mode.
						if (extractMode == R.id.radio_capture_mode) {
							((TextView)root.findViewById(R.id.text_min)).setText(R.string.capture);
							((TextView)root.findViewById(R.id.text_max)).setText(R.string.capture);
						} else {
							((TextView)root.findViewById(R.id.text_min)).setText(R.string.begin);
							((TextView)root.findViewById(R.id.text_max)).setText(R.string.end);
						}
					}
				});
			}
		});
		
		// Posted so the saved mode is applied once the view is attached; only 0 and 1 are
		// recognised, and any other value leaves extractMode at its default.
		modeText.post(new Runnable() {
			
			@Override
			public void run() {
				int mode = PrefsDialogHelper.getVideoExtractMode(getActivity());
				if (mode == 0) {
					extractMode = R.id.radio_interval_mode;
				} else if (mode == 1) {
					extractMode = R.id.radio_capture_mode;
					
					((TextView)root.findViewById(R.id.text_min)).setText(R.string.capture);
					((TextView)root.findViewById(R.id.text_max)).setText(R.string.capture);
				} 

				updateSizeInfo(root);
			}
		});
	}
	
	/**
	 * Same split as formatTime but keeps milliseconds after an underscore; for example, 65432
	 * gives "01:05_432".
	 */
	private String formatTimeStamp(int durationMs) {
		int p = durationMs / 1000;
			
		int h = p / 3600,
			m = (p - h * 3600) / 60,
			s = p - h * 3600 - m * 60,
			ms = durationMs - p * 1000;
			
		if (h == 0) {
			return String.format(Locale.getDefault(), "%02d:%02d_%03d", m, s, ms);
		} else {
			return String.format(Locale.getDefault(), "%02d:%02d:%02d_%03d", h, m, s, ms);
		}
	}
	
	/**
	 * Recomputes delay and frameCount, shows them in the mode header, and estimates the output
	 * size. In interval mode, delay * 10 is the milliseconds per frame, so 10000 ms at delay 10
	 * gives 100 frames. With maxCount 50 the delay becomes 10000 / 500 = 20, and the count becomes
	 * 10000 / 200 = 50. In capture mode the count is the number of captures, and the capture strip
	 * is shown.
	 */
	private void updateSizeInfo(View root) {
		final TextView sizeText = (TextView) root.findViewById(R.id.text_header_size);
		final TextView modeText = (TextView) root.findViewById(R.id.text_header_mode);
		final View captureLayout = root.findViewById(R.id.layout_capture);
		if (sizeText != null) {
			if (extractMode == R.id.radio_interval_mode) {
				delay = 100 / fpsSetting;
				final int bMin = rangeSeekBar.getSelectedMinValue();
				final int bMax = rangeSeekBar.getSelectedMaxValue();
				frameCount = (bMax - bMin) / (delay * 10);

				if (frameCount > maxCount) {
					delay = (bMax - bMin) / (maxCount * 10);
					frameCount = (bMax - bMin) / (delay * 10);
				}
				
				modeText.setText(formatFrameLabel(delay, frameCount));
				
				captureLayout.setVisibility(View.GONE);
			} else if (extractMode == R.id.radio_capture_mode){
				frameCount = captureAdapter.getCount();
				modeText.setText(formatFrameLabel(-1, frameCount));
				
				captureLayout.setVisibility(View.VISIBLE);
			}
			
			// The estimate is scaled width * height * frames / 2 bytes, shown in whole MB. For
			// example, 640x360 with 50 frames is 5760000 bytes, about 5 MB, which is green. Above
			// 40 shows red, above 15 yellow, above 3 green, and otherwise cyan with "<1MB" for
			// zero.
			int scaleW = (int) (videoWidth * scaleFactors[scalePos]);
			int scaleH = (int) (videoHeight * scaleFactors[scalePos]);
			long sizeM = (long) scaleW * scaleH * frameCount / 2 / 1024 / 1024;
			if (sizeM > 40 ) {
				sizeText.setTextColor(Color.RED);
				getString(R.string.high_crashing);
			} else if (sizeM > 15) {
				sizeText.setTextColor(Color.YELLOW);
				getString(R.string.low_crashing);
			} else if (sizeM > 3) {
				sizeText.setTextColor(Color.GREEN);
				getString(R.string.available);
			} else {
				sizeText.setTextColor(Color.CYAN);
				getString(R.string.good);
			}
			sizeText.setText((sizeM < 1 ? "<1" : sizeM) + "MB "); 
		}
	}
	
	/**
	 * Picks a default rate, scale and end position for a newly known duration. The rate starts
	 * from the extraction setting. When seconds * rate exceeds 50, the rate is recomputed with
	 * calcFrameStep(50, 0, half the last position): a 20000 ms video at rate 10 gives 200 frames,
	 * then 50000 / 9999 = 5, so delay is 20. The rate is kept at least 1. The size is then
	 * estimated with the earlier frame count, and the quality mode picks a scale and an end
	 * position.
	 */
	public void applyDuration(int viewWidth, int viewHeight, int durationMs) {
		scalePos = 0;
		int delay = SettingActivity.getExtractRate(getActivity());
		int frameCount = (durationMs/1000) * delay;

		int endPos = durationMs - 1;
		if (frameCount > 50) {
			delay = calcFrameStep(50, 0, endPos/2);
		}
		
		if (delay < 1) {
			delay = 1;
		}
		
		fpsSetting = delay;
		this.delay = 100 / delay;
		
		int scaleW = (int) (videoWidth * scaleFactors[scalePos]);
		int scaleH = (int) (videoHeight * scaleFactors[scalePos]);
		long sizeM = (long) scaleW * scaleH * frameCount / 2 / 1024 / 1024;
		
		if (sizeM > 15) {
			if (qualityMode == 2) {
				// The end comes from a fixed numerator divided by the scaled pixel area, then
				// multiplied by 10 * delay. For example, at 640x360 with delay 20: 31457280 / 640
				// / 360 = 136, then 136 * 200 = 27200 ms.
				endPos       = (31457280 / scaleW / scaleH) * 10 * this.delay;
			} else if (qualityMode == 1){
				// Quality mode 1 steps down to a smaller scale (index 2 here, index 1 in the lower
				// band) with a smaller numerator. Other modes use index 1 here and the full size
				// in the lower band, while mode 2 keeps the current scale.
				this.scalePos = 2;
				
				scaleW = (int) (videoWidth * scaleFactors[this.scalePos]);
				scaleH = (int) (videoHeight * scaleFactors[this.scalePos]);
								
				endPos = (6291456 / scaleW / scaleH) * 10 * this.delay;
			} else {
				this.scalePos = 1;
				
				scaleW = (int) (videoWidth * scaleFactors[this.scalePos]);
				scaleH = (int) (videoHeight * scaleFactors[this.scalePos]);
				
				endPos = (31457280 / scaleW / scaleH) * 10 * this.delay;
			}
		} else if (sizeM > 3) {
			if (qualityMode == 2) {
				endPos       = (31457280 / scaleW / scaleH) * 10 * this.delay;
			} else if (qualityMode == 1){
				this.scalePos = 1;
				
				scaleW = (int) (videoWidth * scaleFactors[this.scalePos]);
				scaleH = (int) (videoHeight * scaleFactors[this.scalePos]);
				
				endPos = (6291456 / scaleW / scaleH) * 10 * this.delay;
			} else {
				scalePos = 0;// original resolution..
				
				scaleW = (int) (videoWidth * scaleFactors[scalePos]);
				scaleH = (int) (videoHeight * scaleFactors[scalePos]);

				endPos = (31457280 / scaleW / scaleH) * 10 * this.delay;
			}
		}
			
		duration = durationMs;
		rangeSeekBar.setAbsoluteValues(0, durationMs);
		// When the estimate is 3 MB or less, the end stays at the last position; in every case it
		// is clamped to the duration.
		endPos = Math.min(endPos, durationMs - 1);
		rangeSeekBar.setSelectedMaxValue(endPos);
		maxTimeText.setText(formatTime(endPos));
		
		// Any exception from the size refresh or the temp folder cleanup is caught and ignored.
		try {
			updateSizeInfo(getView());
			FileUtil.deleteFilesInDir(new File(GifApp.getTempFolder()));
		} catch (Exception e) {
		}
	}

	/**
	 * The strip width is 70% of the screen width minus 32 dp in landscape, or the full width minus
	 * 32 dp in portrait. For example, a 1080 px portrait screen at density 3 gives 984 px.
	 */
	private int getThumbWidth() {
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int seekBarWidth = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
		int seekBarHeight = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
		
		if (dm.widthPixels > dm.heightPixels) {
			seekBarWidth = dm.widthPixels * 7 / 10 - DensityUtil.dpToPx(getActivity(), 32);
			seekBarHeight = dm.heightPixels - DensityUtil.dpToPx(getActivity(), 32);
			
		} else {
			seekBarWidth = dm.widthPixels - DensityUtil.dpToPx(getActivity(), 32);
			seekBarHeight = dm.heightPixels * 7 / 10  - DensityUtil.dpToPx(getActivity(), 32);
		}

		return Math.max(seekBarWidth, seekBarWidth);
	}
	
	/**
	 * Slides the control panel away and starts playback. An xPos of -1 resumes from the current
	 * marker. It then starts the progressUpdater loop and hides the play button; showControls
	 * undoes each step.
	 */
	public void hideControls(int xPos) {
		final Animation panelOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
		controlPanel.setAnimation(panelOut);
		controlPanel.setVisibility(View.GONE);
	
		rangeSeekBar.setPressed(false);
		int startPos;
		if (xPos == -1) {
			startPos = rangeSeekBar.getSelectedCurrValue();
		} else {
			startPos = xPos;
		}
		playerHost.play(startPos);
		progressUpdater.run();
		playButton.setVisibility(View.GONE);
	}

	/**
	 * Moves captured files that still sit in the temp folder into the capture directory, or into a
	 * subfolder named after the video when saveToNewFolder is set. A successful rename replaces
	 * the list entry and triggers a media scan, so a later call (onDestroy after applyChanges)
	 * sees the new path rather than the temp one.
	 */
	private void saveCapturesToFolder() {
		final String tempFolder = GifApp.getTempFolder();
		File photoDir = new File(GifApp.getCaptureDir());
		
		if (saveToNewFolder) {
			String fileName = FileUtil.getFileNameWithoutExtension(videoPath);
			photoDir = new File(photoDir, fileName);
		}
		
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}

		for (int i = 0; i < capturePaths.size(); ++i) {
			final String path = capturePaths.get(i);
			if (path.contains(tempFolder)) {
				File toSave = new File(path);
				File sdCardPath = new File(photoDir, toSave.getName()).getAbsoluteFile();
				// renameTo returns false when it cannot move the file; the entry then keeps its
				// temp path and no scan happens.
				if (toSave.renameTo(sdCardPath)) {
					capturePaths.set(i, sdCardPath.getAbsolutePath());
					MediaManager.scanFile(getActivity(), sdCardPath);
				}
				
				AppLogger.info(logTag, " saveToCapture " + sdCardPath.getAbsolutePath() + "  exist  " +  sdCardPath.exists());
			}
		}
	}
	
	/**
	 * Only records a capture point: it reserves a unique temp .jpg name from the video's base name
	 * and the time in ms, then appends the time and path to the parallel lists. The path is then
	 * handed to the frame loader when the capture list draws that entry.
	 */
	private void captureFrame(int length) {
		final String tempFolder = GifApp.getTempFolder();
		File folder = new File(tempFolder);
		
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		{
			String capturePath;
			String fullFileName = new File(videoPath).getName();
			// The name is cut at the first dot, so "clip.v2.mp4" at 1500 ms becomes "clip_1500".
			int dotIndex = fullFileName.indexOf(".");
			String fileName = dotIndex != -1 ? fullFileName.substring(0, dotIndex)
					: fullFileName;
			capturePath = fileName + "_" + length;
			fileName = FileUtil.generateUniqueName(tempFolder, capturePath, ".jpg");
			capturePath = tempFolder + File.separator + fileName + ".jpg";
				
			AppLogger.info(logTag, " capturePath  " + capturePath);
	
			captureTimes.add(length);
			capturePaths.add(capturePath);
			captureAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Saves the frame at the current marker as a single image. For a local file the user may save
	 * to the capture directory or to the video's own folder; for YouTube only the capture
	 * directory is offered. The default name is the base name plus "_" and the time in ms, or for
	 * YouTube the video name or a date-time stamp.
	 */
	private void showCaptureDialog() {
		Activity activity = getActivity();
		int pos = rangeSeekBar.getSelectedCurrValue();
		String path = GifApp.getCaptureDir();
		String[] spinnerItems;
		String fileName;
		
		if (isYoutube) {
			spinnerItems = new String[]{path};
			if (videoName != null) {
				fileName = videoName;
			} else {
				Date dt = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
				fileName = sdf.format(dt);
			}
		} else {
			final File videoFile = new File(videoPath);
			spinnerItems = new String[]{path, videoFile.getParent()};
			fileName = videoFile.getName();
		}
		
		int dotIndex = fileName.indexOf(".");
		fileName = (dotIndex != -1 ? fileName.substring(0, dotIndex)
				: fileName) + "_" + pos;
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_save_gif, null);
		final Spinner pathSpinner = (Spinner)layout.findViewById(R.id.spinner_path);
		final EditText nameInput = (EditText)layout.findViewById(R.id.edit_file_name);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
		        android.R.layout.simple_spinner_item, spinnerItems);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pathSpinner.setAdapter(adapter);
		
		nameInput.setText(fileName);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.msg_capture);
		alert.setView(layout);

		alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				
				String parent = (String) pathSpinner.getSelectedItem();
				String title = nameInput.getText().toString();
				String mime = ".jpg";
				
				// The typed name is made unique within the chosen folder before it is saved.
				title = FileUtil.generateUniqueName(parent, title, mime);
				
				FFmpegMediaMetadataRetriever r = null;
				try {
					r = new FFmpegMediaMetadataRetriever();
					if (!isYoutube) {
						r.setDataSource(videoPath);
					}
					// A missing rotate entry is treated as no rotation.
					String rotate = r.extractMetadata("rotate");
					// The rotate value is parsed as a float so that values such as "90" or "90.0"
					// both work; it is then passed to insertImage as an int.
					float degree =  rotate == null ? 0 : Float.parseFloat(rotate);
					
					long tt = System.nanoTime();
					// The time is given in microseconds, and OPTION_CLOSEST asks for the frame
					// nearest that time rather than the nearest key frame.
					Bitmap b = r.getFrameAtTime(pos * 1000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

					int scaleWidth = b.getWidth();
					int scaleHeight = b.getHeight();
					AppLogger.warn(logTag, "  ttest1 t %d, w %d,  h %d,  r %d   ", (System.nanoTime() - tt) / 1000000, scaleWidth, scaleHeight, (int)degree);
					
					Uri uri = MediaManager.insertImage(activity.getContentResolver(), title, new Date().getTime(), 
							null, parent, title + mime, "image/jpg", b, null, new int[]{(int) degree});
					// The bitmap is recycled once insertImage has finished with it.
					if (!b.isRecycled()) {
						b.recycle();
	        		}
					Toast.makeText(getActivity(), R.string.save, Toast.LENGTH_SHORT).show();
					AppLogger.info(logTag, "  ttest     " +uri);
				} catch (Exception e) {
					AppLogger.verbose(logTag, "  ttest     ", e);
					Toast.makeText(getActivity(), R.string.WARNING_INVALID, Toast.LENGTH_SHORT).show();
				} finally {
					// The retriever is released in finally, so native resources are freed on both
					// success and failure.
					if (r != null) {
						r.release();
					}
				}
				
			}
		});

		alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 * Called by nearly every range control, so any edit pauses playback and stops the progress
	 * loop before values change.
	 */
	public void showControls() {
		if (controlPanel.getVisibility() == View.GONE) {
			final Animation panelIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
			controlPanel.setAnimation(panelIn);
			controlPanel.setVisibility(View.VISIBLE);
		}
		rangeSeekBar.setPressed(true);
		rangeSeekBar.invalidate();
		playerHost.pause();
		
		if (rangeSeekBar != null) {
			rangeSeekBar.removeCallbacks(progressUpdater);
		}
		playButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Polls the player every 100 ms through rangeSeekBar.postDelayed to move the current marker.
	 * In repeat mode, passing the selected end jumps back to the start: with a 5000–8000 range, a
	 * position of 8050 seeks to 5000. showControls cancels the loop with removeCallbacks.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (rangeSeekBar == null) return;
			
			int currPos = playerHost.getCurrentPosition();
			// Negative positions are clamped to 0.
			if (currPos < 0) {
				currPos = 0;
			}
			
			if (repeatRange) {
				if (currPos > rangeSeekBar.getSelectedMaxValue()) {
					currPos = rangeSeekBar.getSelectedMinValue();
					
					rangeSeekBar.setSelectedCurrValue(currPos);
					playerHost.seekTo(currPos);
				} else {
					rangeSeekBar.setSelectedCurrValue(currPos);
				}
			} else {
				rangeSeekBar.setSelectedCurrValue(currPos);
			}

			currTimeText.setText(formatTime(currPos));
			rangeSeekBar.postDelayed(progressUpdater, 100);
		}
	};
	
	
	/**
	 * Returns where playback should restart: the selected start while looping, otherwise 0.
	 */
	public int resetCursor() {
		int rewindPos = 0;
		if (repeatRange) {
			rewindPos = rangeSeekBar.getSelectedMinValue();
		}
		rangeSeekBar.setSelectedCurrValue(rewindPos);
		
		return rewindPos;
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Starts GifEditActivity with request code 22. In capture mode it needs at least two captures,
	 * optionally moves them to the capture folder, and sends their file URIs with the original
	 * size. In interval mode it sends the video URI with the selected range and fps, the output
	 * size, the per-frame delay and a default quality.
	 */
	@Override
	public void applyChanges() {
		final Activity activity = getActivity();
		
		if (extractMode == R.id.radio_capture_mode) {
			if (capturePaths.size() < 2) {
				UiUtils.showInfoDialog(activity, R.string.msg_not_selected);
				return;
			}
			
			if (keepCaptures) {
				saveCapturesToFolder();
			}
			
			ArrayList<Uri> inputUris = new ArrayList<Uri>();
			for (String c : capturePaths) {
				Uri file = UriUtil.appendMediaOptions(Uri.fromFile(new File(c)),
						originalWidth, originalHeight, 0, c, "image/jpg", false);
				inputUris.add(file);
			}

			final Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_STREAM, inputUris);
			intent.setClass(activity, GifEditActivity.class);

			activity.startActivityForResult(intent, 22);
			
			activity.overridePendingTransition(R.anim.slide_in_rignt, 
					R.anim.slide_out_left);
			
		} else {
			try {
				int videoWidth  = 0;
				int videoHeight = 0;
				// Each dimension takes the larger of the original and the scaled value, and this
				// pair goes into the video URI options.
				if (originalWidth > this.videoWidth) {
					videoWidth = originalWidth;
				} else {
					videoWidth = this.videoWidth;
				}
				if (originalHeight > this.videoHeight) {
					videoHeight = originalHeight;
				} else {
					videoHeight = this.videoHeight;
				}
				
				float galleryScaleFactor = scaleFactors[scalePos];
				
				int	scaleW = 0,
					scaleH = 0;
				
				scaleW = (int) (this.videoWidth * galleryScaleFactor);
				scaleH = (int) (this.videoHeight * galleryScaleFactor);

				int width = 0;
				int height = 0;
				
				// Rotations of 90 or 270 swap both the output size and the source size; for
				// example, 640x360 at 90 becomes 360x640.
				if (rotation % 180 == 90) {
					width = scaleH;
					height = scaleW;
					
					int swap = videoWidth;
					videoWidth = videoHeight;
					videoHeight = swap;
				} else {
					width = scaleW;
					height = scaleH;
				}
				
				long sizeM = (long) (this.videoWidth * galleryScaleFactor)
						* (long) (this.videoHeight * galleryScaleFactor)
						* (long) frameCount / 2 / 1024 / 1024;
				
				// The default quality rises with the same size estimate updateSizeInfo shows:
				// above 40 MB gives 50, above 15 gives 20, above 3 gives 10, and otherwise 5.
				final int defQuality;
				if (sizeM > 40) {
					defQuality = 50;
				} else if (sizeM > 15) {
					defQuality = 20;
				} else if (sizeM > 3) {
					defQuality = 10;
				} else {
					defQuality = 5;
				}
				
				
				// delay is in hundredths, so delay 20 gives 5 fps and a "delay" extra of 200 ms.
				int fps = 100 / delay;
			
				Uri uri = videoUri;
				
				// Interval extraction is not started for YouTube sources; only the warning toast
				// is shown.
				if (isYoutube) {
					Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_SHORT).show();
				} else {
					final Intent intent = new Intent();
					intent.setClass(activity, GifEditActivity.class);
					
					Uri builtUri = UriUtil.appendVideoOptions(uri, videoWidth, videoHeight,
							rotation, videoPath, UriUtil.getMimeType(uri.toString()),
							rangeSeekBar.getSelectedMinValue(),
							rangeSeekBar.getSelectedMaxValue(), fps, true);
					intent.setData(builtUri);
					intent.putExtra("width", width);
					intent.putExtra("height", height);
					intent.putExtra("delay", delay * 10);
					intent.putExtra("quality", defQuality);
					intent.putExtra("is_video", true);
					
					getActivity().startActivityForResult(intent, 22);
					getActivity().overridePendingTransition(R.anim.slide_in_rignt, 
							R.anim.slide_out_left);
				}
			} catch (Exception e) {
				Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 22:
			// After a successful edit, the temp folder is deleted on a later pass of the main
			// loop.
			if (resultCode == Activity.RESULT_OK) {
				final Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						final String path = GifApp.getTempFolder();
						File captureFolder = new File(path);
						if(captureFolder.exists()) {
							FileUtil.deleteRecursive(captureFolder);
						}
					}
				});
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		final Configuration conf = newConfig;
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		} else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	/**
	 * The arguments, when present, replace the saved state. Bundle.getInt returns 0 for missing
	 * keys, so delay and scalePos read as 0 whenever arguments exist; initSettings recomputes both
	 * anyway.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(false);

		Bundle bundle = getArguments();
	    if (bundle != null) {
	    	savedInstanceState = bundle;
	    }
	    
	    if (savedInstanceState != null) {
			videoUri = savedInstanceState.getParcelable("builtUri");
			videoPath = savedInstanceState.getString("videoPath");

			videoWidth = savedInstanceState.getInt("width");
			videoHeight = savedInstanceState.getInt("height");
			rotation = savedInstanceState.getInt("rotated");
			duration = savedInstanceState.getInt("duration");
			isYoutube = savedInstanceState.getBoolean("bYoutube");
			
			delay = savedInstanceState.getInt("delay");
			scalePos = savedInstanceState.getInt("scalePos");
        }
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_video, menu);
	}

	/**
	 * The layout is inflated, the video view is handed to the host, and the play button is wired
	 * before initViews and initSettings run in that order; their setup depends on playerHost, the
	 * play button and each other's state.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_video_player_2, container,
				false);

		ViewGroup playerPanel = (ViewGroup) root.findViewById(R.id.panel_player);
		ForcedVideoView videoView = (ForcedVideoView) playerPanel
				.findViewById(R.id.videoview);
		// YouTube sources hide the built-in video view.
		if (isYoutube) {
			videoView.setVisibility(View.GONE);
		}
		final Activity activity = getActivity();
		if (activity instanceof PlayerHost) {
			playerHost = (PlayerHost) activity;
			playerHost.attachVideoView(videoView, null);
		}
		
		playButton = (ImageView) root.findViewById(R.id.video_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The play button toggles: while playing it pauses and shows the controls,
				// otherwise it starts playback from the current marker.
				if (playerHost.isPlaying()) {
					showControls();
				} else {
					hideControls(-1);
				}
			}
		});
		
		initViews(root);
		initSettings(root);
		
		return root;
	}

	@Override
	public void onDestroy() {
		AppLogger.info(logTag, " onDestroy ");
		
		// Captures are moved out of the temp folder before the fragment goes away when the user
		// chose to keep them.
		if (keepCaptures) {
			saveCapturesToFolder();
		}
		if (frameCache != null) {
			frameCache.clearCache();
			frameCache.release();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Activity activity = getActivity();
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes the activity with RESULT_OK.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;

		case R.id.menu_capture: {
			showCaptureDialog();
		}
			break;

		case R.id.menu_help: {
			PrefsDialogHelper.showOneTimeDialog(activity, null, R.string.help,
					R.string.help_video, -1);
		}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("builtUri", videoUri);
		outState.putString("videoPath", videoPath);

		// After initSettings these are the scaled width and height, not the ones originally passed
		// in.
		outState.putInt("width", videoWidth);
		outState.putInt("height", videoHeight);
		outState.putInt("rotated", rotation);
		outState.putInt("duration", duration);
		outState.putBoolean("bYoutube", isYoutube);
		
		outState.putInt("delay", delay);
		outState.putInt("scalePos", scalePos);
		
		if (rangeSeekBar != null){
			outState.putInt("seekMinVal", rangeSeekBar.getSelectedMinValue());
			outState.putInt("seekCurrVal", rangeSeekBar.getSelectedCurrValue());
			outState.putInt("seekMaxVal", rangeSeekBar.getSelectedMaxValue());
		} else {
			outState.putInt("seekMinVal", 0);
			outState.putInt("seekCurrVal", 0);
			outState.putInt("seekMaxVal", duration - 2);
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// playerHost is dereferenced here, so the activity must implement PlayerHost.
		if (playerHost.isReady()) {
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				
				@Override
				public void run() {

				}
			});
		}
	}
	
}
