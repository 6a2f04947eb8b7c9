package com.velberia.email.widget.text.uilogic.editor;

import com.velberia.email.widget.text.uilogic.event.UIPEvent;

/**
 * Each event passes through three overridable stages; a subclass overrides only the stages it
 * needs.
 */
public abstract class EditorBase implements IEditor {

  // editors flow assistant classes.
  private IRecognizerChain mLocalOpChain;
  private IRecognizerChain mInterceptorOpChain;
  private IRecognizerChain mSelectionOpChain;
  
  /**
   * All three chains are created here, so none of them is null once construction ends.
   */
  public EditorBase() {
    mLocalOpChain = new IRecognizerChain();
    mInterceptorOpChain = new IRecognizerChain();
    mSelectionOpChain = new IRecognizerChain();
  }
  
  @Override
  public void active() {
  }

  @Override
  public void deactive() {
  }

  @Override
  public void flowInto(UIPEvent event) {                        
    // The order is fixed: local input first, then the interceptor, then selection. Local input may
    // change the edited data and so the interceptor's state, which is why the interceptor runs
    // after it.
    flowIntoLocal(event);
    flowIntoInterceptor(event);
    flowIntoSelection(event);
  }
  
  /**
   * mainly responsive for local input,such as user touch on the screen
   * 
   * overrides this method. 
   */
  protected void flowIntoLocal(UIPEvent event) {
  }
  
  /**
   * That input event should be handed by the interceptor,
   * interceptor will filter some requests. just like
   * VetoableChangeListener. some input event may change
   * states of directly manipulated data object, which may 
   * change the status of the interceptor, so the interceptor
   * should be notified here.
   * 
   * overrides this method.
   */
  protected void flowIntoInterceptor(UIPEvent event) {
    
  }
  
  /**
   * intra logic, selections changes here.
   * 
   * overrides this method, if intra logic supported
   */
  protected void flowIntoSelection(UIPEvent event) {
    
  }

  @Override
  public void installRecognizer(IRecognizer recognizer) {
  }

  @Override
  public IRecognizer removeRecognizer(IRecognizer recognizer) {
	return null;
}

  @Override
  public void installSubEditor(IEditor editor) {
    
  }

  @Override
  public IEditor removeSubEditor(IEditor editor) {
    return null;
  }

  @Override
  public void activeSubEditor(IEditor editor) {
    
  }

}
