/*
 * Full-screen dialog that plays a GIF file and hands its buttons to click listeners. newInstance
 * stores the result URI, GIF path and work path as arguments, and onCreate reads them back.
 * onAttach takes the result callback from the host activity, or else from the target fragment.
 * onCreateView decodes the file into a Movie, scales the view to fit and wires the four buttons,
 * passing this fragment to each listener.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Movie;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.view.GifMovieView;
import com.fenvidor.media.gifmaker.util.GifUtil;
import com.fenvidor.media.gifmaker.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PreviewFragment extends DialogFragment {
	/**
	 * Copied from the arguments in onCreate; a null gifPath skips the preview.
	 */
	String resultUri, gifPath, workPath;
	private GifMovieView movieView;
	/**
	 * Stays null when neither the activity nor the target fragment implements ResultCallback.
	 */
	ResultCallback listener;
	public static PreviewFragment newInstance(String resultUri, String gifPath,String workPath) {
		PreviewFragment fragment = new PreviewFragment();

		// Kept in the arguments bundle so the values survive the system recreating the fragment.
		Bundle bundle = new Bundle();
		bundle.putString("resultUri", resultUri);
		bundle.putString("gifPath", gifPath);
		bundle.putString("workPath", workPath);
		fragment.setArguments(bundle);

		return fragment;
	}
	@Override
	public void onAttach(Activity activity) {
		// The activity is checked first, so a target fragment is used only when the activity is
		// not a callback.
		if (activity instanceof ResultCallback){
			listener = (ResultCallback) activity;
		}else{
			Fragment fragment = getTargetFragment();
			if (fragment != null && fragment instanceof ResultCallback){
				listener = (ResultCallback) fragment;
			}
		}
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		resultUri = getArguments().getString("resultUri");
		gifPath = getArguments().getString("gifPath");
		workPath = getArguments().getString("workPath");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Dialog dialog = getDialog();
		// Runs once the dialog exists and sets the window's enter and exit animation style.
		WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
		wlp.windowAnimations = R.style.DialogAnimation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.frag_preview, container);
		movieView = (GifMovieView) v.findViewById(R.id.movie_view);
		// The whole file is read into memory and decoded. Read or decode errors are swallowed and
		// leave the view without a movie, and the finally block closes the stream in every case.
		if (gifPath != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(gifPath));
				byte[] bs = GifUtil.readStreamToBytes(fis);
				Movie mMovie = Movie.decodeByteArray(bs, 0, bs.length);
				if (mMovie != null) {
					int maxSize = GifApp.getMinScreenSize(getActivity());
					int screensize = GifApp
							.getMaxScreenSide(getActivity());
					// The smaller factor keeps the whole frame inside both limits: a 540 by 480
					// GIF with sizes 1080 and 1920 gives factors 2 and 4, so the scale is 2.
					float scalex = maxSize / (float) mMovie.width();
					float scaley = screensize / (float) mMovie.height();
					float scale = Math.min(scalex, scaley);
					movieView.setScaleX(scale);
					movieView.setScaleY(scale);
					movieView.setMovie(mMovie);
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				ImageUtil.closeQuietly(fis);
			}
		}
		ImageView imgback = (ImageView) v.findViewById(R.id.image_close);
		imgback.setOnClickListener(new CancelClickListener(this));
		ImageView imgNext = (ImageView) v.findViewById(R.id.image_edit);
		imgNext.setOnClickListener(new ConfirmClickListener(this));
		TextView tvEdit = (TextView) v.findViewById(R.id.text_close);
		tvEdit.setOnClickListener(new DiscardClickListener(this));
		TextView tvDone = (TextView) v.findViewById(R.id.text_share);
		tvDone.setOnClickListener(new ApplyClickListener(this));
		
		return v;
	}

	/**
	 * Removes this fragment from its manager in a new transaction.
	 */
	void removeSelf() {
		getFragmentManager().beginTransaction().remove(this).commit();
	}
}
