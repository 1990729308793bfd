/*
 * Collects the text of every "key" element directly inside a "servicios" root from an XML pull
 * parser, skipping any other child element along with its nested content. readKeys drives the
 * shared parser forward. readKey and skipElement each leave it on the end tag of the element they
 * consumed, so the loop's next call moves past it.
 */
package app.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyListParser {

    /**
     * A null namespace lets require match the tag name in any namespace.
     */
    private final String namespace = null;
    private XmlPullParser parser;

    public KeyListParser(XmlPullParser parser) {
        this.parser = parser;
    }

    private String readKey() throws IOException, XmlPullParserException {
        String ret = null;
        parser.require(XmlPullParser.START_TAG, namespace, "key");
        String tag = parser.getName();
        if ("key".equals(tag)) {
            // An empty element such as <key/> produces no TEXT event, so null is returned and
            // added to the list as is.
            if (parser.next() == XmlPullParser.TEXT) {
                ret = parser.getText();
                parser.nextTag();
            }
            parser.require(XmlPullParser.END_TAG, namespace, "key");
        }
        return ret;
    }

    private void skipElement() throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting: for <a><b/></a> the depth goes 1, 2, 1, 0 and stops on the end tag of a.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

    public List readKeys() throws IOException, XmlPullParserException {
        List<String> entries = new ArrayList<String>();
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = null;
                // The first start tag met must be "servicios"; any other root makes require throw.
                parser.require(XmlPullParser.START_TAG, namespace, "servicios");
                // Stops at the first end tag at this level, which is the root's own closing tag.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    name = parser.getName();
                    if ("key".equals(name)) {
                        entries.add(readKey());
                    } else {
                        skipElement();
                    }
                }
            }
            parser.next();
        }
        return entries;
    }

}
