package oracle.xml.xquery.tokens;

/**
 * Start of an attribute node; the constants below name the xml:id attribute and the infoset type
 * names that getInfoSetTypeName may report.
 */
public interface BeginAttributeToken extends NodeToken {
   /**
    * the xml id local name
    */
	public static final String XML_ID_LOCAL_NAME = "id";
	
	/**
	 * the xml name space uri
	 */
	public static final String XML_NS_URI = 
		"http://www.w3.org/XML/1998/namespace";
	
	/**
	 * the infoset type name for xml ids
	 */
	public static final String INFOSET_TYPE_ID = "ID";

	/**
	 * the infoset type for xml id references
	 */
	public static final String INFOSET_TYPE_IDREF = "IDREF";

	/**
	 * the infoset type for xml id reference collections
	 */
	public static final String INFOSET_TYPE_IDREFS = "IDREFS";

	/**
	 * Returns the name qualification of this begin attribute token.
	 * @return the <tt>QualifiedName</tt> for this token
	 **/
	public QualifiedName getQName();

	/**
	 * generates the infoset type information for this begin attribute token
	 * if this attribute is of type xs:ID, xs:IDREF, or xs:IDREFS
	 * @return the type name of this attribute if it is of type xs:ID,
	 *         xs:IDREF, or xs:IDREFS, null otherwise
	 */
	public StringToken getInfoSetTypeName();
}
