/*
 * Marks the PTT binder interface type and declares no methods of its own.
 */
package app.ipc;

import android.os.IInterface;

public interface PttService extends IInterface {
}
