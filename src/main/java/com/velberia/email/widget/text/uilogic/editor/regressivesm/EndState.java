/*
 * Last state of a RecognitionFlow; it holds a recognized flag and, on entry with that flag set,
 * calls onRecognise on the flow's recognizer.
 */
package com.velberia.email.widget.text.uilogic.editor.regressivesm;

import com.velberia.email.widget.text.uilogic.editor.IRecognizer;

public class EndState extends State {

  private boolean mIsRecognized;
 
  public EndState(RecognitionFlow flow, IRecognizer recognizer) {
    super(flow);
    mIsRecognized = false;
  }

  public boolean isIsRecognized() {
    return mIsRecognized;
  }

  public void setIsRecognized(boolean isRecognised) {
    mIsRecognized = isRecognised;
  }
  
  /* <override State> */
  
  public void onEnter() {
    if (mIsRecognized)
      mRecognitionFlow.getRecognizer().onRecognise();
  }
  
  /**
   * Clears the flag so that a run of the flow started again from its start state does not report
   * an earlier recognition.
   */
  public void reset() {
    mIsRecognized = false;
  }
  
  /* </override State> */
     
}
