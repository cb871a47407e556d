/*
 * A ListView that lets a row be dragged by its handle and dropped elsewhere, active only while a
 * drag or drop listener is set. onInterceptTouchEvent catches a press inside the handle's
 * horizontal span, copies the row into a floating ImageView added through WindowManager, and
 * records the source position and the offsets. onTouchEvent then moves that overlay, finds the row
 * under it, collapses the source row, opens a gap, reports each move to DragListener and
 * autoscrolls near the edges. On release it calls DropListener.drop, or in a fade mode discards a
 * drag let go far enough sideways. Finally removeDragView and resetItemViews restore the rows.
 */
package com.talbeTro.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbeTro.R;

/**
 * TouchListView extends ListView to add drag to reorder
 * functionality: an item is dragged by its drag handle and
 * dropped at a new position in the list.
 */


public class TouchListView extends ListView {
	private ImageView dragView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Adapter position where the drag began; dropPosition is the current target and is updated as
	 * the finger moves.
	 */
	private int srcPosition;
	private int dropPosition;
	/**
	 * Touch y minus the row's top, so the overlay stays under the finger at the point where the
	 * row was grabbed.
	 */
	private int itemOffsetY;
	/**
	 * Screen y minus view y, which converts list coordinates into the screen coordinates the
	 * overlay window uses.
	 */
	private int rawOffsetY;
	/**
	 * Set to 1, the overlay fades as the finger moves right and a release in the right quarter is
	 * discarded; set to 2, the same happens on the left; -1 turns fading off.
	 */
	private int fadeMode = -1;

	private DropListener dropListener;
	private DragListener dragListener;
	private Bitmap dragBitmap;
	
	/**
	 * Scratch rectangle reused on every event to avoid an allocation each time.
	 */
	private final Rect hitRect = new Rect();
	
	/**
	 * Height given to every row while dragging; expandedHeight is the height of the row that opens
	 * as the gap.
	 */
	private int collapsedHeight = -1;
	private int expandedHeight = -1;
	private int dragHandleId = -1;
	private int backgroundColor = 0xFF0000;

	private int listHeight;
	/**
	 * Autoscroll starts only above scrollUpperBound or below scrollLowerBound, both in list
	 * coordinates.
	 */
	private int scrollUpperBound;
	private int scrollLowerBound;
	private final int touchSlop;
	

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();		
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, TouchListViewAttrs.STYLEABLE, 0, 0);
			collapsedHeight = a.getDimensionPixelSize(0, 0);
			// The gap defaults to the collapsed height, so no row grows unless an expanded height
			// is set.
			expandedHeight = a.getDimensionPixelSize(1, collapsedHeight);
			dragHandleId = a.getResourceId(2, R.id.move_icon);			
			backgroundColor = a.getColor(3, 0xFF0000);
			fadeMode = a.getInt(4, -1);
			a.recycle();
		}
	}

	public TouchListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void removeDragView() {
		if (dragView != null) {
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			// The image is detached before the bitmap is recycled, so the view is not left holding
			// a recycled bitmap.
			dragView.setImageDrawable(null);
			dragView = null;
		}
		
		if (dragBitmap != null) {			
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}
	
	/**
	 * Walks the children by index, restoring the collapsed height and visibility. When the index
	 * runs past the children, a hard reset resets the adapter and restores the scroll offset. Both
	 * modes then lay out again and retry the same index, and the loop ends only when that retry
	 * also finds no child.
	 */
	private void resetItemViews(boolean hard) {
		int index = 0;
		View itemView;
		for (;;) {
			itemView = getChildAt(index);		
			if(itemView == null){
				if(hard){
					// Reset the child views of the ListView
					int firstVisPos = getFirstVisiblePosition();
					int offset = getChildAt(0).getTop();
					
					setAdapter(getAdapter());
					setSelectionFromTop(firstVisPos, offset);
				}
					
				layoutChildren();
				itemView = getChildAt(index);
				
				if(itemView == null)
					break;
			}				
			
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			params.height = collapsedHeight;
			itemView.setLayoutParams(params);
			itemView.setVisibility(View.VISIBLE);
			index++;
		}
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {		
		
		if (dragListener != null || dropListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int x = (int)ev.getX();
				int y = (int)ev.getY();
				
				int itemnum = pointToPosition(x, y);
				if (itemnum == AdapterView.INVALID_POSITION)
					break;

				// Child index is the adapter position minus the first visible position.
				View item = getChildAt(itemnum - getFirstVisiblePosition());

				// Example: touch y 130, row top 100, raw y 530 gives itemOffsetY 30 and rawOffsetY
				// 400, so the overlay's y of 500 is the row's top on screen.
				itemOffsetY = y - item.getTop();
				rawOffsetY = (int)ev.getRawY() - y;

				View dragHandle = item.findViewById(dragHandleId);
				
				Rect r = hitRect;
				r.left = dragHandle.getLeft();
				r.right = dragHandle.getRight();
				r.top = dragHandle.getTop();
				r.bottom = dragHandle.getBottom();

				// Only the horizontal span of the handle is tested; the vertical edges are copied
				// but not compared.
				if (r.left < x && x < r.right) {
					item.setDrawingCacheEnabled(true);
					// Create a copy of the drawing cache so that it does not get recycled
					// by the framework when the list tries to clean up memory
					Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
					// Clears any overlay left from an earlier drag before adding a new one.
					removeDragView();
					windowParams = new WindowManager.LayoutParams();
					windowParams.gravity = Gravity.TOP | Gravity.LEFT;

					int[] location = new int[2];
					this.getLocationOnScreen(location);
					windowParams.x = location[0];
					windowParams.y = y - itemOffsetY + rawOffsetY;

					windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					// The overlay takes neither focus nor touches, so the gesture keeps reaching
					// the list.
					windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;


					windowParams.format = PixelFormat.TRANSLUCENT;
					windowParams.windowAnimations = 0;

					ImageView v = new ImageView(getContext());

					v.setBackgroundColor(backgroundColor);
					v.setImageBitmap(bitmap);

					this.dragBitmap = bitmap;

					windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(v, windowParams);
					dragView = v;

					dropPosition = itemnum;
					srcPosition = itemnum;
					
					listHeight = getHeight();
					int touchSlop = this.touchSlop;
					// Example: height 900, y 100, slop 24 gives bounds of 76 and 600, so a drag
					// starting near an edge does not scroll until the finger moves past the slop.
					scrollUpperBound = Math.min(y - touchSlop, listHeight / 3);
					scrollLowerBound = Math.max(y + touchSlop, listHeight * 2 / 3);
					// Returns false without calling super; because dragView is now set,
					// onTouchEvent handles the rest of the gesture as a drag.
					return false;
				}

				// A press outside the handle leaves dragView null, so onTouchEvent falls back to
				// normal list handling.
				dragView = null;
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!(dragListener != null || dropListener != null) || dragView == null)
			return super.onTouchEvent(ev);		
		
		int action = ev.getAction(); 
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Rect r = hitRect;
			// The overlay's bounds are read before removeDragView clears dragView.
			dragView.getDrawingRect(r);
			removeDragView();
			
			// Example: overlay width 400 in mode 1, a release at x 320 (past 300) drops nothing
			// and rebuilds the rows.
			if (fadeMode == 1 && ev.getX() > r.left + (r.width() * 3 / 4)) {
				resetItemViews(true);				
				break;
			} else if (fadeMode == 2 && ev.getX() < (r.left + (r.width() / 4))) {
				resetItemViews(true);				
				break;				
			}
			
			// The listener is called only for a target inside the adapter's range.
			if (dropListener != null && dropPosition >= 0 && dropPosition < getCount()) {
				dropListener.drop(srcPosition, dropPosition);
			}
			
			resetItemViews(false);				

			break;

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int x = (int)ev.getX();
			int y = (int)ev.getY();

			int maxWidth = dragView.getWidth();		
						
			if(fadeMode == 1) {
				float alpha = 1.0f;
				if (x > (maxWidth / 2)) {
					// Example: width 400, x 300 gives (400-300)/200 = 0.5; at x 400 alpha reaches
					// 0. Mode 2 mirrors this, so x 100 gives 0.5.
					alpha = (float)(maxWidth - x) / (float)(maxWidth / 2);
				} 
				windowParams.alpha = alpha;
			} else if (fadeMode == 2) {
				float alpha = 1.0f;
				if (x < (maxWidth / 2)) {
					alpha = (float)(x) / (float)(maxWidth / 2);
				} 
				windowParams.alpha = alpha;
			}
			windowParams.y = y - itemOffsetY + rawOffsetY;
			windowManager.updateViewLayout(dragView, windowParams);

			int itemnum = -1;
			// Probe point is the overlay's top moved up a further 32 pixels.
			int adjustedy = y - itemOffsetY - 32;
			r = hitRect;

			// Find the visible child under the dragged item's position
			final int count = getChildCount();
			// Searches from the last child back, and the first row containing the probe wins.
			for (int index = count - 1; index >= 0; index--) {
				final View view = getChildAt(index);
				view.getHitRect(r);
				if (r.contains(0, adjustedy)) {
					final int firstVisPos = getFirstVisiblePosition();
					itemnum = firstVisPos + index;
					break;
				}
			}

			if (itemnum >= 0) {
				// Rows at or above the source shift down by one. Example: source 3, hovering row 2
				// gives 3, while hovering row 5 stays 5. Below the last row itemnum stays -1, and
				// the gap and autoscroll are left unchanged.
				if (itemnum <= srcPosition) {
					itemnum += 1;
				}
			} else if (adjustedy < 0) {
				itemnum = 0;
			}

			if (itemnum >= 0) {
				// Rows are relaid only on the first event or when the target changes.
				if (action == MotionEvent.ACTION_DOWN || itemnum != dropPosition) {
					if (dragListener != null) {
						// Receives the previous target and the new one before dropPosition is
						// updated.
						dragListener.drag(dropPosition, itemnum);
					}
					dropPosition = itemnum;
					final int newGapPosition = dropPosition - getFirstVisiblePosition();
					// Below the source the gap sits one row further down. Example: first visible
					// 0, source 2, drop 5 opens the gap at child 6.
					final int targetGapPosition = dropPosition > srcPosition ? newGapPosition + 1 : newGapPosition;
					final View srcView = getChildAt(srcPosition - getFirstVisiblePosition()); 
					
					int index = 0;
					View itemView;
					for (;;) {
						itemView = getChildAt(index);	
						
						if (itemView == null) 
							break;

						int height = collapsedHeight;
						int visibility = View.VISIBLE;
						if (itemView.equals(srcView)) {
							// Over its own slot the source row is hidden but keeps its height;
							// elsewhere it shrinks to 1 pixel.
							if(dropPosition == srcPosition)
								visibility = View.INVISIBLE;
							else
								height = 1;
						} else if (index == targetGapPosition
								&& dropPosition < getCount() - 1) {
							height = expandedHeight;
						}
						
						ViewGroup.LayoutParams params = itemView.getLayoutParams();
						params.height = height;
						itemView.setLayoutParams(params);
						itemView.setVisibility(visibility);
						index++;
					}
				}

				// When dragging off the top/bottom of the list, scroll the list up/down
				if (y >= listHeight / 3) {
					scrollUpperBound = listHeight / 3;
				}   
				if (y <= listHeight * 2 / 3) {
					scrollLowerBound = listHeight * 2 / 3;
				}
				
				int scrollSpeed = 0;
				// Example: height 900, lower bound 600: y above 750 scrolls 16 pixels, below that
				// 4.
				if (y > scrollLowerBound) {
					// scroll the list up a bit
					scrollSpeed = y > (listHeight + scrollLowerBound) / 2 ? 16 : 4;						
				} else if (y < scrollUpperBound) {
					// scroll the list down a bit
					scrollSpeed = y < scrollUpperBound / 2 ? -16 : -4;
				}
				
				if (scrollSpeed != 0) {
					// Scrolls by moving the row at mid-height up or down by scrollSpeed. If the
					// midpoint hits no row, a point further down is probed.
					int position = pointToPosition(0, listHeight/2);
					if (position == AdapterView.INVALID_POSITION) {
						position = pointToPosition(0, listHeight/2 + getDividerHeight() + 64);
					}
					View targetView = getChildAt(position - getFirstVisiblePosition());
					if (targetView != null) {
						setSelectionFromTop(position, targetView.getTop() - scrollSpeed);
					}
				}
			}

			break;
		}		
		// Every event is consumed while a drag is in progress.
		return true;		
	}


	/**
	 * Dragging stays enabled while either listener is set; clearing both restores plain list
	 * behaviour.
	 */
	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

}
