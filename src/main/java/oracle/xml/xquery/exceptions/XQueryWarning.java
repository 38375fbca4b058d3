package oracle.xml.xquery.exceptions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;

/**
 * Base class for all query warnings in the query processor. The warning
 * constants defined by subclasses act as templates: the create()-methods build
 * a new instance whose message is taken from the resource bundle
 * WarningMessages under the serialized name of the warning and formatted with
 * the given arguments. The raise()-methods pass such a new instance to a
 * warning listener, if one is given.
 * 
 * Two warnings are equal if they are of the same class and have the same name.
 * 
 * When extended, the extending class should implement
 * create(QNameToken, String, XQuerySourceLocation) so that it returns a new
 * instance of the extending class.
 * 
 * @param W
 *            warning subclass to be created by the create()-method
 * 
 */
@SuppressWarnings(value = "unchecked")
public abstract class XQueryWarning<W extends XQueryWarning>
{
    /** resource bundle with the warning messages **/

    private static final ResourceBundle m_warningMsgBundle =
        ResourceBundle.getBundle("oracle.xml.xquery.exceptions.WarningMessages");

    public static final Namespace ORA_WARNING_NS = 
        new Namespace("ora-warning", "ora-warning");
    
    /** warning message **/

    private final String m_msg;

    /** warning name **/

    private final QNameToken m_name;

    private XQuerySourceLocation m_sourceLocation = null;

    /**
     * Creates a sub-type of this warning that is defined by arguments given in
     * constructor. Sub-type creation method is left abstract as all warning
     * sub-types must implement their own creation. This way factory of warnings
     * can be implemented so that all warnings can be created by just calling
     * create()-method with appropriate arguments.
     * 
     * @param qname
     *            of the warning
     * @param msg
     *            warning message to be associated with this sub-type
     * @param loc -
     *            location where exception was thrown
     * @return warning created through the factory
     */
    protected abstract W create(QNameToken qname, String msg,
            XQuerySourceLocation loc);

    /**
     * Creates a new instance of this warning. The resource bundle is
     * fetched and the warning message is extracted from it according to the name
     * of the warning.
     * 
     * @param msgArgs
     *            message arguments
     * @param loc -
     *            location where exception is thrown
     */
    public final W create(Object[] msgArgs, XQuerySourceLocation loc)
    {
        // construct the warning message

        String msg;
        // The bundle comes from an overridable method, so a subclass can supply its own message
        // table.
        ResourceBundle rb = getMessageBundle();

        try
        {
            // The name in its serialized form is the bundle key. The arguments fill placeholders
            // {0}, {1} and so on in the stored pattern.
            msg = MessageFormat.format(rb.getString(m_name.serialize()), msgArgs);
        }
        catch (MissingResourceException e)
        {
            // When the name has no entry, each argument is still shown. For example, two arguments
            // give the pattern "<no message found> <{0}> <{1}>".
            StringBuilder buf = 
                new StringBuilder("<no message found>");
            // msgArgs must not be null here, or this loop throws NullPointerException. The
            // overloads always pass a non-null array.
            for (int i = 0; i < msgArgs.length; i++)
            {
                buf.append(" " + "<{").append(i).append("}>");
            }
            msg = MessageFormat.format(buf.toString(), msgArgs);
        }

        // The subclass factory decides the concrete type; this template itself is never changed.
        return this.create(m_name, msg, loc);
    }

    /**
     * returns a new instance of this warning
     */
    public final W create()
    {
        // Calls the one-array overload, which passes a null location.
        return this.create(new Object[] {});
    }

    /**
     * Convenience method - overload of {@link #create(Object[], XQuerySourceLocation)}
     */
    public final W create(XQuerySourceLocation loc)
    {
        return this.create(new Object[] {}, loc);
    }

    /**
     * Convenience method - overload of {@link #create(Object[], XQuerySourceLocation)}
     */
    public final W create(Object[] msgArgs)
    {
        return this.create(msgArgs, null);
    }

    /**
     * Convenience method - overload of {@link #create(Object[], XQuerySourceLocation)}
     */
    public final W create(Object param)
    {
        return this.create(new Object[] {param}, null);
    }

    /**
     * Convenience method - overload of {@link #create(Object[], XQuerySourceLocation)}
     */
    public final W create(Object p1, XQuerySourceLocation loc)
    {
        return this.create(new Object[] {p1}, loc);
    }

    /**
     * Convenience method - overload of {@link #create(Object[], XQuerySourceLocation)}
     */
    public final W create(Object p1, Object p2)
    {
        return this.create(new Object[] {p1, p2}, null);
    }

    /**
     * Convenience method - overload of {@link #create(Object[], XQuerySourceLocation)}
     */
    public final W create(Object p1, Object p2, XQuerySourceLocation loc)
    {
        return this.create(new Object[] {p1, p2}, loc);
    }

    /**
     * Convenience method - overload of {@link #create(Object[], XQuerySourceLocation)}
     */
    public final W create(Object p1, Object p2, Object p3)
    {
        return this.create(new Object[] {p1, p2, p3}, null);
    }

    /**
     * Convenience method - overload of {@link #create(Object[], XQuerySourceLocation)}
     */
    public final W create(Object p1, Object p2, Object p3, XQuerySourceLocation loc)
    {
        return this.create(new Object[] {p1, p2, p3}, loc);
    }

    /**
     * Passes a new instance of this warning to the given listener, if any.
     */
    public final void raise(XQueryWarningListener ql)
    {
        // A null listener turns raising into a no-op, and then no instance is ever created.
        if (ql != null)
        {
            ql.giveWarning(this.create());
        }
    }

    /**
     * Convenience method - overload of {@link #raise(XQueryWarningListener)}
     */
    public final void raise(XQueryWarningListener ql, XQuerySourceLocation loc)
    {
        if (ql != null)
        {
            ql.giveWarning(this.create(loc));
        }
    }

    /**
     * Convenience method - overload of {@link #raise(XQueryWarningListener)}
     */
    public final void raise(XQueryWarningListener ql, Object[] params)
    {
        if (ql != null)
        {
            ql.giveWarning(this.create(params));
        }
    }

    /**
     * Convenience method - overload of {@link #raise(XQueryWarningListener)}
     */
    public final void raise(XQueryWarningListener ql, Object[] params, XQuerySourceLocation loc)
    {
        if (ql != null)
        {
            ql.giveWarning(this.create(params, loc));
        }
    }

    /**
     * Convenience overloads
     */
    public final void raise(XQueryWarningListener ql, Object p1)
    {
        if (ql != null)
        {
            // The cast picks the overload with a location over create(Object, Object).
            ql.giveWarning(this.create(p1, (XQuerySourceLocation) null));
        }
    }

    /**
     * Convenience method - overload of {@link #raise(XQueryWarningListener)}
     */
    public final void raise(XQueryWarningListener ql, Object p1, XQuerySourceLocation loc)
    {
        if (ql != null)
        {
            ql.giveWarning(this.create(p1, loc));
        }
    }

    /**
     * Convenience overload - of {@link #raise(XQueryWarningListener)}
     */
    public final void raise(XQueryWarningListener ql, Object p1, Object p2)
    {
        if (ql != null)
        {
            // The cast picks the overload with a location over create(Object, Object, Object).
            ql.giveWarning(this.create(p1, p2, (XQuerySourceLocation) null));
        }
    }

    /**
     * Convenience method - overload of {@link #raise(XQueryWarningListener)}
     */
    public final void raise(XQueryWarningListener ql, Object p1, Object p2, XQuerySourceLocation loc)
    {
        if (ql != null)
        {
            ql.giveWarning(this.create(p1, p2, loc));
        }
    }

    /**
     * Convenience overload - of {@link #raise(XQueryWarningListener)}
     */
    public final void raise(XQueryWarningListener ql, Object p1, Object p2, Object p3)
    {
        if (ql != null)
        {
            ql.giveWarning(this.create(p1, p2, p3, (XQuerySourceLocation) null));
        }
    }

    /**
     * Convenience method - overload of {@link #raise(XQueryWarningListener)}
     */
    public final void raise(XQueryWarningListener ql, Object p1, Object p2, Object p3,
            XQuerySourceLocation loc)
    {
        if (ql != null)
        {
            ql.giveWarning(this.create(p1, p2, p3, loc));
        }
    }

    protected XQueryWarning(QNameToken qname, String msg,
            XQuerySourceLocation loc)
    {
        m_msg = msg;
        m_name = qname;
        m_sourceLocation = loc;
    }

    protected XQueryWarning(QNameToken qname)
    {
        this(qname, null, null);
    }

    public String getMessage()
    {
        return m_msg;
    }

    /**
     * Returns warning's name
     */
    protected QNameToken getName()
    {
        return m_name;
    }

    /**
     * Routine for getting the resource bundle. The resource bundle includes
     * the warning messages; the message of a warning is retrieved by using the
     * warning's name.
     * 
     * @return the resource bundle WarningMessages
     */
    protected ResourceBundle getMessageBundle()
    {
        return m_warningMsgBundle;
    }

    /**
     * Compares warnings to each other.
     */
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        // This compares exact classes, so an instance of one subclass never equals one of another
        // subclass even when the names match.
        if (obj == null || obj.getClass() != this.getClass())
        {
            return false;
        }

        XQueryWarning err = (XQueryWarning) obj;

        // Only the name counts. Message and location are ignored, so a raised instance equals the
        // template it came from.
        return m_name.equals(err.m_name);
    }

    /**
     * Returns the hashcode of this class
     */
    public final int hashCode()
    {
        // Derived from the name only, which keeps it consistent with equals.
        return m_name.hashCode() + 1;
    }

    /**
     * Returns a string representation of this warning
     */
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        // The location prefix is added only when a location is set. A template has a null message,
        // which prints as "null".
        sb.append(m_sourceLocation != null ? m_sourceLocation.toString(": ")
                : "").append(m_name.canonicalString()).append(": ").append(m_msg);
        return sb.toString();
    }
    
    /**
     * This is the one mutable field, so instances, including the shared templates, can have their
     * location changed after construction.
     */
    public final void setSourceLocation(XQuerySourceLocation m_sourceLocation)
    {
        this.m_sourceLocation = m_sourceLocation;
    }

    public final XQuerySourceLocation getSourceLocation()
    {
        return m_sourceLocation;
    }

   
}
