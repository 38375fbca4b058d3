/*
 * Declares the update-related errors as shared static template instances, named in ERR_NS. Each
 * field name equals the local part of its QName, so a code string maps directly to its field. All
 * of these templates are built without a parent. The create hook copies that null parent into
 * every instance it derives, so the update errors form a flat set rather than a tree. The
 * protected four-argument constructor is the only path shown that takes a message, a location and
 * a parent together.
 */
package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/**
 *
 * XQuery Update exceptions.
 *
 */
public final class XQueryUpdateException extends XQueryException
{
	/**
	 * The serialization identity is fixed at 1L, so compatibility rests on this value rather than
	 * on one the runtime would compute from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run in declaration order when the class is initialized. Each one builds
	 * its template once, and every caller then shares that template.
	 */
	public static final XQueryUpdateException XUST0001 =
        new XQueryUpdateException(ERR_NS.createQName("XUST0001"));
    public static final XQueryUpdateException XUST0002 =
        new XQueryUpdateException(ERR_NS.createQName("XUST0002"));
    public static final XQueryUpdateException XUST0003 =
        new XQueryUpdateException(ERR_NS.createQName("XUST0003"));
    public static final XQueryUpdateException XUTY0004 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0004"));
    public static final XQueryUpdateException XUTY0005 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0005"));
    public static final XQueryUpdateException XUTY0006 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0006"));
    public static final XQueryUpdateException XUTY0007 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0007"));
    public static final XQueryUpdateException XUTY0008 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0008"));
    public static final XQueryUpdateException XUDY0009 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0009"));
    public static final XQueryUpdateException XUTY0010 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0010"));
    public static final XQueryUpdateException XUTY0011 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0011"));
    public static final XQueryUpdateException XUTY0012 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0012"));
    public static final XQueryUpdateException XUTY0013 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0013"));
    public static final XQueryUpdateException XUDY0014 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0014"));
    public static final XQueryUpdateException XUDY0015 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0015"));
    public static final XQueryUpdateException XUDY0016 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0016"));
    public static final XQueryUpdateException XUDY0017 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0017"));
    public static final XQueryUpdateException XUDY0018 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0018"));
    public static final XQueryUpdateException XUDY0019 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0019"));
    public static final XQueryUpdateException XUDY0021 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0021"));
    public static final XQueryUpdateException XUTY0022 =
        new XQueryUpdateException(ERR_NS.createQName("XUTY0022"));
    public static final XQueryUpdateException XUDY0023 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0023"));
    public static final XQueryUpdateException XUDY0024 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0024"));
    public static final XQueryUpdateException XUDY0025 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0025"));
    public static final XQueryUpdateException XUST0026 =
        new XQueryUpdateException(ERR_NS.createQName("XUST0026"));
    public static final XQueryUpdateException XUDY0027 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0027"));
    public static final XQueryUpdateException XUST0028 =
        new XQueryUpdateException(ERR_NS.createQName("XUST0028"));
    public static final XQueryUpdateException XUDY0029 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0029"));
    public static final XQueryUpdateException XUDY0030 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0030"));
    public static final XQueryUpdateException XUDY0031 =
        new XQueryUpdateException(ERR_NS.createQName("XUDY0031"));
    /**
     * The FOUP codes use the same ERR_NS namespace and the same parentless constructor as the XU
     * codes above.
     */
    public static final XQueryUpdateException FOUP0001 =
        new XQueryUpdateException(ERR_NS.createQName("FOUP0001"));
    public static final XQueryUpdateException FOUP0002 =
        new XQueryUpdateException(ERR_NS.createQName("FOUP0002"));

    /**
     * Creates a new instance of this exception with the same parent.
     *
     * @param qname error QNameToken
     * @param message error message
     * @param loc location in original query where exception was thrown
     * @return a new XQueryUpdateException instance
     */
    protected XQueryException create(QNameToken qname, String message,
            XQuerySourceLocation loc)
    {
        // For the inline templates m_parent is null, so instances built here have no parent
        // either. A non-null parent appears only when the template itself came from the protected
        // constructor with one.
        return new XQueryUpdateException(qname, message, m_parent, loc);
    }

    //private constructor, used for the instances above
    private XQueryUpdateException(QNameToken qname)
    {
        // Passes null as parent, which makes every inline template a root.
        super(qname, null);
    }

    /**
     * The class is final, so this protected constructor is reachable only from code in the same
     * package. It is the way to attach a message, a location and a parent together.
     */
    protected XQueryUpdateException(QNameToken qname, String message,
            XQueryException parent, XQuerySourceLocation loc)
    {
        super(qname, message, parent, loc);
    }
}
