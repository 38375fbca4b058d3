/*
 * Wraps one DynamicConstraints as RuntimeConstraints: equality and hash code delegate to the
 * wrapped object, and recompute returns a new wrapper around the constraints recomputed for the
 * given context.
 */
package oracle.xml.xquery.xdbcimpl;

import oracle.xml.xquery.compiler.tools.DynamicConstraints;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.RuntimeConstraints;

/**
 * Implements {@link RuntimeConstraints} interface.
 *
 */
public final class RuntimeConstraintsImpl implements RuntimeConstraints {
   private final DynamicConstraints m_dynamicConstraints;

   public RuntimeConstraintsImpl(final DynamicConstraints dynamicConstraints) {
      // The non-null rule is checked only with assertions enabled; equals and hashCode dereference
      // the field.
      assert (dynamicConstraints != null);
      m_dynamicConstraints = dynamicConstraints;
   }

   @Override
   public boolean equals(final Object obj) {
      if (obj == this)
         return true;
      // The getClass comparison admits only exact RuntimeConstraintsImpl instances, matching
      // hashCode's delegation.
      if (obj == null || getClass() != obj.getClass())
         return false;


      final RuntimeConstraintsImpl rhs = (RuntimeConstraintsImpl)obj;
      return m_dynamicConstraints.equals(rhs.m_dynamicConstraints);
   }

   @Override
   public int hashCode() {
      return m_dynamicConstraints.hashCode();
   }

   @Override
   public RuntimeConstraints recompute(final Context context) throws XQueryException {
      return new RuntimeConstraintsImpl(m_dynamicConstraints.recompute(context));
   }

   public DynamicConstraints getDynamicConstraints() {
      return m_dynamicConstraints;
   }
}
