/*
 * Callback that receives a ServiceBinder result.
 */
package com.seldezo.ui;

public interface ServiceConnectionListener {
    void onResult(ServiceBinder binder);
}
