// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;

import org.w3c.dom.Node;

/** Makes items, sequences and types. */
public interface XQDataFactory {
    XQItemType createAtomicType(int baseType) throws XQException;

    XQItemType createAtomicType(int baseType, QName typeName, URI schemaURI) throws XQException;

    XQItemType createAttributeType(QName nodeName, int baseType) throws XQException;

    XQItemType createAttributeType(QName nodeName, int baseType, QName typeName, URI schemaURI)
            throws XQException;

    XQItemType createSchemaAttributeType(QName nodeName, int baseType, URI schemaURI) throws XQException;

    XQItemType createCommentType() throws XQException;

    XQItemType createDocumentElementType(XQItemType elementType) throws XQException;

    XQItemType createDocumentSchemaElementType(XQItemType type) throws XQException;

    XQItemType createDocumentType() throws XQException;

    XQItemType createElementType(QName nodeName, int baseType) throws XQException;

    XQItemType createElementType(QName nodeName, int baseType, QName typeName, URI schemaURI,
            boolean allowNill) throws XQException;

    XQItemType createSchemaElementType(QName nodeName, int baseType, URI schemaURI) throws XQException;

    XQItemType createItemType() throws XQException;

    XQItemType createNodeType() throws XQException;

    XQItemType createProcessingInstructionType(String piTarget) throws XQException;

    XQSequenceType createSequenceType(XQItemType item, int occurrence) throws XQException;

    XQItemType createTextType() throws XQException;

    XQItem createItemFromAtomicValue(String value, XQItemType type) throws XQException;

    XQItem createItemFromString(String value, XQItemType type) throws XQException;

    XQItem createItemFromDocument(String value, String baseURI, XQItemType type) throws XQException;

    XQItem createItemFromDocument(Reader value, String baseURI, XQItemType type) throws XQException;

    XQItem createItemFromDocument(InputStream value, String baseURI, XQItemType type) throws XQException;

    XQItem createItemFromDocument(XMLStreamReader value, XQItemType type) throws XQException;

    XQItem createItemFromDocument(Source value, XQItemType type) throws XQException;

    XQItem createItemFromObject(Object value, XQItemType type) throws XQException;

    XQItem createItemFromBoolean(boolean value, XQItemType type) throws XQException;

    XQItem createItemFromByte(byte value, XQItemType type) throws XQException;

    XQItem createItemFromDouble(double value, XQItemType type) throws XQException;

    XQItem createItemFromFloat(float value, XQItemType type) throws XQException;

    XQItem createItemFromInt(int value, XQItemType type) throws XQException;

    XQItem createItemFromLong(long value, XQItemType type) throws XQException;

    XQItem createItemFromNode(Node value, XQItemType type) throws XQException;

    XQItem createItemFromShort(short value, XQItemType type) throws XQException;

    XQItem createItem(XQItem item) throws XQException;

    XQSequence createSequence(XQSequence s) throws XQException;

    XQSequence createSequence(Iterator i) throws XQException;
}
