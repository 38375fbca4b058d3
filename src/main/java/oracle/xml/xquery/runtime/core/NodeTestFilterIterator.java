/*
 * The filter passes whole items: when a node passes, its first token is returned and m_depth
 * counts open nestings, so the tokens that follow are copied until its end token. When a node
 * fails, its subtree is skipped at once. A token is tested only when m_depth is 0, i.e. at an item
 * boundary.
 */
package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The items of the input that pass a node test (MatchIterator.doNodeTest on their first token),
 * each passed whole; the other items are skipped.
 */
public class NodeTestFilterIterator extends GenericIterator {

    private final TokenIterator m_input;
    private final NodeTest m_nodeTest;
    /** Nesting depth inside the item being passed; 0 between items. */
    private int m_depth;

    public NodeTestFilterIterator(Context context, Context staticContext, TokenIterator input,
            NodeTest nodeTest) {
        super(context, staticContext);
        m_input = input;
        m_nodeTest = nodeTest;
    }

    public NodeTest getNodeTest() {
        return m_nodeTest;
    }

    public void open() throws XQueryException {
        super.open();
        // Depth starts at 0 so that the first token read is tested.
        m_input.open();
        m_depth = 0;
    }

    protected Token fetchNext() throws XQueryException {
        // Inside a passed item: every token is copied, nested begins add 1 and end tokens subtract
        // 1. For example begin a, begin b, end b, end a leave the depth at 1, 2, 1, 0.
        if (m_depth > 0) {
            Token t = m_input.next();
            if (t == null) {
                // An input that ends inside an item resets the depth, so later calls test tokens
                // again.
                m_depth = 0;
            } else if (Token.Kind.isNested(t.getKind())) {
                m_depth++;
            } else if (Token.Kind.isEnd(t.getKind())) {
                m_depth--;
            }
            return t;
        }
        Token t;
        while ((t = m_input.next()) != null) {
            // Computed before the test because a failing nested item still has to be skipped.
            boolean nested = Token.Kind.isNested(t.getKind());
            if (MatchIterator.doNodeTest(m_nodeTest, t, m_staticContext)) {
                if (nested) {
                    // A single-token item such as a text node leaves the depth at 0, so the next
                    // call tests again.
                    m_depth = 1;
                }
                return t;
            }
            if (nested) {
                // The rest of the failing item is skipped, so its descendants are never tested.
                defaultSkipToNextNode(m_input);
            }
        }
        return null;
    }

    public void close() throws XQueryException {
        try {
            m_input.close();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        NodeTestFilterIterator clone = new NodeTestFilterIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_input), m_nodeTest);
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.attribute(getName(), "nodeTest", m_nodeTest.toString());
        g.edge(getName(), m_input.getName(), "input", "");
        ((Drawable) m_input).draw(g);
    }
}
