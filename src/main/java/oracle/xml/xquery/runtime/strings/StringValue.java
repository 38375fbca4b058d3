package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The string value of a token stream, as the XDM defines it for documents and elements: the text
 * of the text nodes (and the typed values of typed content) in document order, leaving out the
 * values of attributes and the content of comments and processing instructions.
 */
public final class StringValue {

    private StringValue() {
    }

    /**
     * Reads the open iterator to its end and returns the concatenated text as a string token.
     */
    public static StringToken getStringValue(TokenFactory tf, TokenIterator it)
        throws XQueryException {
        StringBuilder sb = new StringBuilder();
        append(sb, it);
        // The iterator is read to its end but not closed; the caller closes it.
        return tf.createString(sb);
    }

    private static void append(StringBuilder sb, TokenIterator it) throws XQueryException {
        Token t;
        while ((t = it.next()) != null) {
            short kind = t.getKind();
            // The attribute's tokens are consumed up to its end, so its value never reaches the
            // string value.
            if (kind == Token.Kind.BEGIN_ATTRIBUTE) {
                Attribute.getStringValue(it);
            } else if (kind == Token.Kind.TEXT) {
                sb.append((TextToken)t);
            } else if (kind == Token.Kind.FULL_NODE) {
                // Only element, document and text nodes add text. Comments, processing
                // instructions and attributes add nothing.
                short begin = ((FullNodeToken)t).getBeginKind();
                if (begin == Token.Kind.BEGIN_ELEMENT || begin == Token.Kind.BEGIN_DOCUMENT ||
                    begin == Token.Kind.TEXT) {
                    TokenIterator src = ((FullNodeToken)t).getSource(false);
                    // The node's source is always closed, even when reading it throws.
                    src.open();
                    try {
                        append(sb, src);
                    } finally {
                        src.close();
                    }
                }
            } else if (Token.Kind.isSimple(kind)) {
                // Adjacent atomic values are added with no separator, unlike in an attribute
                // value.
                sb.append(((AtomicToken)t).serialize());
            }
        }
    }

    /** The value of an attribute in a token stream. */
    public static final class Attribute {

        private Attribute() {
        }

        /**
         * Reads the tokens after an attribute's begin token up to and including its end token,
         * and returns its value: the text, with the items of a list value separated by spaces.
         */
        public static String getStringValue(TokenIterator it) throws XQueryException {
            StringBuilder sb = new StringBuilder();
            // A space goes only between two adjacent atomic values, and text resets this. Atomics
            // 1 and 2 followed by text x give "1 2x".
            boolean lastAtomic = false;
            Token t;
            // The end token is consumed. The end of the stream also stops the loop.
            while ((t = it.next()) != null && t.getKind() != Token.Kind.END_ATTRIBUTE) {
                if (t.getKind() == Token.Kind.TEXT) {
                    sb.append((TextToken)t);
                    lastAtomic = false;
                } else if (Token.Kind.isSimple(t)) {
                    if (lastAtomic)
                        sb.append(' ');
                    sb.append(((AtomicToken)t).serialize());
                    lastAtomic = true;
                }
            }
            return sb.toString();
        }
    }
}
