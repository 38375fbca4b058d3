package oracle.xml.xquery.runtime.xquf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.xquf.PutToken;
import oracle.xml.xquery.tokens.xquf.TargetUpdatePrimitiveToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Merges a pending update list (argument 0) into the order it is applied in: first the inserts
 * into, attribute inserts, value replacements and renames; then the other inserts; then the node
 * replacements; then the element content replacements; then the deletes; the puts last. Within
 * a group the primitives keep their order. Incompatible primitives are errors: two renames of a
 * node (XUDY0015), two replacements of a node (XUDY0016), two replacements of a node's value or
 * content (XUDY0017), two puts to one URI (XUDY0031).
 */
public class MergeUpdatesIterator extends FirstOrderIterator {

    /**
     * One list per application group, indexed 0 to 5 in the order the class comment gives; merge
     * concatenates them in index order.
     */
    private static final int GROUPS = 6;

    private List<Token> m_merged;
    private int m_next;

    public MergeUpdatesIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /**
     * Clearing the merged list makes a reopened iterator read and merge its input again.
     */
    protected void init() throws XQueryException {
        m_merged = null;
        m_next = 0;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_merged == null) {
            // The whole pending update list is read and checked on the first fetch, so a conflict
            // anywhere in it is reported before the first primitive is delivered.
            m_merged = merge();
        }
        // Once the list is exhausted, every further call returns null.
        return m_next < m_merged.size() ? m_merged.get(m_next++) : null;
    }

    private List<Token> merge() throws XQueryException {
        List<List<Token>> groups = new ArrayList<List<Token>>(GROUPS);
        for (int i = 0; i < GROUPS; i++) {
            groups.add(new ArrayList<Token>());
        }
        Set<Identifier> renamed = new HashSet<Identifier>();
        Set<Identifier> replaced = new HashSet<Identifier>();
        Set<Identifier> valueReplaced = new HashSet<Identifier>();
        Set<String> putURIs = new HashSet<String>();
        Token t;
        while ((t = m_subIters[0].next()) != null) {
            t = t.materialize();
            switch (t.getKind()) {
            case Token.Kind.RENAME:
                check(renamed, t, XQueryUpdateException.XUDY0015);
                groups.get(0).add(t);
                break;
            case Token.Kind.INSERT_INTO:
            case Token.Kind.INSERT_ATTRIBUTES:
                groups.get(0).add(t);
                break;
            case Token.Kind.REPLACE_VALUE:
                // A value replacement shares its set with element content replacements, so
                // replacing the value and the content of one node is also XUDY0017, though the two
                // go to different groups.
                check(valueReplaced, t, XQueryUpdateException.XUDY0017);
                groups.get(0).add(t);
                break;
            case Token.Kind.INSERT_BEFORE:
            case Token.Kind.INSERT_AFTER:
            case Token.Kind.INSERT_INTO_AS_FIRST:
            case Token.Kind.INSERT_INTO_AS_LAST:
                groups.get(1).add(t);
                break;
            case Token.Kind.REPLACE_NODE:
                check(replaced, t, XQueryUpdateException.XUDY0016);
                groups.get(2).add(t);
                break;
            case Token.Kind.REPLACE_ELEMENT_CONTENT:
                check(valueReplaced, t, XQueryUpdateException.XUDY0017);
                groups.get(3).add(t);
                break;
            case Token.Kind.DELETE:
                groups.get(4).add(t);
                break;
            case Token.Kind.PUT: {
                String uri = ((PutToken) t).getURI();
                // add is false for a URI already seen, so the second put to that URI is the one
                // reported.
                if (!putURIs.add(uri)) {
                    reportUserError(XQueryUpdateException.XUDY0031, uri);
                }
                groups.get(5).add(t);
                break;
            }
            default:
                // Any other kind means a token that is no update primitive reached the merge; this
                // is an internal error, not a user error.
                throw new IllegalArgumentException("not an update primitive: " + t);
            }
        }
        List<Token> merged = new ArrayList<Token>();
        // Concatenating in group order keeps each group's primitives in input order.
        for (List<Token> group : groups) {
            merged.addAll(group);
        }
        return merged;
    }

    /**
     * The target identifier is the key; a second primitive of the same kind on one target makes
     * add return false.
     */
    private void check(Set<Identifier> targets, Token t, XQueryException err) throws XQueryException {
        Identifier target = ((TargetUpdatePrimitiveToken) t).getTarget();
        if (!targets.add(target)) {
            reportUserError(err, target.toString());
        }
    }
}
