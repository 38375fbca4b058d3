/*
 * Presents a run of DOM Text nodes as one XQuery text token. Its characters are the concatenation
 * of the nodes that the data source does not mark insignificant. charAt, length and toString each
 * walk the list in the same order and skip the same nodes, so all three describe one string.
 * subSequence and getContent are built on toString, and the typed value is always untyped atomic.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.List;

import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class DomTextToken extends DomNodeIdentifier implements TextToken {

    /**
     * getFirstNode and getLastNode read the two ends of this list, so it must hold at least one
     * node.
     */
    List<Text> textNodes;

    DomTextToken(List<Text> nodes, DomDataSource odomDataSource) {
        super(odomDataSource);
        this.textNodes = nodes;
    }

    public List<Text> getTextNodes() {
        return textNodes;
    }

    protected NodeToken asFullNodeToken() {
        return this;
    }

    public Text getFirstNode() {
        return textNodes.get(0);
    }

    public Text getLastNode() {
        return textNodes.get(textNodes.size() - 1);
    }

    public short getKind() {
        // text node kind
        return Token.Kind.TEXT;
    }

    public QNameToken getTypeQName() {
        return getTypeProfile().getTypeQName();
    }

    public XQueryTypeProfile getTypeProfile() {
        return XQueryType.UNTYPEDATOMIC.profile();
    }

    public UntypedAtomicToken getContent() {
        return TF.createUntypedAtomic(toString());
    }

    /**
     * CDATA sections are treated as text just like plain text nodes.
     */
    public static boolean isText(Node node) {
        switch (node.getNodeType()) {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                return true;
        }
        return false;
    }

    /**
     * Insignificant nodes are skipped here as in length and toString, so indexes count only the
     * visible characters.
     */
    public char charAt(int index) {
        int iLength = 0;
        for (Text textNode : textNodes) {
            if (dataSource.isInsignificant(textNode)) {
                continue;
            }
            // Example with visible nodes of length 3 and 4 and index 5: for the first node 3 > 5
            // fails and iLength becomes 3; for the second node 7 > 5 holds, so character 2 of that
            // node is returned.
            if (textNode.getLength() + iLength > index) {
                return textNode.getNodeValue().charAt(index - iLength);
            }
            iLength += textNode.getLength();
        }
        // Reached when index is negative-free but at or past the total length, or when every node
        // is insignificant.
        throw new IndexOutOfBoundsException();
    }

    public int length() {
        int lengthCollector = 0;
        for (Text textNode : textNodes) {
            if (dataSource.isInsignificant(textNode)) {
                continue;
            }
            lengthCollector += textNode.getLength();
        }
        return lengthCollector;
    }

    public CharSequence subSequence(int iBegin, int iEnd) {
        return toString().subSequence(iBegin, iEnd);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Text textNode : textNodes) {
            if (dataSource.isInsignificant(textNode)) {
                continue;
            }
            stringBuilder.append(textNode.getNodeValue());
        }
        return stringBuilder.toString();
    }
}
