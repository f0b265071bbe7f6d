/*
 * Drag-and-drop handler for the frame grid. It accepts plain-text drags and auto-scrolls near the
 * grid's edges. On drop it either pastes at the drop point in selection mode or moves the single
 * dragged frame, whose position travels as clip text from FrameItemLongClickListener2. Leaving the
 * view outside selection mode toggles the dragged frame's check and hides the edit panel.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.util.Logger;

class FrameDragListener implements View.OnDragListener {
    final GifFrameFragment fragment;
    private final GridView gridView;

    FrameDragListener(final GifFrameFragment fragment, final GridView gridView) {
        this.fragment = fragment;
        this.gridView = gridView;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        boolean handled = false;
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Only drags whose clip declares text/plain are accepted. Returning false here
                // means this view gets no further events for that drag except its end.
                if (dragEvent.getClipDescription().hasMimeType("text/plain")) {
                    view.invalidate();
                    handled = true;
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                view.invalidate();
                handled = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Scroll the grid while dragging near its bottom or top edge
                float y = dragEvent.getY();
                // Within 200 px of the bottom the grid scrolls down 200 px over 300 ms. The else
                // condition reduces to y < 200 and scrolls up near the top. Example: with height
                // 1000, y 850 scrolls down, y 120 scrolls up and y 500 does neither.
                if (((float) view.getMeasuredHeight()) - y < 200.0f) {
                    this.gridView.smoothScrollBy(200, 300);
                } else if (((float) view.getMeasuredHeight()) - y > ((float) (view.getMeasuredHeight() - 200))) {
                    this.gridView.smoothScrollBy(-200, 300);
                }
                handled = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Outside selection mode, leaving the view toggles the dragged frame's check. A
                // failed toggle skips hideEditPanel.
                if (!this.fragment.adapter.isSelectionMode()) {
                    handled = true;
                    try {
                        // Only the drop carries the clip; the local state is the dragged view.
                        int position = this.gridView.getPositionForView((View) dragEvent.getLocalState());
                        this.fragment.adapter.toggleChecked(position);
                    } catch (Exception e) {
                        break;
                    }
                }
                this.fragment.hideEditPanel();
                handled = true;
                break;
            case DragEvent.ACTION_DROP:
                if (this.fragment.adapter.isSelectionMode()) {
                    // In selection mode the drop point is the paste target. The grid's selected
                    // flag is restored so item taps go back to toggling checks.
                    int pointToPosition = this.gridView.pointToPosition((int) dragEvent.getX(), (int) dragEvent.getY());
                    this.fragment.pasteAt(pointToPosition);
                    this.gridView.setSelected(true);
                } else {
                    handled = true;
                    try {
                        // The clip text is the source index written by the long-press handler.
                        int fromPosition = Integer.parseInt(dragEvent.getClipData().getItemAt(0).getText().toString());
                        GifFrame gifFrame = this.fragment.frames.get(fromPosition);
                        int pointToPosition = this.gridView.pointToPosition((int) dragEvent.getX(), (int) dragEvent.getY());
                        // A drop past the last frame aborts with handled true but skips the
                        // invalidate below.
                        if (pointToPosition > this.fragment.frames.size() - 1) {
                            handled = true;
                            break;
                        }
                        // Remove-then-insert: with frames [A, B, C, D], dragging 0 onto 2 gives
                        // [B, C, D] then [B, C, A, D]. A negative target, which pointToPosition
                        // returns over empty space, appends to the end.
                        if (fromPosition != pointToPosition) {
                            this.fragment.frames.remove(gifFrame);
                            if (pointToPosition < 0) {
                                pointToPosition = this.fragment.frames.size();
                            }
                            this.fragment.frames.add(pointToPosition, gifFrame);
                            this.fragment.adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any parse or index failure ends the drop without moving anything and
                        // without invalidating the view.
                        break;
                    }
                }
                view.invalidate();
                handled = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                view.invalidate();
                // The drop result is read and discarded; the end of a drag always reports handled.
                dragEvent.getResult();
                handled = true;
                break;
            default:
                // Unknown actions leave handled false.
                Logger.logWarn(GifFrameFragment.TAG, "Unknown action type received by OnDragListener.");
                break;
        }
        return handled;
    }
}
