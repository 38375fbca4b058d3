/*
 * Keeps the first input item for each distinct key. For each item, fetchNext pulls the item off
 * the input through m_item into a new buffer. keyOf then binds every variable to that buffer and
 * runs every key iterator to collect the key. When m_seen accepts the key as new, the buffer is
 * replayed token by token before the next item is read. Each key is therefore computed from its
 * own item's bindings, and one item's tokens are all returned before the next item starts.
 */
package oracle.xml.xquery.runtime.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The items of the input whose distinct-by keys (the atomic values the key iterators give with
 * the variable bound to the item) have not been seen for an earlier item, in input order.
 */
public class DistinctByIterator extends GenericIterator {

    private final TokenIterator m_input;
    private final RTVariable[] m_vars;
    private final TokenIterator[] m_keys;
    /**
     * Bound to m_input for each item and drained into a buffer, so the item can be read more than
     * once.
     */
    private final ItemIterator m_item = new ItemIterator();
    /**
     * Keys of the items already returned; List equality compares the key tokens one by one, in
     * order.
     */
    private final Set<List<Token>> m_seen = new HashSet<List<Token>>();
    /**
     * The buffer of the item being replayed through m_output.
     */
    private TokenBuffer m_current;
    private TokenIterator m_output;

    public DistinctByIterator(Context context, Context staticContext, TokenIterator input,
            RTVariable[] vars, TokenIterator[] keys) {
        super(context, staticContext);
        m_input = input;
        m_vars = vars;
        m_keys = keys;
    }

    public void open() throws XQueryException {
        super.open();
        m_input.open();
        m_seen.clear();
        m_output = null;
    }

    protected Token fetchNext() throws XQueryException {
        while (true) {
            // Replays the current item until its tokens run out, then closes and drops its
            // iterator.
            if (m_output != null) {
                Token t = m_output.next();
                if (t != null) {
                    return t;
                }
                m_output.close();
                m_output = null;
            }
            if (!m_input.hasNext()) {
                return null;
            }
            TokenBuffer item = new TokenBuffer();
            m_item.bind(m_input);
            m_item.open();
            item.addAll(m_item);
            m_item.close();
            // add returns false for a key seen before, so that item is dropped and the loop reads
            // the next one.
            if (m_seen.add(keyOf(item))) {
                m_current = item;
                m_output = m_current.iterator();
                m_output.open();
            }
        }
    }

    private List<Token> keyOf(TokenBuffer item) throws XQueryException {
        for (RTVariable v : m_vars) {
            // Each variable gets its own iterator over the buffer, so the variables do not share a
            // read position.
            v.bind(item.iterator());
        }
        List<Token> key = new ArrayList<Token>();
        for (TokenIterator k : m_keys) {
            k.open();
            try {
                Token t;
                while ((t = k.next()) != null) {
                    // Each key value is materialized before it is kept in the stored key.
                    key.add(t.materialize());
                }
            } finally {
                k.close();
            }
            // The null marks where one key's values end. Keys (1,2) and () give [1,2,null,null],
            // while (1) and (2) give [1,null,2,null], so the two lists differ.
            key.add(null); // separates the values of the keys
        }
        return key;
    }

    public void close() throws XQueryException {
        try {
            // Closes the replay of an item left partly read.
            if (m_output != null) {
                m_output.close();
                m_output = null;
            }
            m_input.close();
            m_seen.clear();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        DistinctByIterator clone = new DistinctByIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_input), ctx.getCloneFor(m_vars), ctx.getCloneFor(m_keys));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_input.getName(), "input", "");
        ((Drawable) m_input).draw(g);
        // One edge per key iterator, labelled with its index.
        for (int i = 0; i < m_keys.length; i++) {
            g.edge(getName(), m_keys[i].getName(), "key[" + i + "]", "");
            ((Drawable) m_keys[i]).draw(g);
        }
    }
}
