package oracle.xml.xquery.compiler.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * Finds the dependency cycles among the declarations of a prolog. Each global variable and each
 * function is added with its initializer or body; a declaration depends on the global variables
 * its expression references and on the functions it calls. A cycle through a global variable is
 * an error (XQST0054); a cycle among functions alone is recursion and is allowed.
 */
public class DeclarationDependencyChecker {

   /** A declaration: a global variable, or a function by name and arity. */
   private static final class Key {
      final boolean m_variable;
      final QNameToken m_name;
      final int m_arity;

      Key(boolean variable, QNameToken name, int arity) {
         m_variable = variable;
         m_name = name;
         m_arity = arity;
      }

      @Override
      public boolean equals(Object o) {
         if (!(o instanceof Key))
            return false;
         Key k = (Key) o;
         // The kind is part of equality, so variable $f and function f#0 are distinct keys.
         return m_variable == k.m_variable && m_arity == k.m_arity && m_name.equals(k.m_name);
      }

      @Override
      public int hashCode() {
         // The kind bit keeps $f and f#0 apart in the hash as well: their hash codes differ by 1.
         return m_name.hashCode() * 31 + m_arity * 2 + (m_variable ? 1 : 0);
      }

      @Override
      public String toString() {
         // For example, "$x" for a variable and "f#2" for a two-argument function.
         return m_variable ? "$" + m_name.canonicalString() : m_name.canonicalString() + "#" + m_arity;
      }
   }

   /** The declarations in the order added, each with what it depends on. */
   private final Map<Key, Set<Key>> m_dependencies = new LinkedHashMap<Key, Set<Key>>();
   /**
    * This is keyed like m_dependencies. Adding a duplicate declaration overwrites both entries,
    * and the later one wins.
    */
   private final Map<Key, XQuerySourceLocation> m_locations = new HashMap<Key, XQuerySourceLocation>();

   private DeclarationDependencyChecker() {
   }

   /** A checker for the global variables and functions of a module. */
   public static DeclarationDependencyChecker createGlobalVariableDependencyChecker() {
      return new DeclarationDependencyChecker();
   }

   /** Add a global variable with its initializing expression (null for an external variable). */
   public void addGlobalVariable(Variable var, Expression initializer) {
      // Variables always get arity 0; the kind flag keeps them apart from zero-arity functions.
      Key key = new Key(true, var.getName(), 0);
      m_locations.put(key, var.getSourceLocation());
      m_dependencies.put(key, dependenciesOf(initializer));
   }

   /** Add a function with its body (null for an external function). */
   public void addFunction(Operator function, Expression body) {
      Key key = new Key(false, function.getName(), function.getArity());
      m_locations.put(key, function.getSourceLocation());
      m_dependencies.put(key, dependenciesOf(body));
   }

   /** The global variables referenced and the functions called in the expression. */
   private static Set<Key> dependenciesOf(Expression e) {
      Set<Key> result = new LinkedHashSet<Key>();
      // An external declaration stays in the graph, but with no outgoing dependencies.
      if (e == null)
         return result;
      // Only global for/let variables count; local variables and parameters are not declarations.
      for (Variable v : e.getFreeVariables())
         if (v instanceof ForLetVariable && ((ForLetVariable) v).isGlobal())
            result.add(new Key(true, v.getName(), 0));
      // visited stops the walk from following an expression instance reached twice through shared
      // subtrees.
      collectCalls(e, result, new HashSet<Expression>());
      return result;
   }

   private static void collectCalls(Expression e, Set<Key> result, Set<Expression> visited) {
      if (e == null || !visited.add(e))
         return;
      if (e instanceof FirstOrderExpression) {
         FirstOrderExpression call = (FirstOrderExpression) e;
         Operator op = call.getOperator();
         // The resolved operator's name is preferred, otherwise the name as written. A call with
         // neither is skipped. Arity comes from the argument count.
         QNameToken name = op != null ? op.getName() : call.getOperatorName();
         if (name != null)
            result.add(new Key(false, name, call.getArguments().size()));
      }
      for (Expression child : e.getChildren())
         collectCalls(child, result, visited);
   }

   /**
    * Throw XQST0054 if a global variable depends on itself, directly or through other variables
    * and functions.
    */
   public void checkCycle() throws XQueryException {
      Set<Key> done = new HashSet<Key>();
      for (Key k : m_dependencies.keySet()) {
         // Each start gets a fresh path, but done is shared across starts.
         List<Key> cycle = findCycle(k, new ArrayList<Key>(), new HashSet<Key>(), done);
         if (cycle != null) {
            // var is never null, because findCycle only returns cycles that contain a variable.
            // The error is located at the first variable in the cycle.
            Key var = null;
            for (Key c : cycle)
               if (c.m_variable) {
                  var = c;
                  break;
               }
            StringBuilder path = new StringBuilder();
            for (Key c : cycle)
               path.append(path.length() == 0 ? "" : " -> ").append(c);
            // The path closes back on its start. For example, the cycle [$a, f#0] prints as "$a ->
            // f#0 -> $a".
            path.append(" -> ").append(cycle.get(0));
            throw XQueryStaticException.CIRCULAR_EXPR.create(m_locations.get(var), path.toString());
         }
      }
   }

   /**
    * Depth-first search from k along the dependencies; returns a cycle that goes through a
    * variable, or null. Declarations in done have no such cycle reachable.
    */
   private List<Key> findCycle(Key k, List<Key> path, Set<Key> onPath, Set<Key> done) {
      if (done.contains(k))
         return null;
      if (onPath.contains(k)) {
         // The cycle is the suffix of the path starting at the first occurrence of k.
         List<Key> cycle = new ArrayList<Key>(path.subList(path.indexOf(k), path.size()));
         for (Key c : cycle)
            if (c.m_variable)
               return cycle;
         // A cycle of functions only is recursion. Null lets the search go on with the remaining
         // dependencies.
         return null;
      }
      Set<Key> deps = m_dependencies.get(k);
      // A callee not declared here, such as a built-in, has no entry and is treated as a leaf.
      if (deps == null)
         return null;
      path.add(k);
      onPath.add(k);
      for (Key d : deps) {
         List<Key> cycle = findCycle(d, path, onPath, done);
         if (cycle != null)
            return cycle;
      }
      path.remove(path.size() - 1);
      onPath.remove(k);
      // Only the start of a search is marked done; declarations reached inside it are searched
      // again from later starts.
      if (path.isEmpty())
         done.add(k);
      return null;
   }
}
