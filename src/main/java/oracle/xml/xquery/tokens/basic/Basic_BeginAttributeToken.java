/*
 * Holds the name, optional type profile and optional infoset type name of an attribute start
 * token, along with the ID that is passed to the parent class. The static create method is the
 * only way to build one, because the constructor is private. Calling materialize swaps the held
 * tokens for their materialized forms in place.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.common.BEA_BeginAttributeToken;
import oracle.xml.xquery.types.XQueryTypeProfile;

public class Basic_BeginAttributeToken extends BEA_BeginAttributeToken {
    private QNameToken m_qName;
    private XQueryTypeProfile m_type;
    private StringToken m_infoSetType;

    @Override
    public StringToken getInfoSetTypeName() { return m_infoSetType; }

    @Override
    public QNameToken getQName() { return m_qName;}
  
    /**
     * Returns null when the attribute was created without a type profile.
     */
    @Override
    public QNameToken getTypeQName() {
        XQueryTypeProfile type = getTypeProfile();
        return type==null?null:type.getTypeQName();
    }

    @Override
    public XQueryTypeProfile getTypeProfile() { return m_type; }

    public static BeginAttributeToken create(QNameToken qName,
                                             XQueryTypeProfile type,
                                             Identifier id,
                                             StringToken infoSetType) {
        return new Basic_BeginAttributeToken(qName, type, id, infoSetType);
    }

    /**
     * Mutates this token rather than copying it. The name is always materialized. The infoset type
     * is materialized only when present, and a null value stays null.
     */
    @Override
    public Token materialize() {
        m_qName = (QNameToken)m_qName.materialize();
        m_infoSetType = m_infoSetType==null?m_infoSetType:(StringToken)m_infoSetType.materialize();
        return this;
    }

    private Basic_BeginAttributeToken(QNameToken qName,
                                      XQueryTypeProfile type,
                                      Identifier id,
                                      StringToken infoSetType) {
        super(id);

        // Rejecting a null name here is what lets materialize and getQName dereference m_qName
        // without a check.
        if (qName==null) throw new NullPointerException();


        m_qName = qName;
        m_type = type;
        m_infoSetType = infoSetType;
    }
}
