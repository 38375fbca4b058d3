/*
 * Base for XQuery statements on a connection: it drives the compile pipeline and leaves each stage
 * to subclasses. compile() runs parse, normalize, semantic check and type check, then builds the
 * execution context from the compile context; unless processing mode is 2 it goes on to optimize,
 * extract info, generate instructions and generate code. The timezone, audit, collection URI,
 * timeout and update setters write to the execution context, so compile() has to run before them.
 * Variable lookups read sets that subclasses fill during compilation, and the execution entry
 * points are refused when the processing mode forbids running.
 */
package oracle.xml.xquery.xdbcimpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.MainModule;
import oracle.xml.xquery.operators.ModuleBuilder;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.runtime.debug.DebugListener;
import oracle.xml.xquery.runtime.querycide.TimeoutFactory;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.Statement;
import oracle.xml.xquery.xdbc.XQType;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.util.XQueryLogger;

public abstract class AbstractStatement implements Statement {

   /**
    * Set by casting the Connection passed to the constructor, so a Connection of any other type
    * fails with ClassCastException there.
    */
   protected  XDBCConnection m_connection;
   protected  TypeChecker          m_typeChecker;
   protected  ModuleBuilder        m_builder;
   protected  Context              m_context;
   protected  boolean              m_hadErrors;
   /**
    * Assigned in compile() after type checking; the runtime setters and createAtomic dereference
    * it.
    */
   protected Context m_execution_context;
   /**
    * Variables the query actually uses, as opposed to m_allExternalVariables which holds every
    * declared one; getExternalVariables(bDecl) chooses between them.
    */
   protected Set<ExternalVariable> m_usedExternalVariables;
   protected Set<ForLetVariable> m_usedGlobalVariables;
   /**
    * The external functions used by the query
    */
   protected Set<Routine> m_usedExternalFunctions;
   /**
    * set of all external variables
    */
   protected Set<ExternalVariable> m_allExternalVariables;
   ExpressionCategory            m_category;
   XQueryType                    m_returnType;
   boolean                         m_isFunction;
   boolean                         m_createsNewNodes;
   /**
    * False when the compile context has processing mode 2; checkProcessingMode turns it into a
    * QUERY_NOT_EXECUTABLE error.
    */
   boolean m_canExecute;

   protected AbstractStatement(Connection conn, Context context){
      m_connection = (XDBCConnection)conn;
      // The connection's federation flag and type checker are handed to the module builder, which
      // is created once per statement.
      boolean fedMode = m_connection.isFederationMode();
      m_typeChecker = m_connection.getTypeChecker();
      m_builder = new ModuleBuilder(fedMode, m_typeChecker);
      m_context = context;
      m_hadErrors = false;
      // processing mode 2 compiles the statement without allowing execution
      m_canExecute = (m_context.getProcessingMode() != 2);
   }

   /**
    * Writes to the execution context, so it needs compile() to have run first, like the other
    * runtime setters below.
    */
   public void setAuditEvent(AuditEvent ae) {
      m_execution_context.setAuditEvent(ae);
   }

   public void setTimezone(TimeZone tz) throws XQueryException {
      m_execution_context.setTimeZone(tz);
   }

   /**
    * Only absolute URIs are accepted; a relative one such as "data/coll" raises
    * UNEXPECTED_RELATIVE_URI before anything is stored.
    */
   public void setDefaultCollectionURI(String uri) throws XQueryException {
      if (!AnyURI.isAbsolute(uri))
         throw XQuerySystemException.UNEXPECTED_RELATIVE_URI.create(uri);
      m_execution_context.setDefaultCollectionURI(uri);
   }

   /**
    * Throws at this level, as do getQueryPlan and the execute overloads that do the actual work.
    */
   public TokenIterator executeQuery(final String query) throws XQueryException {
     throw new UnsupportedOperationException();
   }
  public String getQueryPlan() throws XQueryException {
    throw new UnsupportedOperationException();
  }

   public final Context getContext(){
      return m_context;
   }


   public final boolean hadErrors() {
      return(m_hadErrors);
   }

   public void setLogger(XQueryLogger logger) {
      m_context.setLogger(logger);
   }

   /**
    * A listener is accepted only when the context is in debugger mode; otherwise it throws
    * IllegalStateException and nothing is set.
    */
   public void setDebugListener(DebugListener listener) {
      if (m_context.isDebuggerMode()){
         m_context.setDebugListener(listener);
         return;
      }
      throw new IllegalStateException("Statement should've been compiled with XDBCAttributes.DEBUG feature");
   }

  /**
   * Supplies a fresh RT_USER_TERMINATED exception, so the subclass decides how termination is
   * carried out and reported.
   */
  public final void terminate() {
    terminate(XQuerySystemException.RT_USER_TERMINATED.create());
  }
  public abstract void terminate(XQueryException e);

  public Set<QNameToken> getExternalVariableNames() throws XQueryException {
    return getExternalVariableNames(false);
  }

  /**
   * bDecl false lists only the variables the query uses, true lists every declared one; DOT_VAR is
   * dropped either way, and the result is a new set the caller may change without touching the
   * statement. Refused in processing mode 2.
   */
  public Set<QNameToken> getExternalVariableNames(boolean bDecl) throws XQueryException {
      checkProcessingMode();
      HashSet<QNameToken> varNames = new HashSet<QNameToken>();
      final Set<ExternalVariable> extVars = getExternalVariables(bDecl);
      for(ExternalVariable extVar : extVars) {
         final QNameToken qName = extVar.getName();
         if(!isInternal(qName))
            varNames.add(qName);
      }
      return varNames;
   }

   protected Set<ExternalVariable> getExternalVariables(boolean bDecl) throws XQueryException {
      return !bDecl ? m_usedExternalVariables : m_allExternalVariables;
   }

   private final boolean isInternal(final QNameToken qName) {
      // DOT_VAR is the same variable hasUnboundCurrentNodeImpl treats as the current node.
      return CompilerConstants.DOT_VAR.equals(qName);
   }

   /**
    * @return the used external variables
    * @throws XQueryException
    */
   public Set<ExternalVariable> getExternalVariables() throws XQueryException{
      return m_usedExternalVariables;
   }

   /**
    * Linear scan over the used variables only; a name that is unknown, declared but unused, or
    * asked for while the set is null ends in STATIC_VAR_NAME_NOT_FOUND.
    */
   public XQType getTypeOf(final QNameToken varRef) throws XQueryException {
      if(m_usedExternalVariables != null) {
         for(ExternalVariable extVar : m_usedExternalVariables) {
            if(extVar.getName().equals(varRef))
               return new XQTypeImpl(m_typeChecker.returnType(extVar));
         }
      }
      throw XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND.create(varRef.canonicalString());
   }

   /**
    * Unlike getTypeOf, this scans every declared variable and returns the raw XQueryType without
    * an XQTypeImpl wrapper.
    */
   public XQueryType getXQueryTypeOf(final QNameToken varRef) throws XQueryException {
      if(m_allExternalVariables != null) {
         for(ExternalVariable extVar : m_allExternalVariables) {
            if(extVar.getName().equals(varRef))
               return m_typeChecker.returnType(extVar);
         }
      }
      throw XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND.create(varRef.canonicalString());
   }

   /**
    * Both name-based variants convert through the compile context's token factory and defer to the
    * QNameToken lookup.
    */
   public XQType getTypeOf(final QName varRef) throws XQueryException {
      final QNameToken qnt = m_context.getTokenFactory().createQName(varRef);
      return getTypeOf(qnt);
   }

   public XQType getTypeOf( String varName ) throws XQueryException {
      final QNameToken qnt = m_context.getTokenFactory().createQName(varName);
      return getTypeOf( qnt );
   }

   /**
    * Success is read back from m_hadErrors after compile, the same flag compile itself returns.
    */
   protected  boolean prepare(OXQEntity oxqEntity) throws XQueryException {
         compile(oxqEntity);
         return !m_hadErrors;
   }
   /**
    * Parse errors stop the pipeline before normalize. In processing mode 2 an error-free compile
    * stops after typeCheck and building the execution context, so no code is generated and execute
    * calls are refused.
    */
   public final boolean compile(OXQEntity oxqEntity) throws XQueryException {
      final MainModule module = parse(oxqEntity);
      if( m_hadErrors )
         return false;

      normalize(module);
      semanticCheck(module);
      typeCheck(module);

      // Built before the mode-2 return, so a statement compiled only for analysis still has an
      // execution context for the setters.
      m_execution_context = new Context(m_context);
      if (m_context.getProcessingMode() == 2)
        return !m_hadErrors;
      optimize(module);
      extractInfo(module);
      instructionGen(module);
      codeGen(module);
      return !m_hadErrors;
   }

   protected abstract MainModule parse(OXQEntity oxqEntity) throws XQueryException;
   protected abstract void normalize(MainModule module) throws XQueryException;
   protected abstract void semanticCheck(MainModule module) throws XQueryException;
   protected abstract void typeCheck(MainModule module) throws XQueryException;
   protected abstract void instructionGen(MainModule module) throws XQueryException;
   protected abstract void optimize(MainModule module) throws XQueryException;
   protected abstract void extractInfo(MainModule module) throws XQueryException;
   protected abstract void codeGen(MainModule module) throws XQueryException;
   /**
    * External variables are checked first, by the subclass, then external functions.
    */
   protected void checkEverythingIsBound() throws XQueryException {
      checkExternalVariablesAreBound();
      checkExternalFunctionsArebound();
   }
   protected abstract void checkExternalVariablesAreBound() throws XQueryException;

   protected void checkExternalFunctionsArebound() throws XQueryException {
      if (m_usedExternalFunctions == null)
         return;

      for (Routine rtn : m_usedExternalFunctions) {
         // The cast expects every used external function to carry ExternalImplementationDetails;
         // the first unbound one raises UNBOUND_EXT_FUNC with its source location and canonical
         // name. A null set means nothing to check.
         ExternalImplementationDetails impl = (ExternalImplementationDetails)rtn.getImplementationDetails();
         if (!impl.isBound())
            throw XQueryStaticException.UNBOUND_EXT_FUNC.create(rtn.getSourceLocation(),
                  new Object[]{rtn.getName().canonicalString(), ""});
      }
   }

  /*
   *  Configures and sets up the timeout.
   */
  protected void setTimeout(int timeInSeconds, XQueryException mesg) throws XQueryException {
    TimeoutFactory tf = TimeoutFactory.newInstance(timeInSeconds, m_execution_context.getQueryTerminator(), mesg);
    // When the factory returns null the execution context keeps its current timeout.
    if (tf != null)  m_execution_context.setTimeout(tf);
  }

   public Context getExecutionContext(){
      return m_execution_context;
   }

  protected void checkProcessingMode() throws XQueryException {
    if (!m_canExecute)  throw XQuerySystemException.QUERY_NOT_EXECUTABLE.create();
  }

  public final TokenIterator execute(int timeInSeconds) throws XQueryException {
    checkProcessingMode();
    // The default timeout error is RT_USER_TIMEOUT_TERMINATED; the two-argument overload it calls
    // throws at this level, so subclasses must override it.
    return execute(timeInSeconds, XQuerySystemException.RT_USER_TIMEOUT_TERMINATED.create());
  }

  public TokenIterator execute(int timeInSeconds, XQueryException exc) throws XQueryException {
    throw new UnsupportedOperationException();
  }

  public TokenIterator execute() throws XQueryException {
    throw new UnsupportedOperationException();
  }

   /**
    * Any conversion failure is rethrown as BAD_VAR_ASSIGN_TYPE_CAST naming the value, the target
    * type and the variable; the QName variant below passes the name object itself instead of a
    * canonical string.
    */
   protected Token createAtomic(final QNameToken varName, final QNameToken type, final String value) throws XQueryException {
      try {
         return createAtomic(type, value);
      }
      catch (XQueryException e) {
         throw XQueryTypeException.BAD_VAR_ASSIGN_TYPE_CAST.create(e,
               new Object[]{value, type.canonicalString(), varName.canonicalString()});
      }
   }

   protected Token createAtomic(final QName varName, final QNameToken type, final String value) throws XQueryException {
      try {
         return createAtomic(type, value);
      }
      catch (XQueryException e) {
         throw XQueryTypeException.BAD_VAR_ASSIGN_TYPE_CAST.create(e,
               new Object[]{value, type.canonicalString(), varName});
      }
   }

   protected Token createAtomic(final QNameToken type, final String value) throws XQueryException {
      // Validation uses the execution context's simple validator, obtained with the compile
      // context, and builds tokens from BasicTokenFactory rather than the statement's token
      // factory.
      return m_execution_context.getSimpleXMLValidator(m_context).validate(value, type, BasicTokenFactory.INSTANCE);
   }

   /**
    * Runs the statement and expects an empty result; any returned item makes it throw
    * IllegalStateException.
    */
   public void executeUpdate() throws XQueryException {
      final TokenIterator it = execute();
      it.open();
      if (it.hasNext())
         throw new IllegalStateException();
      it.close();
   }

  /**
   * Returns true as soon as one unbound variable is DOT_VAR; for example a collection holding $x
   * and DOT_VAR gives true, an empty one false. Refused in processing mode 2.
   */
  protected boolean hasUnboundCurrentNodeImpl(final Collection<? extends Variable> unboundExternalVariables) throws XQueryException {
    checkProcessingMode();
    for (final Variable extVar : unboundExternalVariables) {
      QNameToken name = extVar.getName();
      if (CompilerConstants.DOT_VAR.equals(name))
        return true;
    }
    return false;
  }

  /**
   *  A numeric value of '2' enables the executed statements to be read/write,
   *  any other value sets them to be read-only.
   */
  public void setUpdateMode(int mode) throws XQException {
    m_execution_context.setEnableUpdates(mode == 2);
  }

   protected TokenFactory getTokenFactory() {
      return m_context.getTokenFactory();
   }

   public final XDBCConnection getConnection() {
      return m_connection;
   }

   public abstract ExpressionCategory getCategory();
}
