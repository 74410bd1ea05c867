/*
 * Counts the bytes written and throws their contents away, so its running total, read through
 * getCount, gives the size of an output without storing it.
 */
package encoding;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
    private long count = 0;

    long getCount() {
        return count;
    }

    @Override
    public void write(int b) {
        count += 1;
    }

    @Override
    public void write(byte[] b) {
        count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The off + len < 0 test catches int overflow, where the sum wraps negative and would pass
        // the other checks.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        count += len;
    }
}
