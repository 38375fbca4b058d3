/*
 * Decides whether the language given as the first argument matches the lang attribute in the XML
 * namespace that is in scope at the node given as the second argument. Through the inherited
 * upward walk, the nearest node carrying that attribute decides the answer, whether or not it
 * matches. False is returned when no node up to the root carries the attribute.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.navigation.AttributesSingle;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class Lang extends InheritedAttributeIterator {

    public Lang(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
        m_lang = null;
    }

    /**
     * Arity two is asserted only when XQRL.DEBUG_RUNTIME is set.
     */
    protected final void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
            assertArity(2, 2);
    }

    /**
     * An empty first argument becomes the empty string, which then matches only an empty attribute
     * value or one beginning with a hyphen.
     */
    protected void initParams() throws XQueryException {
        StringToken input = (StringToken) getInputSource().next();
        if (input == null)
            m_lang = "";
        else
            m_lang = input.getStringValue();
    }

    protected Token checkNode(Token node) throws XQueryException {
        // Tokens other than full nodes return null, so the walk moves on to the parent.
        if (node.getKind() != Token.Kind.FULL_NODE)
            return null;
        TokenIterator children = ((FullNodeToken) node).getSource(false);
        // Streams the attributes of the node's own tokens, filtered by NODE_TEST down to the lang
        // attribute in the XML namespace.
        AttributesSingle attiter = new AttributesSingle(m_context,
                m_staticContext,
                new TokenIterator[] {
                    children
                }, NODE_TEST);
        attiter.open();
        Token val = getAttributeValue(attiter);
        BooleanToken result;
        if (val == null) {
            result = null;
        } else {
            String lang = ((AtomicToken) val).serialize();
            // Compared without regard to case. For example "en" matches "EN" exactly, and "en"
            // and "en-US" match "en-US-x" through a prefix followed by a hyphen.
            if (m_lang.equalsIgnoreCase(lang)) {
                result = m_tokenFactory.createBoolean(true);
            } else {
                // The argument plus a hyphen must be a case-insensitive prefix of the attribute
                // value. With argument "en", the value "en-GB" compares "en-" with "en-" and gives
                // true, while "eng" compares "eng" with "en-" and gives false. A value shorter
                // than the argument plus one character also gives false.
                result = m_tokenFactory.createBoolean(lang.regionMatches(true, 0,
                        m_lang + '-', 0, m_lang.length() + 1));
            }
        }
        attiter.close();
        return result;
    }

    /**
     * Reached only when no node up to the root carries the attribute, giving false instead of an
     * empty result.
     */
    protected Token attributeNotFound() {
        return m_tokenFactory.createBoolean(false);
    }

    private String m_lang;
    private static final NameTest NAME_TEST = new NameTest(
            Namespace.XML_NS.createQName("lang"));
    private static final NodeTest NODE_TEST;

    static {
        NODE_TEST = new NodeTest(NodeTypeTest.ATTRIBUTE_TEST, NAME_TEST);
    }

    private static final char HYPHEN_MINUS = 45;
}
