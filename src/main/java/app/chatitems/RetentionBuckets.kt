/*
 * Maps an elapsed time in milliseconds onto a fixed ascending ladder of boundaries, from 10
 * seconds up to 7 days. getBucketEnd returns the boundary at or below the time, or -1 when the
 * time lies beyond the ladder. getBucketDelay returns the milliseconds left until the next
 * boundary.
 */
package app.chatitems

object RetentionBuckets {
    /**
     * The array must stay sorted ascending because both methods binary-search it. Its last two
     * entries also set the cutoff past the end.
     */
    private val bucketSeconds = longArrayOf(
        10L,
        20L,
        30L,
        40L,
        50L,
        60L,
        60L * 2,
        60L * 3,
        60L * 4,
        60L * 5,
        60L * 6,
        60L * 7,
        60L * 8,
        60L * 9,
        60L * 10,
        60L * 20,
        60L * 30,
        60L * 40,
        60L * 50,
        60L * 60,
        60L * 60 * 2,
        60L * 60 * 3,
        60L * 60 * 4,
        60L * 60 * 5,
        60L * 60 * 6,
        60L * 60 * 7,
        60L * 60 * 8,
        60L * 60 * 9,
        60L * 60 * 10,
        60L * 60 * 11,
        60L * 60 * 12,
        60L * 60 * 13,
        60L * 60 * 14,
        60L * 60 * 15,
        60L * 60 * 16,
        60L * 60 * 17,
        60L * 60 * 18,
        60L * 60 * 19,
        60L * 60 * 20,
        60L * 60 * 21,
        60L * 60 * 22,
        60L * 60 * 23,
        60L * 60 * 24,
        60L * 60 * 24 * 2,
        60L * 60 * 24 * 3,
        60L * 60 * 24 * 4,
        60L * 60 * 24 * 5,
        60L * 60 * 24 * 6,
        60L * 60 * 24 * 7,
    )

    @JvmStatic
    fun getBucketEnd(timeMs: Long): Long {
        if (timeMs < 0) {
            return -1L
        }

        // Integer division truncates, so 10999 ms counts as 10 s and matches the 10 s bucket
        // exactly.
        val timeS = timeMs / 1000L
        var index = bucketSeconds.binarySearch(timeS)
        // On a miss binarySearch returns minus the insertion point minus one. For example, 25 s
        // gives -3, so index becomes 1, the 20 s bucket.
        if (index < 0) {
            // Without an exact match, takes the bucket that starts before the time.
            index = -index - 1 - 1
        }
        // Times under 10 s, such as 5000 ms, have insertion point 0 and end up at -1, so they map
        // to 0.
        if (index < 0) {
            return 0L
        }
        if (index >= bucketSeconds.size) {
            return -1L
        }
        // The last step is one day (6 to 7 days), so 691200 s (8 days) or more returns -1, while
        // 7.5 days still returns 604800000.
        if (index == bucketSeconds.size - 1) {
            // A time at least one more step past the last bucket is beyond all buckets.
            val prevLastDiff: Long = bucketSeconds[bucketSeconds.size - 1] - bucketSeconds[bucketSeconds.size - 2]
            if (bucketSeconds[bucketSeconds.size - 1] + prevLastDiff <= timeS) {
                return -1L
            }
        }
        return bucketSeconds[index] * 1000L
    }

    @JvmStatic
    fun getBucketDelay(timeMs: Long): Long {
        // Negative times, and times at or past the last boundary, wait one hour.
        val defaultDelay = 1000L * 60L * 60L

        if (timeMs < 0) {
            return defaultDelay
        }

        val timeS = timeMs / 1000L

        val index = bucketSeconds.binarySearch(timeS)
        // On a miss the insertion point is already the next boundary; an exact hit moves one past
        // it. For example, 25000 ms targets 30 s, giving a 5000 ms delay.
        val nextIndex = if (index < 0) -index - 1 else index + 1
        if (nextIndex >= bucketSeconds.size) {
            return defaultDelay
        }

        val delay = bucketSeconds[nextIndex] * 1000L - timeMs
        return if (delay > 0) delay else 1000L
    }

}
