/*
 * Turns PTT and emergency button broadcasts into press, release and latch events on the PttInput
 * instance. onReceive first drops the broadcast when it has no action, no client session, a
 * locked-out restriction or no PttInput. It then works out whether pressing should leave the app
 * hidden and tries a fixed chain of handlers, each guarded by the handled flag, so the first
 * handler that matches an action wins. Each handler derives a key code from the KeyEvent extra, a
 * ButtonMap or the keyCodeForAction lookup chain. It then calls pressKey, releaseKey or latchKey,
 * which find or build a PttButton in the channel manager before dispatching.
 */
package com.seldezo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.KeyEvent

import com.seldezo.client.core.Analytics
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ButtonMode
import com.seldezo.core.CoreConstants
import com.seldezo.platform.AppServices
import com.seldezo.platform.BuildInfo
import com.seldezo.platform.buttons.AltButtonMap
import com.seldezo.platform.buttons.BroadcastButtonParser
import com.seldezo.platform.buttons.ButtonIntentParser
import com.seldezo.platform.buttons.DefaultButtonMap
import com.seldezo.platform.buttons.ExtKeyCodes
import com.seldezo.platform.buttons.HardwareKeys
import com.seldezo.platform.buttons.GalmerioKeys
import com.seldezo.platform.buttons.MiscKeyCodes
import com.seldezo.platform.buttons.PttChannel
import com.seldezo.platform.buttons.SonimKeys
import com.seldezo.platform.buttons.SosKeyCodes
import com.seldezo.platform.buttons.VendorDeviceCheck
import com.seldezo.platform.input.ButtonEvent
import com.seldezo.platform.input.PttInput
import com.seldezo.platform.plugins.PluginHost
import com.seldezo.platform.plugins.PluginRegistry
import com.seldezo.pttbuttons.ButtonMap
import com.seldezo.platform.input.PressType
import com.seldezo.ui.buttons.KeyEventHelper

import lib.core.util.StringCompare

import java.util.Locale

/**
 * Receives PTT button events from other apps or broadcasts from devices with
 * allowed hardware keys.
 */
class PttButtonReceiver : BroadcastReceiver()
{
	/**
	 * Every handler below runs only while handled is false, so the order of the blocks decides
	 * precedence. For example, PTT_KEY_DOWN is also in PTT_DOWN_ACTIONS, but the first block
	 * swallows it while the ignoreSonimPttButton setting is on.
	 */
	override fun onReceive(context: Context, intent: Intent) {
		val action = intent.action

		AppServices.logger().debug("(PTT) Received ptt button broadcast with action: $action")

		// hasExtra checks only whether the extra is present, so any value, even false, starts
		// keepHidden as true.
		var keepHidden = intent.hasExtra("com.seldezo.stayHidden")

		AppServices.logger().debug("(PTT) Extras: ${intent.extras}")

		if (action == null) {
			AppServices.logger().info("(PTT) Missing the action")
			return
		}

		val session = AppServices.clientSession()
		val settings = AppServices.settings()

		// Broadcasts that arrive before the session exists are dropped, not queued.
		if (session == null) {
			AppServices.logger().info("(PTT) App is initializing")
			return
		}

		if ((PluginRegistry.current() as PluginHost).getRestrictions().value!!.contains(CoreConstants.lockedOut)) {
			AppServices.logger().info("(PTT) App is locked out")
			return
		}

		val channelManager = AppServices.channelManager()
		val pttInput = Analytics.pttInput()
		if (pttInput == null) {
			AppServices.logger().info("(PTT) No ${PttInput::class.java.name} instance provided to handle PTT key")
			return
		}

		// When the foregroundOnPtt setting has a value, it overrides the broadcast extra. A
		// setting of true gives keepHidden false, which lets pressKey bring the app forward.
		val isServerAppInForeground = settings.foregroundOnPtt()
		val hasForegroundFlag = isServerAppInForeground.hasValue()
		if (hasForegroundFlag) {
			keepHidden = !(isServerAppInForeground.value as Boolean)
			AppServices.logger().debug("(PTT) Ptt button server app foreground flag: ${!keepHidden}")
		} else {
			AppServices.logger().debug("(PTT) Ptt button broadcast hidden flag: $keepHidden")
		}

		var handled = false

		// Handle Sonim devices.

		if (!handled) {
			// These up and down intents are consumed without any dispatch once
			// ignoreSonimPttButton is true. The key-event branch further down sets that setting
			// the first time one of its three actions carries a KeyEvent.
			if ((PTT_KEY_DOWN.equals(action, true) || PTT_KEY_UP.equals(action, true)) && settings.getBoolean("ignoreSonimPttButton")) {
				AppServices.logger().debug("(PTT) Skip sonim ptt intent")
				handled = true
			}
		}

		if (!handled) {
			// The toggle presses when the session's channel service has no current channel and
			// releases otherwise. Both paths use the key code from keyCodeFromIntent.
			if ("com.seldezo.ptt.toggle".equals(action, true)) {
				// Toggle PTT button.
				if (session.channelService().currentChannel() == null) {
					pressKey(keyCodeFromIntent(action, intent), null, pttInput, keepHidden)
				} else {
					releaseKey(keyCodeFromIntent(action, intent), null, pttInput)
				}

				handled = true
			}
		}

		if (!handled) {
			// The default map is consulted before any of the device-specific branches. It claims
			// the action whenever the map knows its key code.
			handled = dispatchMappedAction(action, intent, keepHidden, pttInput, DefaultButtonMap.buttons)
		}

		if (!handled) {

			// Handle Galmerio and Kodiak devices.

			if (PTT_BUTTON_GALMERIO.equals(action, true) || PTT_BUTTON_KODIAK.equals(action, true) || PTT_BUTTON_GALMERIO_ANDROID.equals(action, true)) {

				// Stop other receivers from getting this broadcast.
				if (this.isOrderedBroadcast) {
					// abortBroadcast only takes effect for ordered broadcasts, which is why it is
					// guarded.
					this.abortBroadcast()
				}

				val keyExtra = intent.extras?.get(Intent.EXTRA_KEY_EVENT)
				if (keyExtra is KeyEvent) {
					// Ignore Sonim PTT intents from now on.
					if (!settings.getBoolean("ignoreSonimPttButton")) {
						settings.setBoolean("ignoreSonimPttButton", true)

						val defaultChannel = channelManager.findChannel(-1)
						if (defaultChannel != null) {
							channelManager.removeChannel(defaultChannel)
							channelManager.findChannel(keyExtra.keyCode)?.let { ch ->
								channelManager.removeChannel(ch)
							}

							val buttonChannel = PttChannel(
								defaultChannel.getId(),
								keyExtra.keyCode.toString(),
								defaultChannel.getMode(),
								defaultChannel.isVisible
							)

							buttonChannel.setLatched(defaultChannel.isLatched)
							channelManager.saveChannel(buttonChannel)

							// Replace the default button with one bound to this key code and stop here.

							handled = true
						}
					}

					// Handle any keyExtra.

					if (!handled) {
						if (keyExtra.action == KeyEvent.ACTION_DOWN) {
							// Without the foreground setting, the press stays hidden exactly when
							// BuildInfo.isPhone() is true.
							pressKey(keyCodeFromIntent(action, intent), null, pttInput,
								if (hasForegroundFlag) keepHidden else BuildInfo.isPhone()
							)
						} else if (keyExtra.action == KeyEvent.ACTION_UP) {
							releaseKey(keyCodeFromIntent(action, intent), null, pttInput)
						}
					}
				}

				handled = true
			}
		}

		if (!handled) {
			if (action == BUTTON1_KEY_ACTION || action == BUTTON2_KEY_ACTION) {
				val extras = intent.extras
				if (extras != null) {
					// The keycode extra defaults to -1. Values 1 and 2 press, 3 releases, and
					// anything else is ignored but still counts as handled.
					when (extras.getInt("keycode", -1)) {
						1, 2 -> {
							pressKey(keyCodeFromIntent(action, intent), null, pttInput, keepHidden)
						}

						3 -> {
							releaseKey(keyCodeFromIntent(action, intent), null, pttInput)
						}
					}
				}

				handled = true
			}
		}

		if (!handled) {
			// Handle critical communication keys.
			if (PTT_BUTTON_CRITICAL_COMMUNICATION_SOS.equals(action, true)
				|| PTT_BUTTON_CRITICAL_COMMUNICATION_CONTROL.equals(action, true)
			) {
				val keyEvent = intent.extras?.get(Intent.EXTRA_KEY_EVENT)
				if (keyEvent is KeyEvent) {
					val down = keyEvent.action == KeyEvent.ACTION_DOWN

					// The SOS variant latches using the event's own keyCode, not
					// keyCodeFromIntent. The control variant presses and releases, and its press
					// stays hidden unless the foreground setting exists and asks for the
					// foreground.
					val isCriticalCommunicationIntent = PTT_BUTTON_CRITICAL_COMMUNICATION_SOS.equals(action,
						true
					)

					when {
						isCriticalCommunicationIntent -> latchKey(pttInput, keyEvent.keyCode, down, null)

						down -> pressKey(keyCodeFromIntent(action, intent), null, pttInput,
							!hasForegroundFlag || keepHidden)

						else -> releaseKey(keyCodeFromIntent(action, intent), null, pttInput)
					}
				}

				handled = true
			}
		}

		if (!handled) {
			// The alternate map comes after the device-specific branches, so those take precedence
			// for the same action.
			handled = dispatchMappedAction(action, intent, keepHidden, pttInput, AltButtonMap.buttons)
		}

		if (!handled) {

			// containsAction matches exactly, unlike the case-insensitive equals(action, true)
			// checks used elsewhere.
			if (containsAction(action, PTT_DOWN_ACTIONS)) {
				pressKey(keyCodeFromIntent(action, intent), null, pttInput, keepHidden)
				handled = true
			}
		}

		if (!handled) {
			if (containsAction(action, PTT_UP_ACTIONS)) {
				releaseKey(keyCodeFromIntent(action, intent), null, pttInput)
				handled = true
			}
		}

		if (!handled) {
			// Every SOS action ends in latchKey. The chain below picks the key code and sets down
			// to false for the up variants, while down stays true otherwise.
			if (containsAction(action, SOS_ACTIONS)) {
				if (this.isOrderedBroadcast) {
					this.abortBroadcast()
				}

				var keyCode: Int
				var down = true
				// For these two actions the direction comes from the KeyEvent extra. A missing
				// extra, or any action other than ACTION_DOWN, is treated as a release.
				if (PTT_BUTTON_GALMERIO_PHONE.equals(action, true) || PTT_BUTTON_GALMERIO_SOS.equals(action, true)) {
					val e = intent.extras?.get(Intent.EXTRA_KEY_EVENT)
					if (e !is KeyEvent || e.action != KeyEvent.ACTION_DOWN) {
						down = false
					}

					keyCode = GalmerioKeys.cameraKeyCode()
				} else if (GALMERIO_CAMERA_KEY.equals(action, true)) {
					keyCode = GalmerioKeys.cameraKeyCode()
				} else if (SONIM_SOS_KEY_DOWN.equals(action, true)) {
					keyCode = SonimKeys.sosKeyCode()
				} else if (SONIM_SOS_KEY_UP.equals(action, true)) {
					keyCode = SonimKeys.sosKeyCode()
					down = false
				} else if (SELDEZO_SOS_DOWN.equals(action, true) || BITTIUM_EMERGENCY_DOWN.equals(action,
						true
					)
				) {
					keyCode = 5002
				} else if (SELDEZO_SOS_UP.equals(action, true) || BITTIUM_EMERGENCY_UP.equals(action,
						true
					)
				) {
					keyCode = 5002
					down = false
				} else if (ANDROID_SOS_DOWN.equals(action, true) && VendorDeviceCheck.isVendorDevice()) {
					keyCode = 5001
				} else if (ANDROID_SOS_UP.equals(action, true) && VendorDeviceCheck.isVendorDevice()) {
					keyCode = 5001
					down = false
				} else if (ANDROID_SOS_DOWN.equals(action, true) && HardwareKeys.hasSosKey()) {
					keyCode = HardwareKeys.sosKeyCode()
				} else if (ANDROID_SOS_UP.equals(action, true) && HardwareKeys.hasSosKey()) {
					keyCode = HardwareKeys.sosKeyCode()
					down = false
				} else if (FUNC_LONG_PRESS_ACTION.equals(action, true)) {
					keyCode = HardwareKeys.sosKeyCode()
				} else if (EXT_KEY_1_DOWN.equals(action, true)) {
					keyCode = ExtKeyCodes.keyCodeFor(action)
				} else if (EXT_KEY_1_UP.equals(action, true)) {
					keyCode = ExtKeyCodes.keyCodeFor(action)
					down = false
				} else if (MISC_KEY_SOS_DOWN.equals(action, true)) {
					keyCode = SosKeyCodes.keyCodeFor(action)
				} else {
					keyCode = if (MISC_KEY_SOS_UP.equals(action, true)) SosKeyCodes.keyCodeFor(action) else 0
					down = false
				}

				latchKey(pttInput, keyCode, down, null)
				handled = true
			}
		}

		// The parsers are tried in order, and the first non-null event is dispatched. The
		// hardware-key fallback runs only when KeyEventHelper matches the intent, and it only ever
		// sends PRESSED, never a release.
		if (!handled && containsAction(action, MISC_ACTIONS)) {
			var pttEvent = BroadcastButtonParser.parse(intent, AppServices.channelManager())
			if (pttEvent != null) {
				pttInput.dispatch(pttEvent, null)
			} else {
				pttEvent = ButtonIntentParser.parse(intent, AppServices.channelManager())
				if (pttEvent != null) {
					pttInput.dispatch(pttEvent, null)
				} else {
					var hardwareKey = -1
					if (KeyEventHelper.matchesIntent(intent, context)) {
						hardwareKey = HardwareKeys.keyCodeFor(action)
					}

					if (hardwareKey != -1) {
						AppServices.logger().debug("(BUTTONS) Got special button event: $hardwareKey")
						pttInput.dispatch(ButtonEvent(hardwareKey, PressType.PRESSED), null)
					}
				}
			}
		}
	}

	/**
	 * Looks up the channel by key code. If none exists, it builds an unsaved hold-to-talk, visible
	 * channel named after the key code, or with a null name when the code is -1. It dispatches the
	 * press and only afterwards considers bringing the app forward.
	 */
	private fun pressKey(keyCode: Int, buttonMap: ButtonMap?, pttInput: PttInput, stayHidden: Boolean) {
		var channel: PttButton? = AppServices.channelManager().findChannel(keyCode)
		if (channel == null) {
			channel = PttChannel(
				Analytics.tracker().sessionId(),
				if (keyCode != -1) keyCode.toString() else null,
				ButtonMode.HOLD_TO_TALK,
				true
			)
		}

		pttInput.dispatch(ButtonEvent(channel, PressType.PRESSED, 0), buttonMap)

		// The channel is looked up again by id after dispatch. The foreground step runs only when
		// the manager holds that channel and it is active; otherwise the method returns right
		// after dispatch.
		val c2 = AppServices.channelManager().findChannelById(channel.id) ?: return
		if (!c2.isActive) {
			return
		}

		// stayHidden true skips this step entirely. When the app is already in the foreground,
		// nothing is logged or called.
		if (!stayHidden) {
			val fg = AppServices.foregroundController()
			if (!fg.isForeground()) {
				AppServices.logger().info("(PTT) Bringing the app to the foreground")
				fg.bringToFront(true, false)
			}
		}
	}

	/**
	 * A release for a key code with no stored channel is ignored silently. No ad-hoc channel is
	 * built here, unlike pressKey.
	 */
	private fun releaseKey(keyCode: Int, buttonMap: ButtonMap?, pttInput: PttInput) {
		val channel: PttButton = AppServices.channelManager().findChannel(keyCode) ?: return
		pttInput.dispatch(ButtonEvent(channel, PressType.RELEASED, 0), buttonMap)
	}

	/**
	 * Unlike pressKey, this marks the channel latchable and adds it to the channel manager,
	 * including a freshly built one, so later lookups by key code find it. pressed selects
	 * pressLatched and otherwise pressHeld is called.
	 */
	private fun latchKey(pttInput: PttInput, keyCode: Int, pressed: Boolean, buttonMap: ButtonMap?) {
		var channel = AppServices.channelManager().findChannel(keyCode)
		if (channel == null) {
			channel = PttChannel(
				Analytics.tracker().sessionId(),
				keyCode.toString(),
				ButtonMode.HOLD_TO_TALK,
				true
			)
		}

		channel.setLatchable(true)
		AppServices.channelManager().addChannel(channel)
		if (pressed) {
			pttInput.pressLatched(channel, null, buttonMap)
		} else {
			pttInput.pressHeld(channel, null, buttonMap)
		}
	}

	/**
	 * Returns false only when the map has no key code for the action, which lets onReceive try the
	 * next handler. After a match it returns true even if releaseKey finds no channel. The map's
	 * latch flag takes priority over the press direction.
	 */
	private fun dispatchMappedAction(
		action: String,
		intent: Intent,
		keepHidden: Boolean,
		pttInput: PttInput,
		buttonMap: ButtonMap,
	): Boolean {
		val mappedKeyCode = buttonMap.keyCodeFor(action)
		if (mappedKeyCode == -1) return false
		val isLatched = buttonMap.isLatch(mappedKeyCode)
		val isPressed = buttonMap.isDown(action, intent)
		when {
			isLatched -> latchKey(pttInput, mappedKeyCode, isPressed, buttonMap)
			isPressed -> pressKey(mappedKeyCode, buttonMap, pttInput, keepHidden)
			else -> releaseKey(mappedKeyCode, buttonMap, pttInput)
		}
		return true
	}

	companion object {

		/**
		 * These are const vals inlined at compile time, so referencing them here before their
		 * declarations is valid. Each entry leads to pressKey with the code from
		 * keyCodeFromIntent.
		 */
		private val PTT_DOWN_ACTIONS: Array<String> = arrayOf(
			"com.seldezo.ptt.down",
			"com.seldezo.intent.buttonExtra1.down",
			"com.seldezo.intent.buttonExtra2.down",
			"com.seldezo.intent.buttonExtra3.down",
			"com.seldezo.intent.buttonExtra4.down",
			PTT_KEY_DOWN,
			PTT_BUTTON_RUNBO,
			PTT_BUTTON_DFL_A9,
			EXT_KEY_VOICE_DOWN,
			EXT_KEY_2_DOWN,
			EXT_KEY_3_DOWN,
			ANDROID_PTT_DOWN,
			ELEKTROBIT_PTT_DOWN,
			FUNC_PTT_DOWN,
			FUNC_PTT1_DOWN
		)

		/**
		 * This mirrors PTT_DOWN_ACTIONS, and the two lists need to stay paired so a released
		 * button reaches the channel its press used.
		 */
		private val PTT_UP_ACTIONS: Array<String> = arrayOf(
			"com.seldezo.ptt.up",
			"com.seldezo.intent.buttonExtra1.up",
			"com.seldezo.intent.buttonExtra2.up",
			"com.seldezo.intent.buttonExtra3.up",
			"com.seldezo.intent.buttonExtra4.up",
			PTT_KEY_UP,
			PTT_BUTTON_RUNBO_UP,
			PTT_BUTTON_DFL_A9_UP,
			EXT_KEY_VOICE_UP,
			EXT_KEY_2_UP,
			EXT_KEY_3_UP,
			ANDROID_PTT_UP,
			ELEKTROBIT_PTT_UP,
			FUNC_PTT_UP,
			FUNC_PTT1_UP
		)

		/**
		 * Membership only admits an action to the SOS block. Each entry also needs its own branch
		 * in that block's key-code chain.
		 */
		private val SOS_ACTIONS: Array<String> = arrayOf(
			SONIM_SOS_KEY_DOWN,
			SONIM_SOS_KEY_UP,
			PTT_BUTTON_GALMERIO_PHONE,
			GALMERIO_CAMERA_KEY,
			PTT_BUTTON_GALMERIO_SOS,
			SELDEZO_SOS_DOWN,
			SELDEZO_SOS_UP,
			ANDROID_SOS_DOWN,
			ANDROID_SOS_UP,
			FUNC_LONG_PRESS_ACTION,
			EXT_KEY_1_DOWN,
			EXT_KEY_1_UP,
			MISC_KEY_SOS_DOWN,
			MISC_KEY_SOS_UP,
			BITTIUM_EMERGENCY_DOWN,
			BITTIUM_EMERGENCY_UP
		)

		/**
		 * These actions go to BroadcastButtonParser and ButtonIntentParser, which read their own
		 * extras, rather than to keyCodeFromIntent.
		 */
		private val MISC_ACTIONS: Array<String> = arrayOf(
			"com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE",
			"com.samsung.android.knox.intent.action.HARD_KEY_REPORT",
			EXT_KEY_P2_DOWN,
			EXT_KEY_P3_DOWN,
			EXT_KEY_PTT_FORWARD,
			EXT_KEY_PTT_BACKWARD,
			EXT_KEY_PTT_SURE,
			RUGGEAR_PTT_NEXT,
			RUGGEAR_PTT_PREV
		)

		/**
		 * A KeyEvent extra's keyCode wins unless it is -1. Missing extras, a non-KeyEvent extra or
		 * a -1 code all fall back to keyCodeForAction.
		 */
		private fun keyCodeFromIntent(action: String, intent: Intent): Int {
			// Read the key code from the intent if possible
			val extras = intent.extras ?: return keyCodeForAction(action)
			val e = extras.get(Intent.EXTRA_KEY_EVENT)
			if (e !is KeyEvent) return keyCodeForAction(action)
			return if (e.keyCode != -1) {
				e.keyCode
			} else {
				keyCodeForAction(action)
			}
		}

		/**
		 * Each lookup is tried in order and the first result other than -1 is returned, so an
		 * earlier table shadows a later one for the same action. The method returns -1 when
		 * nothing matches.
		 */
		private fun keyCodeForAction(action: String): Int {

			val ext = ExtKeyCodes.keyCodeFor(action)
			if (ext != -1) {
				return ext
			}

			val misc = MiscKeyCodes.keyCodeFor(action)
			if (misc != -1) {
				return misc
			}

			val isVendorDevice = VendorDeviceCheck.isVendorDevice()
			// On a vendor device both directions of the generic PTT action map to 5000, ahead of
			// the fixed table's 5007 below.
			val intValue = if (isVendorDevice && ("com.seldezo.ptt.down" == action || "com.seldezo.ptt.up" == action)) 5000 else -1
			if (intValue != -1) {
				return intValue
			}

			val hardwareKeyCode = HardwareKeys.keyCodeFor(action)
			if (hardwareKeyCode != -1) {
				return hardwareKeyCode
			}

			// StringCompare.compare returns 0 for a brand match. The model is uppercased with
			// Locale.ROOT, so the comparison ignores case and the device locale. The one listed
			// model gets 300, and every other model of that brand gets 416.
			val isCrosscall = StringCompare.compare(Build.BRAND, "CROSSCALL") == 0
			val crosscallIntValue = if (isCrosscall && (FUNC_PTT_DOWN == action || FUNC_PTT1_DOWN == action || FUNC_PTT_UP == action || FUNC_PTT1_UP == action)) {
				if (Build.MODEL.uppercase(Locale.ROOT) == "ACTION-X3") {
					300
				} else {
					416
				}
			} else {
				-1
			}

			if (crosscallIntValue != -1) {
				return crosscallIntValue
			}

			val sos = SosKeyCodes.keyCodeFor(action)
			if (sos != -1) {
				return sos
			}

			// The up and down actions of a button share a code, for example 5004 for both
			// buttonExtra2 actions, so a release reaches the channel its press used.
			return when (action) {
				"com.seldezo.ptt.up",
				"com.seldezo.ptt.down" -> 5007
				"com.seldezo.intent.buttonExtra1.up" -> 5003
				"com.seldezo.intent.buttonExtra2.up" -> 5004
				"com.seldezo.intent.buttonExtra3.up" -> 5005
				"com.seldezo.intent.buttonExtra4.up" -> 5006
				"com.seldezo.intent.buttonExtra1.down" -> 5003
				"com.seldezo.intent.buttonExtra2.down" -> 5004
				"com.seldezo.intent.buttonExtra3.down" -> 5005
				"com.seldezo.intent.buttonExtra4.down" -> 5006
				"com.elektrobit.pttbutton.PTTBUTTON_DOWN",
				"com.elektrobit.pttbutton.PTTBUTTON_UP" -> 5007
				else -> -1
			}
		}

		/**
		 * The action strings below are compared case-insensitively in onReceive's equals checks
		 * but exactly by containsAction, so spelling and case matter for list entries.
		 */
		private const val PTT_BUTTON_GALMERIO_PHONE =
			"com.galmerio.android.intent.action.PHONE_SPEAKER_KEY"

		private const val GALMERIO_CAMERA_KEY =
			"com.galmerio.intent.EXTEND_ACTION_CAMERAKEYEVENT"

		private const val PTT_BUTTON_GALMERIO_SOS =
			"com.galmerio.intent.action.SOS_BUTTON"

		private const val SELDEZO_SOS_DOWN = "com.seldezo.intent.buttonSOS.down"

		private const val SELDEZO_SOS_UP =
			"com.seldezo.intent.buttonSOS.up"

		private const val EXT_KEY_P2_DOWN = "android.intent.action.P2.down"

		private const val EXT_KEY_P3_DOWN =
			"android.intent.action.P3.down"

		private const val EXT_KEY_PTT_FORWARD =
			"com.android.action.KEYCODE_FORWARD_NEW"

		private const val EXT_KEY_PTT_BACKWARD =
			"com.android.action.KEYCODE_BACKWARD"

		private const val EXT_KEY_PTT_SURE =
			"com.android.action.KEYCODE_SURE"

		private const val RUGGEAR_PTT_NEXT =
			"com.ruggear.intent.action.PTT.CHANNEL.next"

		private const val RUGGEAR_PTT_PREV =
			"com.ruggear.intent.action.PTT.CHANNEL.prev"

		private const val BUTTON1_KEY_ACTION =
			"android.intent.action.button1Key"

		private const val BUTTON2_KEY_ACTION =
			"android.intent.action.button2Key"

		private const val PTT_BUTTON_CRITICAL_COMMUNICATION_SOS =
			"com.mcx.intent.action.CRITICAL_COMMUNICATION_SOS_KEY"

		private const val PTT_BUTTON_CRITICAL_COMMUNICATION_CONTROL =
			"com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY"

		private const val PTT_BUTTON_GALMERIO =
			"com.galmerio.intent.action.PTT_BUTTON"

		private const val PTT_BUTTON_KODIAK =
			"com.kodiak.intent.action.PTT_BUTTON"

		private const val PTT_BUTTON_GALMERIO_ANDROID =
			"com.galmerio.android.intent.action.PTT_BUTTON"

		private const val PTT_KEY_DOWN =
			"com.sonim.intent.action.PTT_KEY_DOWN"

		private const val PTT_KEY_UP =
			"com.sonim.intent.action.PTT_KEY_UP"

		private const val SONIM_SOS_KEY_DOWN = "com.sonim.intent.action.SOS_KEY_DOWN"

		private const val SONIM_SOS_KEY_UP =
			"com.sonim.intent.action.SOS_KEY_UP"

		private const val PTT_BUTTON_RUNBO =
			"com.runbo.ptt.key.down"

		private const val PTT_BUTTON_RUNBO_UP =
			"com.runbo.ptt.key.up"

		private const val PTT_BUTTON_DFL_A9 =
			"com.dfl.a9.camdown"

		private const val PTT_BUTTON_DFL_A9_UP =
			"com.dfl.a9.camup"

		private const val ELEKTROBIT_PTT_DOWN =
			"com.elektrobit.pttbutton.PTTBUTTON_DOWN"

		private const val ELEKTROBIT_PTT_UP =
			"com.elektrobit.pttbutton.PTTBUTTON_UP"

		private const val EXT_KEY_VOICE_DOWN =
			"com.android.extKey.voice.down"

		private const val EXT_KEY_VOICE_UP =
			"com.android.extKey.voice.up"

		private const val EXT_KEY_2_DOWN =
			"com.android.extKey.two.down"

		private const val EXT_KEY_2_UP =
			"com.android.extKey.two.up"

		private const val EXT_KEY_3_DOWN =
			"com.android.extKey.three.down"

		private const val EXT_KEY_3_UP =
			"com.android.extKey.three.up"

		private const val ANDROID_PTT_DOWN =
			"android.intent.action.PTT.down"

		private const val ANDROID_PTT_UP =
			"android.intent.action.PTT.up"

		private const val FUNC_PTT_DOWN =
			"android.intent.action.FUNCTION_KEY_DOWN_PRESSED"

		private const val FUNC_PTT1_DOWN =
			"android.intent.action.FUNCTION_KEY1_DOWN_PRESSED"

		private const val FUNC_PTT_UP =
			"android.intent.action.FUNCTION_KEY_RELEASED"

		private const val FUNC_PTT1_UP =
			"android.intent.action.FUNCTION_KEY1_RELEASED"

		private const val ANDROID_SOS_DOWN =
			"android.intent.action.SOS.down"

		private const val ANDROID_SOS_UP =
			"android.intent.action.SOS.up"

		private const val EXT_KEY_1_DOWN =
			"com.android.extKey.one.down"

		private const val EXT_KEY_1_UP =
			"com.android.extKey.one.up"

		private const val MISC_KEY_SOS_DOWN =
			"android.intent.action.sos.down"

		private const val MISC_KEY_SOS_UP =
			"android.intent.action.sos.up"

		private const val FUNC_LONG_PRESS_ACTION =
			"android.intent.action.FUNC_LONG_PRESS"

		private const val BITTIUM_EMERGENCY_DOWN =
			"com.bittium.emergencybutton.EMERGENCY_DOWN"

		private const val BITTIUM_EMERGENCY_UP =
			"com.bittium.emergencybutton.EMERGENCY_UP"

		/**
		 * This is a linear, case-sensitive scan, and it returns false for an empty array.
		 */
		private fun containsAction(action: String, isIn: Array<String>): Boolean {
			for (item in isIn) {
				if (item == action) {
					return true
				}
			}
			return false
		}
	}
}
