package oracle.xml.xquery.types;

public class ConvertUntypedAtomicTypeVisitor
	extends XQueryTypeNode.Visitor {

	public ConvertUntypedAtomicTypeVisitor(XQueryType targetType)
	{
                // The target must be atomic and castable from untypedAtomic, otherwise replacing
                // untypedAtomic with it would not preserve the cast.
                assert targetType.isAtomicSimple()
                        && XQueryType.UNTYPEDATOMIC.isCastableTo(targetType, false) :
                  String.valueOf(targetType);
                m_targetTypeNode = targetType.asTree();
	}

	public XQueryTypeNode visit(XQueryTypeNode node, final int level)
	{
	  if (node == XQueryTypeNode.UNTYPEDATOMIC)
	    return m_targetTypeNode;
	  // anyAtomicType may cover untyped values, so it is narrowed to typed atomics once
	  // untypedAtomic is converted, unless untypedAtomic is the target.
	  if (node == XQueryTypeNode.ANYATOMICTYPE && m_targetTypeNode != XQueryTypeNode.UNTYPEDATOMIC)
	    return XQueryTypeNode.TYPEDATOMIC;
	  return node;
	}

	public boolean create()
	{
		return true;
	}



	private final XQueryTypeNode m_targetTypeNode;
}
