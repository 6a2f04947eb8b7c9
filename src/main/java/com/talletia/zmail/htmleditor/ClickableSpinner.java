/*
 * Spinner that reports taps to a ClickListener on top of its normal touch handling. onTouchEvent
 * notes where the finger went down and whether it moved, and on release calls fireClick. fireClick
 * starts a new ClickThread built on this spinner, but only when a listener is set and the view is
 * enabled. Every event is then handed to Spinner unchanged.
 */
package com.talletia.zmail.htmleditor;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;


public class ClickableSpinner
  extends Spinner
{
  private ClickListener clickListener;
  /**
   * Raw screen position of the last ACTION_DOWN; only its y is compared on release.
   */
  private Point downPoint = new Point();
  /**
   * Set by any ACTION_MOVE and cleared by the release that follows it, so each gesture starts
   * unmoved.
   */
  private boolean touchMoved = false;
  
  public ClickableSpinner(Context context)
  {
    super(context);
  }
  
  public ClickableSpinner(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public ClickableSpinner(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  /**
   * With no listener, or with the view disabled, the tap is dropped and no thread is started.
   */
  private void fireClick()
  {
    if ((this.clickListener != null) && (isEnabled())) {
      new ClickThread(this).start();
    }
  }
  
  public static ClickListener getClickListener(ClickableSpinner spinner)
  {
    return spinner.clickListener;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int x = (int)event.getRawX();
    int y = (int)event.getRawY();
    switch (event.getAction())
    {
    // getAction() is not masked, so extra-finger events fall to default.
    case MotionEvent.ACTION_DOWN:
      this.downPoint.x = x;
      this.downPoint.y = y;
      break;
    case MotionEvent.ACTION_UP:
      if (this.touchMoved)
      {
        // after a move, only count it as a click if the finger stayed within 20px vertically
        if ((y - this.downPoint.y <= 20) && (this.downPoint.y - y <= 20)) {
          fireClick();
        }
        this.touchMoved = false;
        break;
      }
      fireClick();
      break;
    case MotionEvent.ACTION_MOVE:
      this.touchMoved = true;
      break;
    default:
      break;
    }
    // Returning the parent's result keeps Spinner's own handling for every event, so a counted
    // click also reaches the base spinner.
    return super.onTouchEvent(event);
  }
  
  public void setClickListener(ClickListener listener)
  {
    this.clickListener = listener;
  }
}
