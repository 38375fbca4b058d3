package oracle.xml.xquery.runtime.util;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * OperatorMap holds a map between an operation and it's prototype and
 * the operator implementation that supports the prototype.
 */
public class OperatorMap {
  private final Map<BaseOperator.OperationKind, Map<TypeSpec, BaseOperator>> m_maps;

  public OperatorMap() {
    // EnumMap keys one type-indexed map per operation kind.
    m_maps = new EnumMap<BaseOperator.OperationKind, Map<TypeSpec, BaseOperator>>(BaseOperator.OperationKind.class);
  }

  /**
   * Registers the operator under its operation kind, keyed by its operator types
   * or, if it has none, by its (one or two) signature input types.
   */
  public void addFunction(final Operator function) {
    final BaseOperator iof = (BaseOperator) function;
    final BaseOperator.OperationKind opKind = iof.getOperator();

    Map<TypeSpec, BaseOperator> idMap = m_maps.get(opKind);
    if (idMap == null) {
      idMap = new HashMap<TypeSpec, BaseOperator>();
      m_maps.put(opKind, idMap);
    }

    final List<XQueryType> opTypes = iof.getOperatorTypes();
    if (opTypes == null) {
      // get signature
      List<XQueryType> sig = function.getSignature().getInputTypes();
      TypeSpec type;
      switch (sig.size()) {
        case 1: {
          XQueryType arg0 = sig.get(0).primeType();
          type = new TypeSpec(arg0);
          break;
        }
        case 2: {
          XQueryType arg0 = sig.get(0).primeType();
          XQueryType arg1 = sig.get(1).primeType();
          type = new TypeSpec(arg0, arg1);
          break;
        }
        default: throw new IllegalArgumentException(String.valueOf(sig.size()));
      }

      OperatorMap.addToMap(idMap, opKind, type, iof);

    } else {
      // Registers the same operator once under each listed type, as a unary key.
      for (XQueryType t : opTypes) {
        OperatorMap.addToMap(idMap, opKind, new TypeSpec(t), iof);
      }
    }

  }

  /**
   * Registering the same type twice under one kind is rejected and names both operators, so the
   * first registration is never silently replaced.
   */
  private static final void addToMap(
          final Map<TypeSpec, BaseOperator> idMap, 
          final BaseOperator.OperationKind opKind, 
          final TypeSpec type, 
          final BaseOperator op) {
    
    if (idMap.containsKey(type)) {
      BaseOperator f = idMap.get(type);
      throw new IllegalArgumentException(
        "Redefined operator " + opKind + " for type " + type.toString() 
        + " by " + op.getName().canonicalString() 
        + " (was " + f.getName().canonicalString() + ")");
    }

    idMap.put(type, op);
  }

  // retrieve a map
  public Map<TypeSpec,BaseOperator> getFunctionsFor(final BaseOperator.OperationKind opKind) {
    Map<TypeSpec, BaseOperator> idMap = m_maps.get(opKind);
    if (idMap == null) throw new IllegalArgumentException();
    return idMap;
  }
  
  /**
   * For unary operations all functions operate on one type only.
   * For binary type operations the operations are applied based on the combination of types only.
   *
   * Instead of treating the unary and binary maps differently we merge them. For unary operations,
   * type2 is left unset and reported as equal to type 1.
   */
  public static final class TypeSpec {
    private XQueryType m_type1;
    private XQueryType m_type2;

    // for unary op
    public TypeSpec(final XQueryType type1) {
      super();
      m_type1 = type1;
      m_type2 = null;
    }

    // for binary op
    public TypeSpec(final XQueryType type1, final XQueryType type2) {
      super();
      m_type1 = type1;
      // A binary spec with equal types stores type2 as null, so it equals and hashes the same as
      // the unary spec for that type.
      m_type2 = type1.equals(type2)?null:type2;
    }

    public final XQueryType getType1() {
      return m_type1;
    }

    public final XQueryType getType2() {
      return (m_type2 == null) ? m_type1 : m_type2;
    }

    /**
     * Stores t2 as given, even when it equals t1, so the spec may stop matching the normalized
     * form. Changing it while it is a map key breaks lookup.
     */
    public final void setType(final XQueryType t1, final XQueryType t2) {
      m_type1 = t1;
      m_type2 = t2;
    }

    /**
     * Must stay consistent with equals: a null type2 hashes as type1 alone.
     */
    public final int hashCode() {
      if (m_type2 != null) {
        return m_type1.hashCode() * 17 + m_type2.hashCode();
      }
      return m_type1.hashCode();

    }

    public final boolean equals(final Object other) {
      if (other == null || !getClass().equals(other.getClass())) {
        return false;
      }

      TypeSpec ts = (TypeSpec) other;

      if (m_type2 != null) {
        return m_type1.equals(ts.m_type1) && m_type2.equals(ts.m_type2);
      }

      return (ts.m_type2 == null) && m_type1.equals(ts.m_type1);
    }

    public final String toString() {
      if (m_type2 == null) {
        return m_type1.toString();
      }
      final StringBuilder sb = new StringBuilder();
      sb.append("(").append(m_type1.toString()).append(", ");
      sb.append(m_type2.toString()).append(")");

      return sb.toString();
    }
  }

  /**
   * Find and returns (instantiates if not in the context cache in case of functions) a runtime iterator
   * corresponding to the given operator.
   * 
   * @param bop Operator instance to be evaluated
   * @param ctx1 context 1
   * @param ctx2 context 2
   * @param tf Tokenfactory to be used
   * @param sl SourceLocation indicator of the operator
   * @return A runtime iterator
   * @see FirstOrderIterator
   */
  public static FirstOrderIterator getIterator(
                        final BaseOperator bop,
                        final Context ctx1,
                        final Context ctx2,
                        final TokenFactory tf,
                        final XQuerySourceLocation sl)
      throws XQueryException {

    // Function iterators are shared per ctx1 through its operator cache. putIfAbsent keeps the
    // first instance when two threads race; other operators get a fresh iterator each time, with
    // no ctx2.
    FirstOrderIterator it;
    if (bop.isFunction()) {
      ConcurrentMap<Operator, FirstOrderIterator> cache = ctx1.getOperatorCache();
      it = cache.get(bop);
      if (it == null) {
        it = createIterator(bop, ctx1, ctx2, tf, sl); 
        FirstOrderIterator it2 = cache.putIfAbsent(bop, it);
        if (it2 != null) {
           it = it2;
        }
      }
    } else {
      it = createIterator(bop, ctx1, null, tf, sl); 
    }

    return it;     
  }
  
  /**
   * Helper method.
   */
  private static FirstOrderIterator createIterator(
                      final BaseOperator bop,
                      final Context ctx1,
                      final Context ctx2,
                      final TokenFactory tf,
                      final XQuerySourceLocation sl) 
          throws XQueryException {
    
    return (FirstOrderIterator) bop.createRuntimeIterator(
                      ctx1, ctx2, null, 
                      bop.getName().getName(),
                      sl, tf);
  }
}
