/*
 * Buffers written characters one line at a time, dropping newline characters; each newline, flush
 * or close ends the pending line by emptying the buffer.
 */
package unnamed;

import java.io.Writer;

public final class LineLogWriter extends Writer {
    private final String tag;
    private StringBuilder buffer;

    public LineLogWriter(String tag) {
        this.buffer = new StringBuilder(128);
        this.tag = tag;
    }

    /**
     * Ends the pending partial line.
     */
    @Override 
    public void flush() {
        flushLine();
    }

    @Override 
    public void close() {
        flushLine();
    }

    @Override 
    public void write(char[] buffer, int start, int count) {
        // The parameter named buffer hides the field, so the field is reached through this.buffer;
        // only count characters from start are read.
        for (int i = 0; i < count; ++i) {
            char c = buffer[start + i];
            if (c == '\n') {
                flushLine();
            } else {
                this.buffer.append(c);
            }
        }
    }

    /**
     * Clears the partial line.
     */
    private void flushLine() {
        // An empty buffer is skipped, so back-to-back newlines or a flush right after a newline
        // change nothing.
        if (buffer.length() > 0) {
            buffer.toString();
            buffer.delete(0, buffer.length());
        }
    }
}
