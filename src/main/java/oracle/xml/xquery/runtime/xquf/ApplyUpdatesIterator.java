/*
 * Executes a pending update list. On the first fetchNext after init, apply drains argument 0 and
 * sends each primitive by its kind to the matching operation of the target node's store. While
 * doing so it records each distinct store it touches. Only after the whole list has been applied
 * does it call finalizeChanges on each recorded store, in the order the stores were first touched.
 * Put primitives skip the stores and write a file instead.
 */
package oracle.xml.xquery.runtime.xquf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.MutableDataSource;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.xquf.NodeListUpdatePrimitiveToken;
import oracle.xml.xquery.tokens.xquf.PutToken;
import oracle.xml.xquery.tokens.xquf.RenameToken;
import oracle.xml.xquery.tokens.xquf.ReplaceElementContentToken;
import oracle.xml.xquery.tokens.xquf.ReplaceValueToken;
import oracle.xml.xquery.tokens.xquf.TargetUpdatePrimitiveToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.util.Serializer;

/**
 * Applies the update primitives of its input (argument 0, in the order to apply them, as
 * MergeUpdatesIterator gives them) to the stores of their target nodes, then completes the edits
 * of every store touched. A target must be in an editable store (XUDY0014 otherwise). A put
 * writes the serialized node to the file of its URI. Delivers no tokens.
 */
public class ApplyUpdatesIterator extends FirstOrderIterator {

    /**
     * Makes apply run once per open; init clears it.
     */
    private boolean m_done;

    public ApplyUpdatesIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException {
        m_done = false;
    }

    /**
     * The result is always null; the updates happen as a side effect of the first call.
     */
    protected Token fetchNext() throws XQueryException {
        if (!m_done) {
            m_done = true;
            apply();
        }
        return null;
    }

    private void apply() throws XQueryException {
        // The list keeps stores in first-touch order, and contains compares by equals.
        List<MutableDataSource> touched = new ArrayList<MutableDataSource>();
        Token t;
        while ((t = m_subIters[0].next()) != null) {
            // A put has no target store, so it is not recorded for finalization.
            if (t.getKind() == Token.Kind.PUT) {
                put((PutToken) t);
                continue;
            }
            Identifier target = ((TargetUpdatePrimitiveToken) t).getTarget();
            MutableDataSource ds = source(target);
            // A store with many primitives is still recorded, and finalized, only once.
            if (!touched.contains(ds)) {
                touched.add(ds);
            }
            switch (t.getKind()) {
            case Token.Kind.INSERT_INTO:
            // Both insert-into kinds are applied as insert-as-last.
            case Token.Kind.INSERT_INTO_AS_LAST:
                ds.insertIntoAsLast(target, nodes(t), true);
                break;
            case Token.Kind.INSERT_INTO_AS_FIRST:
                ds.insertIntoAsFirst(target, nodes(t), true);
                break;
            case Token.Kind.INSERT_BEFORE:
                ds.insertBefore(target, nodes(t), true);
                break;
            case Token.Kind.INSERT_AFTER:
                ds.insertAfter(target, nodes(t), true);
                break;
            case Token.Kind.INSERT_ATTRIBUTES:
                ds.insertAttributes(target, nodes(t), true);
                break;
            case Token.Kind.REPLACE_NODE:
                ds.replaceNode(target, nodes(t), true);
                break;
            case Token.Kind.REPLACE_VALUE:
                ds.replaceValue(target, ((ReplaceValueToken) t).getValue());
                break;
            case Token.Kind.REPLACE_ELEMENT_CONTENT:
                ds.replaceElementContent(target, ((ReplaceElementContentToken) t).getValue());
                break;
            case Token.Kind.RENAME:
                ds.rename(target, ((RenameToken) t).getNewName(), true);
                break;
            case Token.Kind.DELETE:
                ds.delete(target);
                break;
            default:
                // Any other token kind reaching this point is treated as an internal error, not a
                // user error.
                throw new IllegalArgumentException("not an update primitive: " + t);
            }
        }
        // Finalization waits until every primitive has been applied, so each store completes its
        // edits over the full set of changes.
        for (MutableDataSource ds : touched) {
            ds.finalizeChanges();
        }
    }

    private MutableDataSource source(Identifier target) throws XQueryException {
        // A null target and a target whose store is not a MutableDataSource both lead to XUDY0014.
        DataSource ds = target == null ? null : target.getDataSource();
        if (!(ds instanceof MutableDataSource)) {
            reportUserError(XQueryUpdateException.XUDY0014, String.valueOf(target));
        }
        return (MutableDataSource) ds;
    }

    private static TokenIterator nodes(Token t) {
        // The primitive's node list is handed to the store as an iterator.
        return ((NodeListUpdatePrimitiveToken) t).getNodes().iterator();
    }

    private void put(PutToken t) throws XQueryException {
        try {
            URI uri = new URI(t.getURI());
            // An absolute URI is opened through File(URI), which accepts only hierarchical file
            // URIs and throws IllegalArgumentException otherwise. A relative one is used as a
            // plain path.
            File file = uri.isAbsolute() ? new File(uri) : new File(t.getURI());
            // Opening the stream creates or truncates the file, and the node is written as UTF-8.
            Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                ConstantIterator node = new ConstantIterator(m_context, m_staticContext, t.getNode());
                // The node is wrapped in a constant iterator so the Serializer can stream it; no
                // serialization parameters are passed.
                new Serializer(w).serialize(node, Collections.<String, Object>emptyMap());
            } finally {
                // Closing in finally releases the file even when serialization fails.
                w.close();
            }
        } catch (IOException e) {
            // An I/O failure on open, write or close is reported with its message as an external
            // error.
            reportUserError(XQuerySystemException.EXTERNAL_EXCEPTION, e, e.getMessage());
        } catch (java.net.URISyntaxException e) {
            reportUserError(XQueryUpdateException.FOUP0002, t.getURI());
        } catch (IllegalArgumentException e) {
            // This is reached when File(URI) rejects a URI that is absolute but not a usable file
            // URI.
            reportUserError(XQueryUpdateException.FOUP0002, t.getURI());
        }
    }
}
