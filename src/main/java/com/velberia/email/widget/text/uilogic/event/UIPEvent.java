package com.velberia.email.widget.text.uilogic.event;

import android.view.MotionEvent;

import com.velberia.email.widget.text.uilogic.IRequest;

/**
 * wrapper for motion events or request,IUserIntentParser only
 * receive UIPEvent object.event may lies in loop, cannot be recycled
 * once received.
 */
public class UIPEvent {

  private MotionEvent mMotionEvent;
  private IRequest mRequest;
  
  public final static int TYPE_UNKNOWN = -1;
  public final static int TYPE_REQUEST = 0;
  public final static int TYPE_POINTER = 1;
  public final static int TYPE_KEYBOARD = 2;
  
  private int mEventType;
  
  /*
   * indicate whether an event is handled by UIP engine, engine to realize
   * whether input event is effective
   */
  private boolean mIsHandled;
  
  /**
   * The constructor is package-private, so only classes in this package can create events.
   */
  UIPEvent() {
    mEventType = TYPE_UNKNOWN;
    mIsHandled = false;
  }
  
  /**
   * This puts back the constructor state and also drops the motion event and request references.
   */
  void recycle() {
    mEventType = TYPE_UNKNOWN;
    mIsHandled = false;
    mMotionEvent = null;
    mRequest = null;
  }
  
  public boolean isHandled() {
    return mIsHandled;
  }

  public void setHandled(boolean isHandled) {
    mIsHandled = isHandled;
  }
  
  public MotionEvent getMotionEvent() {
    return mMotionEvent;
  }

  public void setMotionEvent(MotionEvent motionEvent) {
    mMotionEvent = motionEvent;
    // The type follows the last setter called. A later setRequest changes the type but keeps this
    // motion event, and null gives TYPE_UNKNOWN.
    mEventType = motionEvent !=  null ? TYPE_POINTER : TYPE_UNKNOWN;
  }

  public IRequest getRequest() {
    return mRequest;
  }

  public void setRequest(IRequest request) {
    mRequest = request;
    mEventType = request != null ? TYPE_REQUEST : TYPE_UNKNOWN;
  }
    
}
