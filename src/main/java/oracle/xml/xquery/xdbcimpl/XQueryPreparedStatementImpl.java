/*
 * Holds a compiled query, binds values to its external variables, and hands out its result
 * iterator. Bindings are built once from the code-generation data. Every public set overload then
 * turns its argument into a token, iterator or entity and reaches the private setComplex(Variable,
 * value), which looks up the binding and binds the value. Binding and cloning are refused while
 * the result iterator is open. Executing returns the same iterator after pre-execution and timeout
 * setup. Cloning shares the compiled fields by reference but clones the bindings and the iterator
 * against a new execution context.
 */
package oracle.xml.xquery.xdbcimpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.TokenSourceWrapperIterator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.VariableBinding;
import oracle.xml.xquery.runtime.core.VariableBindings;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.RuntimeConstraints;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.iterators.TokenSource;
import oracle.xml.xquery.xqjimpl.OXQCExpressionBase;
import oracle.xml.xquery.xqjimpl.OXQCUtils;
import oracle.xml.xquery.xqjimpl.OXQCVariableValue;

import org.w3c.dom.Node;

/**
 * A QueryStatement instance hold a compiled query, and implements binding
 * of free variables and running the query.
 *
 */
public class XQueryPreparedStatementImpl
  extends XqueryStatement
  implements PreparedStatement
{
  /**
   * Single holder reused by getEntity for stream and reader input: it is created on first use, and
   * later calls only replace its data.
   */
  OXQEntity m_entity;
  /**
   * Builds the base statement, then prepares it from the given entity, so the statement is ready
   * to bind and run once construction returns.
   */
  public XQueryPreparedStatementImpl( Connection   connection,
                               Context execution_context,
                               OXQEntity entity)
       throws XQueryException
  {
    this(connection, execution_context);
    prepare(entity);
  }

  /**
   * Leaves the statement unprepared. cloneStatement fills the compiled fields of a statement built
   * this way by hand.
   */
  protected XQueryPreparedStatementImpl( Connection   connection,
                               Context execution_context)
  {
    super(connection, execution_context);
  }

  /**
   * Creates variable bindings for all external variables
   */
  protected void createVarBindings (CodeGenData codeGenData, Expression pushdownExpr)
    throws XQueryException
  {
    // Binding-type-check mode 2 matches bound values against the prime of each declared type. Any
    // other mode matches against the full declared type.
    Set exvars = getExternalVariables(false);
    m_varBindings = VariableBindings.
      create((ExternalVariable[])
             exvars.toArray(new ExternalVariable[exvars.size()]),
             codeGenData, pushdownExpr,
             (m_context.getBindingTypeCheckMode() == 2)
               ? VariableBinding.TypeMatchKind.DECLARED_PRIME_TYPE
               : VariableBinding.TypeMatchKind.DECLARED_TYPE,
             m_context);
  }

  public PreparedStatement cloneStatement() throws XQueryException {
    // A statement that had errors, or whose iterator is still open, cannot be cloned.
    if (m_hadErrors)
      throw new IllegalStateException("Cannot clone statement: has errors");

    assertNotOpen();
    checkProcessingMode();

    // The clone gets a fresh execution context derived from m_context. Its constructor still
    // receives the original m_context.
    Context clone_execution_context = new Context(m_context, true);
    CloneXQueryPreparedStatementImpl clone =
        new CloneXQueryPreparedStatementImpl(m_connection, m_context);

    // fields from XqueryStatement
    clone.m_execution_context = clone_execution_context;
    // Compile-time results are copied by reference, so the original and the clone share these
    // objects.
    clone.m_type = m_type;
    clone.m_usedExternalVariables = m_usedExternalVariables;
    clone.m_usedExternalFunctions = m_usedExternalFunctions;
    clone.m_allExternalVariables = m_allExternalVariables;
    clone.m_runtimeConstraints = m_runtimeConstraints;
    clone.m_category = m_category;
    clone.m_returnType = m_returnType;

    clone.m_isFunction = m_isFunction;

    clone.m_createsNewNodes = m_createsNewNodes;

    // copy the context of the original statement
    // the copy has to be used for variables, iterator
    CloningContext clonectx = new CloningContext(clone.m_execution_context);
    // handOnToClone runs before the bindings and iterator are cloned. Both cloned objects use the
    // same cloning context. A CloneNotSupportedException is rethrown as an XDBC system exception.
    handOnToClone(clone_execution_context, clonectx);
    try {
      clone.m_varBindings = m_varBindings.clone(clonectx);
      clone.m_iterator = m_iterator.clone(clonectx);
    } catch (CloneNotSupportedException e) {
      throw XQuerySystemException.XDBC.create(e, new Object[]{e.getMessage()});
    }

    return clone;
  }

  public RuntimeConstraints getRuntimeConstraints() {
    return m_runtimeConstraints;
  }

  public final boolean isFunction() { return m_isFunction; }

  /**
   * Nothing to do, because prepare already ran in the public constructor.
   */
  public void compileQuery() throws XQueryException {
    // query is already compiled
  }

  public TokenIterator executeQuery() throws XQueryException {
    return execute();
  }

  public TokenIterator executeQuery(int timeout) throws XQueryException {
    return execute(timeout);
  }

  /**
   * Delegates with a timeout argument of 0.
   */
  public TokenIterator execute() throws XQueryException {
    return execute(0);
  }

  /**
   * Hands back the statement's own m_iterator, not a new one, so repeated executions share the
   * iterator. The processing-mode check and pre-execution run before the timeout is set.
   */
  public TokenIterator execute(int timeout, XQueryException timOutExc)
    throws XQueryException
  {
    checkProcessingMode();

    executeQueryPre();
    setTimeout(timeout, timOutExc);

    return m_iterator;
  }

  public boolean isCurrentlyExecuting() {
    // Without an iterator the statement counts as not executing.
    return (m_iterator != null) ? m_iterator.isOpen() : false;
  }

  private void assertNotOpen() {
    // Does nothing before an iterator exists. Otherwise the iterator itself rejects an open state.
    if (m_iterator != null)
      m_iterator.assertNotOpen();
  }

  public boolean createsNewNodes() throws XQueryException {
    return m_createsNewNodes;
  }
  
  public boolean hasUnboundCurrentNode() throws XQueryException {
    return hasUnboundCurrentNodeImpl (m_usedExternalVariables);
  }
  

  /**
   * Each typed setter has three overloads. The String form turns the name into a QNameToken and
   * delegates. The QNameToken and QName forms build a token from the factory and bind it through
   * setAtomic.
   */
  public void setBoolean(QNameToken name, boolean value) throws XQueryException {
    setAtomic(name, getTokenFactory().createBoolean(value));
  }
  public void setBoolean(QName name, boolean value) throws XQueryException {
    setAtomic(name, getTokenFactory().createBoolean(value));
  }
  public void setBoolean(String name, boolean value) throws XQueryException {
    setBoolean(getTokenFactory().createQName(name), value);
  }

  public void setCharData(QNameToken name, String value) throws XQueryException {
    setAtomic(name, getTokenFactory().createUntypedAtomic(value));
  }
  public void setCharData(QName name, String value) throws XQueryException {
    setAtomic(name, getTokenFactory().createUntypedAtomic(value));
  }
  public void setCharData(String name, String value) throws XQueryException {
    setCharData(getTokenFactory().createQName(name), value);
  }

  public void setDecimal(QNameToken name, java.math.BigDecimal value) throws XQueryException {
    setAtomic(name, getTokenFactory().createDecimal(value));
  }
  public void setDecimal(QName name, java.math.BigDecimal value) throws XQueryException {
    setAtomic(name, getTokenFactory().createDecimal(value));
  }
  public void setDecimal(String name, java.math.BigDecimal value) throws XQueryException {
    setDecimal(getTokenFactory().createQName(name), value);
  }

  public void setInteger(QNameToken name, int value) throws XQueryException {
    setAtomic(name, getTokenFactory().createInteger(value));
  }
  public void setInteger(QName name, int value) throws XQueryException {
    setAtomic(name, getTokenFactory().createInteger(value));
  }
  public void setInteger(String name, int value) throws XQueryException {
    setInteger(getTokenFactory().createQName(name), value);
  }

  public void setDouble(QNameToken name, double value) throws XQueryException {
    setAtomic(name, getTokenFactory().createDouble(value));
  }
  public void setDouble(QName name, double value) throws XQueryException {
    setAtomic(name, getTokenFactory().createDouble(value));
  }
  public void setDouble(String name, double value) throws XQueryException {
    setDouble(getTokenFactory().createQName(name), value);
  }

  public void setFloat(QNameToken name, double value) throws XQueryException {
    setAtomic(name, getTokenFactory().createFloat(value));
  }
  public void setFloat(QName name, double value) throws XQueryException {
    setAtomic(name, getTokenFactory().createFloat(value));
  }
  public void setFloat(String name, double value) throws XQueryException {
    setFloat(getTokenFactory().createQName(name), value);
  }

  public void setString(QNameToken name, String value) throws XQueryException {
    setAtomic(name, getTokenFactory().createString(value));
  }
  public void setString(QName name, String value) throws XQueryException {
    setAtomic(name, getTokenFactory().createString(value));
  }
  public void setString(String name, String value) throws XQueryException {
    setString(getTokenFactory().createQName(name), value);
  }

  public void setURI(QNameToken name, String value) throws XQueryException {
    setAtomic(name, getTokenFactory().createURI(value));
  }
  public void setURI(QName name, String value) throws XQueryException {
    setAtomic(name, getTokenFactory().createURI(value));
  }
  public void setURI(String name, String value) throws XQueryException {
    setURI(getTokenFactory().createQName(name), value);
  }

  public void setDate(QNameToken name, String value) throws XQueryException {
    // Unlike the other setters, the date is given as a lexical string with the schema DATE type
    // name, and createAtomic builds the token from it.
    setAtomic(name, XMLSchemaType.DATE, value);
  }
  public void setDate(QName name, String value) throws XQueryException {
    setAtomic(name, XMLSchemaType.DATE, value);
  }
  public void setDate(String name, String value) throws XQueryException {
    setDate(getTokenFactory().createQName(name), value);
  }

  public void setAtomic(QNameToken name, QNameToken type, String value)
    throws XQueryException
  {
    // The type name and lexical value go to createAtomic, and the resulting token is bound like
    // any other atomic value.
    setAtomic(name, createAtomic(name, type, value));
  }
  public void setAtomic(QName name, QNameToken type, String value)
    throws XQueryException
  {
    setAtomic(name, createAtomic(name, type, value));
  }
  public void setAtomic(String name, QNameToken type, String value)
    throws XQueryException
  {
    setAtomic(getTokenFactory().createQName(name), type, value);
  }
  public void setAtomic(QNameToken name, QName type, String value)
    throws XQueryException
  {
    setAtomic(name, getTokenFactory().createQName(type), value);
  }
  public void setAtomic(QName name, QName type, String value)
    throws XQueryException
  {
    setAtomic(name, getTokenFactory().createQName(type), value);
  }
  public void setAtomic(String name, QName type, String value)
    throws XQueryException
  {
    setAtomic(getTokenFactory().createQName(name),
              getTokenFactory().createQName(type),
              value);
  }

  private void setAtomic(QNameToken name, Token value) throws XQueryException {
    // A single token is wrapped in a ConstantIterator, so an atomic value is bound as a one-item
    // sequence through the iterator overloads of setComplex.
    setComplex(name, new ConstantIterator(m_execution_context, m_context, value));
  }
  private void setAtomic(QName name, Token value) throws XQueryException {
    setComplex(name, new ConstantIterator(m_execution_context, m_context, value));
  }

  public void setComplex(QNameToken name, TokenIterator iter)
    throws XQueryException
  {
    // No declared type is passed, the same as for the QName overload below.
    setComplex(name, new OXQCExpressionBase.OXQCTokenIteratorValue(iter, null, null));
  }

  public void setComplex(QName name, OXQCVariableValue value)
    throws XQueryException
  {
    // Both public overloads check that the iterator is not open and check the processing mode
    // before resolving the name. An undeclared name throws STATIC_VAR_NAME_NOT_FOUND.
    assertNotOpen();
    checkProcessingMode();
    setComplex(getExternalVariable(name), value);
  }

  public void setComplex(QNameToken name, OXQCVariableValue value)
    throws XQueryException
  {
    assertNotOpen();
    checkProcessingMode();
    setComplex(getExternalVariable(name), value);
  }

  private void setComplex(Variable var, OXQCVariableValue value)
    throws XQueryException
  {
    // A declared variable with no binding is skipped, so binding it succeeds but has no effect.
    VariableBinding binding = m_varBindings.get(var);
    if (binding == null)
      return;                    // variable not used anymore
    binding.bind(value);
  }

  public void unbindExternalVariables(){
    // Clears every binding by index. Unlike the setters, it performs no open-iterator or
    // processing-mode check.
    int n = m_varBindings.size();

    for (int i = 0; i < n; i++)
      m_varBindings.get(i). unbind();
  }

  public boolean generateThinNodeIds(QName name) throws XQueryException {
    // Only the annotation value "thin" gives true. A missing annotation or any other value gives
    // false, and comparing from the literal side avoids a null dereference.
    Object value = getExternalVariable(name).getAnnotation("nodeids");
    return "thin".equals(value);
  }

  private ExternalVariable getExternalVariable(QNameToken name)
    throws XQueryException
  {
    ExternalVariable var = null;
    // Linear search over the external variables for the first name equal to the token.
    for (ExternalVariable v : getExternalVariables(true)) {
      if (v.getName().equals(name)) {
        var = v;
        break;
      }
    }
    if (var == null)
      throw XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND.create(name.asQName());

    return var;
  }

  private ExternalVariable getExternalVariable(QName name)
    throws XQueryException
  {
    ExternalVariable var = null;
    for (ExternalVariable v : getExternalVariables(true)) {
      // QName names are compared with XMLBeansUtil.qNameEquals rather than equals.
      if (XMLBeansUtil.qNameEquals(name, v.getName())) {
        var = v;
        break;
      }
    }
    if (var == null)
      throw XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND.create(name);

    return var;
  }

  public void setComplex(QNameToken name, TokenSource source) throws XQueryException {
    // The token source is wrapped in an iterator tied to this statement's contexts and then bound
    // like any token iterator.
    setComplex(name,
               new TokenSourceWrapperIterator(m_execution_context, m_context, source));
  }
  public void setComplex(QName name, TokenSource source) throws XQueryException {
    setComplex(name,
               new TokenSourceWrapperIterator(m_execution_context, m_context, source));
  }
  public void setComplex(String name, TokenSource source) throws XQueryException {
    setComplex(getTokenFactory().createQName(name),
               new TokenSourceWrapperIterator(m_execution_context, m_context, source));
  }

  public void setComplex(QName name, TokenIterator value)
    throws XQueryException
  {
    // pass untyped value; it is declared type is not known
    setComplex(name, new OXQCExpressionBase.OXQCTokenIteratorValue(value, null, null));
  }
  public void setComplex(String name, TokenIterator value)
    throws XQueryException
  {
    setComplex(getTokenFactory().createQName(name), value);
  }

  private OXQEntity getEntity(Object obj)  {
      // Each call returns the same object with its data replaced.
      if (m_entity == null)
          m_entity = new OXQEntity(obj);
      else
          m_entity.setData(obj);
      return m_entity;
  }
  
  public void setComplex(QNameToken name, InputStream in)
    throws XQueryException, IOException
  {
    // Stream and reader input is wrapped as an entity and goes through setComplex(name,
    // OXQEntity), which builds a document iterator from it.
    setComplex(name, getEntity(in));
  }
  public void setComplex(QName name, InputStream in)
    throws XQueryException, IOException
  {
      setComplex(name, getEntity(in));
  }
  public void setComplex(String name, InputStream in)
    throws XQueryException, IOException
  {
    setComplex(getTokenFactory().createQName(name), in);
  }

  public void setComplex(QName name, XMLStreamReader rd) throws XQueryException {
      setComplex(name, getEntity(rd));
  }
  public void setComplex(String name, XMLStreamReader rd) throws XQueryException {
    setComplex(getTokenFactory().createQName(name), rd);
  }
  public void setComplex(QNameToken name, XMLStreamReader rd) throws XQueryException {
    setComplex(name, getEntity(rd));
  }

  public void setComplex(QNameToken name, Node node)
    throws XQueryException
  {
    // The DOM node becomes a token iterator. Unlike the other iterator paths, it is bound with the
    // declared type NODE instead of null.
    TokenIterator iter = OXQCUtils.getTokenIteratorForDOM(m_context, node);
    setComplex(name, new OXQCExpressionBase.OXQCTokenIteratorValue(iter, null, XQueryType.NODE));
  }

  public void setComplex(QName name, Node node)
    throws XQueryException
  {
    setComplex(getTokenFactory().createQName(name), node);
  }

  public void setComplex(QNameToken name, OXQEntity data) throws XQueryException {
    // A document iterator is built from the entity, and its token iterator is then bound through
    // the iterator overload.
    TokenIterator iter =
        Doc.createDocumentIterator(data, null, m_context, m_execution_context,
          getTokenFactory(), null, false).getIterator();
    setComplex(name, iter);
  }
  public void setComplex(QName name, OXQEntity data) throws XQueryException {
    TokenIterator iter =
        Doc.createDocumentIterator(data, null, m_context, m_execution_context,
            getTokenFactory(), null, false).getIterator();
    setComplex(name, iter);
  }

  public void setCurrentNode(TokenIterator value)
    throws XQueryException
  {
    // pass untyped value; it is declared type is unknown
    setComplex(CompilerConstants.DOT_VAR, value);
  }

  public void setCurrentNode(OXQCVariableValue value)
    throws XQueryException
  {
    setComplex(CompilerConstants.DOT_VAR, value);
  }

  public void setCurrentNode(Node node)
    throws XQueryException
  {
    setComplex(CompilerConstants.DOT_VAR, node);
  }

  public boolean isUVM()
  {
    // A UVM statement is one whose m_uvmRoutine is set.
    return m_uvmRoutine != null;
  }
}
