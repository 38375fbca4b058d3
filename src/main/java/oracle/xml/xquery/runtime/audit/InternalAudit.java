package oracle.xml.xquery.runtime.audit;

import oracle.xml.xquery.audit.AuditGroup;
import oracle.xml.xquery.audit.AuditPropertyDescriptor;
import oracle.xml.xquery.audit.AuditRecord;
import oracle.xml.xquery.audit.AuditSeverity;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Provides a more easily consumable internal query audit trail for debugging
 * and customer diagnostic for query development.
 */
public class InternalAudit extends FirstOrderIterator
{
	public static final AuditGroup INTERNAL_AUDIT_GROUP = new AuditGroup("internal");

	private static final int ST_ILLEGAL = -1;
	private static final int ST_DONE    =  0;
	private static final int ST_FIRST   =  1;
	private static final int ST_NEXT    =  2;

	private int m_state;
	private TokenIterator m_current;

	public InternalAudit(Context spctx, Context dynctx, TokenIterator[] subIters)
	{
		super(spctx, dynctx, subIters);
		m_state = ST_ILLEGAL;
	}

	@Override
	protected void init() throws XQueryException {
		m_state = ST_FIRST;
		m_current = null;
	}
	
	@Override
	protected void deinit() throws XQueryException {
		// close the current iterator. It is only set once the first
		// token has been fetched, so nothing is closed while the
		// state is still ST_FIRST
        if (m_state != ST_FIRST) {
            m_current.close();
            m_current = null;
        }
        m_state = ST_DONE;
	}
	
	@Override
	protected final Token fetchNext() throws XQueryException {
        switch (m_state) {
        case ST_DONE:
            return null;
        case ST_FIRST:
        	// Buffer the results in order to serialize them
        	TokenBuffer buffer = new TokenBuffer();
        	// Slot 0 is the audited sequence; it is read into the buffer in full before anything
        	// is logged.
        	buffer.addAll(m_subIters[0]);
        	
        	// Log the buffered tokens
    		StringToken propname = (StringToken)m_subIters[1].next();
        	// A new descriptor is built on every call in the internal group at DEBUG severity, so
        	// any name given at run time can be logged.
        	AuditPropertyDescriptor prop = new AuditPropertyDescriptor(
        			INTERNAL_AUDIT_GROUP, propname.getStringValue(), "",
        			AuditSeverity.DEBUG, false, true);
        	
        	AuditRecord auditRec = new AuditRecord();
        	// Tokens are joined by their toString forms with no separator, which differs from the
        	// Serializer output used in AuditIterator.
        	auditRec.add(prop, serialize(buffer.iterator()));
        	m_context.getAuditEvent().add(auditRec);

            // Replays the buffered tokens, so slot 0 is evaluated only once even though it is both
            // logged and returned.
            m_current = buffer.iterator();
            m_current.open();
            m_state = ST_NEXT;
            break;

        case ST_NEXT:
        	break;
        	
        default:
        	throw new IllegalStateException();
        }

        // An empty input still writes a record with an empty string, then returns null at once.
        if (m_current.hasNext())
            return m_current.next();

        m_state = ST_DONE; 
        return null;
	}

	/**
	 * Method for writing out a serialized version of a given sequence
	 * @param it - sequence to serialize
	 * @return serialized string representation of the sequence
	 */
	private String serialize(TokenIterator it) throws XQueryException {
		StringBuilder str = new StringBuilder();
		it.open();
		while (it.hasNext()) {
			str.append(it.next());
		}
		it.close();
		return str.toString();
    }
}
