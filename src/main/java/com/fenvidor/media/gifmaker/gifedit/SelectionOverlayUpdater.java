/*
 * Runnable posted to refresh the selection around the current item view. When no item is selected,
 * it resolves the GifTextItem from the view's Integer tag. It then marks in the frame adapter the
 * frames that hold the item (grouped) or an item with the same group id (ungrouped), and sets
 * lastPos to the current frame. Finally it places the directorView, removalView and editView
 * handles at corners of the item view's rotated, scaled box and attaches touch, click and
 * long-click listeners that receive this updater.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifTextItem;

class SelectionOverlayUpdater implements Runnable {
    final DecorateFragment fragment;
    /**
     * Half of the unscaled view diagonal in pixels, recomputed on each run; 1.0 is only the value
     * before the first run.
     */
    float halfDiagonal;
    /**
     * Angle of that diagonal from the horizontal, in degrees.
     */
    float diagonalAngle;

    SelectionOverlayUpdater(DecorateFragment fragment) {
        this.fragment = fragment;
        halfDiagonal = 1.0f;
        diagonalAngle = 0.0f;
    }

    @Override
    public void run() {
        if (fragment.currentItemView != null) {
            int id = (Integer) fragment.currentItemView.getTag();

            // A negative tag id is not looked up.
            if (fragment.currentItem == null && id >= 0) {
                fragment.currentItem = fragment.findTextItem(id);
            }

            if (fragment.currentItem != null) {
                if (fragment.currentItem.bGrouped) {
                    fragment.frameAdapter.clearSelectedFrames();

                    for (GifFrame frame : fragment.frames) {
                        // A grouped item is found by its own id in each frame's mGroupItems list.
                        if (frame.mGroupItems.contains(fragment.currentItem.id)) {
                            fragment.frameAdapter.addSelectedFrame(frame);
                        }
                    }

                    fragment.lastPos = fragment.currentFrameIndex;
                    fragment.frameAdapter.setCurrentPosition(fragment.lastPos);
                    fragment.frameAdapter.notifyDataSetChanged();
                } else {
                    fragment.frameAdapter.clearSelectedFrames();
                    for (GifFrame frame : fragment.frames) {
                        // An ungrouped item is matched through its group id, so frames holding any
                        // item of the same group are selected; addSelectedFrame is called once for
                        // each matching item in a frame.
                        for (int textId : frame.mGroupItems) {
                            GifTextItem item = fragment.findTextItem(textId);
                            // findTextItem may return null for an id with no item, and such ids
                            // are skipped.
                            if (item != null && item.groupId == fragment.currentItem.groupId) {
                                fragment.frameAdapter.addSelectedFrame(frame);
                            }
                        }
                    }

                    fragment.lastPos = fragment.currentFrameIndex;
                    fragment.frameAdapter.setCurrentPosition(fragment.lastPos);
                    fragment.frameAdapter.notifyDataSetChanged();
                }

                fragment.currentItemView.setVisibility(View.VISIBLE);

                float scale;
                float angle = fragment.currentItemView.getRotation();

                scale = fragment.currentItemView.getScaleX();
                // Place the handles at the corners of the rotated, scaled view
                float dx = fragment.currentItemView.getWidth() / 2.0f;
                float dy = fragment.currentItemView.getHeight() / 2.0f;
                // Example: a 200x100 view gives dx 100, dy 50, halfDiagonal about 111.8 and
                // diagonalAngle about 26.57 degrees.
                halfDiagonal = (float) Math.sqrt(dx * dx + dy * dy);
                diagonalAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                // Rotating the diagonal by the view's rotation and scaling it gives a corner
                // offset. At scale 1 and rotation 0, the 200x100 view gives xx1 100 and yy1 50,
                // the bottom-right corner, since y grows downward.
                float xx1 = (float) (scale
                        * halfDiagonal * Math.cos((diagonalAngle + angle) * 3.141592653589793 / 180));
                float yy1 = (float) (scale
                        * halfDiagonal * Math.sin((diagonalAngle + angle) * 3.141592653589793 / 180));

                // Offsets are added to the item view's translation, not to its layout position.
                float tx = fragment.currentItemView.getTranslationX();
                float ty = fragment.currentItemView.getTranslationY();
                fragment.directorView.setTranslationX(tx + xx1);
                fragment.directorView.setTranslationY(ty + yy1);
                // The removal handle takes the opposite corner, the negated offset: (-100, -50),
                // top-left, in the example.
                fragment.removalView.setTranslationX(tx - xx1);
                fragment.removalView.setTranslationY(ty - yy1);
                // Subtracting the diagonal angle gives a third corner: for the 200x100 example the
                // offset is (100, -50), the top-right.
                float xx2 = (float) (scale
                        * halfDiagonal * Math.cos((angle - diagonalAngle) * 3.141592653589793 / 180));
                float yy2 = (float) (scale
                        * halfDiagonal * Math.sin((angle - diagonalAngle) * 3.141592653589793 / 180));
                fragment.editView.setTranslationX(tx + xx2);
                fragment.editView.setTranslationY(ty + yy2);

                fragment.directorView.setVisibility(View.VISIBLE);
                fragment.removalView.setVisibility(View.VISIBLE);
                fragment.editView.setVisibility(View.VISIBLE);

                // Raised in this order, so editView ends on top and all three handles sit above
                // the item view.
                fragment.directorView.bringToFront();
                fragment.removalView.bringToFront();
                fragment.editView.bringToFront();

                // New listener instances replace the old ones on each run, and each is given this
                // updater.
                fragment.currentItemView.setOnTouchListener(new TouchDragListener(this));
                fragment.directorView.setOnTouchListener(new ImageTouchListener(this));
                fragment.editView.setOnClickListener(new PerformClickDelegate(this));
                fragment.removalView.setOnClickListener(new RefreshClickListener(this));
                fragment.removalView.setOnLongClickListener(new ClearAllLongClickListener(this));
            }
        }
    }
}
