/*
 * Callback told when an operation starts, completes with a ResultCode, or is cancelled.
 */
package app.mda.client.impl.callback;

import app.mda.client.model.ResultCode;

/**
 * Internal helper interface
 */
public interface ActionCallback {

  public void onStart();
  
  public void onComplete(ResultCode resultCode);
  
  public void onCancel();
}
