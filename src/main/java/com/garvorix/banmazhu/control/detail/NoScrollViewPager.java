/*
 * A ViewPager whose swiping can be limited with toggleSlide. While sliding is on, ViewPager
 * handles touch interception as usual. While it is off, leftward moves are not intercepted and
 * other moves are, with the reference x updated on each intercepted move.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
	
    /**
     * Set by toggleSlide; true keeps ViewPager's normal interception.
     */
    private boolean isScroll = true;
    private boolean mRightCanSlide = true;
    private float beforeX;

	public NoScrollViewPager(Context context) {
		super(context);
	}
	

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void toggleSlide(boolean b) {
	  this.isScroll = b;
	}

	  @Override
	  public boolean onInterceptTouchEvent(MotionEvent event) {
	      if(!isScroll){
	          switch (event.getAction()) {
	              case MotionEvent.ACTION_DOWN:
	                  beforeX = event.getX();
	                  break;
	              case MotionEvent.ACTION_MOVE:
	                  float endX = event.getX();
	                  float disX = endX - beforeX;
	                  // A negative distance is a leftward move (x going from 200 to 150 gives
	                  // -50), and it is left to the child views.
	                  if(disX<0){
	                      return false;
	                  }
                      beforeX = event.getX();
	                  return true;
	          }
	          return super.onInterceptTouchEvent(event);
	      }else{
	          return super.onInterceptTouchEvent(event);
	      }
	  }

}
