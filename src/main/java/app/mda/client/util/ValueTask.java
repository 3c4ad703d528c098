/*
 * Object-returning task whose run may throw RemoteException or MdaServiceException.
 */
package app.mda.client.util;

import android.os.RemoteException;

import app.mda.client.error.MdaServiceException;

public interface ValueTask {
	
	public Object run() throws RemoteException, MdaServiceException;
	
}
