package oracle.xml.parser.v2;

import org.w3c.dom.DocumentFragment;

/**
 * Stand-in for the document fragment class of the outside XML parser library.
 */
public interface XMLDocumentFragment extends DocumentFragment, XMLNode {
}
