/*
 * Hosts the shared editing screen for frame decorations. It works on copies of the activity's
 * frames and the activity's decoration items, shows the decorations of the selected frame over a
 * preview, and writes both lists back to GifInfo only in applyChanges. Tapping a frame in the list
 * seeks the player and rebuilds the overlay views through showDecoViews, which posts
 * updateRunnable to place the handles around the selected decoration. applyItem, copyItemToRange
 * and the paste bar attach an item to one frame, every other frame or a range of frames, either
 * sharing a grouped item's id or giving each frame a copy with a fresh id. The empty hooks
 * createDecoView, onViewReady, onPanelReady and onFramesReady are called in a fixed order from
 * onCreateView and onViewCreated.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.BaseFragment;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;
import com.fenvidor.media.gifmaker.gifedit.info.GifDecoItem;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.GifFramePlayer;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DecoBaseFragment extends BaseFragment {
	static final String TAG = DecoBaseFragment.class.getSimpleName();

	protected ArrayList<GifFrame> frames;
	protected ArrayList<GifDecoItem> decoItems;
	protected FrameEditAdapter frameAdapter;
	protected LinearLayout panelLayout;
	protected FrameLayout frameView;
	protected ImageView editView;
	protected ImageView directorView;
	protected ImageView removalView;
	protected ArrayList<View> decoViews = new ArrayList<View>();
	protected View currentView;
	protected View panelView = null;

	/**
	 * Id of the decoration to select on open, taken from the arguments or the saved state; -1
	 * selects nothing.
	 */
	protected int itemId = -1;
	protected int currPos;
	/**
	 * Anchor frame for a multi-frame paste. UpdateRunnable sets it to currPos when a decoration is
	 * selected, and -1 means there is no anchor, which makes a multi paste start at frame 0.
	 */
	protected int prevPos = -1;
	/**
	 * Set by applyItem; while it is true, back shows the apply dialog instead of closing the
	 * screen.
	 */
	protected boolean changed = false;
	protected int displayWidth;
	protected int displayHeight;
	protected float displayScale;
	
	/**
	 * Offset between the crop rectangle's center and the frame's center, in frame pixels; it is
	 * added to an item's stored position when a drag ends.
	 */
	protected float cropOffsetX = 0;
	protected float cropOffsetY = 0;

	protected GifDecoItem selectedItem = null;
	protected String picFramePath = null;

	/**
	 * Places the selection handles. One instance is shared across every post, so its radius and
	 * angle describe the last selected view it laid out.
	 */
	protected Runnable updateRunnable = new UpdateRunnable(this);
	
	/**
	 * Removes a decoration from every frame. A grouped item is one object whose id sits in many
	 * frames, so its id is dropped everywhere and the item is removed once. An ungrouped item has
	 * a separate copy in each frame sharing its groupId, so each frame loses its first id whose
	 * item has that groupId, and that copy leaves decoItems.
	 */
	void removeDecoItem(GifDecoItem decoItem) {
		if (decoItem == null) {
			return;
		}
		if (decoItem.bGrouped) {
			// grouped: remove the shared item from every frame.
			for (GifFrame frame : frames) {
				frame.mDecoItemIds.remove((Integer) decoItem.id);
			}
			decoItems.remove(decoItem);
		} else {
			// remove copy item in group.
			int groupId = decoItem.groupId;
			for (GifFrame frame : frames) {
				for (Integer id : frame.mDecoItemIds) {
					GifDecoItem item2 = findItemById(id, decoItems);
					if (item2 != null && item2.groupId == groupId) {
						// The break leaves the frame's id loop right after this removal, so the
						// loop never continues over the list it just changed; at most one copy is
						// removed per frame.
						frame.mDecoItemIds.remove((Integer) item2.id);
						decoItems.remove(item2);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Attaches an item to every frame between the two indexes, inclusive, given in either order.
	 * An ungrouped item gets a fresh copy in each frame, and the copy in the highest-indexed frame
	 * is returned. A grouped item's own id is added to each frame that lacks it, and the item
	 * itself is returned. Example: indexes 5 and 3 are swapped to the range 3..5, and an ungrouped
	 * item puts a new copy into frames 3, 4 and 5.
	 */
	private GifDecoItem copyItemToRange(int from, int to, GifDecoItem item) {
		// afterwards "from" holds the larger index and "to" the smaller one
		if (from <= to) {
			int tmp = to;
			to = from;
			from = tmp;
		}

		if (!item.bGrouped) {
			for (int i = to; i <= from; ++i) {
				GifFrame frame = frames.get(i);

				// The copy gets an id one above the highest id in use, read before it is appended.
				GifDecoItem item2 = item.copy(nextItemId(item));
				decoItems.add(item2);

				frame.mDecoItemIds.add(item2.id);
				// The last copy becomes the returned item so that later pastes continue from it;
				// the loop only reaches this break on its final index.
				if (i == from) {
					item = item2;
					break;
				}
			}
		} else {
			// don't add copy, just update frame decoItemIds.
			for (int i = to; i <= from; ++i) {
				GifFrame frame = frames.get(i);
				if (!frame.mDecoItemIds.contains(item.id)) {
					frame.mDecoItemIds.add(item.id);
				}
			}
		}
		return item;
	}
	
	/**
	 * Builds the frame list adapter over the player's frame cache, selects currPos, and wires taps
	 * and long presses. The layout may hold either a list or a grid, so the grid id is tried when
	 * the list id is absent.
	 */
	private void initFrameList(final View contentView) {
		GifEditActivity activity = (GifEditActivity) getActivity();
		final GifFramePlayer framePlayer = activity.getEditTool();
		AdapterView framesList = (AdapterView) contentView.findViewById(R.id.gif_frames);
		if (framesList == null) {
			framesList = (AdapterView) contentView.findViewById(R.id.gif_frames_grid);
		}

		int temp = GifApp.getListItemHeight(activity);
		frameAdapter = new FrameEditAdapter(activity, frames, framePlayer.getFrameCache(), temp);
		frameAdapter.selectPosition(currPos);
		frameAdapter.disableRemoval();
		framesList.setAdapter(frameAdapter);
		TextView emptyText = new TextView(getActivity());
		emptyText.setText(R.string.msg_empty_frame);
		framesList.setEmptyView(emptyText);

		framesList.setSelected(true);
		framesList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currPos = position;
				frameAdapter.selectPosition(currPos);
				frameAdapter.notifyDataSetChanged();
				framePlayer.seekToFrame(position, false, false);

				GifFrame frame = frames.get(currPos);
				showDecoViews(currPos, frame.mDecoItemIds);
				AppLogger.info(TAG, " viewCallback mDecoItemIds = " + frame.mDecoItemIds.size());
				// The paste bar is offered only while an item is selected and the tapped frame is
				// not already highlighted as holding it.
				if (selectedItem != null && !frameAdapter.isFrameSelected(currPos)) {
					showPasteBar(contentView);
				} else {
					hidePasteBar(contentView);
				}
			}
		});

		framesList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				currPos = position;
				frameAdapter.selectPosition(currPos);
				frameAdapter.notifyDataSetChanged();
				framePlayer.seekToFrame(position, false, false);

				GifFrame frame = frames.get(currPos);
				showDecoViews(currPos, frame.mDecoItemIds);
				if (selectedItem != null && !frameAdapter.isFrameSelected(currPos)) {
					// The range starts one step past the anchor, toward the pressed frame, so the
					// anchor, which already holds the item, is not pasted again. Example: prevPos
					// 2 and currPos 5 give 3, so frames 3..5. prevPos 4 and currPos 1 give 3, so
					// frames 1..3. With prevPos -1 the start is 0.
					int startIndex = (currPos < prevPos) ? prevPos - 1 : ((currPos == prevPos) ? prevPos
							: prevPos + 1);
					// Keeping the returned copy makes it the selection. updateCurrentView posts
					// updateRunnable, which then moves prevPos to this frame for the next paste.
					selectedItem = copyItemToRange(startIndex, currPos, selectedItem);
					currentView = createDecoView(selectedItem);
					updateCurrentView(false);
					hidePasteBar(contentView);
				} else {
					hidePasteBar(contentView);
				}
				return true;
			}
		});
	}

	/**
	 * Shows the paste bar and rebinds its three actions on every call, so each listener reads the
	 * current currPos, prevPos and selectedItem when tapped. The slide-in animation runs only when
	 * the bar was hidden.
	 */
	private void showPasteBar(final View contentView) {
		View pasteBar = contentView.findViewById(R.id.paste_bar);
		TextView pasteTv1 = (TextView) pasteBar.findViewById(R.id.action_1);
		TextView pasteTv2 = (TextView) pasteBar.findViewById(R.id.action_2);
		TextView close = (TextView) pasteBar.findViewById(R.id.action_close);

		pasteTv1.setText(R.string.paste);
		pasteTv2.setText(R.string.paste_multi);
		pasteTv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedItem != null) {
					// Single paste copies into the current frame only. The return value is not
					// kept, so selectedItem stays the item being copied.
					copyItemToRange(currPos, currPos, selectedItem);
					currentView = createDecoView(selectedItem);
					updateCurrentView(false);
					hidePasteBar(contentView);
				}
			}
		});
		pasteTv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedItem != null) {
					// Uses the same range rule as a long press on a frame.
					int startIndex = (currPos < prevPos) ? prevPos - 1 : ((currPos == prevPos) ? prevPos
							: prevPos + 1);
					selectedItem = copyItemToRange(startIndex, currPos, selectedItem);
					currentView = createDecoView(selectedItem);
					updateCurrentView(false);
					hidePasteBar(contentView);
				}
			}
		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePasteBar(contentView);
			}
		});

		if (pasteBar.getVisibility() != View.VISIBLE) {
			pasteBar.setVisibility(View.VISIBLE);
			pasteBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up));
		}
	}

	private void hidePasteBar(final View contentView) {
		View pasteBar = contentView.findViewById(R.id.paste_bar);
		if (pasteBar.getVisibility() == View.VISIBLE) {
			pasteBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down));
			pasteBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void close() {
		// Hides the three handles before the base close runs.
		directorView.setVisibility(View.GONE);
		editView.setVisibility(View.GONE);
		removalView.setVisibility(View.GONE);
		super.close();
	}

	/**
	 * Drops the item's id from one frame. An ungrouped item exists only in that frame, so it also
	 * leaves decoItems. A grouped item stays, since other frames may still hold its id.
	 */
	protected void removeItem(int position, GifDecoItem item) {
		if (item != null) {
			boolean result = frames.get(position).mDecoItemIds.remove((Integer) item.id);
			AppLogger.info(TAG, " removeItem   " + result);
			if (!item.bGrouped) {
				decoItems.remove((GifDecoItem) item);
			}
		}
	}

	// apply deco view to frames.
	protected void applyItem(final int seletedId, final GifDecoItem currItem, final int currPosition) {
		// Adds currItem to frames chosen by the radio button: the current frame, all frames, or
		// every other frame from currPosition on, then marks the edit as changed. Any highlighted
		// selection is cleared first. An ungrouped item goes into currPosition's frame as it is,
		// and every other target frame gets a copy with a new id. A grouped item's single id is
		// added to each target frame. An id matching no button adds nothing but still sets
		// changed.
		if (currItem != null) {
			if (prevPos != -1) {
				frameAdapter.resetSelection();
				prevPos = -1;
			}

			if (!currItem.bGrouped) {
				// add to current frame
				if (seletedId == R.id.radio_curr || seletedId == R.id.radio_curr_s) {
					GifFrame frame = frames.get(currPosition);
					frame.mDecoItemIds.add(currItem.id);

					Analytics.sendEvent("DecorateFragment", (currItem.type == GifDecoItem.TEXT) ? "text"
							: "sticker", "curr_no");
				} else {
					List<GifFrame> frameList = null;
					if (seletedId == R.id.radio_all || seletedId == R.id.radio_all_s) {
						// add to all frames.
						frameList = frames;

						Analytics.sendEvent("DecorateFragment", (currItem.type == GifDecoItem.TEXT) ? "text"
								: "sticker", "all_no");
					} else if (seletedId == R.id.radio_twinkle || seletedId == R.id.radio_twinkle_s) {
						// add to half of frames.
						frameList = new ArrayList<GifFrame>();
						// Takes every other frame starting at the current one: with 6 frames and
						// currPosition 1, this picks frames 1, 3 and 5.
						for (int i = currPosition; i < frames.size(); i += 2) {
							frameList.add(frames.get(i));
						}

						Analytics.sendEvent("DecorateFragment", (currItem.type == GifDecoItem.TEXT) ? "text"
								: "sticker", "twin_no");
					}

					if (frameList != null) {
						int pos = 0;
						for (GifFrame frame : frameList) {
							// the current frame keeps the original item, and every other frame
							// gets a copy.
							if (frame == frames.get(currPosition)) {
								frame.mDecoItemIds.add(currItem.id);
							} else {
								// new item, item2
								GifDecoItem item2 = currItem.copy(nextItemId(currItem));
								decoItems.add(item2);
								frame.mDecoItemIds.add(item2.id);
							}
							pos++;
						}
					}
				}
			} else {
				if (seletedId == R.id.radio_curr || seletedId == R.id.radio_curr_s) {
					GifFrame frame = frames.get(currPosition);
					frame.mDecoItemIds.add(currItem.id);

					Analytics.sendEvent("DecorateFragment", (currItem.type == GifDecoItem.TEXT) ? "text"
							: "sticker", "curr_group");
				} else {
					if (seletedId == R.id.radio_all || seletedId == R.id.radio_all_s) {
						// don't copy item, just add item to all frames.
						for (GifFrame frame : frames) {
							frame.mDecoItemIds.add(currItem.id);
						}

						Analytics.sendEvent("DecorateFragment",
								(currItem.type == GifDecoItem.TEXT) ? "text" : "sticker", "all_group");
					} else if (seletedId == R.id.radio_twinkle || seletedId == R.id.radio_twinkle_s) {
						// this it not copy item. just add.
						for (int i = currPosition; i < frames.size(); i += 2) {
							GifFrame frame = frames.get(i);
							frame.mDecoItemIds.add(currItem.id);
						}

						Analytics.sendEvent("DecorateFragment",
								(currItem.type == GifDecoItem.TEXT) ? "text" : "sticker", "twin_group");
					}
				}
			}
			frameAdapter.notifyDataSetChanged();
			changed = true;
		}
	}

	/**
	 * Returns one more than the largest id among item and all of decoItems. Example: an item with
	 * id 3 and existing ids 3 and 7 gives 8; after 8 is appended, the next call gives 9.
	 */
	private int nextItemId(GifDecoItem item) {
		int maxId = item.id;
		for (GifDecoItem it : decoItems) {
			maxId = Math.max(maxId, it.id);
		}
		return maxId + 1;
	}

	/**
	 * Linear scan that returns the first item with that id, or null when none matches.
	 */
	protected GifDecoItem findItemById(int decoId, ArrayList<GifDecoItem> items) {
		GifDecoItem item = null;

		for (GifDecoItem item2 : items) {
			if (item2.id == decoId) {
				item = item2;
				break;
			}
		}
		return item;
	}
	
	/**
	 * Rebuilds the overlay for one frame. It removes every deco view created earlier and the
	 * current view, hides the handles, then asks createDecoView for a view for each id in the
	 * frame's list. The view whose id equals the selected item's id becomes currentView, and
	 * updateRunnable is posted so the handles are placed on a later pass of the UI thread.
	 */
	protected void showDecoViews(int position, List<Integer> viewMatchIds) {
		int currItemId = (selectedItem != null) ? selectedItem.id : -1;
		AppLogger.info(TAG, " showDecoViewAll 1decoItem  %d childViews  %d    ", frameView.getChildCount(),
				decoViews.size());
		for (View decoView : decoViews) {
			frameView.removeView(decoView);
		}
		decoViews.clear();
		AppLogger.info(TAG, " showDecoViewAll 2decoItem  %d childViews  %d    ", frameView.getChildCount(),
				decoViews.size());
		if (currentView != null) {
			frameView.removeView(currentView);
			currentView = null;
		}
		directorView.setVisibility(View.GONE);
		editView.setVisibility(View.GONE);
		removalView.setVisibility(View.GONE);

		if (viewMatchIds != null) {
			for (int decoItemId : viewMatchIds) {
				// find item
				GifDecoItem item = findItemById(decoItemId, decoItems);
				AppLogger.info(TAG, " showDecoViewAll decoItem  %d currItemId  %d    ", decoItemId, currItemId);
				// create the view for the item
				View view = createDecoView(item);

				if (currItemId == decoItemId) {
					currentView = view;
				}
				decoViews.add(view);
			}
		}
		if (currentView != null) {
			currentView.post(updateRunnable);
		}
	}

	/**
	 * Hook that returns the view for one item; here it returns null. The result is added to
	 * decoViews, and UpdateRunnable casts the current view's tag to an Integer item id.
	 */
	protected View createDecoView(GifDecoItem item) {
		return null;
	}
	
	protected void onViewReady(View rootView) {
	}

	/**
	 * Unchecks every CheckedTextView in panelList, slides the open panel out and forgets it.
	 * Returns true only when a panel was open and panelList was given.
	 */
	protected boolean dismissPanel(LinearLayout panelList) {
		boolean dismissed = false;
		if (panelView != null && panelList != null) {
			for (int i = 0; i < panelList.getChildCount(); ++i) {
				View btn = panelList.getChildAt(i);
				if (btn != null && btn instanceof CheckedTextView) {
					((CheckedTextView) btn).setChecked(false);
				}
			}
			Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
			panelView.setVisibility(View.GONE);
			panelView.setAnimation(slideOut);
			dismissed = true;

			panelView = null;
		}
		return dismissed;
	}

	protected void onPanelReady(View subView) {
	}

	@Override
	public boolean onBackPressed() {
		// Always consumes back: unapplied changes open the apply dialog, and otherwise the screen
		// closes.
		if (changed) {
			showApplyDialog();
		} else {
			close();
		}
		return true;
	}

	@Override
	public void applyChanges() {
		// Replaces GifInfo's item and frame lists with this screen's lists, which is the only
		// point where edits reach the activity. It then returns the same data, the current
		// position, the frame path and the scale in a Bundle keyed by getDecoType.
		directorView.setVisibility(View.GONE);
		editView.setVisibility(View.GONE);
		removalView.setVisibility(View.GONE);

		GifEditActivity activity = (GifEditActivity) getActivity();
		activity.getGifInfo().mDecoItems.clear();
		activity.getGifInfo().mDecoItems.addAll(decoItems);
		activity.getGifInfo().mGifFrames.clear();
		activity.getGifInfo().mGifFrames.addAll(frames);
		activity.getGifInfo().picFramePath = picFramePath;

		Bundle result = new Bundle();
		result.putInt("position", currPos);
		result.putParcelableArrayList("tempDecoItems", decoItems);
		result.putParcelableArrayList("tempFrames", frames);
		result.putString("picFramePath", picFramePath);
		result.putFloat("displayScale", displayScale);
		returnResult(this.getDecoType(), result);
	}

	/**
	 * Refreshes the selected view from selectedItem and reposts updateRunnable so the handles
	 * follow it. With updateText true, a text view gets the item's text and an image view gets the
	 * sticker decoded from its file. If there is no sticker path, or decoding yields null, the
	 * method returns before posting and leaves the handles where they were.
	 */
	protected void updateCurrentView(boolean updateText) {
		if (currentView != null) {
			if (currentView instanceof AutofitTextView) {
				if (updateText) {
					((AutofitTextView) currentView).setText(selectedItem.text);
				}
			} else if (currentView instanceof ImageView) {
				if (updateText) {
					if (selectedItem.stickerPath != null) {
						Bitmap bmp = ImageUtil.decodeUri(320,
								196608, Uri.fromFile(new File(
										selectedItem.stickerPath)), getActivity().getContentResolver(), false);
						if (bmp == null) {
							return;
						}
						((ImageView) currentView).setImageBitmap(bmp);
					} else {
						return;
					}
				}
			}
			currentView.post(updateRunnable);
		}
	}
	
	protected int getLayoutRes() {
		return R.layout.frag_deco_text;
	}

	/**
	 * Key under which applyChanges returns its result.
	 */
	protected String getDecoType() {
		return "deco";
	}

	protected void onFramesReady() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// The fragment is retained across configuration changes, so frames and decoItems survive,
		// and onCreateView treats them being null as a fresh start.
		setRetainInstance(true);
		Bundle args = getArguments();
		if (args != null) {
			itemId = args.getInt("itemId");
			currPos = args.getInt("currPos");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.info(TAG, " DecoText  itmeId %d  ", itemId);
		// Saved state, when present, overrides the values read from the arguments in onCreate.
		if (savedInstanceState != null) {
			itemId = savedInstanceState.getInt("itemId");
			prevPos = savedInstanceState.getInt("prevPos");
			currPos = savedInstanceState.getInt("currPos");
			changed = savedInstanceState.getBoolean("isChanged");
		}
		AppLogger.info(TAG, " DecoText  itmeId %d  ", itemId);
		GifEditActivity activity = (GifEditActivity) getActivity();
		GifInfo gifInfo = activity.getGifInfo();
		// With no frames there is nothing to edit, so no view is created.
		if (gifInfo == null || gifInfo.mGifFrames == null || gifInfo.mGifFrames.size() == 0) {
			return null;
		} else {
			// A retained instance keeps its own lists, with any unapplied edits.
			boolean fresh = (frames == null || decoItems == null);
			if (fresh) {
				frames = new ArrayList<GifFrame>();
				decoItems = new ArrayList<GifDecoItem>();
			}
			// copy the lists of frames and items.
			if (fresh && gifInfo.mGifFrames != null) {
				// The frames are copies, so ids added to a frame's mDecoItemIds reach gifInfo only
				// through applyChanges; the items are the same GifDecoItem objects as gifInfo's.
				for (GifFrame frame : gifInfo.mGifFrames) {
					frames.add(frame.clone());
				}
			}
			if (fresh && gifInfo.mDecoItems != null) {
				decoItems.addAll(gifInfo.mDecoItems);
			}
			displayWidth = gifInfo.getDisplayWidth();
			displayHeight = gifInfo.getDisplayHeight();
			displayScale = gifInfo.getDisplayScale();
			if (gifInfo.mCropRect != null) {
				// Computes the crop rectangle's center minus half the frame size. Example: a frame
				// width of 400 with crop left 200 and right 400 gives (600 - 400) / 2 = 100.
				cropOffsetX = ((gifInfo.mCropRect.right + gifInfo.mCropRect.left) - gifInfo.getFrameWidth()) / 2f;
				cropOffsetY = (gifInfo.mCropRect.bottom + gifInfo.mCropRect.top - gifInfo.getFrameHeight()) / 2f;
			}
			// An id from the arguments selects its item; if no item has that id, selectedItem is
			// null.
			if (itemId >= 0) {
				selectedItem = findItemById(itemId, decoItems);
			}

			View rootView = inflater.inflate(getLayoutRes(), container, false);

			panelLayout = (LinearLayout) rootView.findViewById(R.id.layout_panel);

			frameView = (FrameLayout) rootView.findViewById(R.id.frame_view);
			directorView = (ImageView) frameView.findViewById(R.id.director);
			removalView = (ImageView) frameView.findViewById(R.id.removal);
			editView = (ImageView) frameView.findViewById(R.id.iv_edit);

			// The hooks run in this order: onViewReady before the frame list is built, and
			// onPanelReady after it.
			onViewReady(rootView);
			initFrameList(rootView);
			onPanelReady(rootView);
			return rootView;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("itemId", itemId);
		outState.putInt("prevPos", prevPos);
		outState.putInt("currPos", currPos);
		outState.putBoolean("isChanged", changed);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onFramesReady runs first. The overlay is built in a posted runnable, after the current
		// UI-thread work; that runnable fits frameView to the display size and shows the current
		// frame's decorations.
		onFramesReady();
		frameView.post(new Runnable() {

			@Override
			public void run() {
				GifFramePlayer.fitFrameToView(displayWidth, displayHeight,
						frameView, frameView);
				if (frames != null) {
					GifFrame frame = frames.get(currPos);
					showDecoViews(currPos, frame.mDecoItemIds);
				}
			}
		});
	}
}
