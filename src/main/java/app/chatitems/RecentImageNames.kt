package app.chatitems

import app.collections.StringUtils

/**
 * Parsers assume prefix-account-timestamp-contact-history-flag, with 32-character IDs and a
 * 16-digit timestamp. That is 130 characters with this prefix.
 */
class RecentImageNames {
    companion object {
        @JvmStatic
        val prefix = "recent-image"
        @JvmStatic
        val timestampWidth = 16
        @JvmStatic
        val idWidth = 32

        // The timestamp starts after the prefix, the account ID and two delimiters.
        @JvmStatic
        fun parseContactId(name: String): String {
            // Offset 63. A name shorter than the end makes substring throw, so check isValidName
            // first.
            val start = prefix.length + 2 + idWidth + timestampWidth + 1
            val end = start + idWidth
            return name.substring(start, end)
        }

        @JvmStatic
        fun parseHistoryId(name: String): String {
            // Offset 96, past the contact ID and its trailing delimiter.
            val start = prefix.length + 2 + idWidth + timestampWidth + idWidth + 2
            val end = start + idWidth
            return name.substring(start, end)
        }

        @JvmStatic
        fun parseTimestamp(name: String): Long {
            // The timestamp field starts at offset 46.
            return StringUtils.parseLongRadix(name, prefix.length + 2 + idWidth, timestampWidth, 10)
        }

        @JvmStatic
        fun buildName(accountId: String, timestamp: Long, contactId: String, historyId: String, imageReceived: Boolean): String {
            val result = StringBuffer()

            result.append(prefix)
            result.append("-")
            result.append(accountId)

            result.append("-")

            // Only shorter text is padded. IDs must stay 32 characters and the timestamp within 16
            // digits for the parsers' offsets to hold.
            var timestampText = timestamp.toString()
            if (timestampText.length < timestampWidth) {
                val width = timestampWidth - timestampText.length
                repeat(width) {
                   result.append("0")
                }
            }
            result.append(timestampText)

            result.append("-")

            result.append(contactId)
            result.append("-")
            result.append(historyId)
            result.append(if (imageReceived) {
                "-1"
            } else {
                "-0"
            })

            return result.toString()
        }

        @JvmStatic
        /**
         * Validates the name of a recent image file.
         *
         * @return True if the recent image name is valid, false otherwise.
         */
        fun isValidName (name: String?, imageReceived: Boolean): Boolean {
            // Checks to ensure the length is the expected length for an recent image name.
            if (!(name != null && name.length == prefix.length + 2 + idWidth + timestampWidth + idWidth * 2 + 4)) {
                return false
            }

            // Checks if the name contains the proper delimiters.
            if (!(name.get(prefix.length + 2 + idWidth + timestampWidth) == '-'
                && name.get(prefix.length + 2 + idWidth + timestampWidth + idWidth * 2 + 2) == '-'
                && name.get(prefix.length + 2 + idWidth + timestampWidth + idWidth * 2 + 3) == if (imageReceived) '1' else '0')
            ) {
                // The last character must match imageReceived, so a name built with the other flag
                // is rejected.
                return false
            }

            // Checks to ensure timestamp is a valid decimal value.
            if (!StringUtils.isDecimalRange(name, prefix.length + 2 + idWidth, timestampWidth)) {
                return false
            }

            // Checks if contact ID and history ID are valid hex strings.
            if (!(StringUtils.isHexRange(name, prefix.length + 2 + idWidth + timestampWidth + 1, idWidth)
                        && StringUtils.isHexRange(name, prefix.length + 2 + idWidth + timestampWidth + idWidth + 2, idWidth))
            ) {
                return false
            }

            return true
        }

    }
}
