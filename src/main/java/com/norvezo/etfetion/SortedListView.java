/*
 * Adds drag-to-reorder to a ListView when a drag or drop listener is set. A touch-down on a row
 * copies that row into a bitmap shown in a floating window. onTouchEvent then moves that window
 * with the finger, resizes rows to open a gap at the target and scrolls near the edges. On up or
 * cancel the window is removed, the drop listener gets the start and target positions, and the
 * rows return to the collapsed height. A non-null dragView marks a drag in progress.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.content.res.TypedArray;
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

public class SortedListView extends ListView {

	private Rect hitRect = new Rect();

	/**
	 * Stays -1 until the first expanded row stores its original top padding here; later resets
	 * restore every row to that padding.
	 */
	private int savedPaddingTop = -1;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private ImageView dragView;
    private Bitmap dragBitmap;
	/**
	 * touchOffsetY is the finger's distance below the row top, and rawYOffset is the screen offset
	 * of the list. A touch at y 150 in a row topped at 120, on a list at screen y 200, gives 30
	 * and 200, so the window goes to y 150 - 30 + 200 = 320.
	 */
	private int touchOffsetY;
	private int rawYOffset;
	private int viewHeight;
	private int upperScrollBound;
	private int lowerScrollBound;
	private final int touchSlop;

	private int startPosition;
    private int dropPosition;
    
    private int collapsedHeight;
    private int expandedHeight;
    private Drawable dragBackground;

    private DropListener dropListener;
    private DragListener dragListener;
    private GestureDetector gestureDetector;

	public SortedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		if (attrs != null) {
			// attribute indices: collapsed height, expanded height, drag background
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SortedListView, 0, 0);
            collapsedHeight = a.getDimensionPixelSize(0, 0);
            // The expanded height defaults to twice the collapsed one. With no attrs both heights
            // stay 0 and there is no drag background.
            expandedHeight = a.getDimensionPixelSize(1, collapsedHeight * 2);
            dragBackground = a.getDrawable(3);
            a.recycle();
		}
	}

	@Override
	protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
		// Negative heights are MATCH_PARENT or WRAP_CONTENT; giving each row a fixed height lets
		// the drag code resize and reset rows.
		if (params.height < 0) {
			params.height = collapsedHeight;
		}
		super.attachViewToParent(child, index, params);
    }	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragListener != null || dropListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int pos = pointToPosition(x, y);
				if (pos != -1) {
					ViewGroup vg = (ViewGroup) getChildAt(pos - getFirstVisiblePosition());
					touchOffsetY = y - vg.getTop();
					rawYOffset = (int) ev.getRawY() - y;
					vg.setDrawingCacheEnabled(true);
					// removeDragView runs before dragBitmap is reassigned, so it recycles only a
					// leftover snapshot and never this new copy.
					Bitmap bm = Bitmap.createBitmap(vg.getDrawingCache());
					removeDragView();
					dragParams = new WindowManager.LayoutParams();
					dragParams.gravity = Gravity.TOP;
					dragParams.x = 0;
					dragParams.y = y - touchOffsetY + rawYOffset;
	
					dragParams.height = LayoutParams.WRAP_CONTENT;
					dragParams.width = LayoutParams.WRAP_CONTENT;
					dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
					dragParams.format = PixelFormat.TRANSLUCENT;
					dragParams.windowAnimations = 0;
	
					Context context = getContext();
					ImageView iv = new ImageView(context);
					iv.setBackgroundDrawable(dragBackground);
					iv.setImageBitmap(bm);
					dragBitmap = bm;
	
					windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(iv, dragParams);
					dragView = iv;
	
					dropPosition = pos;
					startPosition = dropPosition;
					viewHeight = getHeight();
					
					int touchSlop = this.touchSlop;
					// Height 900, y 100 and slop 16 give bounds min(84, 300) = 84 and max(116,
					// 600) = 600, so small moves near the start do not scroll.
					upperScrollBound = Math.min(y - touchSlop, viewHeight / 3);
					lowerScrollBound = Math.max(y + touchSlop, viewHeight * 2 / 3);
					// Not intercepting leaves the down event to normal dispatch; with dragView now
					// set, onTouchEvent treats later events as drag moves.
					return false;
				} 
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Scans children from last to first for the one whose hit rectangle holds the point, and
	 * returns -1 if none does. For a point above the top, it answers the position before the one
	 * found one collapsed row lower: with height 60, y -20 is tested at 40, and a hit on 5 yields
	 * 4. A result of 0 or -1 falls through to the scan.
	 */
	private int hitTestPosition(int pointX, int pointY) {
		if (pointY < 0) {// above the first row: test one row lower
			int tempPos = hitTestPosition(pointX, pointY + collapsedHeight);
			if (tempPos > 0) {
				return tempPos - 1;
			}
		}

		Rect frame = hitRect;
		int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(pointX, pointY))
				return i + getFirstVisiblePosition();
		}
		return -1;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}

		if ((dragListener != null || dropListener != null) && dragView != null) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				Rect r = hitRect;
				dragView.getDrawingRect(r);
				removeDragView();
				if (dropListener != null && dropPosition >= 0 && dropPosition < getCount()) {
					dropListener.onDrop(startPosition, dropPosition);
				}
				// Resets each child to the collapsed height, the saved padding and visible. A
				// missing child triggers one layoutChildren call to pick up new rows before the
				// loop ends.
				int i = 0;
				while (true) {
					View v = getChildAt(i);
					if (v == null) {
						layoutChildren();
						v = getChildAt(i);
						if (v == null) {
							break;
						}
					}

					ViewGroup.LayoutParams params = v.getLayoutParams();
					params.height = collapsedHeight;
					if (savedPaddingTop != -1 ) {
						v.setPadding(v.getPaddingLeft(), savedPaddingTop, v.getPaddingRight(), v.getPaddingBottom());
					}
					v.setLayoutParams(params);
					v.setVisibility(View.VISIBLE);
					i++;
				}

				return true;
			}
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE: {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				dragParams.y = y - touchOffsetY +rawYOffset;
				windowManager.updateViewLayout(dragView, dragParams);

				// The test point is 32 pixels above the snapshot's top edge.
				int dy = y - touchOffsetY - 32 ;
				int hitPos = hitTestPosition(0, dy);
				// Targets at or above the start shift down one: with start 5, a hit on 3 gives 4
				// and a hit on 4 gives 5, the unmoved place. Hits below the start are kept, and no
				// hit while above the top gives 0.
				if (hitPos >= 0 && hitPos <= startPosition) { //向前拖动
					hitPos++;
				}else if (hitPos < 0 && dy < 0) {
					hitPos = 0;
				}
				
				if (hitPos >= 0) {
					if (action == MotionEvent.ACTION_DOWN || hitPos != dropPosition) {
						if (dragListener != null) {
							DragListener listener = dragListener;
							int previousPosition = dropPosition;
						}
						dropPosition = hitPos;
						// This is the child index of the row that expands. When moving down it is
						// one further on, because the dragged row still sits above it: first
						// visible 0, start 2 and target 5 give 6.
						int last = dropPosition - getFirstVisiblePosition();
						if (dropPosition > startPosition) //向下移动
							last++;
						View cur = getChildAt(startPosition - getFirstVisiblePosition());

						for (int i = 0;; i++) {
							View v = getChildAt(i);
							if (v == null)
								break;

							int height = collapsedHeight;
							int visibility = View.VISIBLE;
							// The dragged row is hidden while unmoved; otherwise it shrinks to 1
							// pixel so it takes almost no space.
							if (v.equals(cur)) {
								if (dropPosition == startPosition) {
									visibility = View.INVISIBLE; //消失
								} else {
									height = 1; //保留
								}
							} else if (i == last ) { 
								// The last adapter position never expands.
								if (dropPosition < getCount() - 1) {
									height = expandedHeight;
								} 
							}
							
							ViewGroup.LayoutParams params = v.getLayoutParams();
							params.height = height;
							v.setLayoutParams(params);
							
							// Extra top padding of collapsedHeight pushes the row's content down,
							// so the empty part of the taller row shows above it as the gap.
							if (height == expandedHeight) {
								if (savedPaddingTop == -1) {
									savedPaddingTop = v.getPaddingTop();
								}
								v.setPadding(v.getPaddingLeft(), savedPaddingTop +collapsedHeight,
										v.getPaddingRight(), v.getPaddingBottom());
							} else {
								if (savedPaddingTop != -1) {
									v.setPadding(v.getPaddingLeft(), savedPaddingTop, v.getPaddingRight(), v.getPaddingBottom()); 
								}
							}
							v.setVisibility(visibility);
						}
					}

					// Once the finger reaches the middle third, a bound set nearer the edge on
					// touch-down widens back to the third.
					int halftop = viewHeight / 3;
					if( y >= halftop ){
						upperScrollBound = halftop;
					}
					int halfbottom = viewHeight * 2 / 3;
					if( y <= halfbottom ){
						lowerScrollBound = halfbottom;
					}
					
					// Scrolls 4 pixels per event past a bound and 16 past the midpoint beyond it:
					// with height 900 and lower bound 600, y 700 gives 4 and y 800, above 750,
					// gives 16.
					int move = 0;
					if (y > lowerScrollBound) {
						move = 4;
						if (y > (viewHeight + lowerScrollBound) / 2) {
							move *= 4;
						}

					} else if (y < upperScrollBound) {
						move = -4;
						if (y < upperScrollBound / 2) {
							move *= 4;
						}
					}
					if (move != 0) {
						// Scrolling re-places the row at the vertical middle with its top shifted
						// by -move. If the middle falls on a divider, a point 64 pixels below the
						// divider is tried. If both miss, getChildAt gets a negative index and
						// returns null, so nothing scrolls.
						int pos = pointToPosition(0, viewHeight / 2);
						if (pos == AdapterView.INVALID_POSITION) {
							pos = pointToPosition(0, viewHeight / 2 + getDividerHeight() + 64);
						}
						View v = getChildAt(pos - getFirstVisiblePosition());
						if (v != null) {
							int newport = v.getTop() - move;
							setSelectionFromTop(pos, newport);
						}
						
					}
				}
				return true;
			}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void removeDragView() {
		if (dragView != null) {
			WindowManager vm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			vm.removeView(dragView);
			
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

    public void setDragListener(DragListener listener) {
    	this.dragListener = listener;
    }
    
    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

}
