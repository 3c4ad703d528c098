/*
 * Holds process-wide shared state as top-level properties. Properties marked lateinit must be
 * assigned before their first read, or Kotlin throws UninitializedPropertyAccessException.
 * Nullable ones may stay unset, so readers must handle null, and the rest start with default
 * instances until replaced. All are plain mutable fields with no synchronisation.
 */
package com.seldezo.platform

import android.content.Context
import android.content.Intent

import app.collections.EntryDescriptor
import app.contacts.DefaultContactController
import app.contacts.DefaultContactManager
import app.lifecycle.AppStateTracker
import app.transport.ConnectionCallbacks
import app.ui.mode.TextLog
import app.ui.mode.UiModeStore

import com.seldezo.client.core.ButtonManager
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.NoOpFormatter
import com.seldezo.client.core.NotificationHandler
import com.seldezo.client.core.NullSettingsStore
import com.seldezo.client.core.UserSettings
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.ValueProvider
import com.seldezo.client.core.clientstate.ClientStateStore
import com.seldezo.client.core.dispatch.CallEnvironment
import com.seldezo.client.core.messages.MessageEnvironment
import com.seldezo.client.core.messages.MessageHandler
import com.seldezo.ui.ContactListSource
import com.seldezo.ui.addon.AddOnRegistry

/** Контекст приложения */
lateinit var appContext: Context

var locked = false

/** Возвращает копию сохранённого интента */
var launchIntent: Intent? = null
    get() = field?.let { Intent(it) }

var foreground = false

/**
 * lateinit: this must be assigned during startup before any code posts work through it.
 */
lateinit var uiRunner: Dispatcher

var logger: EntryDescriptor = DefaultListener()

var secondaryLogger: EntryDescriptor = NoOpCallback()

var network: ClientSession? = null

/**
 * FileStream.createFolder reports its errors through whatever instance is assigned here.
 */
var fileStore: AppLog = NullLogger()

var contactsCache: ValueProvider? = null

/**
 * lateinit: reading this before it is set throws.
 */
lateinit var config: SettingsProvider

var timeSource: UserSettings = NullSettingsStore()

var history: TextLog? = null

var deviceInfo: MessageFormatter = NoOpFormatter()

var contacts: Alerter? = null

var navigator: ContactListSource? = null

var voiceChannels: ClientStateStore? = null

var alertManager: CallEnvironment? = null

var messageQueue: MessageEnvironment? = null

var notifications: ConnectionCallbacks? = null

var messageHandler: MessageHandler? = null

var mediaController: NotificationHandler? = null

lateinit var addOnRegistry: AddOnRegistry

/**
 * Top-level vals are initialised when this file's facade class loads. Touching any property here
 * therefore constructs this manager once, with the two ServiceStateAction values passed in as STOP
 * then START.
 */
val notifyHub: DefaultContactController = DefaultContactManager(CurrentAccountProvider, ClientIdProvider, ClientProvider, ServiceStateAction.STOP, ServiceStateAction.START)

lateinit var uiManager: UiModeStore

/**
 * Built once on first read, with HolderProvider as the initializer. Kotlin's default lazy mode
 * synchronises, so concurrent first reads still create one instance.
 */
val stateTracker: AppStateTracker by lazy(HolderProvider)

lateinit var pttButtons: ButtonManager

/** The Bluetooth headset (SCO audio) manager, once the audio platform has made one. */
var headset: BluetoothHeadsetManager? = null
