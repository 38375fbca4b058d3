package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.types.XQueryType;

/**
 * Data-flow analysis of nodes: which expressions originally produce (create or fetch) the nodes
 * that an expression can return. Expressions that only pass nodes on (paths, filters, FLWORs,
 * sequence functions) are looked through; variable references lead to the bound sequence, or for
 * assignable variables to every value assigned to them.
 */
public final class FlowAnalysisWizard
{
  private FlowAnalysisWizard()
  {
  }

  /** The values that may be assigned to the assignable variables of a tree. */
  public interface AssignableVariableBindingMap
  {
    /** The expressions whose values var may hold; empty when none is known. */
    Collection<Expression> getBindings(Variable var);
  }

  /** The assignments (initializers of block variables, set expressions) found in one tree. */
  public static class AssignableVariableBindingImpl implements AssignableVariableBindingMap
  {
    private final Map<Variable, List<Expression>> m_bindings = new HashMap<Variable, List<Expression>>();

    public AssignableVariableBindingImpl(Expression root)
    {
      // The root is put first, so a block or set at the root is recorded too.
      List<Expression> all = root.getDescendants();
      all.add(0, root);
      for (Expression e : all) {
        switch (e.getExpressionKind()) {
          case Expression.BLOCK_EXPR:
            for (BlockVariable v : ((BlockExpression) e).getBlockVariables())
              if (v.getSequence() != null)
                add(v, v.getSequence());
            break;
          case Expression.SET:
            SetExpression set = (SetExpression) e;
            add(set.getVariable(), set.getSequence());
            break;
          default:
            break;
        }
      }
    }

    private void add(Variable v, Expression value)
    {
      List<Expression> l = m_bindings.get(v);
      if (l == null) {
        l = new ArrayList<Expression>(2);
        m_bindings.put(v, l);
      }
      // Repeated assignments to one variable accumulate, in tree order.
      l.add(value);
    }

    public Collection<Expression> getBindings(Variable var)
    {
      List<Expression> l = m_bindings.get(var);
      // The empty result is shared and immutable, so callers must not add to it.
      return (l != null) ? l : Collections.<Expression>emptyList();
    }
  }

  /**
   * Adds to sources (a new set when null) the expressions the nodes of exprs come from, and
   * returns it. map may be null; the references of assignable variables are then sources
   * themselves.
   */
  public static Set<Expression> getSources(Collection<? extends Expression> exprs, Set<Expression> sources,
                                           TypeChecker tc, AssignableVariableBindingMap map)
  {
    if (sources == null)
      sources = new LinkedHashSet<Expression>();
    // Holds both expressions and variables, so each is followed once; this stops loops such as a
    // set whose value reads the same variable.
    Set<Object> visited = new java.util.HashSet<Object>();
    for (Expression e : exprs)
      visit(e, sources, tc, map, visited);
    return sources;
  }

  private static boolean mayReturnNodes(Expression e, TypeChecker tc)
  {
    XQueryType t = tc.returnType(e);
    return t.primeType().intersects(XQueryType.NODE);
  }

  private static void visit(Expression e, Set<Expression> sources, TypeChecker tc,
                            AssignableVariableBindingMap map, Set<Object> visited)
  {
    // Anything whose type cannot include nodes is cut off together with its whole subtree.
    if (!visited.add(e) || !mayReturnNodes(e, tc))
      return;
    switch (e.getExpressionKind()) {
      case Expression.VARIABLE_REF: {
        Variable v = ((VariableRef) e).getVariable();
        if (!visited.add(v))
          return;
        // A plain for/let variable leads to its bound sequence. An assignable variable with no
        // known assignment, or with no map given, makes the reference itself a source.
        if (v instanceof ForLetVariable && !v.isAssignable()) {
          visit(((ForLetVariable) v).getSequence(), sources, tc, map, visited);
        } else if (v.isAssignable() && map != null) {
          Collection<Expression> values = map.getBindings(v);
          if (values.isEmpty())
            sources.add(e);
          for (Expression value : values)
            visit(value, sources, tc, map, visited);
        } else {
          sources.add(e);
        }
        return;
      }
      case Expression.FIRSTORDER: {
        FirstOrderExpression foe = (FirstOrderExpression) e;
        Operator op = foe.getOperator();
        boolean passesNodes = false;
        // A base operator that creates neither nodes nor new ids is looked through when some
        // argument may return nodes; otherwise the call itself is a source.
        if (op.getKind() == Operator.KIND_BASE_OPERATOR && !op.createsNewNodes()
            && !CompilerTools.createsNewIDs(op)) {
          for (Expression arg : foe.getArguments())
            passesNodes |= mayReturnNodes(arg, tc);
        }
        if (!passesNodes) {
          sources.add(e);
          // the nodes a user function returns may be those of its arguments
          if (op.getKind() == Operator.KIND_USER_DEFINED_FUNCTION)
            for (Expression arg : foe.getArguments())
              visit(arg, sources, tc, map, visited);
          return;
        }
        for (Expression arg : foe.getArguments())
          visit(arg, sources, tc, map, visited);
        return;
      }
      case Expression.NODECONSTR:
      case Expression.COMPLEXCONSTANT:
      case Expression.XEXPRESSION:
        sources.add(e);
        return;
      default:
        // All other kinds only pass nodes on, so their children are searched.
        for (Expression c : e.getChildren())
          visit(c, sources, tc, map, visited);
        return;
    }
  }
}
