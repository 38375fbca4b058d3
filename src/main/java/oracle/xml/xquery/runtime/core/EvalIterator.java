/*
 * Each open rebuilds the query text from the body, prepares it, binds every name to the whole
 * value of the binding at the same index, and executes it. fetchNext then only relays the result's
 * tokens until close releases them. Each binding is read to its end and closed before the query
 * runs, so the statement gets a buffered copy rather than a live stream. m_names and m_values are
 * paired by index: open loops over m_names and draw over m_values, so both arrays must have the
 * same length.
 */
package oracle.xml.xquery.runtime.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oracle.xml.xquery.compiler.parser.XQueryGenerator;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.MediaType;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Evaluates a query computed at run time: the body gives its text (the string values of its
 * items, joined) or, as XQueryX, its document, which is turned into text first. The query is
 * prepared on the connection of the static context, its external variables are bound to the
 * values of the bindings, and its result is streamed.
 */
public class EvalIterator extends GenericIterator {

    /**
     * Read again on every open, so each run prepares a fresh statement from the current body.
     */
    private final TokenIterator m_body;
    /**
     * Selects how readQuery interprets the body: XQueryX document or plain query text.
     */
    private final MediaType.Base m_syntax;
    private final QNameToken[] m_names;
    private final TokenIterator[] m_values;
    /**
     * Null before open and after close; otherwise the executed query's output.
     */
    private TokenIterator m_result;

    public EvalIterator(Context context, Context staticContext, TokenIterator body, MediaType.Base syntax,
            QNameToken[] names, TokenIterator[] values) {
        super(context, staticContext);
        m_body = body;
        m_syntax = syntax;
        m_names = names;
        m_values = values;
    }

    public void open() throws XQueryException {
        super.open();
        // The statement is prepared on the connection of the static context, not of the runtime
        // context.
        PreparedStatement stmt = m_staticContext.getConnectionContext().getConnection()
                .prepareStatement(readQuery());
        for (int i = 0; i < m_names.length; i++) {
            TokenBuffer value = new TokenBuffer();
            m_values[i].open();
            try {
                // The whole value is copied into the buffer; the finally closes the binding even
                // when reading fails.
                value.addAll(m_values[i]);
            } finally {
                m_values[i].close();
            }
            stmt.setComplex(m_names[i], value.iterator());
        }
        // executeQuery may hand back an iterator that is already open, so it is opened only when
        // it is not.
        m_result = stmt.executeQuery();
        if (!m_result.isOpen()) {
            m_result.open();
        }
    }

    private String readQuery() throws XQueryException {
        if (m_syntax == MediaType.Base.APPLICATION_XQUERYX) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // The generator reads m_body itself and writes the converted query as UTF-8 bytes
                // into out.
                XQueryGenerator.getInstance().convertXQueryXToXQuery(m_body, m_staticContext, out, "UTF-8");
                // Decoding with the same charset the generator wrote keeps non-ASCII characters
                // intact.
                return out.toString("UTF-8");
            } catch (IOException e) {
                // The stream is in memory, so an IOException is rethrown unchecked instead of as a
                // query error.
                throw new IllegalStateException(e);
            }
        }
        StringBuilder sb = new StringBuilder();
        m_body.open();
        try {
            Token t;
            while ((t = m_body.next()) != null) {
                // Items are joined with no separator, e.g. the strings "1 +" and " 2" give "1 +
                // 2"; non-string atomics add their serialized form.
                sb.append(t instanceof StringToken ? ((StringToken) t).getStringValue() : ((AtomicToken) t).serialize());
            }
        } finally {
            m_body.close();
        }
        return sb.toString();
    }

    protected Token fetchNext() throws XQueryException {
        return m_result.next();
    }

    public void close() throws XQueryException {
        try {
            // The null check lets close run after an open that failed before the query was
            // executed.
            if (m_result != null) {
                m_result.close();
                m_result = null;
            }
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        // The names and syntax are shared with the clone; the body and bindings are cloned through
        // the context.
        EvalIterator clone = new EvalIterator(ctx.getContext(), m_staticContext, ctx.getCloneFor(m_body), m_syntax,
                m_names, ctx.getCloneFor(m_values));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_body.getName(), "body", "");
        ((Drawable) m_body).draw(g);
        for (int i = 0; i < m_values.length; i++) {
            // Each binding's edge is labelled with the variable name it is bound to.
            g.edge(getName(), m_values[i].getName(), String.valueOf(m_names[i]), "");
            ((Drawable) m_values[i]).draw(g);
        }
    }
}
