/*
 * Finds a compiled XML resource by name and opens a parser for it, and formats numeric ids as "e"
 * followed by at least three digits.
 */
package app.parser;

import android.content.Context;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.servicios.ResourceUtils;

import org.xmlpull.v1.XmlPullParser;

public abstract class ResourceHelper {
    
    public static XmlPullParser getXmlResource(String resourceName, Context c) {

        XmlPullParser ret = null;
        int id = ResourceUtils.getIdentifier((MetroApplication) c.getApplicationContext(),
                resourceName, "xml");
        // An id of 0 is treated as no such resource, so null is returned.
        if (id != 0) {
            ret = c.getResources().getXml(id);
        }
        return ret;
    }
    
    public static String formatId(int id) {
        // 7 gives "e007", while 1234 keeps all its digits as "e1234".
        return "e" + String.format("%03d", id);
    }

}
