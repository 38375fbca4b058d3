package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;

/**
 * The node test and name test rules the navigation iterators apply to tokens.
 */
public final class MatchIterator {

    /** Node type test kinds, as NodeTypeTest.getKind gives them. */
    private static final int TEST_NODE = 0;
    private static final int TEST_DOCUMENT = 1;
    private static final int TEST_ELEMENT = 2;
    private static final int TEST_ATTRIBUTE = 3;
    private static final int TEST_NAMESPACE = 4;
    private static final int TEST_PI = 5;
    private static final int TEST_COMMENT = 6;
    private static final int TEST_TEXT = 7;

    private MatchIterator() {
    }

    /**
     * True when the node that token begins (or is, for a full node token) passes test: its kind
     * matches the test's kind and, if the test names a node, its name matches the name test.
     */
    public static boolean doNodeTest(NodeTest test, Token token, Context staticContext) {
        return doNodeTest(test, token, staticContext, token.getKind());
    }

    /**
     * As doNodeTest(test, token, staticContext), kind being the kind of token.
     */
    public static boolean doNodeTest(NodeTest test, Token token, Context staticContext, short kind) {
        if (kind == Token.Kind.FULL_NODE) {
            kind = ((FullNodeToken) token).getBeginKind();
        }
        int testKind = test.getTypeTest().getKind();
        QualifiedName name = null;
        switch (kind) {
        case Token.Kind.BEGIN_ELEMENT:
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
            return testKind == TEST_DOCUMENT || testKind == TEST_NODE;
        case Token.Kind.TEXT:
            return testKind == TEST_TEXT || testKind == TEST_NODE;
        case Token.Kind.COMMENT:
            return testKind == TEST_COMMENT || testKind == TEST_NODE;
        case Token.Kind.NAMESPACE:
            return testKind == TEST_NAMESPACE || testKind == TEST_NODE;
        default:
            return false;
        }
        NameTest nameTest = test.getNameTest();
        if (nameTest == null || testKind == TEST_NODE) {
            return true;
        }
        if (kind == Token.Kind.PI) {
            return nameTest.getLocalNCName() == null
                    || nameTest.getLocalNCName().equals(name.getName());
        }
        return doNameTest(nameTest, name);
    }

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
            return uri.length() == 0 && test.getLocalNCName().equals(name.getName());
        default:
            return false;
        }
    }
}
