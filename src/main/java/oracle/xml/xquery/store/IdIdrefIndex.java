/*
 * Scans a data source's tokens once and builds two maps from ID and IDREF string values to the
 * identifiers of the nodes that carry them. Lookups are then answered from these maps. During the
 * scan every begin token pushes its node onto a stack, and values are collected until the next end
 * token. That end token pops the node and files the collected values under it, splitting IDREF
 * values on whitespace. A lookup may replace a hit with its parent and returns a sorted or hashed
 * set.
 */
package oracle.xml.xquery.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.util.IdStack;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IdIdrefIndex
{
    /**
     * A value found on several nodes keeps all of them, in the order their end tokens were read.
     */
    Map<String, List<Identifier>> idIndex = new HashMap<String, List<Identifier>>();
    /**
     * Keys are single IDREF words after whitespace splitting, not whole attribute values.
     */
    Map<String, List<Identifier>> idrefIndex = new HashMap<String, List<Identifier>>();

    public IdIdrefIndex(TokenIterator it)
    throws XQueryException
    {
        buildIndex(it);
    }
    
    private void buildIndex(TokenIterator it)
    throws XQueryException
    {
        // Used so an attribute ID is taken only from the token directly after the attribute
        // begins.
        short previousTokenKind = 0;
        short tokenKind = 0;
        // 1 from an attribute's begin until the next end token, otherwise 0.
        int state = 0;
        boolean hasIdType = false;
        // Three states: null means the attribute has a schema type, so each value token's own type
        // decides. True or false comes from the infoset type name of an untypedAtomic attribute.
        Boolean hasIdRefType = false;
        String attrId = null;
        String elemId = null;
        List<String> idrefs = new ArrayList<String>();
        IdStack stack = new IdStack();
        it = DeflateRec.wrap(it);
        it.open();
        int level = 0;
        while (it.hasNext()) {
            Token t = it.next();
            
            previousTokenKind = tokenKind;
            tokenKind = t.getKind();
            
            switch (tokenKind) {
            // End of a node: index the collected id and idref values
            case Token.Kind.END_ATTRIBUTE:
            case Token.Kind.END_DOCUMENT:
            case Token.Kind.END_ELEMENT:
                // Every begin token pushes an identifier, so this pops the node that the end token
                // closes.
                Identifier node = stack.pop();
                                
                if (elemId != null)
                    putIdentifier(idIndex, elemId, node);
                
                if (attrId != null)
                    putIdentifier(idIndex, attrId, node);
                
                for (String idref : idrefs)
                {
                    // An IDREFS value "a b" files the node under both "a" and "b".
                    StringTokenizer stok = StringTools.splitOnWhitespace(idref);
                    while (stok.hasMoreTokens())
                    {
                        String idrefV = stok.nextToken();
                        putIdentifier(idrefIndex, idrefV, node);
                    }
                }
                
                // Clearing here stops one node's values from being filed under the next node
                // popped.
                state = 0;
                hasIdType = false;
                hasIdRefType = false;
                attrId = null;
                elemId = null;
                idrefs.clear();
                continue;
            // Begin of an attribute
            case Token.Kind.BEGIN_ATTRIBUTE:
                BeginAttributeToken attrToken = (BeginAttributeToken) t;
                hasIdType = getIsId(attrToken);
                hasIdRefType = getIsIdRef(attrToken);
                
                // Falls through so the attribute's identifier is pushed exactly as an element's
                // is.
                state = 1;
                // Fall through
            case Token.Kind.BEGIN_DOCUMENT:
            case Token.Kind.BEGIN_ELEMENT:
                Identifier id = ((NodeToken) t).getID();
                stack.put(id);
                continue;
            }
            
            if (state != 0)
            {
                // Inside attribute
                XQueryTypeProfile tt = t.getTypeProfile();
                if (hasIdType || tt.isID())
                {
                    // A value counts only as a single token: it must follow the attribute begin
                    // directly and be followed directly by the attribute end. A value split into
                    // two tokens yields no ID.
                    if (previousTokenKind == Token.Kind.BEGIN_ATTRIBUTE)
                    {
                        Token mt = t.materialize();
                        if (it.peekNext().getKind() == Token.Kind.END_ATTRIBUTE)
                        {
                            AtomicToken aToken = (AtomicToken)mt;
                            attrId = aToken.serialize();
                        }
                        
                    }
                    continue;
                }
                // Schema-typed attribute: a token counts only if its own type profile is IDREF or
                // IDREFS.
                if (hasIdRefType == null)
                {                    
                    if (tt.isIDREF() || tt.isIDREFS())
                    {
                        AtomicToken atomicToken = (AtomicToken) t;
                        idrefs.add(atomicToken.serialize());
                    }
                }
                else
                {
                    // Untyped attribute: once its infoset type name says IDREF or IDREFS, every
                    // value token counts.
                    if (hasIdRefType)
                    {
                        AtomicToken atomicToken = (AtomicToken) t;
                        idrefs.add(atomicToken.serialize());
                    }
                }
            }
            else
            {
                // Outside attribute: typed atomic value
                if (t.getKind() == Token.Kind.STRING)
                {
                    XQueryTypeProfile tt = t.getTypeProfile();
                    if (tt.isID())
                    {
                        // A second id value on the same element clears it
                        AtomicToken aToken = (AtomicToken) t;
                        // For example, values "x" then "y" leave elemId null, and the element is
                        // indexed under neither.
                        elemId = elemId == null ? aToken.serialize() : null;
                    }
                    else if (tt.isIDREF() || tt.isIDREFS())
                    {
                        AtomicToken atomicToken = (AtomicToken) t;
                        idrefs.add(atomicToken.serialize());
                    }
                }
            }
        }
        it.close();
    }

    /**
     * Appends to the list for value, creating that list the first time the value is seen.
     */
    private void putIdentifier(Map<String, List<Identifier>> index, String value, Identifier node)
    {
        List<Identifier> nodes = index.get(value);
        if (nodes == null)
        {
            nodes = new ArrayList<Identifier>();
            index.put(value, nodes);
        }
        nodes.add(node);
    }
    
    public Set<Identifier> getNodesByXmlId(String id, boolean descendants, boolean roots, boolean ordered)
    throws XQueryException
    {
        return getNodesByXmlIdImpl(idIndex, id, descendants, roots, ordered);
    }

    public Set<Identifier> getNodesByXmlIdRef(String idref, boolean descendants, boolean roots, boolean ordered)
    throws XQueryException
    {
        return getNodesByXmlIdImpl(idrefIndex, idref, descendants, roots, ordered);
    }

    /**
     * Returns null, not an empty set, for a value that was never indexed. Each hit is resolved
     * through its own data source. If descendants is set, element hits are replaced by their
     * parents, and if roots is set, attribute hits are. A hit whose parent is null is dropped, and
     * duplicates merge in the set. With ordered, a TreeSet sorts the hits by Identifier's natural
     * order.
     */
    private Set<Identifier> getNodesByXmlIdImpl(Map<String, List<Identifier>> index, String id, boolean descendants, boolean roots, boolean ordered)
    throws XQueryException
    {
        List<Identifier> nodes = index.get(id);
        if (nodes == null || nodes.isEmpty())
            return null;
        
        Set<Identifier> set = ordered ? new TreeSet<Identifier>() : new HashSet<Identifier>();
        for (Identifier node : nodes)
        {
            DataSource ds = node.getDataSource();
            Token t = ds.getNode(node);
            short kind = Token.Kind.getEffectiveKind(t);
            if ((descendants && kind == Token.Kind.BEGIN_ELEMENT) ||
                (roots && kind == Token.Kind.BEGIN_ATTRIBUTE))
            {
                node = ds.getParent(node);
                if (node == null)
                    continue;
            }
            set.add(node);
        }
        
        return set;
    }
    
    /**
     * True for xml:id in the XML namespace, or for an untypedAtomic attribute whose infoset type
     * name is "ID".
     */
    private boolean getIsId(BeginAttributeToken attrToken)
    {
        QualifiedName name = attrToken.getQName();
        String URI = "http://www.w3.org/XML/1998/namespace";
        if ("id".equals(name.getName()) && URI.equals(name.getURI()))
        {
            return true;
        }
        else if (attrToken.getInfoSetTypeName() != null &&
                 XMLSchemaType.UNTYPEDATOMIC.equals(attrToken.getTypeProfile().getTypeQName()))
        {
            StringToken tn = attrToken.getInfoSetTypeName();
            if (tn != null)
            {
                String typeName = tn.getStringValue();
                return "ID".equals(typeName);
            }
        }
        
        return false;
    }

    /**
     * Returns null for an attribute whose type is not untypedAtomic, so buildIndex checks the type
     * of each value token instead.
     */
    private Boolean getIsIdRef(BeginAttributeToken attrToken)
    {
        if (XMLSchemaType.UNTYPEDATOMIC.equals(attrToken.getTypeProfile().getTypeQName()))
        {
            StringToken tn = attrToken.getInfoSetTypeName();
            if (tn == null)
                return false;
                
            String typeName =  tn.getStringValue();
            return ("IDREF".equals(typeName) ||
                    "IDREFS".equals(typeName));
        }
        else
            return null;
    }
}
