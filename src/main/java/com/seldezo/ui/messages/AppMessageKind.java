package com.seldezo.ui.messages;

/**
 * Where an app message is shown: started as a screen once the session is ready (AutoLaunch), or
 * as the bar at the top of the main screen (PersistentNotification).
 */
public enum AppMessageKind {
    AutoLaunch,
    PersistentNotification
}
