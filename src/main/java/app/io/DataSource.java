package app.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The bytes of a downloaded file (an image or any other binary content), read as a stream when
 * they are written to storage.
 */
public class DataSource {

    private final byte[] data;

    public DataSource(byte[] data) {
        this.data = data;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }
}
