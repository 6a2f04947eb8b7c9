package com.velberia.email.widget.text.uilogic;

import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

/**
 * purpose of action object is used to 
 * indicate or perform operation to data which 
 * may cause data transformation.
 * 
 */
public interface IAction {

  /**
   * indicate that an action had taken. 
   * user will be responsive for what happened
   * within the perform() call.
   * 
   * @throws RemoteException
   * @throws OperationApplicationException
   */
  void perform() throws OperationApplicationException, RemoteException;
  
  /**
   * get content resolver used by this action.
   * 
   * @return ContentResolver
   */
  public ContentResolver getResolver();
}
