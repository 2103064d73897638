/*
 * Horizontal paging container that places its children side by side and shows one page-width at a
 * time. onInterceptTouchEvent takes over a gesture once the finger has moved far enough sideways.
 * onTouchEvent then drags the content and, on release, snaps to a neighbouring page by fling speed
 * or to the nearest page. smoothScrollToPage animates through the Scroller, which computeScroll
 * advances frame by frame, and reports page changes to the listener. The current page is kept
 * under "screen" in the "DownloadSettings" preferences, read back in the constructor and reapplied
 * on every measure.
 */
package com.hj.bwfy1.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class WorkSpace extends ViewGroup {	
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private VelocityTracker velocityTracker; //用于判断甩动手势
    private float lastTouchX;	
    private Scroller scroller;
    private int currentPage;
    /**
     * While not REST, move events are intercepted straight away, so onTouchEvent gets the rest of
     * the gesture.
     */
    private int touchState = TOUCH_STATE_REST;
    private float downX;

    private int touchSlop;
    /**
     * Horizontal scroll times pageStride, refreshed on each scroll change; e.g. x=720 gives 3600.
     */
    private int scaledScroll=0;
    private int pageStride =5;
    private SelectionListener pageChangeListener;  /*切换页面的监听器*/
    /**
     * Set once a move is intercepted; it switches dispatchDraw to drawing each child directly.
     */
    private boolean dragging = false;
    
    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveCurrentPage(){
    	prefsEditor.remove("screen");
    	prefsEditor.putInt("screen", this.currentPage);
    	prefsEditor.commit();
    }

    public WorkSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences("DownloadSettings",
				 Context.MODE_PRIVATE);
		prefsEditor=prefs.edit();
        scroller = new Scroller(context);
        // Not clamped here; onMeasure scrolls to this page as stored.
        currentPage = prefs.getInt("screen", 0);
        this.touchSlop = ViewConfiguration.get(super.getContext())
			    .getScaledTouchSlop();
	}

	/**
	 * Clamps to a real page, e.g. 3 children and 5 give 2. The animation takes twice the distance
	 * in ms, e.g. 720 px takes 1440 ms. If the view already sits at that page's offset, nothing
	 * happens, and the listener is not called.
	 */
	public void smoothScrollToPage(int whichScreen) {
		//滚动到某个页面
        int newPage=Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        if (getScrollX() != newPage * getWidth()) {
			final int delta = newPage * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			if(this.currentPage!=newPage && this.pageChangeListener!=null){
			    this.pageChangeListener.onSelected(newPage);
			}
			currentPage = newPage;
			// Invalidating leads to computeScroll, which moves the view for each frame of the
			// animation.
			super.invalidate();
		}
	}

	/**
	 * 设置页面切换监听器
	 * @param listener
	 */
	public void setPageChangeListener(SelectionListener listener) {
	    
	    this.pageChangeListener = listener;
    }

    /**
     * Jumps without animation and without notifying the listener; before layout the width is 0, so
     * the view stays at 0 until onMeasure reapplies the page.
     */
    public void jumpToPage(int whichScreen) {
        currentPage = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        scrollTo(currentPage * super.getWidth(), 0);
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; postInvalidate requests the next frame until it ends.
        if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			super.postInvalidate();
		}
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(this.dragging){
            final int t = this.getChildCount();
            for (int i = 0; i < t; i++) {
                    View view = super.getChildAt(i);
                    super.drawChild(canvas, view, super.getDrawingTime());
            }
        }else {
            super.dispatchDraw(canvas);
        }
        
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */

        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE)
				&& (touchState != TOUCH_STATE_REST)) {
			return true;
		}

        final float x = ev.getX();

        switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
				// A touch that lands during a running animation is intercepted at once, so
				// onTouchEvent can stop that animation.
				touchState = scroller.isFinished() ? TOUCH_STATE_REST
						: TOUCH_STATE_SCROLLING;
				this.downX=ev.getX();
				break;

			case MotionEvent.ACTION_MOVE:
			    // Moves under 100 raw pixels from the down point are ignored whatever the touch
			    // slop, e.g. 60 px is not intercepted.
			    if(Math.abs(ev.getX() - this.downX)<100){
			        break;
			    }
                // lastTouchX is not updated on moves here, so this is the distance from the down
                // point, at least 100.
                final int xDiff = (int) Math.abs(lastTouchX - x);
				if (xDiff > this.touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
				this.dragging = true;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				dragging = false;
				touchState = TOUCH_STATE_REST;
				break;
        }
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children go left to right from 0 and GONE children take no slot; page maths assumes each
        // child is as wide as this view.
        int childLeft = 0;
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    //测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
        	// Each child gets the parent's own spec, so each page fills the full width.
        	getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Reapplies the page offset after each measure, e.g. page 2 at width 720 scrolls to 1440.
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.e("ScrollLayout", "event down!");
				if(!scroller.isFinished())	{
					scroller.abortAnimation();
				}
				lastTouchX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves left, which scrolls toward later pages; there is
				// no clamp, so the content can be dragged past either end until release.
				final int deltaX = (int) (lastTouchX - x);
				lastTouchX = x;
				scrollBy(deltaX, 0);
				break;

               case MotionEvent.ACTION_UP:
                        Log.e("ScrollLayout", "event : up");
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        // 1000 gives pixels per second; above 600 (finger moving right) goes back
                        // one page.
                        velocityTracker.computeCurrentVelocity(1000);
                        int velocityX = (int) velocityTracker.getXVelocity();
                        Log.e("ScrollLayout", "velocityX:" + velocityX);

                        if (velocityX > 600 && currentPage > 0) {
                                Log.e("ScrollLayout", "snap left");
                                smoothScrollToPage(currentPage - 1);
                        } else if (velocityX < -600
					&& currentPage < getChildCount() - 1) {
				Log.e("ScrollLayout", "snap right");
				smoothScrollToPage(currentPage + 1);
			} else {
				final int screenWidth = getWidth();
				// Rounds to the nearest page, e.g. width 720 and scrollX 1000 give (1000+360)/720
				// = 1.
				int whichScreen = (getScrollX() + (screenWidth / 2))
						/ screenWidth;
				smoothScrollToPage(whichScreen);
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			// No break: falls into the CANCEL case, which sets REST again. A cancel alone neither
			// snaps nor recycles the tracker.
			touchState = TOUCH_STATE_REST;

			case MotionEvent.ACTION_CANCEL:
				touchState = TOUCH_STATE_REST;
        }

        // Claims every event so the rest of the gesture keeps arriving here.
        return true;
    }
    
    @Override
    public void scrollTo(int x, int y) {
        // Skips unchanged positions; otherwise it updates scaledScroll and notifies scroll
        // listeners.
        if (getScrollX() != x || getScrollY() != y) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			super.scrollTo(x, y);
			this.scaledScroll=x*this.pageStride;
			onScrollChanged(x, y, oldX, oldY);
			
			invalidate();
		}
	}
}
