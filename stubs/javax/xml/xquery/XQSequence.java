// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;

import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;

import org.xml.sax.ContentHandler;

/** A sequence of items, read through a cursor; scrollable or forward only. */
public interface XQSequence extends XQItemAccessor {
    boolean absolute(int itempos) throws XQException;

    void afterLast() throws XQException;

    void beforeFirst() throws XQException;

    void close() throws XQException;

    boolean isClosed();

    int count() throws XQException;

    int getPosition() throws XQException;

    boolean isOnItem() throws XQException;

    boolean isScrollable() throws XQException;

    boolean first() throws XQException;

    XQItem getItem() throws XQException;

    XMLStreamReader getSequenceAsStream() throws XQException;

    String getSequenceAsString(Properties props) throws XQException;

    boolean isAfterLast() throws XQException;

    boolean isBeforeFirst() throws XQException;

    boolean isFirst() throws XQException;

    boolean isLast() throws XQException;

    boolean last() throws XQException;

    boolean next() throws XQException;

    boolean previous() throws XQException;

    boolean relative(int itempos) throws XQException;

    void writeSequence(OutputStream os, Properties props) throws XQException;

    void writeSequence(Writer ow, Properties props) throws XQException;

    void writeSequenceToSAX(ContentHandler saxHandler) throws XQException;

    void writeSequenceToResult(Result result) throws XQException;
}
