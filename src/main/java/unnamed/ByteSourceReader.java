package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.codehaus.jackson.io.IOContext;

/**
 * Base implementation for Reader implementations that read
 * bytes from an {@link InputStream}.
 */
abstract class ByteSourceReader
    extends Reader {
  /**
   * Null once released; close() and releaseBuffer() set it so.
   */
  protected byte[] buffer;

  /**
   * start is the first unprocessed byte; end is the length of the data in the buffer.
   */
  protected int start;

  protected int end;
  protected InputStream inputStream;

  /**
   * Takes the byte buffer back for recycling once the reader is closed.
   */
  private IOContext recycler;

  /**
   * Temporary buffer used for single-character read operations.
   */
  private char[] charBuffer = null;

  /**
   * @param rg Object that handles recycling of byte buffers.
   * @param in   Underlying {@link InputStream} to decorate.
   * @param buf  Byte buffer to recycle after being done with reading.
   * @param ptr  Pointer to the first unprocessed byte.
   * @param len  Length of data in the buffer
   */
  protected ByteSourceReader(IOContext rg, InputStream in,
                             byte[] buf, int ptr, int len) {
    this.recycler = rg;
    this.inputStream = in;
    this.buffer = buf;
    this.start = ptr;
    this.end = len;
  }


  @Override
  public int read()
      throws IOException {
    // The one-char array is allocated on the first read() and reused after that.
    if (this.charBuffer == null) {
      this.charBuffer = new char[1];
    }
    // Reading fewer than one char, including zero, is reported as end of stream.
    return read(this.charBuffer, 0, 1) < 1 ? -1 : this.charBuffer[0];
  }

  @Override
  public void close()
      throws IOException {
    InputStream localInputStream = this.inputStream;

    // The stream field is nulled first, so a second close does nothing. The buffer is recycled
    // before the stream is closed, even if that close throws.
    if (localInputStream != null) {
      this.inputStream = null;
      releaseBuffer();
      localInputStream.close();
    }
  }

  public final void releaseBuffer() {
    if (this.buffer != null) {
      byte[] arrayOfByte = this.buffer;
      // The field is cleared before recycling, so the same array is never handed back twice.
      this.buffer = null;
      this.recycler.releaseReadIOBuffer(arrayOfByte);
    }
  }

  protected static void reportStrangeStream()
      throws IOException {
    throw new IOException("Strange I/O stream, returned 0 bytes on read");
  }
}
