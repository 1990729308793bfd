package J2;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reading a null token and writing a null value are left to the subclass; a() adds null handling
 * around it.
 */
public abstract class s_2 {
    /**
     * The wrapper never passes null to b or d: a NULL next token is consumed via nextNull and yields
     * null, and a null value goes to out.nullValue().
     */
    public final s_2 a() {
        return new s_2() {
            @Override
            public Object b(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return s_2.this.b(reader);
            }
            @Override
            public void d(JsonWriter out, Object value) throws IOException {
                if (value == null)
                    out.nullValue();
                else
                    s_2.this.d(out, value);
            }

        };
    }

    /**
     * Any IOException from d is rethrown as the unchecked JsonIOException.
     */
    public final JsonElement c(Object src) {
        try {
            final JsonTreeWriter writer = new JsonTreeWriter();
            d(writer, src);
            return writer.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public abstract void d(JsonWriter out, Object value) throws IOException;

    public abstract Object b(JsonReader reader) throws IOException;
}
