package oracle.xml.xquery.runtime.audit;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.AuditProperties;
import oracle.xml.xquery.audit.AuditPropertyDescriptor;
import oracle.xml.xquery.audit.AuditRecord;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.FunctionId;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.util.Serializer;

/**
 * Carries out an audit of a user-defined function or update procedure.
 * The records that are logged are as follows:
 *
 *  1. Function name
 *
 *  2. Function parameters
 *     Since the parameters themselves may be either singleton values or sequences
 *     in their own right, their syntactic value is serialized.
 *
 *  3. Return value
 */
public class AuditIterator extends FirstOrderIterator
{
	/**
	 * Sub-iterator layout: slot 0 yields the function's QName, slot 1 is the function body, and
	 * slots 2 and up hold one iterator per argument.
	 */
	public static final int AUDIT_ID = 0;
	public static final int FUNCTION = 1;
	public static final int PARAM    = 2;

	private static final int ST_ILLEGAL = -1;
	private static final int ST_DONE    =  0;
	private static final int ST_FIRST   =  1;
	private static final int ST_NEXT    =  2;

	private int m_state;
	private TokenIterator m_current;

	public AuditIterator(Context spctx, Context dynctx, TokenIterator[] subIters)
	{
		super(spctx, dynctx, subIters);
		m_state = ST_ILLEGAL;
	}
	
	@Override
	public void open() throws XQueryException
    {
        genericOpen();
        m_state = ST_FIRST;
        m_current = null;
    }

	@Override
	protected final Token fetchNext() throws XQueryException
	{
        switch (m_state) {
        case ST_DONE:
            return null;
        case ST_FIRST:
        	FunctionId fid = getFunctionId();
        	AuditEvent auditEvent = m_context.getAuditEvent();
        	AuditRecord auditRecord = new AuditRecord();
        	
        	// add the function name, if requested
        	if (auditEvent.isAudited(getNameAuditProperty())) {
        		auditRecord.add(getNameAuditProperty(), fid.name().toString());
        	}
        	
        	// add the parameters, if requested
        	if (auditEvent.isAudited(getParamAuditProperty())) {
        		// Arity is the number of sub-iterators minus the two fixed slots, so params[i]
        		// comes from m_subIters[PARAM+i]; with two arguments that is slots 2 and 3.
        		String[] params = new String[fid.arity()];
        		for (int i=0; i<fid.arity(); i++) {
        			params[i] = serialize(m_subIters[PARAM+i]);
        		}
        		auditRecord.add(getParamAuditProperty(), params);
        	}
        	
        	// handle the return value, if requested
        	if (auditEvent.isAudited(getReturnAuditProperty())) {
        		// buffer the results in order to serialize them
            	TokenBuffer buffer = new TokenBuffer();

            	// The body is evaluated once into the buffer, so the result can be logged and then
            	// replayed to the caller without running the function twice.
            	m_subIters[FUNCTION].open();
            	buffer.addAll(m_subIters[FUNCTION]);
            	m_subIters[FUNCTION].close();
            	
            	auditRecord.add(getReturnAuditProperty(), serialize(buffer.iterator()));
            	// A second iterator over the same buffer, because the one passed to serialize has
            	// already been read to the end and closed.
            	m_current = buffer.iterator();
        	} else {
        		// With no return value to log, the body's tokens are streamed straight through,
        		// unbuffered.
        		m_current = m_subIters[FUNCTION];
        	}
        	
        	// Write to the audit log
        	auditEvent.add(auditRecord);

            m_current.open();
            m_state = ST_NEXT;
            break;

        case ST_NEXT:
        	break;
        	
        default:
        	throw new IllegalStateException();
        }

        // Shared by both states; once the source is used up the state becomes ST_DONE, and later
        // calls return null without touching m_current.
        if (m_current.hasNext())
            return m_current.next();

        m_state = ST_DONE; 
        return null;
	}

	private FunctionId getFunctionId() throws XQueryException {
    	m_subIters[AUDIT_ID].open();
    	QNameToken name = (QNameToken) m_subIters[AUDIT_ID].next();
    	m_subIters[AUDIT_ID].close();
    	
    	// Arity counts every sub-iterator except the name slot and the body slot.
    	return new FunctionId(name.asQName(), m_subIters.length - 2);
	}
	
	@Override
	public final void close() throws XQueryException
    {
		// close the current iterator. It is only set once the first
		// token has been fetched, so nothing is closed while the
		// state is still ST_FIRST
        if ( m_state != ST_FIRST ) {
            // m_current is non-null only after ST_FIRST has run; closing straight after open()
            // skips this branch, so nothing null is closed.
            m_current.close();
            m_current = null;
        }
        m_state = ST_DONE;
        genericClose();
    }
	
	/**
	 * Method for writing out a serialized version of a given sequence
	 * @param param - sequence to serialize
	 * @return serialized string representation of the sequence
	 */
	private String serialize(TokenIterator param) throws XQueryException {
        Writer w = new StringWriter();
        Serializer ser = new Serializer(w);
        ser.enableXTokens(true);
        param.open();
        try {
			ser.process(param);
			// If process throws, param is left open, because the close below is skipped.
			w.close();
		} catch (IOException e) {
        	throw XQuerySystemException.UNEXPECTED.create(e);
		}
		param.close();
        return w.toString();
    }
	
	/**
	 * Hook for subclasses to choose which audit properties govern the record; these defaults are
	 * the query-function ones.
	 */
	protected AuditPropertyDescriptor getNameAuditProperty() {
		return AuditProperties.QUERY_FUNCTION_NAME;
	}
	
	protected AuditPropertyDescriptor getParamAuditProperty() {
		return AuditProperties.QUERY_FUNCTION_PARAMETERS;
	}

	protected AuditPropertyDescriptor getReturnAuditProperty() {
		return AuditProperties.QUERY_FUNCTION_RESULT;
	}
}
