/*
 * Abstract base for fragments that sit on a host activity. onViewCreated stores rootView and a
 * themed context, colours either the action bar (with the panel_title custom view) or the layout's
 * title bar, and wires navigation. The left button, the back press and the dialog's negative
 * choice all end in returnResult with null, which removes the fragment and passes the result to
 * the host as a ResultListener. The right button and the dialog's positive choice call the
 * subclass's applyChanges. Helpers that read rootView or context work only after onViewCreated has
 * run.
 */
package com.fenvidor.media.gifmaker;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.UiUtils;

public abstract class BaseFragment extends Fragment {
	private static String TAG = BaseFragment.class.getSimpleName();

	/**
	 * Default only; onViewCreated replaces it with md_purple_900.
	 */
	protected int actionBarColor = Color.parseColor("#aa0099cc");

	/**
	 * Holo Light wrapper around the host activity, set in onViewCreated; showApplyDialog builds
	 * its dialog from it.
	 */
	public Context context;

	/**
	 * The view passed to onViewCreated and null before then, so every rootView lookup here depends
	 * on that order.
	 */
	public View rootView;

	protected void close() {
		returnResult(null, null);
	}

	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	/**
	 * With an action bar, the title goes into the custom view set in onViewCreated, so that setup
	 * must have run first.
	 */
	protected void setTitle(String value) {
		ActionBar mActionBar = getActivity().getActionBar();
		if (mActionBar == null) {
			View v = rootView.findViewById(R.id.title_bar);
			TextView mTitleView = (TextView) v.findViewById(R.id.title);
			mTitleView.setText(value);
		} else {
			((TextView) mActionBar.getCustomView().findViewById(R.id.title)).setText(value);
		}
	}

	/**
	 * Removes this fragment, then notifies the host. The host activity must implement
	 * ResultListener or the cast throws ClassCastException, and commit only schedules the removal.
	 */
	public void returnResult(String result, Bundle data) {
		FragmentManager fm = getActivity().getFragmentManager();
		fm.beginTransaction().remove(BaseFragment.this).commit();
		((ResultListener) getActivity()).onResult(result, data);
	}

	/**
	 * Shows either the text or the icon on the left; both get close() listeners, so either one
	 * works if its visibility changes later.
	 */
	protected void setNavigationLeft(boolean useClose) {
		ImageView imageLeft = (ImageView) rootView
				.findViewById(R.id.image_left);
		TextView textLeft = (TextView) rootView.findViewById(R.id.text_left);

		if (useClose) {
			imageLeft.setVisibility(View.GONE);
			textLeft.setVisibility(View.VISIBLE);
		} else {
			textLeft.setVisibility(View.GONE);
			imageLeft.setVisibility(View.VISIBLE);

		}
		imageLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});

		textLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
	}

	public void onRightClicked() {
		applyChanges();
	}

	/**
	 * Picks the text or the icon for the right control; both route to onRightClicked and so to
	 * applyChanges.
	 */
	protected void setNavigationRight(boolean isText) {
		ImageView imageRight = (ImageView) rootView
				.findViewById(R.id.image_right);
		TextView textRight = (TextView) rootView.findViewById(R.id.text_right);
		if (isText) {
			imageRight.setVisibility(View.GONE);
			textRight.setVisibility(View.VISIBLE);
		} else {
			textRight.setVisibility(View.GONE);
			imageRight.setVisibility(View.VISIBLE);
		}
		imageRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onRightClicked();
			}
		});
		textRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onRightClicked();
			}
		});

	}

	protected void setRightVisible(boolean visible) {
		ImageView navigateRight = (ImageView) rootView
				.findViewById(R.id.image_right);
		TextView textRight = (TextView) rootView.findViewById(R.id.text_right);
		// Toggles whichever right control is in use: the icon when the text is GONE, the text when
		// the icon is GONE. If neither is GONE, nothing changes.
		if (textRight.getVisibility() == View.GONE) {
			navigateRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		} else {
			if (navigateRight.getVisibility() == View.GONE) {
				textRight.setVisibility(visible ? View.VISIBLE
						: View.INVISIBLE);
			}
		}
	}

	/**
	 * Always consumes the back press by returning true, after closing with a null result.
	 */
	public boolean onBackPressed() {
		returnResult(null, null);
		return true;
	}

	public abstract void applyChanges();

	/**
	 * Must run after onViewCreated, because context is null before then.
	 */
	protected void showApplyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Apply changed?");
		builder.setPositiveButton(R.string.apply,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onRightClicked();
					}
				}).setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						close();
					}
				}).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * Host activities receive the result key and data here; close passes null for both.
	 */
	public interface ResultListener {
		void onResult(String requestKey, Bundle data);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();

		int sc = SettingActivity.getOrientation(activity);

		// Setting 0 locks the activity to its current orientation, and landscape uses the
		// user-reversible variant from API 18. Any other value leaves the activity's orientation
		// alone.
		if (sc == 0) {
			if (!UiUtils.isLandscape(activity))
				 activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light);

		rootView = view;
		actionBarColor = ContextCompat.getColor(getActivity(), R.color.md_purple_900);
		ColorDrawable colorDrawable = new ColorDrawable(actionBarColor);
		ActionBar mActionBar = getActivity().getActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(R.layout.panel_title);

			// The listener goes on the fragment's own image_left, not on the action bar's custom
			// view.
			rootView.findViewById(R.id.image_left).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							close();
						}
					});

			mActionBar.setBackgroundDrawable(colorDrawable);

		} else {
			// Without an action bar, both sides switch to text labels.
			View v = rootView.findViewById(R.id.title_bar);
			if (v != null) {
				v.setBackground(colorDrawable);
				setNavigationLeft(true);
				setNavigationRight(true);
			}
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
}
