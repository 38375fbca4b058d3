package oracle.xml.xquery.xqjimpl;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xqxp.datamodel.OXMLSequence;

/**
 * The result of one execution of an expression over the database connection; it is scrollable
 * when the expression's static context asks for it.
 */
public class OXQDResultSequence extends OXQDSequence implements XQResultSequence
{
    private final OXQDConnection connection;

    OXQDResultSequence(OXMLSequence seq, OXQDExpression expr, OXQDConnection conn) throws XQException
    {
        // Both constructors take the static context from the expression; that context decides
        // whether the result is scrollable.
        this(seq, expr.getStaticContext(), conn);
    }

    OXQDResultSequence(OXMLSequence seq, OXQDPreparedExpression expr, OXQDConnection conn) throws XQException
    {
        this(seq, expr.getStaticContext(), conn);
    }

    private OXQDResultSequence(OXMLSequence seq, XQStaticContext context, OXQDConnection conn)
    {
        super(seq, context);
        this.connection = conn;
    }

    /**
     * A result sequence counts as closed once its connection is closed.
     */
    @Override
    public boolean isClosed()
    {
        // Closing the connection closes this sequence without it being told, so the connection is
        // asked again on every call.
        return super.isClosed() || connection.isClosed();
    }

    public XQConnection getConnection() throws XQException
    {
        // This throws XQJ-0601 as soon as either the sequence or its connection is closed.
        if (isClosed())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        return connection;
    }
}
