/*
 * Notation token built from name, URI and prefix tokens plus a mandatory type profile. create
 * rejects a null profile with IllegalArgumentException. The token takes its type QName from the
 * profile and looks up its XQueryType by that QName in the context's type manager. materialize
 * replaces the component tokens in place with their materialized forms. The serialized and
 * canonical strings are computed by the superclass once and then cached in fields.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.NotationToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.common.BEA_NotationToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_NotationToken extends BEA_NotationToken {

   

    public static NotationToken create(StringToken name, URIToken uri, StringToken prefix,
            XQueryTypeProfile typeProfile) {
        if (typeProfile == null) {
            throw new IllegalArgumentException("Non-null type name is required");
        }
        return new Basic_NotationToken(name, uri, prefix, typeProfile);
    }

    @Override
    public StringToken getName() {
        return m_name;
    }

    @Override
    public StringToken getPrefix() {
        return m_prefix;
    }

    @Override
    public URIToken getURI() {
        return m_uri;
    }

    @Override
    public boolean hasURI() {
        return m_uri != null;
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
        return context.getTypeManager().findType(getTypeQName());
    }
    
    @Override
    public Token materialize() {
        // The URI and prefix are optional and skipped when null, but the name is always
        // materialized, so a null name throws NullPointerException here. Each cast expects
        // materialize to return a token of the same kind; otherwise it throws ClassCastException.
        if (m_uri != null) {
            m_uri = (URIToken) m_uri.materialize();
        }
        if (m_prefix != null) {
            m_prefix = (StringToken) m_prefix.materialize();
        }
        m_name = (StringToken) m_name.materialize();
        return this;
    }

    public String serialize() {
        // Reads the field once into a local so that the null check and the returned value use the
        // same reference. The first call computes the string through the superclass, and later
        // calls reuse it.
        String stmp = m_serialized;
        if (stmp == null) {
            m_serialized = stmp = super.serialize();
        }
        return stmp;
    }

    public String canonicalString() {
        // Uses the same compute-once pattern as serialize, with its own separate cache field.
        String ctmp = m_canonical;
        if (ctmp == null) {
            m_canonical = ctmp = super.canonicalString();
        }
        return ctmp;
    }
    
    private Basic_NotationToken(StringToken name, URIToken uri, StringToken prefix, XQueryTypeProfile typeProfile) {
        m_name = name;
        m_uri = uri;
        m_prefix = prefix;
        m_typeProfile = typeProfile;
    }

    
    /**
     * These fields are not final because materialize reassigns them.
     */
    private StringToken m_name;
    private StringToken m_prefix;
    private URIToken m_uri;
    private final XQueryTypeProfile m_typeProfile;

    private String m_serialized;
    private String m_canonical;
}
