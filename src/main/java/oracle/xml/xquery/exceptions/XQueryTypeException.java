/*
 * Defines the processor's type errors as shared static template instances. Each template carries a
 * QName built in either ERR_NS or ORA_ERR_NS. The create method below overrides the protected
 * factory hook and builds a new instance that keeps the template's parent. Several templates name
 * BAD_TYPE or RUNTIME_TYPE_MISMATCH as parent, so the parent links form a shallow tree whose roots
 * have no parent. Initialization order matters: the QName constants must exist before the static
 * block builds templates from them, and a parent must be built before its children.
 */
package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * 
 * Type errors raised by the query processor.
 *
 *
 */
public final class XQueryTypeException extends XQueryException
{

	private static final long serialVersionUID = -2922800814186923988L;

	/**
	 * These are blank finals, so Java requires each to be assigned exactly once; the static block
	 * at the end of the class does that.
	 */
	public static final XQueryTypeException TBD;

    public static final XQueryTypeException BAD_TYPE;

    public static final XQueryTypeException FN_DATA_BAD_ARG;

    public static final XQueryTypeException STEP_EXPR_CONTAINS_NODES_AND_ATOMIC;

    public static final XQueryTypeException STEP_EXPR_CONTAINS_ATOMIC;

    public static final XQueryTypeException AXIS_EXPR_CTX_ITEM_NOT_NODE;

    public static final XQueryTypeException MISPLACED_ATTR;

    public static final XQueryTypeException NOT_1_DOC_OR_ELEM;

    public static final XQueryTypeException NAMESPACE_SENSITIVE_VALUE;

    public static final XQueryTypeException UNRESOLVED_IMPORTED_TYPE;

    public static final XQueryTypeException TYPE_NOT_FOUND;

    public static final XQueryTypeException BAD_VAR_ASSIGN_TYPE_CAST;

    public static final XQueryTypeException RUNTIME_TYPE_MISMATCH;
    
    public static final XQueryTypeException RUNTIME_TYPE_MISMATCH_UNTYPED;

    public static final XQueryTypeException BAD_OPERAND_TYPES_STATIC;
    
    public static final XQueryTypeException EMPTY_SEQ_IN_TYPE_MATCH;
    
    public static final XQueryTypeException BAD_OPERAND_TYPES_DYNAMIC;
    
    public static final XQueryTypeException BAD_STATIC_TYPE;
    
    public static final XQueryTypeException BAD_VAL_FOR_TYPE;

    public static final XQueryTypeException ITEMS_NOT_COMPARABLE;

    public static final XQueryTypeException UNEXPECTED_NODE_KIND;

    /**
     * Creates a new instance of this exception with the same parent.
     * 
     * @param qname error QNameToken 
     * @param message error message
     * @param loc location in original query where exception was thrown
     * @return a new XQueryTypeException instance
     */
    protected XQueryException create(QNameToken qname, String message,
            XQuerySourceLocation loc)
    {
        // m_parent is the template's own parent. A copy of TYPE_NOT_FOUND therefore gets BAD_TYPE
        // as parent, while a copy of BAD_TYPE gets null.
        return new XQueryTypeException(qname, message, m_parent, loc);
    }

    private XQueryTypeException(QNameToken qname)
    {
        // Builds a root template by passing a null parent to the two-argument constructor.
        this(qname, (XQueryException)null);
    }

    private XQueryTypeException(QNameToken qname, XQueryException parent)
    {
        super(qname, parent);
    }

    private XQueryTypeException(QNameToken qname, String message,
            XQueryException parent, XQuerySourceLocation loc)
    {
        super(qname, message, parent, loc);
    }

    /**
     * TBD and the TYPE-prefixed names are built in ORA_ERR_NS; the plain XPTY, XQTY, XQST and FOTY
     * codes use ERR_NS.
     */
    private static final QNameToken Q_TBD =
        ORA_ERR_NS.createQName("TBDTYPE");
    
    private static final QNameToken Q_AXIS_EXPR_CTX_ITEM_NOT_NODE =
        ERR_NS.createQName("XPTY0020");

    private static final QNameToken Q_BAD_TYPE = 
        ERR_NS.createQName("XPTY0004");

    private static final QNameToken Q_FN_DATA_BAD_ARG = 
        ERR_NS.createQName("FOTY0012");

    private static final QNameToken Q_MISPLACED_ATTR =
        ERR_NS.createQName("XQTY0024");

    private static final QNameToken Q_UNRESOLVED_IMPORTED_TYPE =
        ERR_NS.createQName("XQST0036");

    private static final QNameToken Q_NOT_1_DOC_OR_ELEM =
        ERR_NS.createQName("XQTY0030");

    private static final QNameToken Q_NAMESPACE_SENSITIVE_VALUE =
        ERR_NS.createQName("XQTY0086");
    
    private static final QNameToken Q_STEP_EXPR_CONTAINS_NODES_AND_ATOMIC =
        ERR_NS.createQName("XPTY0018");
        
    private static final QNameToken Q_STEP_EXPR_CONTAINS_ATOMIC =
        ERR_NS.createQName("XPTY0019");

    private static final QNameToken Q_TYPE_NOT_FOUND =
        ORA_ERR_NS.createQName("TYPE001");

    private static final QNameToken Q_BAD_VAR_ASSIGN_TYPE_CAST =
        ORA_ERR_NS.createQName("TYPE002");

    private static final QNameToken Q_RUNTIME_TYPE_MISMATCH =
        ORA_ERR_NS.createQName("TYPE003");

    private static final QNameToken Q_RUNTIME_TYPE_MISMATCH_UNTYPED =
        ORA_ERR_NS.createQName("TYPE003a");
       
    /**
     * The lettered XPTY0004 variants are in ORA_ERR_NS, so their names differ from Q_BAD_TYPE even
     * though they share its code prefix. The static block links them to BAD_TYPE only through the
     * parent.
     */
    private static final QNameToken Q_BAD_OPERAND_TYPES_STATIC =
        ORA_ERR_NS.createQName("XPTY0004a");
    
    private static final QNameToken Q_EMPTY_SEQ_IN_TYPE_MATCH =
        ORA_ERR_NS.createQName("XPTY0004b");
    
    private static final QNameToken Q_BAD_OPERAND_TYPES_DYNAMIC =
        ORA_ERR_NS.createQName("XPTY0004d");
    
    private static final QNameToken Q_BAD_STATIC_TYPE =
        ORA_ERR_NS.createQName("XPTY0004e");
    
    private static final QNameToken Q_BAD_VAL_FOR_TYPE =
        ORA_ERR_NS.createQName("XPTY0004f");
    
    private static final QNameToken Q_ITEMS_NOT_COMPARABLE =
        ORA_ERR_NS.createQName("XPTY0004g");
    
    private static final QNameToken Q_UNEXPECTED_NODE_KIND =
        ORA_ERR_NS.createQName("XPTY0004h");

    //static setup
    static
    {
        TBD = new XQueryTypeException(Q_TBD);
        AXIS_EXPR_CTX_ITEM_NOT_NODE =
            new XQueryTypeException(Q_AXIS_EXPR_CTX_ITEM_NOT_NODE);

        
        // BAD_TYPE must be assigned before the later lines that pass it as parent. Reading a blank
        // final before its assignment does not compile.
        BAD_TYPE = new XQueryTypeException(Q_BAD_TYPE);
        FN_DATA_BAD_ARG = new XQueryTypeException(Q_FN_DATA_BAD_ARG);

        MISPLACED_ATTR = new XQueryTypeException(Q_MISPLACED_ATTR);
        UNRESOLVED_IMPORTED_TYPE =
            new XQueryTypeException(Q_UNRESOLVED_IMPORTED_TYPE);
        NOT_1_DOC_OR_ELEM = new XQueryTypeException(Q_NOT_1_DOC_OR_ELEM);
        NAMESPACE_SENSITIVE_VALUE =
            new XQueryTypeException(Q_NAMESPACE_SENSITIVE_VALUE);
        STEP_EXPR_CONTAINS_NODES_AND_ATOMIC = 
            new XQueryTypeException(Q_STEP_EXPR_CONTAINS_NODES_AND_ATOMIC);
        STEP_EXPR_CONTAINS_ATOMIC = 
            new XQueryTypeException(Q_STEP_EXPR_CONTAINS_ATOMIC);
        // TYPE_NOT_FOUND has its own ORA_ERR_NS name but takes BAD_TYPE as parent, so it sits
        // under the standard error in the tree.
        TYPE_NOT_FOUND = new XQueryTypeException(Q_TYPE_NOT_FOUND, BAD_TYPE);
        BAD_VAR_ASSIGN_TYPE_CAST =
            new XQueryTypeException(Q_BAD_VAR_ASSIGN_TYPE_CAST);
        RUNTIME_TYPE_MISMATCH =
            new XQueryTypeException(Q_RUNTIME_TYPE_MISMATCH);
        // This gives a two-level chain: the untyped variant has RUNTIME_TYPE_MISMATCH as parent,
        // and that template has no parent.
        RUNTIME_TYPE_MISMATCH_UNTYPED = new XQueryTypeException(
            Q_RUNTIME_TYPE_MISMATCH_UNTYPED, RUNTIME_TYPE_MISMATCH);
        // From here to the end of the block, each lettered XPTY0004 variant takes BAD_TYPE as
        // parent.
        BAD_OPERAND_TYPES_STATIC =
            new XQueryTypeException(Q_BAD_OPERAND_TYPES_STATIC, BAD_TYPE);
        EMPTY_SEQ_IN_TYPE_MATCH = 
           new XQueryTypeException(Q_EMPTY_SEQ_IN_TYPE_MATCH, BAD_TYPE);

        BAD_OPERAND_TYPES_DYNAMIC =
            new XQueryTypeException(Q_BAD_OPERAND_TYPES_DYNAMIC, BAD_TYPE);
    
        BAD_STATIC_TYPE =
            new XQueryTypeException(Q_BAD_STATIC_TYPE, BAD_TYPE);
        
        BAD_VAL_FOR_TYPE =
            new XQueryTypeException(Q_BAD_VAL_FOR_TYPE, BAD_TYPE);
        ITEMS_NOT_COMPARABLE = 
            new XQueryTypeException(Q_ITEMS_NOT_COMPARABLE, BAD_TYPE);
        UNEXPECTED_NODE_KIND = 
            new XQueryTypeException(Q_UNEXPECTED_NODE_KIND, BAD_TYPE);
    }

}
