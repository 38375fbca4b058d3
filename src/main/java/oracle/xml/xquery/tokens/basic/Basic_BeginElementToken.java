/*
 * Represents an element start token in three concrete forms, chosen by the static create method.
 * If the type profile is the shared untyped profile, create builds an untyped form that reports a
 * fixed type and nilled as false. That untyped form has a second version that also carries an ID.
 * Any other profile, including null, goes to BeginElement, which stores every argument. Every form
 * shares the name field, and materialize replaces that field in place.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.common.BEA_BeginElementToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

public abstract class Basic_BeginElementToken extends BEA_BeginElementToken {
    /**
     * This single profile instance is what create compares against by reference, and the untyped
     * forms report it as their type.
     */
    private static final XQueryTypeProfile UNTYPED_PROFILE = XQueryType.UNTYPED.profile();
    private static final QNameToken UNTYPED_QNAME = UNTYPED_PROFILE.getTypeQName();

    /**
     * Kept package-visible so the nested forms can read it and materialize can replace it.
     */
    QNameToken m_qName;

    /**
     * Untyped form: it ignores the nilled argument, always reports Basic_BooleanToken.FALSE, and
     * returns null as its ID.
     */
    static class UntypedBeginElementToken extends Basic_BeginElementToken {
        private NamespaceBindings m_auxNamespaces;
        
        private UntypedBeginElementToken(QNameToken qName,
                                         NamespaceBindings auxNamespaces) {
            super(qName);
            m_auxNamespaces = auxNamespaces;
        }

        public QualifiedName getTypeQName() { return UNTYPED_QNAME; }
        public XQueryTypeProfile getTypeProfile() { return UNTYPED_PROFILE; }
        public BooleanToken getNilled() { return Basic_BooleanToken.FALSE; }
        public QualifiedName getQName() { return m_qName; }
        public Identifier getID() { return null; }
        public NamespaceBindings getAuxNamespaces() {return m_auxNamespaces;}
    }

    /**
     * Same as the untyped form, except that getID returns the stored ID instead of null.
     */
    static class UntypedBeginElementTokenWithId extends UntypedBeginElementToken {
        Identifier m_id;
        private UntypedBeginElementTokenWithId(QNameToken qName,
                                               NamespaceBindings auxNamespaces,
                                               Identifier id) {
            super(qName, auxNamespaces);
            m_id = id;
        }

        public Identifier getID() { return m_id; }
    }
    
    /**
     * General form, used for any profile that is not the shared untyped instance. Here the type
     * profile, the nilled token and the ID may each be null, because they are stored exactly as
     * given.
     */
    private static class BeginElement extends Basic_BeginElementToken {
        private XQueryTypeProfile m_type;
        private BooleanToken m_nilled;
        private NamespaceBindings m_auxNamespaces;
        private Identifier m_id;

        private BeginElement(QNameToken qName,
                             XQueryTypeProfile type,
                             NamespaceBindings auxNamespaces,
                             BooleanToken nilled,
                             Identifier id) {
            super(qName);
            m_id = id;
            m_qName = qName;
            m_type = type;
            m_auxNamespaces = auxNamespaces;
            m_nilled = nilled;
        }

        /**
         * A null profile gives a null type name instead of an exception.
         */
        public QualifiedName getTypeQName() {
            XQueryTypeProfile type = getTypeProfile();
            return type==null?null:type.getTypeQName();
        }
        
        public XQueryTypeProfile getTypeProfile() { return m_type; }
        
        public QualifiedName getQName() { return m_qName; }
        public Identifier getID() { return m_id; }
        public NamespaceBindings getAuxNamespaces() {return m_auxNamespaces;}
        public BooleanToken getNilled() { return m_nilled; }
    }
    
    /**
     * Private, so only the nested forms can subclass this class.
     */
    private Basic_BeginElementToken(QNameToken qName) {
        m_qName = qName;
    }

    public static BeginElementToken create(QNameToken qName,
                                           XQueryTypeProfile profile,
                                           NamespaceBindings auxNamespaces,
                                           BooleanToken nilled,
                                           Identifier id) {
        // The check compares references, so a different profile object with the untyped meaning
        // still takes the BeginElement path below. On the untyped path the nilled argument is
        // dropped, and an ID of null picks the form that has no ID field.
        if (profile == UNTYPED_PROFILE) { /* Untyped? */
            if (id == null)
                return new UntypedBeginElementToken(qName, auxNamespaces);
            return new UntypedBeginElementTokenWithId(qName, auxNamespaces, id);
        }
        return new BeginElement(qName,
                                profile,
                                auxNamespaces,
                                nilled,
                                id);
    }

    /**
     * Only the name is materialized. The namespaces, the nilled token and the ID are returned
     * unchanged.
     */
    @Override
    public Token materialize() {
        m_qName = (QNameToken)m_qName.materialize();
        return this;
    }
}
