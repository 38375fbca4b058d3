package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * The node test and name test rules the navigation iterators apply to tokens.
 */
public final class MatchIterator {

    private static final int TEST_NODE = NodeTypeTest.NODE;
    private static final int TEST_DOCUMENT = NodeTypeTest.DOCUMENT;
    private static final int TEST_ELEMENT = NodeTypeTest.ELEMENT;
    private static final int TEST_ATTRIBUTE = NodeTypeTest.ATTRIBUTE;
    private static final int TEST_NAMESPACE = NodeTypeTest.NAMESPACE;
    private static final int TEST_PI = NodeTypeTest.PROCINST;
    private static final int TEST_COMMENT = NodeTypeTest.COMMENT;
    private static final int TEST_TEXT = NodeTypeTest.TEXT;

    private MatchIterator() {
    }

    /**
     * True when the node that token begins (or is, for a full node token) passes test: its kind
     * matches the test's kind; if the test names a node, its name matches the name test; an
     * element or attribute is annotated with the test's content type or one derived from it
     * (unannotated ones count as xs:untyped and xs:untypedAtomic); and a test that disallows
     * nilled elements rejects them.
     */
    public static boolean doNodeTest(NodeTest test, Token token, Context staticContext) {
        return doNodeTest(test, token, staticContext, token.getKind());
    }

    /**
     * As doNodeTest(test, token, staticContext), kind being the kind of token.
     */
    public static boolean doNodeTest(NodeTest test, Token token, Context staticContext, short kind) {
        // A full node token stands for the whole node, and its begin kind is tested.
        if (kind == Token.Kind.FULL_NODE) {
            kind = ((FullNodeToken) token).getBeginKind();
        }
        int testKind = test.getTypeTest().getKind();
        QualifiedName name = null;
        switch (kind) {
        case Token.Kind.BEGIN_ELEMENT:
            // node() accepts every kind listed here; element() accepts only elements.
            if (testKind != TEST_ELEMENT && testKind != TEST_NODE) {
                return false;
            }
            name = qnameOf(token);
            break;
        case Token.Kind.BEGIN_ATTRIBUTE:
            if (testKind != TEST_ATTRIBUTE && testKind != TEST_NODE) {
                return false;
            }
            name = qnameOf(token);
            break;
        case Token.Kind.PI:
            if (testKind != TEST_PI && testKind != TEST_NODE) {
                return false;
            }
            name = qnameOf(token);
            break;
        case Token.Kind.BEGIN_DOCUMENT:
            // These kinds have no name or type to test, so the kind alone decides.
            return testKind == TEST_DOCUMENT || testKind == TEST_NODE;
        case Token.Kind.TEXT:
            return testKind == TEST_TEXT || testKind == TEST_NODE;
        case Token.Kind.COMMENT:
            return testKind == TEST_COMMENT || testKind == TEST_NODE;
        case Token.Kind.NAMESPACE:
            return testKind == TEST_NAMESPACE || testKind == TEST_NODE;
        default:
            // Any other kind, such as end tokens or atomic values, never matches.
            return false;
        }
        NameTest nameTest = test.getNameTest();
        // node() ignores the name test. For a PI only the local name is compared, and a null local
        // name matches any target.
        if (nameTest != null && testKind != TEST_NODE) {
            if (kind == Token.Kind.PI) {
                if (nameTest.getLocalNCName() != null
                        && !nameTest.getLocalNCName().equals(name.getName())) {
                    return false;
                }
            } else if (!doNameTest(nameTest, name)) {
                return false;
            }
        }
        if (kind == Token.Kind.PI) {
            // A PI has no nilled flag and no type annotation, so it passes here.
            return true;
        }
        if (test.isDisallowNilled()) {
            BooleanToken nilled = ((NodeToken) token).getNilled();
            // A null nilled value counts as not nilled.
            if (nilled != null && nilled.getBooleanValue()) {
                return false;
            }
        }
        XQueryType content = test.getContentTypeTest();
        if (content == null) {
            return true;
        }
        XQueryType actual = staticContext.getTokenTypeMapper().getXQueryType(token);
        if (actual == null) {
            // An unannotated element counts as xs:untyped and an unannotated attribute as
            // xs:untypedAtomic.
            actual = kind == Token.Kind.BEGIN_ELEMENT ? XQueryType.UNTYPED : XQueryType.UNTYPEDATOMIC;
        }
        return actual.isSubtypeOf(content);
    }

    /**
     * Only for full node, begin element, begin attribute and PI tokens; any other token fails the
     * last cast.
     */
    private static QualifiedName qnameOf(Token token) {
        if (token instanceof FullNodeToken) {
            return ((FullNodeToken) token).getQName();
        }
        if (token instanceof BeginElementToken) {
            return ((BeginElementToken) token).getQName();
        }
        if (token instanceof BeginAttributeToken) {
            return ((BeginAttributeToken) token).getQName();
        }
        return ((PIToken) token).getQName();
    }

    /**
     * True when name passes the name test: constant parts must be equal, wildcards match
     * anything, and a test in no namespace matches only names in no namespace.
     */
    public static boolean doNameTest(NameTest test, QualifiedName name) {
        // A null namespace is treated as "", so it compares equal to a test URI of "".
        String uri = name.getURI() == null ? "" : name.getURI();
        switch (test.getKind()) {
        case NameTest.WILDCARD:
            return true;
        case NameTest.CONSTANT_CONSTANT:
            return test.getLocalNCName().equals(name.getName())
                    && test.getURI().equals(uri);
        case NameTest.CONSTANT_WILDCARD:
            return test.getURI().equals(uri);
        case NameTest.WILDCARD_CONSTANT:
            return test.getLocalNCName().equals(name.getName());
        case NameTest.EMPTY_CONSTANT:
            // A name in any namespace fails even when its local name is equal.
            return uri.length() == 0 && test.getLocalNCName().equals(name.getName());
        default:
            // An unknown test kind never matches.
            return false;
        }
    }
}
