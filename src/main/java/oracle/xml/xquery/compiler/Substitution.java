/*
 * Maps variables to replacement tree nodes, either expressions or variables, which copyImpl
 * methods consult and extend while cloning expression trees. composeWith rewrites every stored
 * replacement by copying it under a second substitution. The map is public and is also merged
 * directly by putAll.
 */
package oracle.xml.xquery.compiler;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Substitution {
   public Map<Variable, TreeNode> m_varMap = new HashMap();

   public boolean containsVariable(Variable variable) {
      return this.m_varMap.containsKey(variable);
   }

   public Set<Variable> getVariables() {
      return this.m_varMap.keySet();
   }

   public boolean isEmpty() {
      return this.m_varMap.isEmpty();
   }

   public boolean containsKey(Variable key) {
      return this.m_varMap.containsKey(key);
   }

   public void put(Variable key, TreeNode value) {
      this.m_varMap.put(key, value);
   }

   void removeAll(Collection<? extends Variable> keySet) {
      Iterator it = keySet.iterator();

      while(it.hasNext()) {
         Variable k = (Variable)it.next();
         this.m_varMap.remove(k);
      }

   }

   public void remove(Variable varId) {
      this.m_varMap.remove(varId);
   }

   public void putAll(Substitution m) {
      this.m_varMap.putAll(m.m_varMap);
   }

   public TreeNode get(Variable key) {
      return (TreeNode)this.m_varMap.get(key);
   }

   public void composeWith(Substitution sub) {
      // Iterates over a snapshot of the keys, so the puts in the loop cannot disturb the
      // iteration.
      Iterator it = (new HashSet(this.getVariables())).iterator();

      while(it.hasNext()) {
         Variable v = (Variable)it.next();
         TreeNode t = this.get(v);
         // Each replacement is copied according to its node kind. A key mapped to null fails here.
         if (t.getTreeNodeKind() == TreeNode.TreeNodeKind.EXPRESSION) {
            this.put(v, ((Expression)t).copy(sub));
         } else {
            this.put(v, ((Variable)t).copy(sub));
         }
      }

   }
}
