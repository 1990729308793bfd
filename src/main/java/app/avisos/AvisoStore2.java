package app.avisos;

import java.util.List;

/**
 * Storage contract for lists of avisos; implementations decide what the int argument selects.
 */
public interface AvisoStore2 {
    List loadAvisos(int i);

    void saveAvisos(List list);
}
