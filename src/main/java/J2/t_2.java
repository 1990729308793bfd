package J2;

import com.google.gson.reflect.TypeToken;

public interface t_2 {
    /**
     * Receives the e_2 instance and the TypeToken to build an s_2 for.
     */
    s_2 a(e_2 gson, TypeToken type);
}
