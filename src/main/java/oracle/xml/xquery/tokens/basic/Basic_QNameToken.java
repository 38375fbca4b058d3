/*
 * QName token where create picks the smallest class that holds the given parts. The bare class
 * stores only the local name, WithURI adds a URI, WithPrefix adds a prefix on top of that, and
 * Derived adds a type profile on top of all three. The bare class returns null for prefix and URI
 * and the subclasses override those getters, so hasURI, which calls getURI, reflects whichever
 * class was chosen. materialize and materializeNamespaceBinding return the token itself.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_QNameToken extends BEA_QNameToken {

   
    public static QNameToken create(String name, String uri, String prefix, XQueryTypeProfile typeProfile) {
        // Checks run in this order, so a prefix without a URI still picks WithPrefix with a null
        // URI. For example, create("a", null, "p", null) reports prefix "p" and hasURI false. A
        // non-null profile keeps all three parts whatever their values.
        if (typeProfile != null) {
            return new Derived(name, uri, prefix, typeProfile);
        } else if (prefix != null) {
            return new WithPrefix(name, uri, prefix);
        } else if (uri != null) {
            return new WithURI(name, uri);
        } else {
            return new Basic_QNameToken(name);
        }
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public String getURI() {
        return null;
    }

    @Override
    public boolean hasURI() {
        // Calls getURI rather than reading a field, so the overrides in the subclasses decide the
        // answer.
        return getURI() != null;
    }

    @Override
    public Token materialize() {
        return this;
    }

    @Override
    public NamespaceBinding materializeNamespaceBinding() {
        return this;
    }
    
    private Basic_QNameToken(String name) {
        m_name = name;
    }

    private final String m_name;

    private static class WithURI extends Basic_QNameToken {

        private WithURI(String name, String uri) {
            super(name);
            m_uri = uri;
        }

        @Override
        public String getURI() {
            return m_uri;
        }

        private final String m_uri;
    }

    private static class WithPrefix extends WithURI {

        private WithPrefix(String name, String uri, String prefix) {
            super(name, uri);
            m_prefix = prefix;
        }

        @Override
        public String getPrefix() {
            return m_prefix;
        }

        private final String m_prefix;
    }

    /**
     * Extends WithPrefix so that a typed QName keeps its URI and prefix even when either is null.
     */
    private final static class Derived extends WithPrefix {

        Derived(String name,  String uri, String prefix, XQueryTypeProfile typeProfile) {
            super(name, uri, prefix);
            m_typeProfile = typeProfile;
        }

        @Override
        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }

        @Override
        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }

        @Override
        public XQueryType getXQueryType(Context context) {
            // The type is resolved by the profile's QName on every call.
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;

    }

}
