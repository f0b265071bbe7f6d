/*
 * Places the three handles (director, removal and edit) around the fragment's selected decoration
 * view and wires the gestures that change it. run highlights, in the frame list, every frame that
 * holds the selected item or a copy from its group, records currPos as the paste anchor, then
 * positions the handles from the view's size, scale and rotation. Dragging the view moves it
 * together with its handles, and dragging the director scales and turns it. Edit forwards a click
 * to the view, and removal drops the item from this frame or, for a grouped item, from all frames
 * after a dialog. When a drag ends, the view's geometry is written back into selectedItem in frame
 * coordinates.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.view.StrokedTextView;
import com.fenvidor.media.gifmaker.gifedit.info.GifDecoItem;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.util.AppLogger;

class UpdateRunnable implements Runnable {

	final DecoBaseFragment fragment;
	/**
	 * Half-diagonal of the selected view and the angle of its corner. run sets them, and the
	 * director drag reads them to turn finger distance into scale and rotation.
	 */
	float radius = 1;
	float angle = 0;

	UpdateRunnable(DecoBaseFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Takes the selected view off the preview and hides all three handles; it is used after an
	 * item is removed.
	 */
	final void removeCurrentView() {
		AppLogger.info(DecoBaseFragment.TAG, " test removeLastView  " + fragment.currentView.getTag());
		// remove last view
		if (fragment.currentView != null) {
			fragment.frameView.removeView(fragment.currentView);
			fragment.currentView = null;
		}
		if (fragment.directorView != null) {
			fragment.directorView.setVisibility(View.GONE);
		}
		if (fragment.editView != null) {
			fragment.editView.setVisibility(View.GONE);
		}
		if (fragment.removalView != null) {
			fragment.removalView.setVisibility(View.GONE);
		}
	}

	@Override
	public void run() {
		if (fragment.currentView != null) {
			int currItemId = -1;

			// The view's tag must hold the item's Integer id.
			currItemId = (Integer) fragment.currentView.getTag();

			// With no selection yet, the tagged item becomes the selection.
			if (fragment.selectedItem == null && currItemId >= 0) {
				fragment.selectedItem = fragment.findItemById(currItemId, fragment.decoItems);
			}
			if (fragment.selectedItem != null) {
				// update selection list.
				if (fragment.selectedItem.bGrouped) {
					// selection
					fragment.frameAdapter.resetSelection();
					// A grouped item highlights every frame whose ids contain its own id.
					for (GifFrame frame : fragment.frames) {
						if (frame.mDecoItemIds.contains(fragment.selectedItem.id)) {
							fragment.frameAdapter.addSelectedFrame(frame);
						}
					}
					// The current frame becomes the anchor that the paste actions measure from.
					fragment.prevPos = fragment.currPos;
					fragment.frameAdapter.setCurrentIndex(fragment.prevPos);
					fragment.frameAdapter.notifyDataSetChanged();
				} else {
					// An ungrouped item highlights every frame holding any item with the same
					// groupId, that is, each frame that has a copy.
					fragment.frameAdapter.resetSelection();
					for (GifFrame frame : fragment.frames) {
						for (Integer id : frame.mDecoItemIds) {
							GifDecoItem item2 = fragment.findItemById(id, fragment.decoItems);
							if (item2 != null && item2.groupId == fragment.selectedItem.groupId) {
								fragment.frameAdapter.addSelectedFrame(frame);
							}
						}
					}
					fragment.prevPos = fragment.currPos;
					fragment.frameAdapter.setCurrentIndex(fragment.prevPos);
					fragment.frameAdapter.notifyDataSetChanged();
				}
				fragment.currentView.setVisibility(View.VISIBLE);
				fragment.currentView.bringToFront();

				float transx = fragment.currentView.getTranslationX();
				float transy = fragment.currentView.getTranslationY();
				float viewAngle = fragment.currentView.getRotation();
				float scaleX = fragment.currentView.getScaleX();
				float scaleY = fragment.currentView.getScaleY();
				AppLogger.info(DecoBaseFragment.TAG, " viewCallback scale %f, %f", scaleX, scaleY);
				// Half the width and height give the corner vector. Example: a 200 by 100 view
				// gives a radius of about 111.8 and an angle of about 26.57 degrees. At rotation 0
				// and scale 1, the director sits at (+100, +50) from the view's translation,
				// removal at (-100, -50) and edit at (+100, -50).
				float x = fragment.currentView.getWidth() / 2f;
				float y = fragment.currentView.getHeight() / 2f;
				radius = (float) Math.sqrt(x * x + y * y);
				angle = (float) Math.toDegrees(Math.atan2(y, x));

				// Rotates the corner vector by the view's rotation and scales it. The director
				// then sits at one corner, removal at the opposite one, and edit at the top-right
				// corner, turned the same way.
				float offetx = (float) (scaleX * radius * Math.cos(Math.toRadians(angle + viewAngle)));
				float offety = (float) (scaleY * radius * Math.sin(Math.toRadians(viewAngle + angle)));

				fragment.directorView.setTranslationX(transx + offetx);
				fragment.directorView.setTranslationY(transy + offety);
				fragment.removalView.setTranslationX(transx - offetx);
				fragment.removalView.setTranslationY(transy - offety);
				fragment.editView.setTranslationX(transx + (float) (scaleX * radius * Math.cos(Math.toRadians(viewAngle - angle))));
				fragment.editView.setTranslationY(transy + (float) (scaleY * radius * Math.sin(Math.toRadians(viewAngle - angle))));

				fragment.directorView.setVisibility(View.VISIBLE);
				fragment.removalView.setVisibility(View.VISIBLE);
				fragment.editView.setVisibility(View.VISIBLE);
				fragment.directorView.bringToFront();
				fragment.removalView.bringToFront();
				fragment.editView.bringToFront();

				// A touch on the view itself drags it. Positions use raw screen coordinates: each
				// down stores the finger position minus the translation for the view and all three
				// handles, so a move keeps each of them at the same distance from the finger.
				fragment.currentView.setOnTouchListener(new OnTouchListener() {
					float viewDownX = 0, viewDownY = 0;
					float directorDownX, directorDownY;
					float removalDownX, removalDownY;
					float editDownX, editDownY;
					
					boolean tapPending = false;

					@Override
					public boolean onTouch(View view, MotionEvent ev) {
						boolean handled = false;

						if (view.equals(fragment.currentView)) {
							int action = ev.getActionMasked();

							int x = (int) ev.getRawX();
							int y = (int) ev.getRawY();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								viewDownX = (int) (x - fragment.currentView.getTranslationX());
								viewDownY = (int) (y - fragment.currentView.getTranslationY());

								directorDownX = (int) (x - fragment.directorView.getTranslationX());
								directorDownY = (int) (y - fragment.directorView.getTranslationY());

								removalDownX = (int) (x - fragment.removalView.getTranslationX());
								removalDownY = (int) (y - fragment.removalView.getTranslationY());

								editDownX = (int) (x - fragment.editView.getTranslationX());
								editDownY = (int) (y - fragment.editView.getTranslationY());

								tapPending = true;
								// the press itself is left to the view
								return handled;
							case MotionEvent.ACTION_MOVE:
								fragment.currentView.setTranslationX(x - viewDownX);
								fragment.currentView.setTranslationY(y - viewDownY);

								fragment.directorView.setTranslationX(x - directorDownX);
								fragment.directorView.setTranslationY(y - directorDownY);

								fragment.removalView.setTranslationX(x - removalDownX);
								fragment.removalView.setTranslationY(y - removalDownY);

								fragment.editView.setTranslationX(x - editDownX);
								fragment.editView.setTranslationY(y - editDownY);

								tapPending = false;
								return true;

							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
								Math.abs(x - viewDownX);
								Math.abs(y - viewDownY);

								// On release or cancel the geometry is written back as translation
								// divided by displayScale plus the crop offset. Example:
								// translationX 50, displayScale 2 and cropOffsetX 100 give tx 125.
								// The scale is likewise divided by displayScale.
								if (fragment.selectedItem != null) {
									// A text view also stores its current text size.
									if (fragment.currentView instanceof TextView) {
										fragment.currentView.setFocusableInTouchMode(false);
										fragment.selectedItem.textSize = ((StrokedTextView) fragment.currentView)
												.getTextSize();
									}
									fragment.selectedItem.tx = fragment.cropOffsetX + fragment.currentView.getTranslationX()
											/ fragment.displayScale;
									fragment.selectedItem.ty = fragment.cropOffsetY + fragment.currentView.getTranslationY()
											/ fragment.displayScale;
									fragment.selectedItem.decoScale = fragment.currentView.getScaleX() / fragment.displayScale;
									fragment.selectedItem.rotation = fragment.currentView.getRotation();
								}
								break;
							}
							handled = true;
						}
						return handled;
					}
				});

				// Dragging the director resizes and turns the view around its translation point,
				// which is recorded at the down event.
				fragment.directorView.setOnTouchListener(new OnTouchListener() {
					float startX, startY;
					float directorDownX, directorDownY;

					@Override
					public boolean onTouch(View view, MotionEvent ev) {
						int action = ev.getActionMasked();

						int x = (int) ev.getRawX();
						int y = (int) ev.getRawY();

						switch (action) {
						case MotionEvent.ACTION_DOWN:
							startX = fragment.currentView.getTranslationX();
							startY = fragment.currentView.getTranslationY();

							directorDownX = (int) (x - fragment.directorView.getTranslationX());
							directorDownY = (int) (y - fragment.directorView.getTranslationY());
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// On release this stores the same geometry as the view drag, plus the
							// text size for text views.
							if (fragment.selectedItem != null) {
								if (fragment.currentView instanceof TextView) {
									fragment.currentView.setFocusableInTouchMode(false);
									fragment.selectedItem.textSize = ((StrokedTextView) fragment.currentView).getTextSize();
									
									fragment.selectedItem.tx = fragment.cropOffsetX + fragment.currentView.getTranslationX()
											/ fragment.displayScale;
									fragment.selectedItem.ty = fragment.cropOffsetY + fragment.currentView.getTranslationY()
											/ fragment.displayScale;
									fragment.selectedItem.decoScale = fragment.currentView.getScaleX() / fragment.displayScale;
									fragment.selectedItem.rotation = fragment.currentView.getRotation();
								} else {
									fragment.selectedItem.tx = fragment.cropOffsetX + fragment.currentView.getTranslationX()
											/ fragment.displayScale;
									fragment.selectedItem.ty = fragment.cropOffsetY + fragment.currentView.getTranslationY()
											/ fragment.displayScale;
									fragment.selectedItem.decoScale = fragment.currentView.getScaleX() / fragment.displayScale;
									fragment.selectedItem.rotation = fragment.currentView.getRotation();
								}
							}
							break;
						case MotionEvent.ACTION_MOVE:
							// diff is the director's offset from the view's translation. Removal
							// mirrors it through that point, and edit gets it turned a quarter
							// turn, at (diffY, -diffX).
							float downx = x - directorDownX;
							float downy = y - directorDownY;
							float diffX = downx - startX;
							float diffY = downy - startY;
							fragment.directorView.setTranslationX(downx);
							fragment.directorView.setTranslationY(downy);
							fragment.removalView.setTranslationX(startX - diffX);
							fragment.removalView.setTranslationY(startY - diffY);
							fragment.editView.setTranslationX(startY - startY + diffY + startX);
							fragment.editView.setTranslationY(startY - (downx - startX));

							// When scaleX equals scaleY, this offset starts with length scale
							// times radius, so the scale carries on without a jump. The offset's
							// angle minus the corner angle gives the rotation.
							float scale = (float) Math.sqrt(diffX * diffX + diffY * diffY) / radius;
							float newAngle = (float) Math.toDegrees(Math.atan2(diffY, diffX));

							fragment.currentView.setScaleX(scale);
							fragment.currentView.setScaleY(scale);
							
							// The int division snaps the rotation to 10-degree steps, truncating
							// toward zero: 37 becomes 30 and -37 becomes -30.
							int temp = (int) (newAngle - angle);
							fragment.currentView.setRotation(temp / 10 * 10);
							break;
						}
						return true;
					}
				});
				
				fragment.editView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Edit forwards to the view's own click handling.
						fragment.currentView.performClick();
					}
				});

				fragment.removalView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// An ungrouped item exists only in this frame, so it is removed there
						// directly and the frame's highlight is toggled.
						if (!fragment.selectedItem.bGrouped) {
							// just remove from current frame.
							fragment.removeItem(fragment.currPos, fragment.selectedItem);
							removeCurrentView();
							fragment.frameAdapter.toggleSelection(fragment.currPos);
							fragment.frameAdapter.notifyDataSetChanged();
						} else {
							// remove all grouped item
							AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
							dialog.setTitle(R.string.msg_remove_all);
							dialog.setPositiveButton(R.string.all, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									// Removing from all frames also clears the selection and the
									// anchor, since the item is gone.
									fragment.removeDecoItem(fragment.selectedItem);
									
									removeCurrentView();
									fragment.frameAdapter.resetSelection();
									fragment.frameAdapter.setCurrentIndex(-1);
									fragment.frameAdapter.notifyDataSetChanged();

									fragment.selectedItem = null;
									fragment.prevPos = -1;
								}
							});
							dialog.setNegativeButton(R.string.curr, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Only this frame loses the id; the grouped item stays in
									// decoItems for the other frames.
									fragment.removeItem(fragment.currPos, fragment.selectedItem);
									// remove last View
									removeCurrentView();
									// update frame list;
									fragment.frameAdapter.toggleSelection(fragment.currPos);
									fragment.frameAdapter.notifyDataSetChanged();
								}
							});
							dialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				});
			}
		}
	}
}
