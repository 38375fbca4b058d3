package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * Warnings found while compiling a query. Each constant is a template; create() and raise() build new
 * instances from it, with the message from WarningMessages.
 */
public final class XQueryStaticWarning extends XQueryWarning<XQueryStaticWarning>
{
    /** a schema that an import names cannot be found or loaded; the query goes on without it */
    public static final XQueryStaticWarning SCHEMA_NOT_FOUND =
        new XQueryStaticWarning(ORA_WARNING_NS.createQName("SCHEMA001"));

    /** a relational source is read without SQL being generated for it */
    public static final XQueryStaticWarning SQL_NOT_GENERATED =
        new XQueryStaticWarning(ORA_WARNING_NS.createQName("SQL001"));

    /** a native function of a relational source is evaluated by the query, outside SQL */
    public static final XQueryStaticWarning SQL_FUNCTION_NOT_PUSHED =
        new XQueryStaticWarning(ORA_WARNING_NS.createQName("SQL002"));

    /**
     * Each call gives a new instance carrying the template's name; the template constants
     * themselves are never changed here.
     */
    protected XQueryStaticWarning create(QNameToken qname, String message,
            XQuerySourceLocation loc)
    {
        return new XQueryStaticWarning(qname, message, loc);
    }

    /**
     * Private, so the three constants are the only templates; every other warning comes from
     * create.
     */
    private XQueryStaticWarning(QNameToken qname)
    {
        super(qname);
    }

    private XQueryStaticWarning(QNameToken qname, String message,
            XQuerySourceLocation loc)
    {
        super(qname, message, loc);
    }
}
