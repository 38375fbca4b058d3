package oracle.xml.xquery.xdbc;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * Represents type information for a query parameter. 
 */


public interface XQType {

	/**
	 * Values returned by kind(); isSubtypeOf takes one of these as its base type.
	 */
	public static final int ITEM = 1;
	public static final int SIMPLE = 2;
	public static final int NODE = 3;
	public static final int ELEMENT = 4;
	public static final int ATTRIBUTE = 5;
	public static final int DOCUMENT_NODE = 6;
	public static final int COMMENT = 7;
	public static final int PROCESSING_INSTRUCTION = 8;
	public static final int TEXT = 9;
	public static final int EMPTY = 10;

	/**
	 * Values returned by quantifier(); they follow the XQuery occurrence indicators.
	 */
	public static final int QUANT_ONE = 1; // exactly one
	public static final int QUANT_QUES = 2; // zero or one (?)
	public static final int QUANT_PLUS = 3; // one or more (+)
	public static final int QUANT_STAR = 4; // zero or more (*)

	boolean isSimple();

	boolean isNode();

	boolean isSubtypeOf( int basetype );

	QNameToken qname();

	/**
	 * The QName of the schema type.
	 */
	QNameToken schemaType();

	int kind(); // one of ITEM, SIMPLE, NODE, ELEMENT, ...

	int quantifier();
}
