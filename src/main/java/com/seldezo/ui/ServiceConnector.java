package com.seldezo.ui;

/**
 * The main screen's connection to the main service; it binds like any ServiceBinder.
 */
public class ServiceConnector extends ServiceBinder {
    public ServiceConnector() {
        super();
    }
}
