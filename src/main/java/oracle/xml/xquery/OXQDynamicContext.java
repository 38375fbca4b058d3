/*
 * Declares the extra operations of a dynamic context. Each bind method pairs a variable name with
 * a value and an XQItemType, and the other methods set and read one setting each. Several settings
 * tie in with other types here: document entities, the debug listener and the page manager.
 */
package oracle.xml.xquery;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDynamicContext;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

import oracle.xml.scalable.PageManager;

/**
 * Extensions of an {@link XQDynamicContext}: more binding kinds, default collection, debug
 * listener, page manager and update mode. Get it with
 * {@code ((OXQView.OXQViewAccessor) context).getOXQView(OXQDynamicContext.class)}; see
 * {@link OXQView.OXQViewAccessor#getOXQView(Class)}.
 */
public interface OXQDynamicContext {
    XQDynamicContext getXQView();

    XQConnection getConnection() throws XQException;

    void setDefaultCollection(String uri) throws XQException;

    String getDefaultCollection() throws XQException;

    void setUserExtension(Object value) throws XQException;

    Object getUserExtension() throws XQException;

    void bindBigDecimal(QName varName, BigDecimal value, XQItemType type) throws XQException;

    void bindBigInteger(QName varName, BigInteger value, XQItemType type) throws XQException;

    void bindBinary(QName varName, byte[] value, XQItemType type) throws XQException;

    void bindCalendar(QName varName, XMLGregorianCalendar value, XQItemType type) throws XQException;

    /**
     * The value is an OXQEntity, so the document may come as any data an entity carries, and the
     * entity's numbered properties tune how it is read.
     */
    void bindDocument(QName varName, OXQEntity value, XQItemType type) throws XQException;

    void bindDuration(QName varName, Duration value, XQItemType type) throws XQException;

    void bindQName(QName varName, QName value, XQItemType type) throws XQException;

    /**
     * The listener receives the enter, exit and step callbacks of queries run in debug mode.
     */
    void setDebugListener(OXQDebugListener listener) throws XQException;

    OXQDebugListener getDebugListener() throws XQException;

    /**
     * An OXQEntity can also carry a page manager, as its property 9.
     */
    void setPageManager(PageManager pageManager) throws XQException;

    PageManager getPageManager() throws XQException;

    void setUpdateMode(int mode) throws XQException;

    int getUpdateMode() throws XQException;

    void unbindAllExternalVariablesAndContextItem() throws XQException;
}
