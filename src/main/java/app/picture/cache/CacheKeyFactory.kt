/*
 * Builds picture cache keys and parses them again; the first 64 characters of a key hold a hex
 * hash, followed by a one-digit kind. isValidKey checks that exact layout. parseTimestamp and
 * parseLastUsed pull the two numbers back out and return 0 on malformed input. The factory also
 * hands out two comparators that it caches: one for picture names and one that compares the first
 * 67 characters of keys.
 */
package app.picture.cache

import app.collections.StringUtils
import com.seldezo.platform.SortComparator

// Keys look like "<hash>-<kind>-<timestamp>-<last used>", with both times zero-padded
class CacheKeyFactory {

    companion object {

        @JvmStatic
        fun buildKey(contactName: String, network: String, kind: Int, lastUsed: Long, timestamp: Long): String {
            val key = StringBuilder()
            key.append(Contact.joinKeys(contactName, network))
            key.append("-")
            key.append(kind)
            key.append("-")

            val timestampStr = timestamp.toString()
            if (timestampStr.length < CacheKeyFactory.zeroPad.size) {
                key.append(CacheKeyFactory.zeroPad, 0, CacheKeyFactory.zeroPad.size - timestampStr.length)
            }
            key.append(timestampStr)
            key.append("-")

            val lastUsedStr = lastUsed.toString()
            if (lastUsedStr.length < CacheKeyFactory.zeroPad.size) {
                key.append(CacheKeyFactory.zeroPad, 0, CacheKeyFactory.zeroPad.size - lastUsedStr.length)
            }
            key.append(lastUsedStr)

            return key.toString()
        }

        @JvmStatic
        fun isValidKey(key: String?): Boolean {
            // Uses fixed offsets: characters 0 to 63 are the hash, 64 is a dash, 65 is the kind
            // digit and 66 is a dash. The next dash at or after 67 ends the timestamp.
            if (key == null || key.length <= 66 || key[64] != '-' || key[66] != '-') return false
            val pos = key.indexOf('-', 67)
            if (pos <= 66) return false
            // For example, with the third dash at 77 the timestamp spans 67 to 76, which is length
            // 10. Either time shorter than 10 digits is rejected, so only padded keys pass.
            val timestampLen = pos - 66 - 1
            val lastUsedLen = key.length - pos - 1
            if (timestampLen < CacheKeyFactory.zeroPadLength || lastUsedLen < CacheKeyFactory.zeroPadLength) return false
            if (!StringUtils.isHexRange(key, 0, 64)) return false
            try {
                // Only kind 0 or 1 passes. Both time parses run just to fail on bad digits, and
                // their values are discarded. Anything the parsers throw reaches the catch, and
                // the method returns false.
                val kind = StringUtils.parseIntRadix(key, 65, 1, 10)
                return if (kind == 0 || kind == 1) {
                    StringUtils.parseLongRadix(key, 67, timestampLen, 10)
                    StringUtils.parseLongRadix(key, pos + 1, lastUsedLen, 10)
                    true
                } else {
                    false
                }
            } catch (ignored: Throwable) {
            }
            return false
        }

        @JvmStatic
        fun parseTimestamp(key: String?): Long {
            // The minimum length is 65+10+10+3 = 88, which equals the length of a key with two
            // 10-digit times (64+1+1+1+10+1+10). Only the dash at 66 is checked here, not the hash
            // or the dash at 64.
            if (key == null || key.length < 65 + CacheKeyFactory.zeroPadLength + CacheKeyFactory.zeroPadLength + 3 || key[66] != '-') return 0
            val pos = key.indexOf('-', 67)
            if (pos <= 66) return 0
            val timestampLen = pos - 66 - 1
            try {
                return StringUtils.parseLongRadix(key, 67, timestampLen, 10)
            } catch (ignored: Exception) {
                return 0
            }
        }

        /**
         * Reads everything after the third dash as the last-used time. It returns 0 when that dash
         * is missing or the number does not parse.
         */
        fun parseLastUsed(key: String?): Long {
            if (key == null || key.length < 65 + CacheKeyFactory.zeroPadLength + CacheKeyFactory.zeroPadLength + 3 || key[66] != '-') return 0
            val pos = key.indexOf('-', 67)
            if (pos <= 66) return 0
            try {
                return StringUtils.parseLongRadix(key, pos + 1, key.length - pos - 1, 10)
            } catch (ignored: Exception) {
                return 0
            }
        }

        @JvmStatic
        fun getOrCreateFileComparator(): SortComparator {
            return CacheKeyFactory.fileComparator
                ?: PictureNameComparator().also { CacheKeyFactory.fileComparator = it }
        }

        @JvmStatic
        fun getOrCreateNameComparator(): SortComparator {
            return CacheKeyFactory.nameComparator
                ?: KeyPrefixComparator().also { CacheKeyFactory.nameComparator = it }
        }

        /**
         * Ten zeros: the minimum width of each time field, used both as padding and as the length
         * threshold in validation and parsing.
         */
        private val zeroPad = CharArray(10) { '0' }
        private val zeroPadLength = CacheKeyFactory.zeroPad.size
        private var nameComparator: SortComparator? = null
        private var fileComparator: SortComparator? = null
    }
}
