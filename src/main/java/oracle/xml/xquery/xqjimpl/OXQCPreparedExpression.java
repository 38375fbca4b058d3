/*
 * Wraps a compiled XQuery statement as an XQJ prepared expression. The constructor prepares the
 * statement through the connection, and later calls either run it or ask it about static types,
 * external variables and use of the context item. External variable names are read from the
 * statement once into two caches: one holds every declared name, the other only the names the
 * query uses. Binding checks and the check made before execution both read these caches. The
 * canCopy flag starts true only for an expression prepared from an entity, and the first bind or
 * execution clears it, after which doCopyCheck refuses copies.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQPreparedExpression;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.Context;

public class OXQCPreparedExpression extends OXQCExpressionBase implements XQPreparedExpression {
   /**
    * Lazily filled set of every declared external variable name, including names the query body
    * never references. Whichever of getAllExternalVariables, getAllUnboundExternalVariables or
    * doBindChecks runs first fills it.
    */
   private volatile Set<QName> externalVarsCache;
   /**
    * Lazily filled set holding only the external variables the query actually uses; executeQuery's
    * unbound check is based on it.
    */
   private volatile Set<QName> externalVarsExcludingUnusedCache;
   /**
    * True only until the first bind or execution on an expression built from an entity; the copy
    * constructor never sets it, so a copy cannot itself be copied.
    */
   private boolean canCopy;

   OXQCPreparedExpression(OXQEntity entity, OXQCConnection connection, OXQCStaticContext context) throws XQException {
      super(connection, context);

      try {
         // The expression context is built from the entity and the caller's static context before
         // the statement is prepared, so the compiled statement uses those static settings.
         this.statement = connection.prepareStatementXDBC(entity, connection.createExpressionContextXDBC(entity, context));
         this.canCopy = true;
      } catch (XQueryException e) {
         throw OXQCUtils.createXQQueryException(e);
      }
   }

   protected OXQCPreparedExpression(OXQCPreparedExpression expression) throws XQException {
      super((OXQCExpressionBase)expression);

      try {
         // Each copy gets its own cloned statement; if the engine cannot clone it, that maps to a
         // separate error code from other engine failures.
         this.statement = expression.statement.cloneStatement();
      } catch (UnsupportedOperationException e) {
         throw OXQCUtils.createXQException("XQJ-0775", e);
      } catch (XQueryException e) {
         throw OXQCUtils.createXQException("XQJ-0766", e);
      }
   }

   Context getStaticContextXDBC() {
      return getStaticContextXDBC(this.statement);
   }

   public final XQStaticContext getExpressionStaticContext(boolean flag) throws XQException {
      this.doOpenCheck();
      return new OXQCStaticContext(this.getStaticContextXDBC(), flag);
   }

   public XQResultSequence executeQuery() throws XQException {
      this.doOpenCheck();
      // Executing the expression blocks later copying, just as binding a variable does.
      if (this.canCopy) {
         this.canCopy = false;
      }

      try {
         // Any result sequence from an earlier execution is closed first; execute then produces
         // the new sequence returned below.
         this.closeCurrentResultSequence(true);
         String varName;
         // Only variables the query uses must be bound. If x and y are declared but only x is
         // referenced and only y is bound, the error names x. When several are unbound, which one
         // is reported depends on HashSet order.
         if (this.hasUnboundAndUsedExternalVariable()) {
            varName = this.getAllUnboundAndUsedExternalVariables()[0].toString();
            throw OXQCUtils.createXQQueryException(XQueryDynamicException.DYNAMIC_CTX_VAL_UNDEF.create(varName));
         } else {
            this.execute(this.statement);
            return this.sequence;
         }
      } catch (XQueryException e) {
         // Both failure paths run executionErrorCleanup before rethrowing; engine exceptions are
         // converted to XQJ exceptions, and XQJ exceptions pass through as they are.
         this.executionErrorCleanup();
         throw OXQCUtils.createXQQueryException(e);
      } catch (XQException e) {
         this.executionErrorCleanup();
         throw e;
      }
   }

   public QName[] getAllExternalVariables() throws XQException {
      this.doOpenCheck();
      if (this.externalVarsCache == null) {
         this.externalVarsCache = this.getExternalVars(true);
      }

      // A new array is built on every call, so changing the returned array does not alter the
      // cache.
      QName[] names = new QName[this.externalVarsCache.size()];
      return (QName[])this.externalVarsCache.toArray(names);
   }

   public QName[] getAllUnboundExternalVariables() throws XQException {
      this.doOpenCheck();
      if (this.externalVarsCache == null) {
         this.externalVarsCache = this.getExternalVars(true);
      }

      // Unbound names are the declared set minus the keys of the bindings map; the cache is copied
      // first so removeAll leaves it intact. For example, declared {a, b} with {a} bound gives
      // [b].
      Set unbound = new HashSet(this.externalVarsCache);
      unbound.removeAll(this.vars.keySet());
      return (QName[])unbound.toArray(new QName[unbound.size()]);
   }

   QName[] getAllUnboundAndUsedExternalVariables() throws XQException {
      this.doOpenCheck();
      Set<QName> usedVars = this.getExternalVarsExcludingUnused();
      // Same subtraction as above, but starting from the used-only set, so unused unbound
      // declarations are not reported.
      Set unbound = new HashSet(usedVars);
      unbound.removeAll(this.vars.keySet());
      return (QName[])unbound.toArray(new QName[unbound.size()]);
   }

   private Set<QName> getExternalVarsExcludingUnused() throws XQException {
      if (this.externalVarsExcludingUnusedCache == null) {
         this.externalVarsExcludingUnusedCache = this.getExternalVars(false);
      }

      return this.externalVarsExcludingUnusedCache;
   }

   /**
    * Returns as soon as it finds a used variable with no binding, without building the array that
    * getAllUnboundAndUsedExternalVariables returns.
    */
   private boolean hasUnboundAndUsedExternalVariable() throws XQException {
      Iterator iterator = this.getExternalVarsExcludingUnused().iterator();

      QName name;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         name = (QName)iterator.next();
      } while(this.vars.containsKey(name));

      return true;
   }

   public XQSequenceType getStaticResultType() throws XQException {
      this.doOpenCheck();
      return OXQCXQuerySequenceType.createType(this.statement.getReturnXQueryType(), this.getStaticContextXDBC());
   }

   public XQSequenceType getStaticVariableType(QName name) throws XQException {
      this.doOpenCheck();
      if (name == null) {
         throw OXQCUtils.createXQException("XQJ-0654");
      } else {
         try {
            return OXQCXQuerySequenceType.createType(this.statement.getXQueryTypeOf(this.getTokenFactory().createQName(name)), this.getStaticContextXDBC());
         } catch (XQueryException e) {
            // A variable name the statement does not know gets its own XQJ code; any other engine
            // error is wrapped with a generic code.
            if (e.equals(XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND)) {
               throw OXQCUtils.createXQException("XQJ-0619", e);
            } else {
               throw OXQCUtils.createXQException(e);
            }
         }
      }
   }

   /**
    * Converts the statement's QName tokens to javax QNames; includeUnused chooses between all
    * declared names and only the referenced ones.
    */
   private Set<QName> getExternalVars(boolean includeUnused) throws XQException {
      Set tokens = this.statement.getExternalVariableNames(includeUnused);
      Set names = new HashSet(tokens.size());
      Iterator iterator = tokens.iterator();

      while(iterator.hasNext()) {
         QNameToken token = (QNameToken)iterator.next();
         names.add(token.asQName());
      }

      return names;
   }

   boolean createsNewNodes() throws XQException {
      this.doOpenCheck();

      try {
         return this.statement.createsNewNodes();
      } catch (UnsupportedOperationException e) {
         throw OXQCUtils.createXQException("XQJ-0767", e);
      } catch (Exception e) {
         throw OXQCUtils.createXQException("XQJ-0760", e);
      }
   }

   boolean isFunction() throws XQException {
      this.doOpenCheck();
      return this.statement.isFunction();
   }

   boolean isContextItemUnbound() throws XQException {
      this.doOpenCheck();

      try {
         // The context item counts as unbound only when the query uses it and no binding exists
         // under XQConstants.CONTEXT_ITEM.
         return this.statement.hasUnboundCurrentNode() && !this.vars.containsKey(XQConstants.CONTEXT_ITEM);
      } catch (UnsupportedOperationException e) {
         throw OXQCUtils.createXQException("XQJ-0768", e);
      } catch (Exception e) {
         throw OXQCUtils.createXQException("XQJ-0760", e);
      }
   }

   boolean isContextItemUsed() throws XQException {
      this.doOpenCheck();

      try {
         // Unlike isContextItemUnbound, this ignores bindings and reports only whether the query
         // depends on the context item.
         return this.statement.hasUnboundCurrentNode();
      } catch (UnsupportedOperationException e) {
         throw OXQCUtils.createXQException("XQJ-0768", e);
      } catch (Exception e) {
         throw OXQCUtils.createXQException("XQJ-0760", e);
      }
   }

   int getExpressionCategory() throws XQException {
      this.doOpenCheck();
      // Maps the engine category to a number: simple gives 1 and updating gives 2; any other
      // category raises XQJ-0769.
      switch(this.statement.getCategory()) {
      case SIMPLE:
         return 1;
      case UPDATING:
         return 2;
      default:
         throw OXQCUtils.createXQException("XQJ-0769");
      }
   }

   protected OXQCPreparedExpression.OXQPreparedExpressionView createOXQView() {
      return new OXQCPreparedExpression.OXQPreparedExpressionView();
   }

   void doBindChecks(QName name) throws XQException {
      super.doBindChecks(name);
      if (this.externalVarsCache == null) {
         this.externalVarsCache = this.getExternalVars(true);
      }

      // A name may be bound if it is a declared external variable, or if it is the context item
      // and the query uses the context item; anything else fails with XQJ-0750.
      if (!this.externalVarsCache.contains(name) && (!this.isContextItemUsed() || !name.equals(XQConstants.CONTEXT_ITEM))) {
         throw OXQCUtils.createXQException("XQJ-0750");
      }
   }

   protected final void setBinding(QName name, OXQCVariableValue value) throws XQueryException {
      // Every binding blocks later copying.
      if (this.canCopy) {
         this.canCopy = false;
      }

      super.setBinding(name, value);
   }

   final void doCopyCheck() throws XQException {
      this.doOpenCheck();
      if (!this.canCopy) {
         throw OXQCUtils.createXQException("XQJ-0764");
      }
   }

   /**
    * Implements the vendor interface by delegating each call to the enclosing expression, so open
    * checks and state stay in one object.
    */
   class OXQPreparedExpressionView extends OXQCExpressionBase.OXQExpressionBaseView implements OXQPreparedExpression {
      OXQPreparedExpressionView() {
         super();
      }

      public OXQCPreparedExpression getXQView() {
         return OXQCPreparedExpression.this;
      }

      public boolean createsNewNodes() throws XQException {
         return this.getXQView().createsNewNodes();
      }

      public boolean isFunction() throws XQException {
         return this.getXQView().isFunction();
      }

      public boolean isContextItemUnbound() throws XQException {
         return this.getXQView().isContextItemUnbound();
      }

      public int getExpressionCategory() throws XQException {
         return this.getXQView().getExpressionCategory();
      }

      public QName[] getAllUnboundAndUsedExternalVariables() throws XQException {
         return this.getXQView().getAllUnboundAndUsedExternalVariables();
      }

      public XQStaticContext getExpressionStaticContext() throws XQException {
         // The view always requests the static context with the flag set to false.
         return this.getXQView().getExpressionStaticContext(false);
      }
   }
}
