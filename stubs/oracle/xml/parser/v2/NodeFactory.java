package oracle.xml.parser.v2;

/**
 * Stand-in for the node factory of the outside XML parser library: new nodes, each in a new
 * XMLDocument.
 */
public class NodeFactory {

    public NodeFactory() {
    }

    public XMLDocumentFragment createDocumentFragment() {
        return (XMLDocumentFragment) new XMLDocument().createDocumentFragment();
    }
}
