package com.seldezo.platform

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.seldezo.ui.MainActivity

/**
 * The launcher shortcut (Android 7.1+) that opens the talk screen of the signed-in account. It is
 * rebuilt with the current language by [update] and removed when the account signs out.
 */
class AppShortcuts private constructor() {

    /** Publishes the talk shortcut while an account is signed in, labelled in the current language. */
    fun update(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        val manager = context.getSystemService(ShortcutManager::class.java) ?: return
        if (AppServices.client?.isSignedIn() != true) {
            manager.removeAllDynamicShortcuts()
            return
        }
        val intent = Intent(context, MainActivity::class.java)
            .setAction(Intent.ACTION_MAIN)
            .putExtra("com.seldezo.openTalkScreen", true)
        val label = AppServices.getStrings().get("menu_talk")
        val shortcut = ShortcutInfo.Builder(context, TALK_ID)
            .setShortLabel(label)
            .setIcon(Icon.createWithResource(context, context.applicationInfo.icon))
            .setIntent(intent)
            .build()
        manager.dynamicShortcuts = listOf(shortcut)
    }

    companion object {
        private const val TALK_ID = "talk"
        private val instance = AppShortcuts()

        @JvmStatic
        fun get(context: Context): AppShortcuts = instance

        /** Removes the shortcuts; they belong to the account that signed out. */
        @JvmStatic
        fun reset() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
            AppServices.appContext.getSystemService(ShortcutManager::class.java)?.removeAllDynamicShortcuts()
        }
    }
}
