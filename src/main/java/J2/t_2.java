package J2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public interface t_2 {
    /**
     * Receives the Gson instance and the TypeToken to build an s_2 for.
     */
    s_2 a(Gson gson, TypeToken type);
}
