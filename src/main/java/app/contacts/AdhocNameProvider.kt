/*
 * Builds the display name of an ad hoc conversation. With no conversation it uses a default label,
 * and a custom name wins when set. Otherwise it lists the other participants' names, separated by
 * commas and kept within 30 characters, then appends "+N" for members not shown. Each name is the
 * title of the matching contact-list entry, or the raw username when there is none.
 */
package app.contacts

import app.util.BufferPool
import com.seldezo.client.core.Labeled
import com.seldezo.client.core.MessageFormatter
import com.seldezo.platform.Strings
import java.text.NumberFormat

class AdhocNameProvider(private val currentUser: AdhocConversation?, private val currentUsername: String, private val contacts: ContactList, private val languageManager: MessageFormatter) : Labeled {
    // The label is the display text, as StringLabel gives it.
    override val label: String?
        get() = BufferPool.describe(this)

    override val displayText: CharSequence? get() {
        val adhoc = currentUser

        // Use default name.
        if (adhoc == null) {
            return languageManager.formatName("adhoc_def_name")
        }

        // Use customized adhoc name.
        val customName = adhoc.displayName
        if (!Strings.isEmpty(customName)) {
            return customName
        }

        // Generate name based on participants.
        var defName: String = ""
        var includedCount = 0
        val participants = adhoc.participants
        if (participants != null) {
            val builder = StringBuilder("")

            for (checkName in participants) {
                if (Contact.namesEqual(checkName, currentUsername)) {
                    continue
                }
                val item = contacts.findOwnEntry(checkName)
                val name = if (item != null) item.title else checkName
                // The 2 counts a ", " even before the first name, so a name fits only while the
                // total stays at 30 or less. For example, 20 built characters plus a 9-character
                // name gives 31, which ends the loop, so later names are skipped too.
                if ((builder.length + name.length + 2) > 30) {
                    break
                }
                includedCount += 1
                if (builder.isNotEmpty()) {
                    builder.append(", ")
                }
                builder.append(name)
            }
            defName = builder.toString()
        }

        // Use "you" when no other participant is listed.
        if (defName.isEmpty()) {
            defName = languageManager.formatName("contacts_you").orEmpty()
        }

        // Add number of hidden participants.
        val subscribers = adhoc.subscribers
        // The +1 counts the current user, who is never listed. With 5 subscribers and 2 names
        // shown, 3 < 5, so it appends " +2".
        if (includedCount + 1 < subscribers) {
            val hidden = NumberFormat.getInstance().format((subscribers - includedCount - 1).toLong())
            defName += " +$hidden"
        }

        if (Strings.isEmpty(defName)) {
                return languageManager.formatName("adhoc_def_name")
        }
        return defName
    }

}
