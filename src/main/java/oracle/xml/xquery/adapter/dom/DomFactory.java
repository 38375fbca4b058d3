/*
 * Builds one namespace-aware DocumentBuilderFactory on first use, with validation taken from the
 * context at that moment, and hands out a new DocumentBuilder from it on each call.
 */
package oracle.xml.xquery.adapter.dom;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.xdbc.Context;

/**
 * Makes the DOM builders a context uses for the documents it builds (namespace aware).
 */
public class DomFactory
{
    private final Context m_context;
    private DocumentBuilderFactory m_factory;

    public DomFactory(Context context)
    {
        m_context = context;
    }

    /**
     * Synchronized so concurrent first calls create and configure only one factory; a change to
     * the context's validation setting after that first call does not reach later builders.
     */
    public synchronized DocumentBuilder createDocumentBuilder() throws XQueryException
    {
        try {
            if (m_factory == null) {
                m_factory = DocumentBuilderFactory.newInstance();
                m_factory.setNamespaceAware(true);
                m_factory.setValidating(m_context.getXMLParserValidating());
            }
            return m_factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            // A factory that cannot produce a builder is reported as an unexpected system error.
            throw XQuerySystemException.UNEXPECTED.create(e);
        }
    }
}
