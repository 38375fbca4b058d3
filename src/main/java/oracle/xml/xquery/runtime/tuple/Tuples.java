package oracle.xml.xquery.runtime.tuple;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.ArrayTupleToken;
import oracle.xml.xquery.tokens.BufferTupleToken;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Reading and making tuples in their three forms: an array tuple (one token per field), a
 * buffer tuple (a token holding the stream of a tuple) and a streamed tuple (begin tuple token,
 * the tokens of the fields separated by field separator tokens, end tuple token). A field may
 * itself be a tuple; only separators and ends outside nested tuples delimit the fields.
 */
final class Tuples {

    private Tuples() {
    }

    /**
     * The fields of the tuple whose first token is first, the others read from in (streamed
     * form), each field as the list of its tokens.
     */
    static List<List<Token>> fields(Token first, TokenIterator in) throws XQueryException {
        switch (first.getKind()) {
        case Token.Kind.ARRAY_TUPLE: {
            ArrayTupleToken tuple = (ArrayTupleToken) first;
            List<List<Token>> fields = new ArrayList<List<Token>>(tuple.getArity());
            for (int i = 0; i < tuple.getArity(); i++) {
                List<Token> field = new ArrayList<Token>(1);
                // A null item gives a field with no tokens, i.e. the empty sequence.
                if (tuple.getItem(i) != null)
                    field.add(tuple.getItem(i));
                fields.add(field);
            }
            return fields;
        }
        case Token.Kind.BUFFER_TUPLE: {
            TokenIterator stream = ((BufferTupleToken) first).getStream();
            stream.open();
            try {
                // Skips the begin token, so streamedFields starts at the first field.
                stream.next(); // the begin tuple token
                return streamedFields(stream);
            } finally {
                // The buffer stream is closed even when reading the fields throws.
                stream.close();
            }
        }
        case Token.Kind.BEGIN_TUPLE:
            return streamedFields(in);
        default:
            throw new IllegalArgumentException(first.toString());
        }
    }

    /**
     * Reads the fields of a streamed tuple after its begin token, up to and with its end token.
     */
    private static List<List<Token>> streamedFields(TokenIterator in) throws XQueryException {
        List<List<Token>> fields = new ArrayList<List<Token>>();
        List<Token> field = new ArrayList<Token>();
        int nesting = 0;
        while (true) {
            Token t = in.next();
            switch (t.getKind()) {
            case Token.Kind.FIELD_SEPARATOR:
                if (nesting == 0) {
                    fields.add(field);
                    field = new ArrayList<Token>();
                    // A top-level separator only ends the field and is not kept.
                    continue;
                }
                break;
            case Token.Kind.BEGIN_TUPLE:
                nesting++;
                break;
            case Token.Kind.END_TUPLE:
                if (nesting == 0) {
                    fields.add(field);
                    return fields;
                }
                nesting--;
                break;
            }
            // Tokens of a nested tuple, its separators and its begin and end tokens included, stay
            // in the field.
            field.add(t.materialize());
        }
    }

    /**
     * A tuple of the given fields, made by factory (an ExtendedTokenFactory): an array tuple when
     * every field is one token, else a buffer tuple.
     */
    static Token create(TokenFactory factory, List<List<Token>> fields) throws XQueryException {
        ExtendedTokenFactory tf = (ExtendedTokenFactory) factory;
        boolean single = true;
        for (List<Token> field : fields) {
            // A field with zero or several tokens cannot fill one array slot.
            if (field.size() != 1) {
                single = false;
                break;
            }
        }
        if (single) {
            Token[] items = new Token[fields.size()];
            for (int i = 0; i < items.length; i++)
                items[i] = fields.get(i).get(0);
            return tf.createArrayTuple(items);
        }
        TokenBuffer buffer = new TokenBuffer();
        buffer.add(tf.createBeginTuple());
        for (int i = 0; i < fields.size(); i++) {
            // Separators go only between fields. Example: fields [a], [], [b, c] give begin a sep
            // sep b c end.
            if (i > 0)
                buffer.add(tf.createFieldSeparator());
            for (Token t : fields.get(i))
                buffer.add(t);
        }
        buffer.add(tf.createEndTuple());
        return tf.createBufferTuple(buffer.iterator());
    }
}
