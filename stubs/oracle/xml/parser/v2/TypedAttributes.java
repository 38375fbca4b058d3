package oracle.xml.parser.v2;

import org.xml.sax.Attributes;

/**
 * Stand-in for the typed attribute list of the outside XML parser library: the SAX attribute
 * list of an element, namespace declarations (xmlns, xmlns:p) included.
 */
public interface TypedAttributes extends Attributes {
}
