package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.xdbc.Context;

/**
 * The state of one code generation pass (expression tree to runtime iterators): the runtime
 * context the iterators are made for, the runtime variables each reference of a compiler variable
 * produced (the binding iterator gets all of them), and which variables must be bound to a
 * materialized sequence because they are read more than once.
 */
public class CodeGenData
{
  private final Context m_context;
  private final Map<Variable, List<RTVariable>> m_rtVariables =
    new HashMap<Variable, List<RTVariable>>();
  private final Set<Variable> m_materialized = new HashSet<Variable>();

  public CodeGenData(Context context)
  {
    m_context = context;
  }

  public Context getContext()
  {
    return m_context;
  }

  /** Starts the (empty) list of runtime variables of var. */
  public void createRTVariables(Variable var)
  {
    // This replaces any list var already had, so a second call drops the runtime variables
    // registered before it.
    m_rtVariables.put(var, new ArrayList<RTVariable>());
  }

  /** Forgets the runtime variables of var and whether it binds to a materialized sequence. */
  public void resetRTVariables(Variable var)
  {
    // Both are cleared together, so a variable generated again starts unregistered and not marked
    // materialized.
    m_rtVariables.remove(var);
    m_materialized.remove(var);
  }

  /** Registers the runtime variable a reference of var was generated into. */
  public void addRTVariable(Variable var, RTVariable rtv)
  {
    // A reference generated before createRTVariables still gets a list, which is created here.
    List<RTVariable> l = m_rtVariables.get(var);
    if (l == null) {
      l = new ArrayList<RTVariable>();
      m_rtVariables.put(var, l);
    }
    l.add(rtv);
  }

  /** The runtime variables generated so far for the references of var, in generation order. */
  public RTVariable[] getRTVariables(Variable var)
  {
    List<RTVariable> l = m_rtVariables.get(var);
    // A variable with no registered runtime variables yields an empty array, never null.
    if (l == null)
      return new RTVariable[0];
    // The array is a snapshot, so runtime variables added later do not appear in it.
    return l.toArray(new RTVariable[l.size()]);
  }

  public void setBindsToMaterialized(Variable var)
  {
    m_materialized.add(var);
  }

  public boolean bindsToMaterialized(Variable var)
  {
    return m_materialized.contains(var);
  }
}
