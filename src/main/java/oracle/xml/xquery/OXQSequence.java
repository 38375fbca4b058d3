package oracle.xml.xquery;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQSequence;

/**
 * Extensions of an {@link XQSequence}: serialized input streams, node names and values, item
 * kinds, detached items, and resources closed with the sequence.
 */
public interface OXQSequence extends OXQCloseable {
    /**
     * The standard XQJ sequence that this object extends.
     */
    XQSequence getXQView();

    /**
     * Serializes the whole sequence; getItemAsInputStream serializes only the current item.
     */
    InputStream getSequenceAsInputStream(Properties props) throws XQException;

    InputStream getItemAsInputStream(Properties props) throws XQException;

    QName getNodeName() throws XQException;

    XQItem getItem(boolean detached) throws XQException;

    String getAttributeValue() throws XQException;

    String getTextValue() throws XQException;

    int getItemKind() throws XQException;
}
