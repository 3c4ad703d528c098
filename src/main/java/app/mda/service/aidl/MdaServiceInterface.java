/*
 * Binder interface for registering and unregistering StatusCallback objects under a string id,
 * registering a long token, fetching status text and checking a permission given as JSON.
 */
package app.mda.service.aidl;

import android.os.IInterface;

public interface MdaServiceInterface extends IInterface
{
  public int registerCallback(java.lang.String id, app.mda.service.aidl.StatusCallback callback);
  public int unregisterCallback(java.lang.String id, app.mda.service.aidl.StatusCallback callback);
  public int registerToken(java.lang.String id, long token);
  public java.lang.String getStatusText(java.lang.String id, long token, int errorCode, java.lang.String extra);
  public boolean checkPermission(java.lang.String permissionJson, java.lang.String id);
}
