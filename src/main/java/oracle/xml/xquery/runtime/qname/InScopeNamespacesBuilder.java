package oracle.xml.xquery.runtime.qname;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;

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
        String prefix = (binding.getPrefix() == null) ? "" : binding.getPrefix();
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
        String bound = m_bindings.get(prefix);
        if (bound == null) {
            m_bindings.put(prefix, uri);
            return null;
        }
        if (bound.equals(uri))
            return null;

        String base = (prefix.length() == 0) ? "ns" : prefix;
        String fresh;
        int i = 1;
        do {
            fresh = base + "_" + i++;
            bound = m_bindings.get(fresh);
        } while (bound != null && !bound.equals(uri));
        m_bindings.put(fresh, uri);
        return BasicTokenFactory.INSTANCE.createQName(name.getName(), uri, fresh);
    }

    private final Map<String, String> m_bindings = new LinkedHashMap<String, String>();
}
