package oracle.xml.xquery.runtime.qname;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;

/**
 * Gathers the namespace bindings of an element under construction and keeps them consistent:
 * a name whose prefix is already bound to another URI is given a new prefix (the old prefix with
 * "_1", "_2", ... appended), and every name adds its binding.
 */
public class InScopeNamespacesBuilder
{
    /** Adds a binding the element has besides its name; a prefix bound already keeps its binding. */
    public void addNamespace(NamespaceBinding binding)
    {
        // A null prefix stands for the default namespace and is stored as "". A null URI is stored
        // as "", too.
        String prefix = (binding.getPrefix() == null) ? "" : binding.getPrefix();
        // The first binding of a prefix wins; later ones for it are ignored.
        if (!m_bindings.containsKey(prefix))
            m_bindings.put(prefix, binding.getURI() == null ? "" : binding.getURI());
    }

    /**
     * Binds the prefix of the node name; returns the name with a new prefix when its prefix is
     * bound to another URI, or null when the name can stay as it is.
     */
    public QNameToken giveNodeName(QNameToken name)
    {
        String prefix = (name.getPrefix() == null) ? "" : name.getPrefix();
        String uri = (name.getURI() == null) ? "" : name.getURI();
        // Stored values are never null, so null here means the prefix is unbound.
        String bound = m_bindings.get(prefix);
        if (bound == null) {
            m_bindings.put(prefix, uri);
            return null;
        }
        if (bound.equals(uri))
            return null;
        // An unprefixed name in no namespace cannot take a prefix. The default namespace is
        // rebound to "" instead.
        if (prefix.length() == 0 && uri.length() == 0) {
            m_bindings.put(prefix, uri);
            return null;
        }

        // For example, if "p" is bound elsewhere the name gets "p_1", or "p_2" when "p_1" is bound
        // to yet another URI. An unprefixed name gets "ns_1". A new prefix already bound to the
        // same URI is reused.
        String base = (prefix.length() == 0) ? "ns" : prefix;
        String fresh;
        int i = 1;
        do {
            fresh = base + "_" + i++;
            bound = m_bindings.get(fresh);
        } while (bound != null && !bound.equals(uri));
        m_bindings.put(fresh, uri);
        // The local name and URI are kept; only the prefix changes.
        return BasicTokenFactory.INSTANCE.createQName(name.getName(), uri, fresh);
    }

    /**
     * The bindings of an element copied, under copy-namespaces inherit, into this element (parent
     * null) or into a copied element whose bindings are parent: its own bindings and its name's
     * over the parent's; own itself when those add none.
     */
    public NamespaceBindings inherit(NamespaceBindings parent, QualifiedName name, NamespaceBindings own)
    {
        String namePrefix = (name.getPrefix() == null) ? "" : name.getPrefix();
        // The cache is checked by reference identity of parent and own, plus an equal name prefix.
        if (parent == m_inheritedParent && own == m_inheritedFrom && namePrefix.equals(m_inheritedPrefix))
            return m_inherited;
        // With no parent, this element's own gathered bindings are inherited.
        Map<String, String> from = m_bindings;
        if (parent != null) {
            from = new LinkedHashMap<String, String>();
            for (NamespaceBinding b : parent.getNamespaceBindings())
                from.put((b.getPrefix() == null) ? "" : b.getPrefix(), b.getURI());
        }
        NamespaceContext merged = null;
        for (Map.Entry<String, String> e : from.entrySet()) {
            String prefix = (e.getKey().length() == 0) ? null : e.getKey();
            // Skipped bindings: an undeclared default (empty URI), the name's own prefix (the name
            // binds it), and prefixes that own rebinds.
            if (e.getValue() == null || e.getValue().length() == 0 || e.getKey().equals(namePrefix)
                || (own != null && own.getNamespaceBindingForPrefix(prefix) != null))
                continue;
            if (merged == null)
                merged = NamespaceContext.newInstance((NamespaceContext) null);
            merged.addNamespace(prefix, e.getValue());
        }
        // Own bindings are added after the inherited ones.
        for (int i = 0; merged != null && own != null && i < own.getNamespaceBindings().size(); i++)
            merged.addNamespace(own.getNamespaceBindings().get(i));
        m_inheritedParent = parent;
        m_inheritedFrom = own;
        m_inheritedPrefix = namePrefix;
        return m_inherited = (merged == null) ? own : merged;
    }

    private final Map<String, String> m_bindings = new LinkedHashMap<String, String>();
    /** The last arguments of inherit and its result (siblings often share them). */
    private NamespaceBindings m_inheritedParent, m_inheritedFrom, m_inherited;
    private String m_inheritedPrefix;
}
