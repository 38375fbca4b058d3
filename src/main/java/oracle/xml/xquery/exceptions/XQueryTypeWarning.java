package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

public final class XQueryTypeWarning extends XQueryWarning
{
    /**
     * Each constant is a template; create() and raise() build new instances from it and never hand
     * out the constant itself.
     */
    public static final XQueryTypeWarning TODO;
    
    public static final XQueryTypeWarning UNTYPED_ATOMIC_IN_NODE_CONSTRUCTOR;

    public static final XQueryTypeWarning GLOBAL_ELEMENT_NOT_FOUND;

    /**
     * Creates a new instance of this warning.
     * 
     * @param qname warning QNameToken 
     * @param message warning message
     * @param loc location in original query where warning was thrown
     * @return a new XQueryTypeWarning instance
     */
    protected XQueryWarning create(QNameToken qname, String message,
            XQuerySourceLocation loc)
    {
        // Unlike the exception classes, no parent is carried over; only the name, message and
        // location reach the new instance.
        return new XQueryTypeWarning(qname, message, loc);
    }

    private XQueryTypeWarning(QNameToken qname)
    {
        // Templates get no message or location; the message is looked up by name only when an
        // instance is created.
        super(qname);
    }

    private XQueryTypeWarning(QNameToken qname, String message,
            XQuerySourceLocation loc)
    {
        super(qname, message, loc);
    }

    private static final QNameToken Q_TODO =
        ORA_WARNING_NS.createQName("TODO");

    private static final QNameToken Q_UNTYPED_ATOMIC_IN_NODE_CONSTRUCTOR = 
        ORA_WARNING_NS.createQName("UNTYPED001");

    private static final QNameToken Q_GLOBAL_ELEMENT_NOT_FOUND = 
        ORA_WARNING_NS.createQName("NOSUCHELEMENT003");

    //static setup
    static
    {
        TODO = new XQueryTypeWarning(Q_TODO);
        UNTYPED_ATOMIC_IN_NODE_CONSTRUCTOR = new XQueryTypeWarning(Q_UNTYPED_ATOMIC_IN_NODE_CONSTRUCTOR);
        GLOBAL_ELEMENT_NOT_FOUND = new XQueryTypeWarning(Q_GLOBAL_ELEMENT_NOT_FOUND);
    }
}
