package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Java object serialization to streams, files and Base64 strings. The stream is closed after each
 * read or write, so a write is complete on disk when it returns.
 */
public final class ObjectSerializer {

    private ObjectSerializer() {
    }

    public static Object readObject(final InputStream in) throws IOException, ClassNotFoundException {
        // The outer close also covers a stream header that fails to read.
        try {
            final ObjectInputStream objectIn = new ObjectInputStream(in);
            try {
                return objectIn.readObject();
            } finally {
                objectIn.close();
            }
        } finally {
            in.close();
        }
    }

    public static void writeObject(final Object object, final OutputStream out) throws IOException {
        // The outer close also covers a stream header that fails to write.
        try {
            final ObjectOutputStream objectOut = new ObjectOutputStream(out);
            try {
                objectOut.writeObject(object);
                objectOut.flush();
            } finally {
                objectOut.close();
            }
        } finally {
            out.close();
        }
    }

    public static Object readObject(final File file) throws IOException, ClassNotFoundException {
        return readObject(new FileInputStream(file));
    }

    public static void writeObject(final Object object, final File file) throws IOException {
        writeObject(object, new FileOutputStream(file));
    }

    /**
     * Base64 text of the serialized object. Throws IllegalArgumentException if the object cannot
     * be serialized.
     */
    public static String serializeToString(final Object object) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeObject(object, bytes);
        } catch (final IOException e) {
            throw new IllegalArgumentException(e);
        }
        return new String(Base64.encode(bytes.toByteArray()));
    }

    /**
     * Reverse of serializeToString. Throws IllegalArgumentException for text that does not hold
     * a serialized object of a known class.
     */
    public static Object deserializeFromString(final String text) {
        try {
            return readObject(new ByteArrayInputStream(Base64.decode(text.getBytes())));
        } catch (final IOException e) {
            throw new IllegalArgumentException(e);
        } catch (final ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
