/*
 * Binder callback for status changes (token, error code, extra text) and typed text messages.
 */
package app.mda.service.aidl;

import android.os.IInterface;

public interface StatusCallback extends IInterface
{
  public void onStatusChanged(long token, int errorCode, java.lang.String extra);
  public void onMessage(int msgType, java.lang.String text);
}
