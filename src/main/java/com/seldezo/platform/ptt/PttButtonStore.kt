/*
 * Keeps the registry of push-to-talk buttons in step with a JSON array stored under "pttButtons"
 * in the settings. On construction it builds that array from older single-key settings when it is
 * missing. It then rebuilds the in-memory button list from the array's first object, where each
 * button kind has its own named list. onButtonsChanged goes the other way: it writes every kind
 * back into that same first object and stores the array again, so the load and save paths must
 * agree on list names and field names. Lookup helpers filter the registry by ButtonSource, and
 * getScreenButton and getVoxButton create a button when none is present.
 */
package com.seldezo.platform.ptt

import app.collections.CrashLog
import com.seldezo.client.core.Logger
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ButtonMode
import com.seldezo.client.core.ButtonRegistry
import com.seldezo.client.core.ServiceLocator
import com.seldezo.client.core.SettingsProvider
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.input.ButtonResolver
import org.json.JSONArray
import org.json.JSONObject

/**
 * The settings provider is the only store this class reads and writes. The init block,
 * updateButtons and onButtonsChanged all depend on it, and every SettingPttButton built here
 * receives it as well.
 */
public abstract class PttButtonStore(private val settings: SettingsProvider) : ButtonRegistry() {

    /**
     * Writes one button as JSON object text by hand, in this key order: name, type (the handler's
     * name), an optional mode code, kind-specific flags, compareNameAsId, id, handleInBackground
     * and, for enabled buttons, buttonContacts. handleInBackground is written as a quoted string
     * such as "true". updateButtons reads it back with getBoolean, which in org.json accepts the
     * strings "true" and "false".
     */
    private fun appendButtonJson(sb: StringBuilder, button: PttButton) {
        Logger.appendFour(sb, "{", "\"", "name", "\":\"")
        sb.append(button.getName())
        sb.append("\",")
        sb.append("\"")
        sb.append("type")
        sb.append("\":\"")
        sb.append(button.getHandler().name)
        sb.append("\",")
        // mode is left out when getMode() returns null. On load, the getInt("mode") call used for
        // most lists then throws, while the SPP and coda wheel lists fall back to HOLD_TO_TALK.
        if (button.getMode() != null) {
            sb.append("\"")
            sb.append("mode")
            sb.append("\":")
            sb.append(button.getMode().getCode())
            sb.append(",")
        }
        // Only one branch applies, checked in this order. A ToggleButton gets isAINA, which makes
        // updateButtons rebuild it as a ToggleButton from the bluetoothle list. A Vox handler gets
        // keepEnabledWhenScreenLocked taken from isVoxEnabled(). A HardwarePttButton gets
        // emergencyOnly and isEmergency.
        if (button is ToggleButton) {
            sb.append("\"")
            sb.append("isAINA")
            sb.append("\":")
            sb.append(true)
            sb.append(",")
        } else if (button.getHandler() == ButtonSource.Vox) {
            Logger.appendThree(sb, "\"", "keepEnabledWhenScreenLocked", "\":")
            sb.append((button as VoxPttButton).isVoxEnabled())
            sb.append(",")
        } else if (button is HardwarePttButton) {
            // emergencyOnly carries isIgnoreRelease() and isEmergency carries isPressed().
            // updateButtons passes them back through setIgnoreRelease and setPressed, using false
            // when a key is absent.
            Logger.appendThree(sb, "\"", "emergencyOnly", "\":")
            sb.append((button as HardwarePttButton).isIgnoreRelease())
            sb.append(",")
            sb.append("\"")
            sb.append("isEmergency")
            sb.append("\":")
            sb.append((button as HardwarePttButton).isPressed())
            sb.append(",")
        }
        sb.append("\"")
        sb.append("compareNameAsId")
        sb.append("\":")
        sb.append(button.usesNameAsId())
        Logger.appendFour(sb, ",", "\"", "id", "\":\"")
        sb.append(button.getId())
        sb.append("\",")
        sb.append("\"")
        sb.append("handleInBackground")
        sb.append("\":\"")
        sb.append(button.isCompareNameAsId())
        sb.append("\"")
        // Contacts are written only when isEnabled() is true. Otherwise the saved object has no
        // buttonContacts key, and on the next load loadButtonContacts returns before touching that
        // button's values.
        if (button.isEnabled()) {
            val values = button.copyValues()
            val json = JSONObject()
            try {
                // Each entry value must be a HashMap or null. Nulls are skipped, while any other
                // type throws a ClassCastException that the empty catch absorbs, so the entries
                // converted before it are still written.
                for (entry in values.entries) {
                    val contact = entry.value as HashMap<*, *>? ?: continue
                    val cvalues = JSONObject()
                    for (contactEntry in contact.entries) {
                        cvalues.put(contactEntry.key as String, contactEntry.value)
                    }
                    json.put(entry.key as String, cvalues)
                }
            } catch (ignored: Throwable) {
            }
            // The leading comma is needed because handleInBackground, the field written just
            // before, ends without one.
            sb.append(",\"")
            sb.append("buttonContacts")
            sb.append("\":")
            sb.append(json.toString())
        }
        sb.append("}")
    }

    /**
     * Reads buttonContacts as an object of objects, going from key to inner key to string, into
     * fresh HashMaps and hands the whole map to setValues in one call. Inner entries that are not
     * objects are skipped. setValues is reached only after both loops, so any exception leaves the
     * button's existing values as they were. The failure is logged rather than thrown, so
     * updateButtons still adds the button.
     */
    private fun loadButtonContacts(json: JSONObject, button: PttButton) {
        try {
            // A missing key returns quietly; a value of another type throws on the cast and is
            // logged by the catch below.
            val obj = json.opt("buttonContacts") as JSONObject? ?: return
            val ic = HashMap<String, HashMap<String, String>>()
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val contact: JSONObject = obj.opt(key) as JSONObject? ?: continue
                val cvalues = HashMap<String, String>()
                val cvkeys = contact.keys()
                while (cvkeys.hasNext()) {
                    val cvkey = cvkeys.next()
                    val value = contact.getString(cvkey)
                    cvalues[cvkey] = value
                }
                ic[key] = cvalues
            }
            button.setValues(ic)
        } catch (e: Throwable) {
            AppGlobals.getLogger().logError("(BUTTONS) Button contacts failure", null)
            CrashLog.logException(e)
        }
    }

    /**
     * Builds a vox button with a fresh random id, the name "vox" and VoxPttButton.TOGGLE_MODE. The
     * last two arguments are true for handleInBackground and false for
     * keepEnabledWhenScreenLocked, in the order the loader uses. The button is then registered
     * through addButton.
     */
    private fun createDefaultVoxButton(): VoxPttButton {
        val voxButton = VoxPttButton(java.util.UUID.randomUUID().toString(), "vox", VoxPttButton.TOGGLE_MODE, true, false)
        addButton(voxButton, false)
        return voxButton
    }

    /**
     * Removes the button from the registry first, then does extra clean-up. Bluetooth buttons are
     * disconnected, and removing the last RennoTia button clears the cache obtained from
     * ServiceLocator.
     */
    override fun removeButton(button: PttButton?) {
        super.removeButton(button)
        if (button is BluetoothButtonBase) {
            button.disconnect()
        }
        if (button != null && button.getHandler() == ButtonSource.RennoTia) {
            val cache = ServiceLocator.getCache()
            if (cache != null) {
                val list = getRennoTiaButtons()
                // The list is read after super.removeButton, so it may or may not still hold the
                // removed button. The condition counts both cases as none left: a null or empty
                // list, or a one-element list whose single entry is this same instance.
                if (list == null || list.isEmpty() || list.size == 1 && list[0] === button) {
                    cache.clear()
                }
            }
        }
    }

    /**
     * Each of these getters returns the registry's getButtonsByHandler result for a single
     * ButtonSource unchanged, so the list may be null and may hold null entries.
     */
    override fun getBluetoothLeButtons(): List<PttButton?>? {
        return getButtonsByHandler(ButtonSource.BluetoothLE)
    }

    override fun getBluetoothSppButtons(): List<PttButton?>? {
        return getButtonsByHandler(ButtonSource.BluetoothSPP)
    }

    /**
     * filterIsInstance drops null entries and entries of any other class, so the result is never
     * null and may be shorter than the raw list.
     */
    fun getBleButtons(): List<BluetoothLePttButton> =
        getBluetoothLeButtons()?.filterIsInstance<BluetoothLePttButton>() ?: emptyList()

    /**
     * Same filtering as getBleButtons, keeping only ProfiledButton entries from the SPP list.
     */
    fun getSppButtons(): List<ProfiledButton> =
        getBluetoothSppButtons()?.filterIsInstance<ProfiledButton>() ?: emptyList()

    /** BLE and SPP buttons together. */
    override fun getBluetoothButtons(): List<PttButton> = getBleButtons() + getSppButtons()

    /** True when this very button (or one with its id) is stored. */
    override fun contains(button: PttButton): Boolean {
        // The lookup goes by id only, so a different instance carrying the same id also counts as
        // contained.
        val stored = getButton(button.id) ?: return false
        return stored === button || stored.id == button.id
    }

    override fun hasButtons(): Boolean = getButtons().isNotEmpty()

    /**
     * Reconciles the key-based button with the key a server config sends. keyCode is the key
     * currently in use and pttKey is the new one, or -1 when absent. When the two differ, a button
     * for pttKey is added first if pttKey is not negative, and then the button found for keyCode
     * is removed if keyCode is not negative. For example, keyCode 24 with pttKey -1 adds nothing
     * and only removes the old button. headsetMode is handled afterwards, independently of the key
     * result.
     */
    override fun applyServerConfig(json: JSONObject, keyCode: Int) {
        val source: ButtonSource?
        val pttKey = json.optInt("pttKey", -1)
        if (keyCode != pttKey) {
            if (pttKey >= 0) {
                AppGlobals.getLogger().logInfo("(BUTTONS) Adding new server config button")
                // The button kind follows the key. A headset hook key becomes a SettingPttButton
                // with source Headset1, any other media key becomes a MediaPttButton, and every
                // other key becomes a HardwarePttButton. In every case the key code, as text, is
                // the button name.
                if (KeyPttButton.isMediaKey(pttKey)) {
                    if (KeyPttButton.isHeadsetHookKey(pttKey)) {
                        val headsetButton = SettingPttButton(java.util.UUID.randomUUID().toString(), pttKey.toString(), ButtonResolver.toMode(ButtonSource.Headset1), ButtonSource.Headset1, true, this.settings)
                        addButton(headsetButton, false)
                    } else {
                        val mediaButton = MediaPttButton(java.util.UUID.randomUUID().toString(), pttKey.toString(), ButtonResolver.toMode(ButtonSource.Media), true)
                        addButton(mediaButton, false)
                    }
                } else {
                    val hardwareButton = HardwarePttButton(java.util.UUID.randomUUID().toString(), pttKey.toString(), ButtonResolver.toMode(ButtonSource.Hardware), true)
                    addButton(hardwareButton, false)
                }
            }
            if (keyCode >= 0) {
                // The old button is looked up with the same three-way split used for the new one,
                // so the search uses the list the matching add would have used.
                val button = if (KeyPttButton.isMediaKey(keyCode)) {
                    if (KeyPttButton.isHeadsetHookKey(keyCode)) {
                        getHeadsetButton()
                    } else {
                        findMediaButtonByKey(keyCode)
                    }
                } else {
                    findHardwareButtonByKey(keyCode)
                }
                if (button != null) {
                    AppGlobals.getLogger().logInfo("(BUTTONS) Removing old server config button")
                    removeButton(button)
                }
            }
        }
        // headsetMode 0, 1 and 2 select Headset1, Headset2 and Headset3. Any other value,
        // including the missing-key default of -1, adds no headset button.
        val headsetMode = json.optInt("headsetMode", -1)
        when (headsetMode) {
            0 -> {
                source = ButtonSource.Headset1
            }
            1 -> {
                source = ButtonSource.Headset2
            }
            2 -> {
                source = ButtonSource.Headset3
            }
            else -> {
                source = null
            }
        }
        if (source != null) {
            val headsetModeButton = SettingPttButton(java.util.UUID.randomUUID().toString(), 79.toString(), ButtonResolver.toMode(source), source, true, this.settings)
            addButton(headsetModeButton, false)
            headsetModeButton.setMode(ButtonResolver.toMode(source))
        }
    }

    /**
     * Casts each hardware entry to HardwarePttButton and returns the first whose keyCode equals
     * the argument exactly. It returns null when none match or the list is null.
     */
    override fun findHardwareButtonByKey(keyCode: Int): HardwarePttButton? {
        val buttons = getHardwareButtons() ?: return null
        for (i in buttons.indices) {
            val button = buttons[i] as HardwarePttButton
            if (button.keyCode == keyCode) {
                return button
            }
        }
        return null
    }

    override fun findMediaButtonByKey(keyCode: Int): MediaPttButton? {
        val list = getMediaButtons() ?: return null
        // Both sides go through normalizeKeyCode, so two different codes that normalize to the
        // same value match. The first such media button in list order wins.
        val normalizeKeyCode = KeyPttButton.normalizeKeyCode(keyCode)
        var i = 0
        while (i < list.size) {
            val mediaPttButton = list[i] as MediaPttButton
            if (KeyPttButton.normalizeKeyCode(mediaPttButton.keyCode) == normalizeKeyCode) {
                return mediaPttButton
            }
            i++
        }
        return null
    }

    /**
     * Matches on id with equals and returns the first match in list order, or null when the BLE
     * list is null or has no match.
     */
    override fun findBluetoothLeButton(id: String): BluetoothLePttButton? {
        val list = getBluetoothLeButtons() ?: return null
        for (i in list.indices) {
            val bluetoothLePttButton = list[i] as BluetoothLePttButton
            if (bluetoothLePttButton.id.equals(id)) {
                return bluetoothLePttButton
            }
        }
        return null
    }

    /**
     * Same id search as findBluetoothLeButton, over the SPP list cast to ProfiledButton.
     */
    override fun findBluetoothSppButton(id: String): ProfiledButton? {
        val list = getBluetoothSppButtons() ?: return null
        for (i in list.indices) {
            val button = list[i] as ProfiledButton
            if (button.id.equals(id)) {
                return button
            }
        }
        return null
    }

    /**
     * Writes the JSON text of a newly migrated button: name, mode code, a new random id and a
     * quoted handleInBackground. name is Any so that a key code can be passed directly. It is
     * still written inside quotes, so key 25 gives "name":"25", which the loader reads with
     * get("name") as String.
     */
    private fun appendDefaultButtonJson(sb: StringBuilder, name: Any, mode: Int, handleInBackground: Boolean) {
        Logger.appendFour(sb, "{", "\"", "name", "\":\"")
        sb.append(name)
        sb.append("\",")
        sb.append("\"")
        sb.append("mode")
        sb.append("\":")
        sb.append(mode)
        sb.append(",")
        sb.append("\"")
        sb.append("id")
        sb.append("\":\"")
        sb.append(java.util.UUID.randomUUID().toString())
        sb.append("\",")
        sb.append("\"")
        sb.append("handleInBackground")
        sb.append("\":\"")
        sb.append(handleInBackground)
        sb.append("\"")
        sb.append("}")
    }

    override fun getHardwareButtons(): List<PttButton?>? {
        return getButtonsByHandler(ButtonSource.Hardware)
    }

    override fun getPlantronicsButtons(): List<PttButton?>? {
        return getButtonsByHandler(ButtonSource.Plantronics)
    }

    override fun getMediaButtons(): List<PttButton?>? {
        return getButtonsByHandler(ButtonSource.Media)
    }

    /**
     * Replaces the in-memory blacklist and button list with what the first object of the stored
     * "pttButtons" array describes. Nothing happens when the array is missing or empty. Buttons
     * are added in a fixed order: screen, hardware, SPP, media, headset, BLE, coda wheel,
     * Plantronics, Dellking, RennoTia, and vox last. Within each kind they keep the stored order.
     * Any exception is logged and stops the rest of the rebuild.
     */
    private fun updateButtons(settings: SettingsProvider) {
        val buttonsJson = settings.getJsonArray("pttButtons")
        if (buttonsJson != null && buttonsJson.length() != 0) {
            Logger.logEntry("(BUTTONS) Attempting to update buttons", "entry", "(BUTTONS) Attempting to update buttons")
            try {
                val obj = buttonsJson.get(0) as JSONObject? ?: return
                var jsonObject: JSONObject? = null
                val screenButtonJson = obj.optJSONArray("screen")
                // Only the first element of the screen and vox lists is used; any further entries
                // are ignored.
                val screenButtonObject = if (screenButtonJson != null && screenButtonJson.length() > 0) screenButtonJson.get(0) as JSONObject else null
                val voxButtonJson = obj.optJSONArray("vox")
                if (voxButtonJson != null && voxButtonJson.length() > 0) {
                    jsonObject = voxButtonJson.get(0) as JSONObject
                }
                val hardwareButtonJson = obj.optJSONArray("hardware")
                val sppButtons = obj.optJSONArray("bluetoothspp")
                val mediaButtonJson = obj.optJSONArray("media")
                val headsetButtonJson = obj.optJSONArray("headset")
                val leButtons = obj.optJSONArray("bluetoothle")
                val wheelButtons = obj.optJSONArray("codawheel")
                val plantronicsButtons = obj.optJSONArray("plantronics")
                val dellkingButtons = obj.optJSONArray("dellking")
                val rennoTiaButtons = obj.optJSONArray("rennoTia")
                val blacklist = obj.optJSONArray("blacklist")
                // The blacklist and the button list are each cleared and refilled while holding
                // their own lock, so other code that synchronizes on them never sees a half-built
                // list. A blacklist entry without a mode gets ButtonMode.NONE.
                synchronized(this.blacklist) {
                    this.blacklist.clear()
                    if (blacklist != null) {
                        for (i in 0 until blacklist.length()) {
                            val json = blacklist.get(i) as JSONObject
                            val blacklistPttButton = BlacklistPttButton(json.get("id") as String, json.get("name") as String, if (json.has("mode")) ButtonMode.fromCode(json.getInt("mode")) else ButtonMode.NONE, json.getBoolean("handleInBackground"))
                            this.blacklist.add(blacklistPttButton)
                        }
                    }
                }
                synchronized(this.buttons) {
                    // reset() comes before any entry is parsed, so an exception partway through
                    // leaves only the buttons added before it until the next load.
                    this.buttons.reset()
                    if (screenButtonObject != null) {
                        val screenButton = ScreenPttButton(screenButtonObject.get("id") as String, screenButtonObject.get("name") as String, ButtonMode.fromCode(screenButtonObject.getInt("mode")), screenButtonObject.getBoolean("handleInBackground"))
                        loadButtonContacts(screenButtonObject, screenButton)
                        this.buttons.add(screenButton)
                    }
                    if (hardwareButtonJson != null) {
                        for (i in 0 until hardwareButtonJson.length()) {
                            val buttonJson = hardwareButtonJson.get(i) as JSONObject
                            val hardwarePttButton = HardwarePttButton(buttonJson.get("id") as String, buttonJson.get("name") as String, ButtonMode.fromCode(buttonJson.getInt("mode")), buttonJson.getBoolean("handleInBackground"))
                            hardwarePttButton.setIgnoreRelease(buttonJson.optBoolean("emergencyOnly", false))
                            hardwarePttButton.setPressed(buttonJson.optBoolean("isEmergency", false))
                            loadButtonContacts(buttonJson, hardwarePttButton)
                            this.buttons.add(hardwarePttButton)
                        }
                    }
                    if (sppButtons != null) {
                        for (i in 0 until sppButtons.length()) {
                            val buttonJson = sppButtons.get(i) as JSONObject
                            // SPP entries without a mode default to HOLD_TO_TALK, while most other
                            // kinds call getInt and throw when mode is missing.
                            val mode = if (buttonJson.has("mode")) ButtonMode.fromCode(buttonJson.getInt("mode")) else ButtonMode.HOLD_TO_TALK
                            val sppButton = ProfiledButton.create(buttonJson.get("id") as String, buttonJson.get("name") as String, mode, buttonJson.getBoolean("handleInBackground"))
                            loadButtonContacts(buttonJson, sppButton)
                            this.buttons.add(sppButton)
                        }
                    }
                    if (mediaButtonJson != null) {
                        for (i in 0 until mediaButtonJson.length()) {
                            val buttonJson = mediaButtonJson.get(i) as JSONObject
                            val mediaPttButton = MediaPttButton(buttonJson.get("id") as String, buttonJson.get("name") as String, ButtonMode.fromCode(buttonJson.getInt("mode")), buttonJson.getBoolean("handleInBackground"))
                            loadButtonContacts(buttonJson, mediaPttButton)
                            this.buttons.add(mediaPttButton)
                        }
                    }
                    if (headsetButtonJson != null) {
                        for (i in 0 until headsetButtonJson.length()) {
                            val buttonJson = headsetButtonJson.get(i) as JSONObject
                            // type holds the handler name that appendButtonJson wrote; an empty or
                            // unknown type falls back to Headset1.
                            val optString = buttonJson.optString("type")
                            var source = ButtonSource.nameMap.get(optString) as ButtonSource?
                            if (source == null) {
                                source = ButtonSource.Headset1
                            }
                            val settingPttButton = SettingPttButton(buttonJson.get("id") as String, buttonJson.get("name") as String, ButtonMode.fromCode(buttonJson.getInt("mode")), source, buttonJson.getBoolean("handleInBackground"), settings)
                            loadButtonContacts(buttonJson, settingPttButton)
                            this.buttons.add(settingPttButton)
                        }
                    }
                    if (leButtons != null) {
                        for (i in 0 until leButtons.length()) {
                            val buttonJson = leButtons.get(i) as JSONObject
                            // isAINA selects ToggleButton, the subclass that appendButtonJson
                            // marks with that flag. Without it, a plain BluetoothLePttButton is
                            // built.
                            val button: BluetoothLePttButton = if (buttonJson.optBoolean("isAINA", false)) {
                                ToggleButton(buttonJson.get("id") as String, buttonJson.get("name") as String, ButtonMode.fromCode(buttonJson.getInt("mode")), buttonJson.getBoolean("handleInBackground"))
                            } else {
                                BluetoothLePttButton(buttonJson.get("id") as String, buttonJson.get("name") as String, ButtonMode.fromCode(buttonJson.getInt("mode")), buttonJson.getBoolean("handleInBackground"))
                            }
                            loadButtonContacts(buttonJson, button)
                            this.buttons.add(button)
                        }
                    }
                    if (wheelButtons != null) {
                        for (i in 0 until wheelButtons.length()) {
                            val buttonJson = wheelButtons.get(i) as JSONObject
                            val mode = if (buttonJson.has("mode")) ButtonMode.fromCode(buttonJson.getInt("mode")) else ButtonMode.HOLD_TO_TALK
                            // Coda wheel, Plantronics and Dellking buttons also read
                            // compareNameAsId, which optBoolean turns into false when the key is
                            // absent.
                            val codaWheelPttButton = CodaWheelPttButton(buttonJson.get("id") as String, buttonJson.get("name") as String, mode, buttonJson.getBoolean("handleInBackground"), buttonJson.optBoolean("compareNameAsId"))
                            loadButtonContacts(buttonJson, codaWheelPttButton)
                            this.buttons.add(codaWheelPttButton)
                        }
                    }
                    if (plantronicsButtons != null) {
                        for (i in 0 until plantronicsButtons.length()) {
                            val buttonJson = plantronicsButtons.get(i) as JSONObject
                            val plantronicsPttButton = PlantronicsPttButton(buttonJson.get("id") as String, buttonJson.get("name") as String, ButtonMode.fromCode(buttonJson.getInt("mode")), buttonJson.getBoolean("handleInBackground"), buttonJson.optBoolean("compareNameAsId"))
                            loadButtonContacts(buttonJson, plantronicsPttButton)
                            this.buttons.add(plantronicsPttButton)
                        }
                    }
                    if (dellkingButtons != null) {
                        for (i in 0 until dellkingButtons.length()) {
                            val buttonJson = dellkingButtons.get(i) as JSONObject
                            val dellkingPttButton = DellkingPttButton(buttonJson.get("id") as String, buttonJson.get("name") as String, ButtonMode.fromCode(buttonJson.getInt("mode")), buttonJson.getBoolean("handleInBackground"), buttonJson.optBoolean("compareNameAsId"))
                            loadButtonContacts(buttonJson, dellkingPttButton)
                            this.buttons.add(dellkingPttButton)
                        }
                    }
                    if (rennoTiaButtons != null) {
                        for (i in 0 until rennoTiaButtons.length()) {
                            val buttonJson = rennoTiaButtons.getJSONObject(i)
                            // RennoTia entries carry no mode, and the constructor takes only id,
                            // name and handleInBackground.
                            val rennoTiaButton = RennoTiaButton(buttonJson.getString("id"), buttonJson.getString("name"), buttonJson.getBoolean("handleInBackground"))
                            loadButtonContacts(buttonJson, rennoTiaButton)
                            this.buttons.add(rennoTiaButton)
                        }
                    }
                    // When no vox entry was stored, a default vox button is created instead, so
                    // every load that reaches this point ends with a vox button registered.
                    val voxButton = if (jsonObject != null) {
                        VoxPttButton(jsonObject.get("id") as String, jsonObject.get("name") as String, ButtonMode.fromCode(jsonObject.getInt("mode")), jsonObject.getBoolean("handleInBackground"), jsonObject.optBoolean("keepEnabledWhenScreenLocked", false))
                    } else {
                        null
                    }
                    if (voxButton != null) {
                        loadButtonContacts(jsonObject as JSONObject, voxButton)
                        this.buttons.add(voxButton)
                    } else {
                        createDefaultVoxButton()
                    }
                }
                AppGlobals.getLogger().logInfo("(BUTTONS) Updated buttons")
            } catch (e: Throwable) {
                AppGlobals.getLogger().logError("(BUTTONS) Button update failure", null)
                CrashLog.logException(e)
            }
        }
    }

    /**
     * Runs on construction. When "pttButtons" has never been stored, it builds that array from the
     * older settings pttScreenKeyToggle, pttKey, pttKeyToggle and backgroundRemoteControl, and
     * then loads buttons through updateButtons. An exception from any settings read, or from
     * JSONArray parsing the hand-written text, falls through to a second, smaller attempt that has
     * only screen and vox buttons and leaves every other list empty. If that also fails, nothing
     * is stored, and updateButtons returns at once because the array is still missing.
     */
    init {
        // Migrates the PTT key settings into the initial button list
        if (settings.getJsonArray("pttButtons") == null) {
            try {
                AppGlobals.getLogger().logInfo("(BUTTONS) Attempting to build initial button list")
                val sb = StringBuilder()
                sb.append("[{")
                sb.append("\"")
                sb.append("screen")
                sb.append("\":[")
                // The screen button mode follows pttScreenKeyToggle: TOGGLE when it is set and
                // HOLD_TO_TALK otherwise.
                appendDefaultButtonJson(sb, "screen", if (settings.getBoolean("pttScreenKeyToggle")) ButtonMode.TOGGLE.getCode() else ButtonMode.HOLD_TO_TALK.getCode(), true)
                sb.append("]")
                sb.append(",\"")
                sb.append("vox")
                sb.append("\":[")
                appendDefaultButtonJson(sb, "vox", VoxPttButton.TOGGLE_MODE.getCode(), true)
                sb.append("]")
                val keyCode = settings.pttKey().value as Int
                sb.append(',').append('\"')
                // The configured key decides which list receives it: headset for a headset hook
                // key, media for any other media key, and hardware otherwise. The block after the
                // list then emits the other two names as empty lists, so all three names appear in
                // the built text.
                if (KeyPttButton.isMediaKey(keyCode)) {
                    if (KeyPttButton.isHeadsetHookKey(keyCode)) {
                        sb.append("headset")
                    } else {
                        sb.append("media")
                    }
                } else {
                    sb.append("hardware")
                }
                sb.append("\":[")
                // A negative key code leaves the chosen list empty; for example, pttKey -1 gives
                // an empty list under whichever name isMediaKey(-1) selects.
                if (keyCode >= 0) {
                    val code = keyCode
                    val buttonMode = if (settings.getBoolean("pttKeyToggle")) ButtonMode.TOGGLE else ButtonMode.HOLD_TO_TALK
                    // The key button's handleInBackground comes from backgroundRemoteControl,
                    // while the screen and vox buttons are always written with true.
                    val handleInBackground = settings.backgroundRemoteControl().value as Boolean
                    appendDefaultButtonJson(sb, code, buttonMode.getCode(), handleInBackground)
                }
                sb.append("]")
                sb.append(",\"")
                // Empty lists for the key types the configured key doesn't use
                if (!KeyPttButton.isMediaKey(keyCode)) {
                    sb.append("media")
                    sb.append("\":[]")
                    sb.append(",\"")
                    sb.append("headset")
                    sb.append("\":[]")
                } else {
                    if (KeyPttButton.isHeadsetHookKey(keyCode)) {
                        sb.append("media")
                        sb.append("\":[]")
                    } else {
                        sb.append("headset")
                        sb.append("\":[]")
                    }
                    sb.append(",\"")
                    sb.append("hardware")
                    sb.append("\":[]")
                }
                sb.append(",\"")
                sb.append("bluetoothspp")
                sb.append("\":[]")
                sb.append(",\"")
                sb.append("bluetoothle")
                sb.append("\":[]")
                sb.append(",\"")
                sb.append("codawheel")
                sb.append("\":[]")
                sb.append(",\"")
                sb.append("plantronics")
                sb.append("\":[]")
                sb.append(",\"")
                sb.append("dellking")
                sb.append("\":[]")
                sb.append(",\"")
                sb.append("rennoTia")
                sb.append("\":[]")
                sb.append(",\"")
                sb.append("blacklist")
                sb.append("\":[]")
                sb.append("}]")
                // Only the stored array is written here; the in-memory list is filled later by
                // updateButtons.
                settings.setJsonArray("pttButtons", JSONArray(sb.toString()))
                AppGlobals.getLogger().logInfo("(BUTTONS) Built initial button list")
            } catch (e: Throwable) {
                AppGlobals.getLogger().logError("(BUTTONS) Button migration failure #1", null)
                CrashLog.logException(e)
                // Fall back to a list with only the screen and vox buttons
                try {
                    val sb2 = StringBuilder()
                    sb2.append("[{")
                    sb2.append("\"")
                    sb2.append("screen")
                    sb2.append("\":[")
                    appendDefaultButtonJson(sb2, "screen", if (settings.getBoolean("pttScreenKeyToggle")) ButtonMode.TOGGLE.getCode() else ButtonMode.HOLD_TO_TALK.getCode(), true)
                    sb2.append("]")
                    sb2.append(",\"")
                    sb2.append("vox")
                    sb2.append("\":[")
                    appendDefaultButtonJson(sb2, "vox", VoxPttButton.TOGGLE_MODE.getCode(), true)
                    sb2.append("]")
                    sb2.append(",\"")
                    sb2.append("hardware")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("media")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("bluetoothspp")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("headset")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("bluetoothle")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("codawheel")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("plantronics")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("dellking")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("rennoTia")
                    sb2.append("\":[]")
                    sb2.append(",\"")
                    sb2.append("blacklist")
                    sb2.append("\":[]")
                    sb2.append("}]")
                    settings.setJsonArray("pttButtons", JSONArray(sb2.toString()))
                    AppGlobals.getLogger().logInfo("(BUTTONS) Built failure initial button list")
                } catch (e2: Throwable) {
                    AppGlobals.getLogger().logError("(BUTTONS) Button migration failure #2", null)
                    CrashLog.logException(e2)
                }
            }
        }
        // Runs whether or not migration happened, so a store created over existing settings loads
        // the saved buttons directly.
        updateButtons(settings)
    }

    /**
     * Returns the first stored screen button, or recreates one with a fresh id and the mode from
     * pttScreenKeyToggle. The restored button is added with addUnchecked, whereas the default vox
     * button goes through addButton.
     */
    override fun getScreenButton(): ScreenPttButton {
        val list = getButtonsByHandler(ButtonSource.Screen)
        var firstButtonOfType = if (list != null && list.size > 0) list[0] as ScreenPttButton else null
        if (firstButtonOfType == null) {
            AppGlobals.getLogger().logInfo("(BUTTONS) Restoring screen button")
            firstButtonOfType = ScreenPttButton(java.util.UUID.randomUUID().toString(), "screen", if (settings.getBoolean("pttScreenKeyToggle")) ButtonMode.TOGGLE else ButtonMode.HOLD_TO_TALK, true)
            addUnchecked(firstButtonOfType)
        }
        return firstButtonOfType
    }

    /**
     * Searches Headset1, then Headset2, then Headset3 and returns the first button of the first
     * non-empty list. When several headset buttons exist, only that one is returned, and it is the
     * only one onButtonsChanged saves.
     */
    override fun getHeadsetButton(): SettingPttButton? {
        var list = getButtonsByHandler(ButtonSource.Headset1)
        if (list != null && !list.isEmpty()) {
            return list[0] as SettingPttButton
        }
        list = getButtonsByHandler(ButtonSource.Headset2)
        if (list != null && !list.isEmpty()) {
            return list[0] as SettingPttButton
        }
        list = getButtonsByHandler(ButtonSource.Headset3)
        return if (list == null || list.isEmpty()) {
            null
        } else list[0] as SettingPttButton
    }

    /**
     * Returns true when any media button reports isMatchByName(), or otherwise when the button
     * from getHeadsetButton does. The loop stops at the first media match.
     */
    override fun isHeadsetInUse(): Boolean {
        val list = getMediaButtons()
        var inUse = false
        if (list != null) {
            var found = false
            var i = 0
            while (i < list.size && !found) {
                val mediaButton = list[i] as MediaPttButton
                found = mediaButton.isMatchByName()
                i++
            }
            inUse = found
        }
        if (!inUse) {
            val headsetButton = getHeadsetButton()
            if (headsetButton != null) {
                inUse = headsetButton.isMatchByName()
            }
        }
        return inUse
    }

    override fun getRennoTiaButtons(): List<PttButton?>? {
        return getButtonsByHandler(ButtonSource.RennoTia)
    }

    /**
     * Returns the first vox button, creating and registering a default one when none exists, so
     * the result is never null.
     */
    override fun getVoxButton(): VoxPttButton {
        val list = getButtonsByHandler(ButtonSource.Vox)
        val voxButton = if (list != null && list.size > 0) list[0] as VoxPttButton else null
        return voxButton ?: createDefaultVoxButton()
    }

    /**
     * Saves the registry by overwriting each list in the first object of the stored array and then
     * storing that array again. Each list is built as JSON text with appendButtonJson, joined with
     * commas and parsed into a JSONArray before put. Keys this method does not write are kept,
     * because the object is edited in place. Nothing is saved when the stored array is missing or
     * empty. setJsonArray is called only after every list has been built, so an exception logged
     * by the catch means no save happens.
     */
    override fun onButtonsChanged() {
        Logger.logEntry("(BUTTONS) Attempting to save buttons", "entry", "(BUTTONS) Attempting to save buttons")
        val sg = settings
        try {
            val buttons = sg.getJsonArray("pttButtons")
            if (buttons == null || buttons.length() == 0) {
                return
            }
            val obj = buttons.get(0) as JSONObject? ?: return
            val sb = StringBuilder()
            sb.append("[")
            // getScreenButton and getVoxButton can create and register a default button during a
            // save. Because of that, a completed save always holds exactly one screen entry and
            // one vox entry.
            appendButtonJson(sb, getScreenButton())
            sb.append("]")
            obj.put("screen", JSONArray(sb.toString()))

            val sb2 = StringBuilder()
            sb2.append("[")
            val hardwareButtons = getHardwareButtons()
            if (hardwareButtons != null) {
                for (i in hardwareButtons.indices) {
                    // A comma goes before every element except the first, so two buttons give
                    // [{...},{...}] and no buttons give [].
                    if (i > 0) {
                        sb2.append(",")
                    }
                    appendButtonJson(sb2, hardwareButtons[i] as PttButton)
                }
            }
            sb2.append("]")
            obj.put("hardware", JSONArray(sb2.toString()))

            val sb3 = StringBuilder()
            sb3.append("[")
            val sppButtons = getBluetoothSppButtons()
            if (sppButtons != null) {
                for (i in sppButtons.indices) {
                    if (i > 0) {
                        sb3.append(",")
                    }
                    appendButtonJson(sb3, sppButtons[i] as PttButton)
                }
            }
            sb3.append("]")
            obj.put("bluetoothspp", JSONArray(sb3.toString()))

            val sb4 = StringBuilder()
            sb4.append("[")
            val mediaButtons = getMediaButtons()
            if (mediaButtons != null) {
                for (i in mediaButtons.indices) {
                    if (i > 0) {
                        sb4.append(",")
                    }
                    appendButtonJson(sb4, mediaButtons[i] as PttButton)
                }
            }
            sb4.append("]")
            obj.put("media", JSONArray(sb4.toString()))

            val sb5 = StringBuilder()
            sb5.append("[")
            // Only the single button from getHeadsetButton is written, or an empty list when there
            // is none.
            val headsetButton = getHeadsetButton()
            if (headsetButton != null) {
                appendButtonJson(sb5, headsetButton)
            }
            sb5.append("]")
            obj.put("headset", JSONArray(sb5.toString()))

            val sb6 = StringBuilder()
            sb6.append("[")
            val leButtons = getBluetoothLeButtons()
            if (leButtons != null) {
                for (i in leButtons.indices) {
                    if (i > 0) {
                        sb6.append(",")
                    }
                    appendButtonJson(sb6, leButtons[i] as PttButton)
                }
            }
            sb6.append("]")
            obj.put("bluetoothle", JSONArray(sb6.toString()))

            val sb7 = StringBuilder()
            sb7.append("[")
            val codaButtons = getButtonsByHandler(ButtonSource.CodaWheel)
            if (codaButtons != null) {
                for (i in codaButtons.indices) {
                    if (i > 0) {
                        sb7.append(",")
                    }
                    appendButtonJson(sb7, codaButtons[i] as PttButton)
                }
            }
            sb7.append("]")
            obj.put("codawheel", JSONArray(sb7.toString()))

            val sb8 = StringBuilder()
            sb8.append("[")
            val plantronicsButtons = getButtonsByHandler(ButtonSource.Plantronics)
            if (plantronicsButtons != null) {
                for (i in plantronicsButtons.indices) {
                    if (i > 0) {
                        sb8.append(",")
                    }
                    appendButtonJson(sb8, plantronicsButtons[i] as PttButton)
                }
            }
            sb8.append("]")
            obj.put("plantronics", JSONArray(sb8.toString()))

            val sb9 = StringBuilder()
            sb9.append("[")
            val dellkingButtons = getButtonsByHandler(ButtonSource.Dellking)
            if (dellkingButtons != null) {
                for (i in dellkingButtons.indices) {
                    if (i > 0) {
                        sb9.append(",")
                    }
                    appendButtonJson(sb9, dellkingButtons[i] as PttButton)
                }
            }
            sb9.append("]")
            obj.put("dellking", JSONArray(sb9.toString()))

            val sb10 = StringBuilder()
            sb10.append("[")
            val rennoTiaButtons = getRennoTiaButtons()
            if (rennoTiaButtons != null) {
                for (i in rennoTiaButtons.indices) {
                    if (i > 0) {
                        sb10.append(",")
                    }
                    appendButtonJson(sb10, rennoTiaButtons[i] as PttButton)
                }
            }
            sb10.append("]")
            obj.put("rennoTia", JSONArray(sb10.toString()))

            val sb11 = StringBuilder()
            sb11.append("[")

            // Blacklist entries also go through appendButtonJson, so they carry the id, name, mode
            // and handleInBackground fields that updateButtons reads back into BlacklistPttButton.
            val blacklist = getBlacklist()
            for (i in 0 until blacklist.size) {
                if (i > 0) {
                    sb11.append(",")
                }
                appendButtonJson(sb11, blacklist[i] as PttButton)
            }

            sb11.append("]")
            obj.put("blacklist", JSONArray(sb11.toString()))

            val sb12 = StringBuilder()
            sb12.append("[")
            appendButtonJson(sb12, getVoxButton())
            sb12.append("]")
            obj.put("vox", JSONArray(sb12.toString()))

            // The same array instance is written back, with its first object changed.
            sg.setJsonArray("pttButtons", buttons)
            AppGlobals.getLogger().logInfo("(BUTTONS) Saved buttons")
        } catch (e: Throwable) {
            AppGlobals.getLogger().logError("(BUTTONS) Button save failure", null)
            CrashLog.logException(e)
        }
    }

    /**
     * Does nothing when there is no BLE manager. It also skips while isEnabled() is true, which
     * the log message ties to a button add being in progress. Otherwise the manager's
     * addPairedButtons runs on the background executor, and each button it reports goes to
     * addButton with true. Registry changes from this path therefore happen off the caller's
     * thread.
     */
    override fun refreshBleButtons() {
        val bleManager = AppGlobals.getBleManager()
        if (bleManager != null) {
            if (isEnabled()) {
                AppGlobals.getLogger().logInfo("(BUTTONS) Not creating BLE PTT buttons for known paired devices (adding a button is in progress)")
            } else {
                AppGlobals.getBackgroundExecutor().execute(Runnable {
                    bleManager.addPairedButtons { button -> this@PttButtonStore.addButton(button, true) }
                    AppGlobals.getLogger().logInfo("(BUTTONS) Refreshed BLE devices")
                })
            }
        }
    }

    /**
     * Follows the same flow as refreshBleButtons, using the SPP manager and SPP log lines, and
     * also adds buttons through addButton with true on the background executor.
     */
    override fun refreshSppButtons() {
        val sppManager = AppGlobals.getSppManager()
        if (sppManager != null) {
            if (isEnabled()) {
                AppGlobals.getLogger().logInfo("(BUTTONS) Not creating SPP PTT buttons for known paired devices (adding a button is in progress)")
            } else {
                AppGlobals.getBackgroundExecutor().execute(Runnable {
                    sppManager.addPairedButtons { button -> this@PttButtonStore.addButton(button, true) }
                    AppGlobals.getLogger().logInfo("(BUTTONS) Refreshed SPP devices")
                })
            }
        }
    }

}
