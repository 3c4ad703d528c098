package app.chatitems;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The recents list groups ages into buckets and re-labels an item when its next bucket starts. */
public class RetentionBucketsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void ageFallsIntoTheBucketThatStartsBeforeIt() {
        assertEquals(0L, RetentionBuckets.getBucketEnd(9_999));
        assertEquals(60_000L, RetentionBuckets.getBucketEnd(95_000));
        assertEquals(7 * DAY, RetentionBuckets.getBucketEnd(7 * DAY + DAY / 2));
        assertEquals(-1L, RetentionBuckets.getBucketEnd(8 * DAY));
        assertEquals(-1L, RetentionBuckets.getBucketEnd(-1));
    }

    @Test
    public void delayRunsToTheNextBucketStart() {
        assertEquals(25_000L, RetentionBuckets.getBucketDelay(95_000));
        assertEquals(60_000L, RetentionBuckets.getBucketDelay(60_000));
        assertEquals(60L * 60 * 1000, RetentionBuckets.getBucketDelay(7 * DAY));
    }
}
