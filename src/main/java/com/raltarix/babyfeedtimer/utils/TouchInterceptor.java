/*
 * Lets the user reorder list rows by dragging them from a grab area at the right edge of each row.
 * On ACTION_DOWN, onInterceptTouchEvent copies the row into a bitmap shown in a floating window.
 * onTouchEvent then moves that window, works out the drop slot, resizes rows to open a gap there
 * and scrolls near the edges. On release it reports srcPos and dragPos to the DropListener and
 * restores the row heights. Dragging needs a DropListener, and rows must be RelativeLayouts of
 * normalHeight pixels.
 */
package com.raltarix.babyfeedtimer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raltarix.babyfeedtimer.R;

/** ListView subclass that mediates drag and drop resorting of items. */
public class TouchInterceptor extends ListView {
	/**
	 * The floating copy of the grabbed row. startDrag adds it and stopDrag removes it; it is
	 * non-null only while a drag is active.
	 */
	private ImageView dragView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Holds FLING, SLIDE or TRASHCAN, and starts as -1. Only setTrashcan changes it. It decides
	 * how moveDragView places and fades the floating view.
	 */
	private int dragState;
	
	private DropListener dropListener;
	
	// Optional drawable whose level reflects where the item is being dragged
	private Drawable trashcan;
	
	/**
	 * The bitmap is held while the drag lasts and recycled in stopDrag.
	 */
	private Bitmap dragBitmap;

	private int dragPos;      // where the dragged item would currently be dropped
	private int srcPos;       // where was the dragged item originally
	private int touchOffsetX; // at what offset inside the item did the user grab it
	private int touchOffsetY; // at what offset inside the item did the user grab it
	/**
	 * The gap between screen and view coordinates at touch-down, used to place the floating window
	 * in screen space.
	 */
	private int rawOffsetX;
	private int rawOffsetY;

	private int upperScrollBound; // dragging above this y scrolls the list
	private int lowerScrollBound; // dragging below this y scrolls the list
	
	/**
	 * The list height captured on ACTION_DOWN; the scroll bounds and scroll speed use this value.
	 */
	private int listHeight;

	private GestureDetector gestureDetector;
	private static final int FLING = 0;
	private static final int SLIDE = 1;
	private static final int TRASHCAN= 2;
	/**
	 * Row heights in pixels: the normal height, and the expanded height of the row that opens the
	 * gap at the drop slot.
	 */
	private int normalHeight;
	private int halfNormalHeight;
	private int expandedHeight;
	/**
	 * A scratch rectangle reused during touch handling.
	 */
	private Rect boundsRect = new Rect();
	/**
	 * The drag's starting scroll bounds are kept at least this far from the touch point.
	 */
	private final int touchSlop;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragState = -1;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		Resources resources = getResources();
		normalHeight = resources.getDimensionPixelSize(R.dimen.normal_height);
		halfNormalHeight = normalHeight / 2;
		expandedHeight = resources.getDimensionPixelSize(R.dimen.expanded_height);

	}

	/**
	 * The bounds only move back to the thirds once the finger passes them. For example, with
	 * listHeight 900 and touch-down at y 200, upperScrollBound starts at 200 minus the slop and
	 * becomes 300 once y reaches 300.
	 */
	private void updateScrollBounds(int y) {
		int h = listHeight;
		if (y >= h / 3) {
			upperScrollBound = h / 3;
		}
		if (y <= h * 2 / 3) {
			lowerScrollBound  = h * 2 / 3;
		}
	}
	
	/** 
	 * Adjusts the heights and visibility of the visible items so that
	 * a gap opens where the dragged item would be dropped.
	 */
	private void updateItemHeights() {
		// Child index of the row to expand. When dragging downward the hidden source row still
		// takes a slot above the gap, so the index moves one further.
		int displacement =  dragPos - getFirstVisiblePosition();
		if (dragPos > srcPos) {
				displacement += 1;	
		}
		int headerViewCount = getHeaderViewsCount();
		
		View src = getChildAt(srcPos - getFirstVisiblePosition());
		
		int position = 0;
		while (true)
		{
			int height;
			int visibility = VISIBLE;
			View item = getChildAt(position);
			if (item == null) {
				break;
			}
			
			height = normalHeight;
			// A drop slot inside the headers opens the gap at the first row after them instead.
			if ((dragPos < headerViewCount) && (position == headerViewCount)) {
				if (item.equals(src))
				{
					visibility = INVISIBLE;
				}
				else
				{
					height = expandedHeight;
			    }
			}
			else if (item.equals(src))
			{
				// The source row is hidden in place when it has not moved or is the last item;
				// otherwise it shrinks to 1 px so the list closes up around it.
				if ((dragPos == srcPos) || (getPositionForView(item) == (getCount() - 1))) {
					visibility = INVISIBLE;
				} else {
					height = 1;
				}
			}
			else {
				if (position == displacement) {
					// No gap opens over a header or at the last position.
					if ((dragPos >= headerViewCount) && (dragPos < (getCount() - 1))) {
						height = expandedHeight;
					}
				}
			}
			
			ViewGroup.LayoutParams params = item.getLayoutParams();
			params.height = height;
			item.setLayoutParams(params);
			item.setVisibility(visibility);
			position += 1;
		}
	}
	
	/** 
	 * Moving item with selected drag method 
	 * @param eventX
	 * @param eventY
	 */
	private void moveDragView(int eventX, int eventY) {
		float alpha;
		// In SLIDE mode the view fades once it passes its middle. For example, width 400 and
		// eventX 300 give (400 - 300) / 200 = 0.5.
		if (dragState == SLIDE) {
			int width = dragView.getWidth();
			int w = width / 2;
			if (eventX > w)
			{
				alpha = ((float) (width - eventX)) / w;
			} else
			{
				alpha = 1.0f;
			}
			windowParams.alpha = alpha;
		}
		
		if ( (dragState == TRASHCAN) || (dragState == FLING) ){				
			windowParams.x = eventX - touchOffsetX + rawOffsetX;
		} else { // SLIDE or no drag mode set
			windowParams.x = 0;
		}
		windowParams.y = eventY - touchOffsetY + rawOffsetY;
		windowManager.updateViewLayout(dragView, windowParams);
		if (trashcan != null) 
		{
			// Check whether you want to highlight the trash.
			int width = dragView.getWidth();
			// The trashcan level is 2 in the bottom quarter of the list, 1 when x passes a quarter
			// of the drag view's width, and 0 otherwise.
			if (eventY > getHeight() * 3 / 4)
			{
				trashcan.setLevel(2);
			}
			else
			{
				if ( (width > 0) && (eventX > width / 4)) {
					trashcan.setLevel(1);
				} else {
					trashcan.setLevel(0);
				}
			}
		}
	}
	
	private int pointToDropPosition(int point) {
		// point - touchOffsetY is where the grabbed row's top edge now is, so the probe sits half
		// a row above it.
		int displacement = point - touchOffsetY - halfNormalHeight;
		int position = findChildPosition(0, displacement);
		
		// A hit at or before srcPos moves one slot down. A miss above the list gives 0, and a miss
		// below gives -1, which onTouchEvent ignores.
		if (position >= 0) {
			if (position <= srcPos) {
			    position += 1;
			} 
		} else if (displacement < 0) {
			position = 0;
		}
		
		return position;
	}
	
	/** 
	 * Get the list location of the item at this y-location 
	 */
	private int findChildPosition (final int x, final int y) {
		// A point above the list is retried one row lower, and the row before that hit is
		// returned. If that fails, the negative y is tested directly and can still match a first
		// row that is partly scrolled off.
		if (y < 0) {
			int childPos = findChildPosition(x, y + normalHeight);
			if (childPos > 0) {
				return childPos - 1;
			}
		}
		Rect frame = boundsRect;
		// Children are scanned from last to first. The result is the adapter position (first
		// visible position plus child index), or -1 when no hit rectangle contains the point.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}
		return -1;

	}
	
	private void startDrag (Bitmap bm, final int x, final int y) {
		// Any earlier drag is cleared first, so only one floating view exists at a time.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - touchOffsetX + rawOffsetX;
		windowParams.y = y - touchOffsetY + rawOffsetY;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The floating window neither takes focus nor receives touches, so touch events keep
		// reaching the list.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		
		Context context = getContext();
		ImageView v = new ImageView(context);
		int backGroundColor = context.getResources().getColor(R.color.dragndrop_background);
		v.setBackgroundColor(backGroundColor);
		v.setPadding(0, 0, 0, 0);
		v.setImageBitmap(bm);
		dragBitmap = bm;

		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(v, windowParams);
		dragView = v;
	}
	
	private void stopDrag() {
		// Each step checks for null, so with no active drag this only resets the trashcan level.
		if (dragView != null)
		{
				dragView.setVisibility (GONE);
				WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(dragView);
				dragView.setImageDrawable(null);
				dragView = null;
		}
		if (dragBitmap != null) {
			// The image view lets go of the bitmap before it is recycled.
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if (trashcan  != null) {
			trashcan.setLevel(0);
		}
	}
	
	private void resetItemHeights(boolean restoreSelection) {
		int index = 0;
		// Walks the children, restoring normal height and visibility. When it runs past the last
		// child it forces a layout to create the remaining rows, and stops once that layout yields
		// no child at the index.
		while (true) {
			View view = getChildAt(index);
			if (view == null)
			{
				// Resetting the adapter rebuilds the rows from data, and the saved first position
				// and top offset keep the scroll from jumping.
				if (restoreSelection) {
					int first = getFirstVisiblePosition();
					int offset = getChildAt(0).getTop();
					setAdapter(this.getAdapter());
					setSelectionFromTop(first, offset);
				}

				// If layout throws IllegalStateException, view stays null and the walk ends.
				try {
					layoutChildren(); // force children to be recreated where needed
					view = getChildAt(index);
				} catch(IllegalStateException e) {
				}
				if (view == null) {
					return;
				}
			}
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = normalHeight;
			view.setLayoutParams(params);
			view.setVisibility(View.VISIBLE);
			index += 1;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent (MotionEvent event) {
		if (dropListener != null)
		{
			int action = event.getAction();
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
			{
				int x = (int)event.getX();
				int y = (int)event.getY();
				// A touch outside every row falls through to normal ListView handling.
				int itemNumber = pointToPosition(x, y);
				if (itemNumber == AdapterView.INVALID_POSITION) {
					break;
				}
				RelativeLayout item = (RelativeLayout)getChildAt(itemNumber - getFirstVisiblePosition());
				// The grab offsets keep the floating view at the same place under the finger as it
				// moves.
				touchOffsetX = x - item.getLeft();
				touchOffsetY = y - item.getTop();
				rawOffsetX = (int) event.getRawX() - x;
				rawOffsetY = (int) event.getRawY() - y;

				// Only start a drag when the touch lies within the grab area at the item's right edge
				int grabHandlerMinX = item.getRight() - getResources().getDimensionPixelSize(R.dimen.grab_width);
				// A touch left of the handle clears any leftover drag and falls through.
				if (x <= grabHandlerMinX) {
					stopDrag();
					break;
				}

				item.invalidate();
				item.setDrawingCacheEnabled(true);

				// The drawing cache is copied so the floating image does not change when the row
				// redraws; stopDrag recycles this copy.
				Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
				startDrag(bm, x, y);
				dragPos = itemNumber;
				srcPos = itemNumber;
				listHeight = getHeight();
				// The thirds of the list are pushed past the touch point by the slop. For example,
				// y 100, slop 24 and height 900 give an upper bound of 76, so a drag that starts
				// near an edge does not scroll at once.
				upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
				lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
				return false;
			}
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// Events are handled here only during a drag; otherwise ListView scrolling and clicks work
		// as usual.
		if ((dropListener != null) && (dragView != null)) {
			int action = event.getAction(); 
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The floating view's bounds are read before stopDrag removes it.
				Rect r = boundsRect;
				dragView.getDrawingRect(r);
				stopDrag();

				// In SLIDE mode, releasing past three quarters of the drag view's width cancels
				// the move and rebuilds the rows instead of dropping.
				if ((dragState == SLIDE) && (event.getX() > r.right * 3 / 4)) {
					resetItemHeights(true);
					break;
				}
				// The drop is reported only for a valid adapter position, and the listener is
				// expected to reorder its data.
				if (dropListener != null && dragPos >= 0 && dragPos < getCount()) {
					dropListener.drop(srcPos, dragPos);
				}
				resetItemHeights(false);
				break;

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int x = (int)event.getX();
				int y = (int)event.getY();
				moveDragView(x, y);
				// A drop slot of -1, below the rows, skips both the gap update and the scrolling.
				int drop = pointToDropPosition(y);
				if (drop >= 0) {
					// Rows are resized only on the first event or when the drop slot changes.
					if (action == MotionEvent.ACTION_DOWN || drop != dragPos) {
						dragPos = drop;
						updateItemHeights();
					}
					updateScrollBounds(y);
					int upperBound = upperScrollBound;
					int lowerBound = lowerScrollBound;
					if (y > lowerBound)
					{
						// scroll the list up a bit
						int count = getCount();
						int scrollDistance = 1;
						if (getLastVisiblePosition() < count - 1) {
							// With lowerBound 600 and listHeight 900 the midpoint is 750, so y 800
							// scrolls 16 px per step and y 700 scrolls 4. Once the last item is
							// visible it scrolls 1 px.
							scrollDistance = y > (lowerBound + listHeight) / 2 ? 16 : 4;
						}
						smoothScrollBy(scrollDistance, 30);
					}
					else if (y < upperBound) {
						// Above the upper bound the list scrolls back 4 px, or 16 px in the top
						// half of that zone.
						int scrollDistance = -4;
						if (y < upperBound / 2) {
							scrollDistance = -16;
						}
						// Scrolls only if the list is not already at its very top.
						if ((getFirstVisiblePosition() != 0) || (getChildAt(0).getTop() < getPaddingTop()))
						{
							//Scroll the list down a bit 
							smoothScrollBy(scrollDistance, 30);
						}
					}
				}
				break;
				 
			}

		// Every event is consumed while a drag is active.
		return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Setting a trashcan also switches to TRASHCAN mode, in which the floating view follows the
	 * finger sideways too.
	 */
	public void setTrashcan(Drawable trash) {
		trashcan = trash;
		dragState = TRASHCAN;
	}

	public void setDragListener(DragListener l) {
	}

	/**
	 * A non-null listener turns dragging on.
	 */
	public void setDropListener(DropListener l) {
		this.dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
	}
	/**
	 * This interface is a drag listener
	 *
	 */
	public interface DragListener {
	}


	/** 
	 * Callback for an item dropped at a new position
	 */
	public interface DropListener {
		/**
		 * from is the row's starting position srcPos, and to is the dragPos where it was released.
		 */
		void drop (int from, int to);
	}


	/** 
	 * Listener for removed items
	 * */
	public interface RemoveListener {
		
	}	  
}
