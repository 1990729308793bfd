/*
 * Checks that KeyListParser collects the text of the key children of the current element, in
 * document order, and leaves out keys nested inside other elements.
 */
package app.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Xml;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyListParserTest {

    @Test
    public void readsTheServiceKeysOfAStationAndSkipsOtherElements() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(
                "<servicios><key>ASCENSOR</key><nota><key>NO</key></nota><key>APARCAMIENTO</key></servicios>"));
        // A fresh pull parser sits at START_DOCUMENT, so this moves it onto the servicios start
        // tag before readKeys runs.
        parser.next();
        assertEquals(Arrays.asList("ASCENSOR", "APARCAMIENTO"), new KeyListParser(parser).readKeys());
    }
}
