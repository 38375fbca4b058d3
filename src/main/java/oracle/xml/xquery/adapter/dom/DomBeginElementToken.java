/*
 * Wraps a DOM Element as a begin-element token that always reports the untyped type profile and a
 * nilled value of false. asFullNodeToken wraps the same element in a DomFullNodeToken.
 */
package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.w3c.dom.Element;

public class DomBeginElementToken extends DomNodeIdentifier implements BeginElementToken
{
    Element element;
    
    DomBeginElementToken(Element element, DomDataSource dataSource)
    {
        super(dataSource);
        this.element = element;
    }

    protected NodeToken asFullNodeToken()
    {
        return new DomFullNodeToken(element, dataSource);
    }

    public Element getFirstNode()
    {
        return element;
    }
    
    /**
     * Always false; the element's attributes and content are not inspected.
     */
    public BooleanToken getNilled() {
        return TF.createBoolean(false);
    }
    
    public short getKind()
    {
        return Token.Kind.BEGIN_ELEMENT;
    }

    /**
     * Taken from getTypeProfile, so the type name and the profile cannot disagree.
     */
    public QNameToken getTypeQName() {
        return getTypeProfile().getTypeQName();
    }
    
    public XQueryTypeProfile getTypeProfile() {
        return XQueryType.UNTYPED.profile();
    }

    public QNameToken getQName()
    {
        return getQName(element);
    }
}
