package com.talletia.zmail.htmleditor;

/**
 * Reports one tap of a ClickableSpinner to its ClickListener, on the spinner's UI thread.
 */
public class ClickThread extends Thread
{
  private final ClickableSpinner spinner;
  
  public ClickThread(ClickableSpinner spinner)
  {
    this.spinner = spinner;
  }
  
  @Override
  public void run()
  {
    final ClickListener listener = ClickableSpinner.getClickListener(this.spinner);
    if (listener != null) {
      this.spinner.post(listener::onClick);
    }
  }
}
