package oracle.xml.xquery.runtime.qname;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of the functions on the in-scope namespaces of an element. The bindings are gathered from
 * the element and, while an element has no namespace bindings of its own (those are all it has in
 * scope: a copy takes its new parent's only under copy-namespaces inherit), from its ancestor
 * elements, nearest first, a prefix bound nearer hiding the same prefix further up; the prefix of
 * an element's name, its namespace bindings and the prefixes of its attributes' names all bind.
 * "xml" is always bound, and a default namespace set to "" is not in scope. Each binding is
 * handed to map, whose non-null tokens are the result, followed by the token of computeFinalValue.
 */
public abstract class InScopeNamespacesIterator extends FirstOrderIterator
{
    public static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    protected InScopeNamespacesIterator(Context context, Context staticContext,
                                        TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    /** Reads the parameters; false when the result is the empty sequence. */
    protected abstract boolean initParams() throws XQueryException;

    /** The argument that gives the element. */
    protected abstract TokenIterator getElementSource();

    /** The token to return for one in-scope binding, or null for none. */
    protected abstract Token map(NamespaceBinding binding) throws XQueryException;

    /** The token to return after the bindings, or null for none. */
    protected abstract Token computeFinalValue() throws XQueryException;

    protected void init() throws XQueryException
    {
        super.init();
        // Reset on every run, so a reopened iterator gathers its bindings again.
        m_bindings = null;
        m_next = 0;
        m_finished = false;
    }

    protected void deinit() throws XQueryException
    {
        m_bindings = null;
        super.deinit();
    }

    protected Token fetchNext() throws XQueryException
    {
        // Once the final value has been given, every later call returns null.
        if (m_finished)
            return null;
        if (m_bindings == null) {
            // Parameters are read on the first fetch, before the element argument is read.
            if (!initParams()) {
                m_finished = true;
                return null;
            }
            m_bindings = collect(getElementSource().next());
        }
        // map may return null to drop a binding. The loop goes on to the next one instead of
        // ending.
        while (m_next < m_bindings.size()) {
            Token t = map(m_bindings.get(m_next++));
            if (t != null)
                return t;
        }
        m_finished = true;
        // This may be null, in which case the sequence ends right after the bindings.
        return computeFinalValue();
    }

    private List<NamespaceBinding> collect(Token element) throws XQueryException
    {
        // An empty argument is reported as "()". An atomic value is reported with its type name.
        if (element == null || !Token.Kind.isNode(element))
            reportUserError(XQueryTypeException.BAD_TYPE,
                            element == null ? "()" : element.getTypeQName().canonicalString());

        // Insertion order keeps the order of discovery. Since the nearest element is read first
        // and putIfAbsent never overwrites, nearer bindings hide those further up.
        Map<String, String> scope = new LinkedHashMap<String, String>();
        Identifier id = ((NodeToken)element).getID();
        DataSource src = id.getDataSource();
        // The walk follows parents until it reaches a node that is not an element, or an element
        // that has its own namespace bindings.
        for (; id != null; id = src.getParent(id)) {
            NodeToken node = src.getNode(id);
            if (node.getKind() != Token.Kind.FULL_NODE ||
                ((FullNodeToken)node).getBeginKind() != Token.Kind.BEGIN_ELEMENT)
                break;
            // An element with namespace bindings has all its in-scope namespaces itself, so no
            // ancestor is read.
            if (addElementBindings((FullNodeToken)node, scope))
                break;
        }

        List<NamespaceBinding> result = new ArrayList<NamespaceBinding>();
        // "xml" always comes first. Any "xml" entry gathered from the tree is skipped below, so it
        // is never listed twice.
        result.add(m_tokenFactory.createNamespace("xml", XML_NS));
        for (Map.Entry<String, String> e : scope.entrySet()) {
            // An empty URI marks an undeclared default namespace, which is not in scope.
            if (e.getKey().equals("xml") || e.getValue().length() == 0)
                continue;
            result.add(m_tokenFactory.createNamespace(e.getKey(), e.getValue()));
        }
        return result;
    }

    // the bindings the element itself makes; prefixes already in scope stay as they are. Whether
    // the element has namespace bindings
    private static boolean addElementBindings(FullNodeToken element, Map<String, String> scope)
        throws XQueryException
    {
        TokenIterator it = element.getSource(false);
        it.open();
        try {
            // The first token is the begin token, which carries the extra namespace bindings.
            NodeToken begin = (NodeToken)it.next();
            // The name is bound before the extra bindings, so for a shared prefix the name's URI
            // wins.
            bind(scope, element.getQName());
            if (!element.getQName().hasURI())
                putIfAbsent(scope, null, ""); // a name in no namespace undeclares the default
            NamespaceBindings aux = begin.getAuxNamespaces();
            if (aux != null) {
                for (NamespaceBinding ns : aux.getNamespaceBindings())
                    putIfAbsent(scope, ns.getPrefix(), ns.getURI());
            }
            Token t;
            while ((t = it.next()) != null) {
                short kind = t.getKind();
                // Attributes follow the begin token; the first token of any other kind ends the
                // scan. skipToNextNode passes over the attribute's content.
                if (kind == Token.Kind.BEGIN_ATTRIBUTE) {
                    bind(scope, ((BeginAttributeToken)t).getQName());
                    it.skipToNextNode();
                } else if (kind == Token.Kind.FULL_NODE &&
                           ((FullNodeToken)t).getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE) {
                    bind(scope, ((FullNodeToken)t).getQName());
                } else
                    break;
            }
            // True whenever the begin token has a bindings object, even an empty one.
            return aux != null;
        } finally {
            it.close();
        }
    }

    private static void bind(Map<String, String> scope, QualifiedName name)
    {
        // A name with no URI, such as an unprefixed attribute, binds nothing.
        if (name == null || !name.hasURI())
            return;
        putIfAbsent(scope, name.getPrefix(), name.getURI());
    }

    private static void putIfAbsent(Map<String, String> scope, String prefix, String uri)
    {
        // A null prefix means the default namespace and is keyed as "".
        if (prefix == null)
            prefix = "";
        if (!scope.containsKey(prefix))
            scope.put(prefix, uri == null ? "" : uri);
    }

    private List<NamespaceBinding> m_bindings;
    private int m_next;
    private boolean m_finished;
}
