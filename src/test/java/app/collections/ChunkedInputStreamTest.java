package app.collections;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Image data held in chunks is read back as one stream (skip, mark/reset, bulk reads across chunks). */
public class ChunkedInputStreamTest {
    private static ChunkedInputStream stream() {
        return new ChunkedInputStream(new byte[][] {{0, 1, 2}, {3, 4, 5, 6, 7}});
    }

    @Test
    public void skipInsideAChunkMovesThePosition() {
        ChunkedInputStream in = stream();
        assertEquals(2L, in.skip(2));
        assertEquals(2, in.read());
        assertEquals(4L, in.skip(4));
        assertEquals(7, in.read());
        assertEquals(0L, in.skip(1));
        assertEquals(-1, in.read());
    }

    @Test
    public void byteReadsPassAnEmptyChunk() {
        ChunkedInputStream in = new ChunkedInputStream(new byte[][] {{1}, {}, {2}});
        assertEquals(1, in.read());
        assertEquals(2, in.read());
        assertEquals(-1, in.read());
    }

    @Test
    public void bulkReadCrossesChunksAndResetReturnsToTheMark() {
        ChunkedInputStream in = stream();
        in.read();
        in.mark(0);
        byte[] buffer = new byte[5];
        assertEquals(5, in.read(buffer, 0, 5));
        assertEquals(5, buffer[4]);
        assertEquals(2, in.available());
        in.reset();
        assertEquals(7, in.available());
        assertEquals(1, in.read());
    }
}
