/*
 * Declares one operation that takes a boolean flag and returns a Task.
 */
package com.google.android.gms.internal;

import com.google.android.gms.tasks.Task;

public interface zzeao {
    Task zzca(boolean flag);
}
