package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypeElementOrAttributeNode;
import oracle.xml.xquery.types.XQueryTypeNode;

/**
 * Given an expression $x//A, the static type of $x is searched
 * for paths leading to a node matching A.
 * 
 * This rewrite rule rewrites top level descendant steps to a
 * chain of child and attribute steps if exactly one such path
 * exists.
 */
public class RuleRewriteNondeterministicPathsIfPossible
  extends AbstractTopDownRule
{

  @Override
  public Expression rewritePre(
    OptimizerData data, Expression expr)
  {
    // match MatchExpression
    if (expr.getExpressionKind() != Expression.MATCH)
      return fail(3);
    
    // split match
    MatchExpression matchExpression = (MatchExpression)expr;
    // The item of the match is expected to be the axis call whose node test is checked.
    Expression input = matchExpression.getItem();
    // Name test kinds 1, 2 and 3 cannot be matched against type names, so those are rejected.
    NodeTest nodeTest = matchExpression.getNodeTest();
    
    // check if we can proceed at all
    if (nodeTest.getNameTest().getKind() == NameTest.CONSTANT_WILDCARD ||
        nodeTest.getNameTest().getKind() == NameTest.WILDCARD_CONSTANT ||
        nodeTest.getNameTest().getKind() == NameTest.WILDCARD)
    {
      return fail(0);
    }
    
    // match FirstOrderExpression
    if (input.getExpressionKind() != Expression.FIRSTORDER)
      return fail(3);
    FirstOrderExpression functionExpr = (FirstOrderExpression)input;
    Operator operator = functionExpr.getOperator();
    
    // make sure that we have a descendant or a descendant-or-self step
    // within the match
    if (!(operator == CompilerConstants.DESCENDANT_OR_SELF ||
          operator == CompilerConstants.DESCENDANT))
      return fail(1);
    
    // fetch the static type of the argument and collect
    // all paths leading to a matching node
    Expression nexInput = (Expression) functionExpr.getArguments().get(0);
    // The visitor collects every element/attribute path in the static type that ends at a node
    // matching the test.
    TypeTreePathVisitor typeVisitor = new TypeTreePathVisitor(nodeTest);
    data.getTypeChecker().returnType(nexInput).visit(typeVisitor);
    List<List<NodeTest>> paths = typeVisitor.getLists();
    List<Expression> args;
    
    // we need exactly one resulting path, otherwise the result
    // would have to be concatenated from several sequences
    if (paths.size() != 1) {
      // Zero paths or several paths would need a union of sequences, so only exactly one path is
      // rewritten.
      return fail(2);
    }
    
    // rewrite the path to a chain of nested children/attributes
    // steps, each followed by the node test of the path
    for (List<NodeTest> nexPath : paths) {
      for (NodeTest npath : nexPath) {
        // Element tests become child steps; every other test becomes an attribute step.
        Operator axis = 
          npath.getTypeTest() == NodeTypeTest.ELEMENT_TEST ?   
            CompilerConstants.CHILDREN : CompilerConstants.ATTRIBUTES; 
        args = new ArrayList<Expression>();
        
        // get argument for this axis step
        args.add(nexInput);
        // Each step wraps the previous expression, building the chain from the root outward.
        // Example: path a/b gives match(children(match(children($x), a)), b).
        nexInput = 
          new MatchExpression(expr.getContext(),
            FirstOrderExpression.createNewFunctionCall(
              expr.getContext(), axis, args), npath);
      }
    }
    
    // return the chain of steps
    return pass(0, nexInput);
  }

  /**
   * Helper visitor to extract the paths of element and attribute
   * node tests leading from the root of a type to the nodes
   * matching a given node test.
   */
  private static final class TypeTreePathVisitor
    extends XQueryTypeNode.Visitor
  {
    /**
     * Comparator - match this pattern.
     */
    private NameTest m_nameTest;
    
    /**
     * Node type kind to be matched.
     */
    private int m_nodeTypeKind;
    
    /**
     * Current path for which a list is constructed.
     */
    private List<NodeTest> m_currList = new ArrayList<NodeTest>();
    
    /**
     * List of all matching lists.
     */
    private List<List<NodeTest>> m_listOfLists;
    
    /**
     * indicator for depth traversal
     */
    private int m_depth = 0;
    
    /**
     * Constructor.
     * @param test the node pattern to be matched
     */
    TypeTreePathVisitor(NodeTest test)
    {
      // The flag passed to the parent visitor is kept as given.
      super(true);
      m_listOfLists = new ArrayList<List<NodeTest>>();
      m_nameTest = test.getNameTest();
      // The kind is compared with 2 (element) or 3 (attribute) when a node is visited.
      m_nodeTypeKind = test.getTypeTest().getKind();
    }
    
    /**
     * Fetch list of lists.
     * @return the list of all lists
     */
    List<List<NodeTest>> getLists()
    {
      return m_listOfLists;
    }

    /**
     * @see XQueryTypeNode.Visitor#visit(XQueryTypeNode, int)
     */
    @Override
    public XQueryTypeNode visit(XQueryTypeNode type, int depth)
    {
      // remove excess paths
      if (type instanceof XQueryTypeElementOrAttributeNode) {
        // ensure depth
        while (depth <= m_depth && m_currList.size() > 0) {
          // remove all excess indices, prununing at parent nodes
          m_currList.remove(m_currList.size()-1);
          // When traversal returns to a shallower depth, entries deeper than the current node are
          // popped, so m_currList stays the path from the root.
          --m_depth;
        }
        
        // set actual depth
        m_depth = depth;
        
        // append current nodetest
        m_currList.add(
          new NodeTest(
            (type instanceof XQueryTypeElementNode) ? 
              NodeTypeTest.ELEMENT_TEST : NodeTypeTest.ATTRIBUTE_TEST, 
            type.nameTest()));
            
        // check if the node matches the pattern (2 = element, 3 = attribute)
        int nodeKind = (type instanceof XQueryTypeElementNode) 
          ? NodeTypeTest.ELEMENT : NodeTypeTest.ATTRIBUTE;
        // A copy is stored because m_currList keeps changing during traversal.
        if (nodeKind == m_nodeTypeKind && type.nameTest().equals(m_nameTest)) 
        {
          // found a list of node tests, add to the resulting list of lists
          m_listOfLists.add(new ArrayList<NodeTest>(m_currList));
        }
      }
      
      // return the node unchanged
      return type;
    }
  }
}
