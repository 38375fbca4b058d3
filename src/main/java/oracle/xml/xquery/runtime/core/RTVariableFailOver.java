package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A variable reference inside an expression that may be run again after a failure: the value
 * read from the bound stream is kept, and once the stream has been read to its end a later
 * opening replays the kept tokens instead of reading the stream a second time.
 */
public class RTVariableFailOver extends RTVariable {

    private final TokenBuffer m_kept = new TokenBuffer();
    /** True once the bound stream has been read to its end. */
    private boolean m_complete;
    /** The replay of the kept tokens while one is running. */
    private TokenIterator m_replay;

    public RTVariableFailOver(Context context, Context staticContext) {
        super(context, staticContext);
    }

    public void bind(TokenIterator value) {
        super.bind(value);
        // A new binding drops the tokens kept for the old value, so the old value is never
        // replayed.
        m_kept.clear();
        m_complete = false;
    }

    protected void openValue() throws XQueryException {
        // Replay is used only after an earlier read reached the end. A partial read is never
        // replayed as if it were the whole value.
        if (m_complete) {
            m_replay = m_kept.iterator();
            m_replay.open();
        } else {
            m_replay = null;
            // An interrupted earlier read is discarded and the stream is read from its start, so
            // no token is kept twice.
            m_kept.clear();
            super.openValue();
        }
    }

    protected Token fetchNext() throws XQueryException {
        if (m_replay != null) {
            return m_replay.next();
        }
        Token token = m_value.next();
        if (token == null) {
            // Reaching the end (null) is the only thing that marks the value complete.
            m_complete = true;
        } else {
            m_kept.add(token);
        }
        return token;
    }

    protected void doSkip() throws XQueryException {
        // The stream's own skip would pass tokens without going through fetchNext. They would not
        // be kept, and the replay would have a gap.
        defaultSkipToNextNode();
    }

    protected void closeValue() throws XQueryException {
        // During a replay the bound stream was not opened by this reference, so only the replay is
        // closed.
        if (m_replay != null) {
            m_replay.close();
            m_replay = null;
        } else {
            super.closeValue();
        }
    }

    public RTVariable cloneImpl(Context context) {
        return new RTVariableFailOver(context, m_staticContext);
    }
}
