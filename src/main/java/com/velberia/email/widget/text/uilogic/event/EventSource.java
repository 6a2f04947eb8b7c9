package com.velberia.email.widget.text.uilogic.event;

import android.view.MotionEvent;

import com.velberia.email.widget.text.uilogic.IRequest;
import com.velberia.email.widget.text.uilogic.IUserIntentParser;

/**
 * wraps up what event should be feed to the IUserIntentParser.
 * under MVC, EventSource knows where input event come from,either
 * external pointer class  or keyboard class.
 * 
 * 
 */
public class EventSource {

  private IUserIntentParser mUIP;
  private EventPool mEventPool;
  
  EventSource(IUserIntentParser uip) {
    mEventPool = new EventPool();
    mUIP = uip;
  }

  /**
   * when an user touch gesture performed,this method will be invoked
   */
  public boolean onTouchEvent(final MotionEvent motionEvent) {
    // The result is the handled flag as it stands after flowInto returns, so the handlers report
    // through setHandled.
    final UIPEvent uiEvent = mEventPool.getEvent();
    
    // Setting a non-null motion event also sets the type to TYPE_POINTER.
    uiEvent.setMotionEvent(motionEvent);
    mUIP.flowInto(uiEvent);
    return uiEvent.isHandled();      
  }
  
  /**
   * called when a request is issued.
   */
  public boolean onRequest(IRequest request) {
    final UIPEvent uiEvent = mEventPool.getEvent();
    
    // Setting a non-null request also sets the type to TYPE_REQUEST.
    uiEvent.setRequest(request);
    mUIP.flowInto(uiEvent);
    return uiEvent.isHandled();
  }
}
