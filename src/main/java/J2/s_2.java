package J2;

import java.io.IOException;

/**
 * Reading a null token and writing a null value are left to the subclass; a() adds null handling
 * around it.
 */
public abstract class s_2 {
    /**
     * The wrapper never passes null to b or d: a NULL next token is consumed via t0 and yields
     * null, and a null value goes to out.n0().
     */
    public final s_2 a() {
        return new s_2() {
            @Override
            public Object b(P2.a_2 reader) throws IOException {
                if (reader.x0() == P2.b_2.NULL) {
                    reader.t0();
                    return null;
                }
                return s_2.this.b(reader);
            }
            @Override
            public void d(P2.c_2 out, Object value) throws IOException {
                if (value == null)
                    out.n0();
                else
                    s_2.this.d(out, value);
            }

        };
    }

    /**
     * Any IOException from d is rethrown as the unchecked k_2.
     */
    public final j_2 c(Object src) {
        try {
            final M2.f_2 writer = new M2.f_2();
            d(writer, src);
            return writer.D0();
        } catch (IOException e) {
            throw new k_2(e);
        }
    }

    public abstract void d(P2.c_2 out, Object value) throws IOException;

    public abstract Object b(P2.a_2 reader) throws IOException;
}
