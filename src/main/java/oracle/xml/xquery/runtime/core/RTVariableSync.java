package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;

/**
 * A variable reference read by concurrent tasks: every access to the bound stream holds the
 * stream's lock, and the tokens handed out are materialized, so no reader sees a token another
 * reader has moved on.
 */
public class RTVariableSync extends RTVariable {

    public RTVariableSync(Context context, Context staticContext) {
        super(context, staticContext);
    }

    protected void openValue() throws XQueryException {
        checkBound();
        // All references lock the stream object itself, so the lock is shared by everyone who
        // reads that stream.
        synchronized (m_value) {
            m_value.open();
        }
    }

    protected Token fetchNext() throws XQueryException {
        synchronized (m_value) {
            Token token = m_value.next();
            // A materialized token stays valid after the lock is released and another reader moves
            // the stream on.
            return token == null ? null : token.materialize();
        }
    }

    protected void doSkip() throws XQueryException {
        synchronized (m_value) {
            m_value.skipToNextNode();
        }
    }

    protected void closeValue() throws XQueryException {
        // close can run on an unbound reference, so there may be no stream to lock.
        if (m_value != null) {
            synchronized (m_value) {
                m_value.close();
            }
        }
    }

    public RTVariable cloneImpl(Context context) {
        return new RTVariableSync(context, m_staticContext);
    }
}
