package com.velberia.email.widget.text.uilogic.editor.regressivesm;

import com.velberia.email.widget.text.uilogic.event.UIPEvent;

/**
 * state of state machine.
 * 
 * 
 */
public abstract class State {

  protected final RecognitionFlow mRecognitionFlow;
  
  /**
   * Each state keeps the flow that drives it and makes its transitions through that flow.
   */
  public State(RecognitionFlow recognitionFlow) {
    mRecognitionFlow = recognitionFlow;
  }

  /**
   * trigger to this state
   */
  public void onEnter() {
    
  }
  
  /**
   * trigger out of this state
   */
  public void onLeave() {
    
  }
  
  /**
   * reset the data & status of the state, state machine might runs again from
   * the start state.
   */
  public void reset() {
    
  }
  
  /**
   * event from external UI logic
   * @param event
   */
  public void onEvent(UIPEvent event) {
    
  }
  
}
