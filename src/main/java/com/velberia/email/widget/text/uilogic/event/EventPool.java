package com.velberia.email.widget.text.uilogic.event;

public class EventPool {

  private int mSize;
  
  EventPool() {
    
  }
  
  /**
   * return an event to the event pool,event will be recycled
   * for latter use. after this calling, the MotionEvent or IRequest
   * references held by the event are cleared.
   * 
   * @param event to be recycled
   */
  public void returnEvent(UIPEvent event) {
    // recycle clears the type, the handled flag and both references. The caller must not use the
    // event after returning it.
    event.recycle();
  }
  
  public void setPoolSize(int size) {
    mSize = size;
  }
  
  public UIPEvent getEvent() {
    return null;
  }
  
}
