/*
 * Holds one path as two parallel lists, with the node test and axis operator of each step at the
 * same index; the constructor demands equal sizes, and addStep appends to both so they stay
 * aligned. The lists are stored and returned by reference, so changes made through getNodeTests or
 * getOperators change the path. toString prints children and attributes steps both as "/", and the
 * descendant axes with their axis names.
 */
package oracle.xml.xquery.runtime.navigation.multipath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.operators.Operator;

public class Path {
  private List<NodeTest> m_nodeTests;

  private List<Operator> m_operators;

  public Path(List<NodeTest> nodeTests, List<Operator> operators) {
    if (nodeTests.size() != operators.size())
      throw new IllegalArgumentException();
    m_nodeTests = nodeTests;
    m_operators = operators;
  }

  public Path() {
    this(new ArrayList<NodeTest>(), new ArrayList<Operator>());
  }

  public void addStep(NodeTest nt, Operator op) {
    m_nodeTests.add(nt);
    m_operators.add(op);
  }

  public List<Operator> getOperators() {
    return m_operators;
  }

  public List<NodeTest> getNodeTests() {
    return m_nodeTests;
  }

  public int getSize() {
    return m_nodeTests.size();
  }

  public NodeTest getNodeTest(int i) {
    return m_nodeTests.get(i);
  }

  public Operator getOperator(int i) {
    return m_operators.get(i);
  }

  /*************** DEBUGGING ************/

  @Override
  public String toString() {
    Iterator<NodeTest> itTests = m_nodeTests.iterator();
    Iterator<Operator> itOps = m_operators.iterator();

    StringBuilder sb = new StringBuilder();
    // Example: a children step followed by a descendant step prints as "/", the first test,
    // "/descendant::", then the second test.
    while (itTests.hasNext() && itOps.hasNext()) {
      Operator nextOp = itOps.next();

      if (nextOp == CompilerConstants.CHILDREN)
        sb.append("/");
      else if (nextOp == CompilerConstants.ATTRIBUTES)
        sb.append("/");
      else if (nextOp == CompilerConstants.DESCENDANT)
        sb.append("/descendant::");
      else if (nextOp == CompilerConstants.DESCENDANT_OR_SELF)
        sb.append("/descendant-or-self::");
      else
        sb.append(nextOp);

      sb.append(itTests.next());
    }
    return sb.toString();
  }
}
