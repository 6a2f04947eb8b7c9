package com.velberia.email.widget.text;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * BitmapDrawable that also exposes itself through the Future interface,
 * to provide a simple programming model for handling resources.
 * 
 */
public abstract class FutureBitmapDrawable extends BitmapDrawable implements Future<BitmapDrawable> {

  /* <Indicate Variables> */
  private volatile boolean mCancelled = false;
  /* </Indicate Variables> */

  /**
   * Hook for subclasses to hand over the loaded Bitmap.
   * 
   * @param bitmap
   */
  protected void finish(Bitmap bitmap) {
  }
  
  /* <Future implements /> */
  
  @Override
  public BitmapDrawable get() throws InterruptedException, ExecutionException {
    return null;
  }

  @Override
  public BitmapDrawable get(long timeout, TimeUnit unit) throws InterruptedException,
      ExecutionException, TimeoutException {
    return null;
  }

  @Override
  public boolean isCancelled() {
    // The flag is volatile, so a value written on another thread is seen here without locking.
    return mCancelled;
  }

  @Override
  public boolean isDone() {
    return false;
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
	return false;
  }

  /* </Future implements /> */

}
