/*
 * Shows a GIF from a file path in a full-screen, frameless dialog and reports the user's button
 * choice to a listener. newInstance stores three strings as arguments. onCreate reads them back
 * and picks the listener: the hosting activity if it implements ResultListener, otherwise the
 * target fragment. onCreateView reads the whole GIF into memory for a GifImageView and wires four
 * buttons; each one calls the listener and then removes the fragment. The animation stops in
 * onPause and restarts in onResume, and the view is released in onDestroy.
 */
package com.fenvidor.media.gifmaker.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifImageView;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;

import java.io.File;
import java.io.FileInputStream;

public class PreviewFragment extends DialogFragment {
	public interface ResultListener {
		/**
		 * The close buttons pass all nulls. The edit button passes only the workPath given to
		 * newInstance, the share button only its resultUri and gifPath.
		 */
		void onResult(String resultUri, String gifSource, String videoSource);
	}

	/**
	 * The argument keys differ from the parameter names: gifSource is stored as gifPath and
	 * videoSource as workPath, which is how onCreate reads them back.
	 */
	public static PreviewFragment newInstance(String resultUri,
			String gifSource, String videoSource) {
		PreviewFragment frag = new PreviewFragment();
		Bundle args = new Bundle();
		args.putString("resultUri", resultUri);
		args.putString("gifPath", gifSource);
		args.putString("workPath", videoSource);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Null when neither the activity nor the target fragment implements ResultListener; the
	 * buttons then only remove the dialog.
	 */
	ResultListener l;
	String resultUri, gifPath, workPath;

	private static final String TAG = PreviewFragment.class.getSimpleName();

	/**
	 * Needs movieView to be set first. Returns false on any exception or OutOfMemoryError, and the
	 * view is then left without content.
	 */
	private boolean loadGif(String path) {
		boolean bSuccessAtLoading = false;
		FileInputStream instream = null;
		try {
			int fileSize = 0;
			File mGifFile = new File(path);
			// A missing file reports length 0, but the FileInputStream below then throws
			// FileNotFoundException, so the method returns false.
			fileSize = (int) mGifFile.length();
			AppLogger.debug(TAG, "  mGifDecoder read  fileSize " + fileSize);
			instream = new FileInputStream(mGifFile);
			byte[] buffer = new byte[fileSize];
			int offset = 0;
			// read may return fewer bytes than requested, so the loop keeps reading until the
			// buffer is full.
			while (offset != buffer.length) {
				offset += instream.read(buffer, offset, buffer.length
						- offset);
			}
			movieView.setBytes(buffer);
			bSuccessAtLoading = true;
		} catch (Exception e) {
			AppLogger.info(TAG, " Error : ", e);
		} catch (OutOfMemoryError ex) {
			AppLogger.info(TAG, " OutOfMemoryError : ", ex);
		} finally {
			ImageUtil.closeSilently(instream);
		}

		return bSuccessAtLoading;
	}

	protected GifImageView movieView;

	/**
	 * Removes the fragment through a transaction instead of dismiss(); the commit is applied
	 * asynchronously, after the click handler returns.
	 */
	void removeSelf() {
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final WindowManager.LayoutParams params = getDialog().getWindow()
				.getAttributes();
		// Set here because the dialog and its window exist only after the dialog has been created,
		// which has happened by onActivityCreated.
		params.windowAnimations = R.style.DialogAnimation;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// The activity takes priority; the target fragment is used only when the activity does not
		// implement ResultListener.
		Activity a = getActivity();
		if (a instanceof ResultListener) {
			l = (ResultListener) a;
		} else {
			Fragment targetFragment = getTargetFragment();
			if (targetFragment != null
					&& targetFragment instanceof ResultListener) {
				l = (ResultListener) targetFragment;
			}
		}

		// Requires creation through newInstance; without arguments getArguments() returns null and
		// these reads throw.
		resultUri = getArguments().getString("resultUri");
		gifPath = getArguments().getString("gifPath");
		workPath = getArguments().getString("workPath");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.frag_preview, container);

		movieView = (GifImageView) v.findViewById(R.id.movie_view);

		// Animation starts only after a successful load; onResume calls startAnimation again
		// whatever the load result.
		if (loadGif(gifPath)) {
			movieView.startAnimation();
		}

		((ImageView) v.findViewById(R.id.image_close))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (l != null) {
							l.onResult(null, null, null);
						}
						removeSelf();
					}
				});
		((ImageView) v.findViewById(R.id.image_edit))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (l != null) {
							l.onResult(null, null, workPath);
						}
						removeSelf();
					}
				});
		((TextView) v.findViewById(R.id.text_close))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (l != null) {
							l.onResult(null, null, null);
						}
						removeSelf();
					}
				});
		((TextView) v.findViewById(R.id.text_share))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (l != null) {
							l.onResult(resultUri, gifPath, null);
						}
						removeSelf();
					}
				});
		return v;
	}

	@Override
	public void onDestroy() {
		// movieView stays null if onCreateView never ran, hence the check before release.
		if (movieView != null) {
			movieView.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		movieView.stopAnimation();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		movieView.startAnimation();
	}
}
