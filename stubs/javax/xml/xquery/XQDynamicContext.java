// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.io.InputStream;
import java.io.Reader;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;

import org.w3c.dom.Node;

/** The dynamic context of an expression: bindings of external variables and the implicit time zone. */
public interface XQDynamicContext {
    void bindAtomicValue(QName varName, String value, XQItemType type) throws XQException;

    void bindString(QName varName, String value, XQItemType type) throws XQException;

    void bindDocument(QName varName, String value, String baseURI, XQItemType type) throws XQException;

    void bindDocument(QName varName, Reader value, String baseURI, XQItemType type) throws XQException;

    void bindDocument(QName varName, InputStream value, String baseURI, XQItemType type) throws XQException;

    void bindDocument(QName varName, XMLStreamReader value, XQItemType type) throws XQException;

    void bindDocument(QName varName, Source value, XQItemType type) throws XQException;

    void setImplicitTimeZone(TimeZone implicitTimeZone) throws XQException;

    TimeZone getImplicitTimeZone() throws XQException;

    void bindItem(QName varName, XQItem value) throws XQException;

    void bindSequence(QName varName, XQSequence value) throws XQException;

    void bindObject(QName varName, Object value, XQItemType type) throws XQException;

    void bindBoolean(QName varName, boolean value, XQItemType type) throws XQException;

    void bindByte(QName varName, byte value, XQItemType type) throws XQException;

    void bindDouble(QName varName, double value, XQItemType type) throws XQException;

    void bindFloat(QName varName, float value, XQItemType type) throws XQException;

    void bindInt(QName varName, int value, XQItemType type) throws XQException;

    void bindLong(QName varName, long value, XQItemType type) throws XQException;

    void bindNode(QName varName, Node value, XQItemType type) throws XQException;

    void bindShort(QName varName, short value, XQItemType type) throws XQException;
}
