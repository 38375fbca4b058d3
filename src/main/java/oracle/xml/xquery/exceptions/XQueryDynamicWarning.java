package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * Warnings raised while a query is evaluated or its resources are released. Each constant is a template; create() and raise() build new
 * instances from it, with the message from WarningMessages.
 */
public final class XQueryDynamicWarning extends XQueryWarning<XQueryDynamicWarning>
{
    /** a resource could not be closed after evaluation; the result is not affected */
    public static final XQueryDynamicWarning ERROR_CLOSING_RESOURCE =
        new XQueryDynamicWarning(ORA_WARNING_NS.createQName("RESOURCE001"));

    /**
     * Builds the instance that is raised, with the template's code, the message and the location;
     * the template itself never gets a message.
     */
    protected XQueryDynamicWarning create(QNameToken qname, String message,
            XQuerySourceLocation loc)
    {
        return new XQueryDynamicWarning(qname, message, loc);
    }

    /**
     * Used only for the template constants, which carry a code and nothing else.
     */
    private XQueryDynamicWarning(QNameToken qname)
    {
        super(qname);
    }

    private XQueryDynamicWarning(QNameToken qname, String message,
            XQuerySourceLocation loc)
    {
        super(qname, message, loc);
    }
}
