/*
 * Compiles a dynamic evaluation from three parts: a body that yields the query, the syntax of that
 * query, and a list of bindings that pair an external variable name with a value expression. The
 * children are the binding values in list order followed by the body, and replaceChild updates
 * both by identity. Type checking checks each binding and then the body, and reports item()*
 * because the evaluated query is unknown at compile time. Code generation builds parallel arrays
 * of names and value iterators and passes them to an EvalIterator with the body iterator.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.EvalIterator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.MediaType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Evaluation of a query computed at run time: the body gives the query (as XQuery text or as
 * an XQueryX document, by the syntax), the bindings give the values of its external variables.
 * Its result can be any sequence.
 */
public class EvalExpression extends Expression
{
  /** One external variable of the evaluated query and the expression giving its value. */
  public static final class Binding
  {
    private final QNameToken m_varName;
    /**
     * Not final, because replaceChild in the enclosing class assigns it directly.
     */
    private Expression m_expression;

    public Binding(QNameToken varName, Expression expression)
    {
      m_varName = varName;
      m_expression = expression;
    }

    public QNameToken getVarName()
    {
      return m_varName;
    }

    public Expression getExpression()
    {
      return m_expression;
    }
  }

  private final MediaType.Base m_syntax;
  private Expression m_body;
  /**
   * This is the caller's list, kept and returned by getBindings as it is.
   */
  private final List<Binding> m_bindings;

  public EvalExpression(Context ctx, MediaType.Base syntax, Expression body, List<Binding> bindings)
  {
    super(ctx, EVAL);
    if (syntax == null || body == null || bindings == null) throw new IllegalArgumentException();
    m_syntax = syntax;
    m_body = body;
    m_bindings = bindings;
  }

  public MediaType.Base getSyntax()
  {
    return m_syntax;
  }

  public Expression getBody()
  {
    return m_body;
  }

  public List<Binding> getBindings()
  {
    return m_bindings;
  }

  /** Adds the value expressions of the bindings to c. */
  public void getBindingExpressionsInto(Collection<Expression> c)
  {
    for (Binding b : m_bindings)
      c.add(b.getExpression());
  }

  public List<Expression> getChildren()
  {
    List<Expression> kids = new ArrayList<Expression>(m_bindings.size() + 1);
    // The binding values come first and the body last.
    getBindingExpressionsInto(kids);
    kids.add(m_body);
    return kids;
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    // A value expression shared by several bindings is replaced in each of them.
    for (Binding b : m_bindings)
      if (b.m_expression == oldChild)
        b.m_expression = newChild;
    if (m_body == oldChild)
      m_body = newChild;
  }

  protected Expression copyImpl()
  {
    List<Binding> bindings = new ArrayList<Binding>(m_bindings.size());
    for (Binding b : m_bindings)
      bindings.add(new Binding(b.m_varName, b.m_expression.copy()));
    return new EvalExpression(m_ctx, m_syntax, m_body.copy(), bindings);
  }

  protected Expression copyImpl(Substitution s)
  {
    List<Binding> bindings = new ArrayList<Binding>(m_bindings.size());
    for (Binding b : m_bindings)
      bindings.add(new Binding(b.m_varName, b.m_expression.copy(s)));
    return new EvalExpression(m_ctx, m_syntax, m_body.copy(s), bindings);
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    // Nothing is known statically about the evaluated query, so its result type is the widest
    // sequence type.
    return XQueryType.ITEM_STAR;
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    for (Binding b : m_bindings)
      b.m_expression.typeCheck(structural, strongCheck);
    m_body.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    // names and values are parallel arrays. For bindings ($a := e1, $b := e2), names is [$a, $b]
    // and values holds the iterators of e1 and e2 in that order.
    QNameToken[] names = new QNameToken[m_bindings.size()];
    TokenIterator[] values = new TokenIterator[m_bindings.size()];
    for (int i = 0; i < names.length; i++) {
      Binding b = m_bindings.get(i);
      names[i] = b.m_varName;
      values[i] = b.m_expression.codeGenCommonImpl(data);
    }
    // The body iterator is generated after all the binding values.
    EvalIterator it = new EvalIterator(ctx, m_ctx, m_body.codeGenCommonImpl(data), m_syntax, names, values);
    it.setName(CompilerTools.newName(ctx, "Eval"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitEvalExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    String ind = StringTools.indent(indent);
    sb.append(ind).append("eval ").append(m_syntax).append(" {\n");
    m_body.toString(sb, indent + 1);
    sb.append('\n').append(ind).append('}');
    for (Binding b : m_bindings) {
      // Each binding prints as a bind line with the variable name formatted by
      // VariableRef.toString, followed by its value indented one level deeper.
      sb.append('\n').append(ind).append("bind ").append(VariableRef.toString(b.m_varName)).append(" :=\n");
      b.m_expression.toString(sb, indent + 1);
    }
  }
}
