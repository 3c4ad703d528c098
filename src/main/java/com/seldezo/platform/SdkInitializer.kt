package com.seldezo.platform

import com.google.firebase.FirebaseApp

/**
 * Sets up the Google (Firebase) SDK the app's push messages, analytics, remote config and invite
 * links go through, for the application context: the default FirebaseApp is made when none exists
 * yet (without the SDK's init provider nothing else makes it). Run once when the application
 * hands it to the service registry (Analytics.setSdkInitializer).
 */
class SdkInitializer : Runnable {
    override fun run() {
        val context = AppServices.appContext
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context)
        }
    }
}
