package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.runtime.constructor.AttributeConstructor;
import oracle.xml.xquery.runtime.constructor.CommentConstructor;
import oracle.xml.xquery.runtime.constructor.DocumentConstructor;
import oracle.xml.xquery.runtime.constructor.ElementConstructor;
import oracle.xml.xquery.runtime.constructor.EnclosedExpressionConstructor;
import oracle.xml.xquery.runtime.constructor.PIConstructor;
import oracle.xml.xquery.runtime.constructor.SuperElementConstructor;
import oracle.xml.xquery.runtime.constructor.TextNodeConstructor;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A direct or computed node constructor. The node kinds are the DOM node type numbers. The
 * content list: for an element its name, then its attributes and content; for an attribute its
 * name, then the parts of its value; for a processing instruction its target, then its value;
 * for text, comment and document their content. With the squish flag set, an attribute or
 * element whose value turns out empty is not constructed.
 */
public class NodeConstructor extends Expression
{
  public static final char ELEMENT = '\u0001';
  public static final char ATTRIBUTE = '\u0002';
  public static final char TEXT = '\u0003';
  public static final char PI = '\u0007';
  public static final char COMMENT = '\u0008';
  public static final char DOCUMENT = '\u0009';

  private final char m_nodeKind;
  private final List<Expression> m_content;
  private boolean m_squish;

  public NodeConstructor(Context ctx, char nodeKind, List<Expression> content)
  {
    super(ctx, NODECONSTR);
    switch (nodeKind) {
      case ELEMENT:
      case ATTRIBUTE:
      case PI:
        if (content.isEmpty()) throw new IllegalArgumentException("no name");
        break;
      case TEXT:
      case COMMENT:
      case DOCUMENT:
        break;
      default:
        throw new IllegalArgumentException(String.valueOf((int) nodeKind));
    }
    m_nodeKind = nodeKind;
    m_content = content;
  }

  public static String nodeKindToString(char nodeKind)
  {
    switch (nodeKind) {
      case ELEMENT: return "element";
      case ATTRIBUTE: return "attribute";
      case TEXT: return "text";
      case PI: return "processing-instruction";
      case COMMENT: return "comment";
      case DOCUMENT: return "document";
      default: return "unknown(" + (int) nodeKind + ")";
    }
  }

  public char getNodekind()
  {
    return m_nodeKind;
  }

  /** The content list itself (rewrites edit it in place). */
  public List<Expression> getContent()
  {
    return m_content;
  }

  public boolean getSquish()
  {
    return m_squish;
  }

  public void setSquish(boolean squish)
  {
    m_squish = squish;
  }

  /** A copy of the content list. */
  public List<Expression> getChildren()
  {
    return new ArrayList<Expression>(m_content);
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    for (int i = 0; i < m_content.size(); i++)
      if (m_content.get(i) == oldChild)
        m_content.set(i, newChild);
  }

  protected Expression copyImpl()
  {
    List<Expression> content = new ArrayList<Expression>(m_content.size());
    for (Expression e : m_content)
      content.add(e.copy());
    NodeConstructor c = new NodeConstructor(m_ctx, m_nodeKind, content);
    c.m_squish = m_squish;
    return c;
  }

  protected Expression copyImpl(Substitution s)
  {
    List<Expression> content = new ArrayList<Expression>(m_content.size());
    for (Expression e : m_content)
      content.add(e.copy(s));
    NodeConstructor c = new NodeConstructor(m_ctx, m_nodeKind, content);
    c.m_squish = m_squish;
    return c;
  }

  public boolean createsNewNodes(Set<UserDefinedFunction> visitedFuns)
  {
    return true;
  }

  public boolean createsNewIDs(Set<UserDefinedFunction> visitedFuns)
  {
    return true;
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    switch (m_nodeKind) {
      case ELEMENT:
        return m_squish ? XQueryType.of(XQueryType.ANYELEMENT, XQueryType.QUANT_QUES) : XQueryType.ANYELEMENT;
      case ATTRIBUTE:
        return m_squish ? XQueryType.of(XQueryType.ANYATTRIBUTE, XQueryType.QUANT_QUES) : XQueryType.ANYATTRIBUTE;
      case TEXT:
        return XQueryType.TEXT_QUES;
      case PI:
        return XQueryType.ANYPI;
      case COMMENT:
        return XQueryType.COMMENT;
      default:
        return XQueryType.DOCUMENT;
    }
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    for (Expression e : m_content)
      e.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    GenericIterator it;
    switch (m_nodeKind) {
      case ELEMENT: {
        TokenIterator[] content = codeGenAll(data, withQName(m_content));
        // copied elements keep only the namespaces their names use under copy-namespaces no-preserve
        for (int i = 1; i < content.length && !m_ctx.getCopyNamespacesMode().preserve(); i++) {
          EnclosedExpressionConstructor copy = new EnclosedExpressionConstructor(ctx, m_ctx, content[i],
              m_ctx.getCopyNamespacesMode(), m_ctx.getConstructionMode(), null);
          copy.setTokenFactory(ctx.getTokenFactory());
          content[i] = copy;
        }
        SuperElementConstructor element = new SuperElementConstructor(ctx, m_ctx, content, null);
        it = new ElementConstructor(ctx, m_ctx, element);
        break;
      }
      case ATTRIBUTE: {
        // the runtime constructor joins atomic values: the parts of the value are atomized
        List<Expression> parts = withQName(m_content);
        for (int i = 1; i < parts.size(); i++)
          parts.set(i, new FirstOrderExpression(m_ctx, CompilerConstants.DATA, parts.get(i)));
        it = new AttributeConstructor(ctx, m_ctx, codeGenAll(data, parts), null, m_squish, null);
        break;
      }
      case TEXT:
        it = new TextNodeConstructor(ctx, m_ctx, new TokenIterator[] { strings(m_content).codeGenCommonImpl(data) });
        break;
      case COMMENT:
        it = new CommentConstructor(ctx, m_ctx, strings(m_content).codeGenCommonImpl(data));
        break;
      case PI: {
        TokenIterator target = m_content.get(0).codeGenCommonImpl(data);
        List<Expression> value = m_content.subList(1, m_content.size());
        it = new PIConstructor(ctx, m_ctx, target, value.isEmpty() ? null : strings(value).codeGenCommonImpl(data));
        break;
      }
      default: {
        TokenIterator content = sequence(m_content).codeGenCommonImpl(data);
        it = new DocumentConstructor(ctx, m_ctx, new EnclosedExpressionConstructor(ctx, m_ctx, content,
            m_ctx.getCopyNamespacesMode(), m_ctx.getConstructionMode(), null));
        break;
      }
    }
    it.setName(CompilerTools.newName(ctx, nodeKindToString(m_nodeKind) + "Constructor"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  private static TokenIterator[] codeGenAll(CodeGenData data, List<Expression> exprs) throws XQueryException
  {
    TokenIterator[] its = new TokenIterator[exprs.size()];
    for (int i = 0; i < its.length; i++)
      its[i] = exprs.get(i).codeGenCommonImpl(data);
    return its;
  }

  /**
   * content with a computed name atomized and matched against one xs:QName, xs:string or
   * xs:untypedAtomic (XPTY0004); the constructors resolve a lexical name (XQDY0074).
   */
  private List<Expression> withQName(List<Expression> content)
  {
    List<Expression> l = new ArrayList<Expression>(content);
    Expression name = l.get(0);
    if (name.getExpressionKind() != CONSTANT || !(((ConstantExpression) name).getValue() instanceof QNameToken))
    {
      TypeMatchExpression tm = new TypeMatchExpression(m_ctx, new FirstOrderExpression(m_ctx, CompilerConstants.DATA, name),
          XQueryType.alternateOf(XQueryType.alternateOf(XQueryType.QNAME, XQueryType.STRING), XQueryType.UNTYPEDATOMIC));
      tm.setErrors(XQueryTypeException.BAD_TYPE);
      tm.setSourceLocation(getSourceLocation());
      l.set(0, tm);
    }
    return l;
  }

  /** The exprs as one sequence. */
  private Expression sequence(List<Expression> exprs)
  {
    if (exprs.size() == 1)
      return exprs.get(0);
    return new FirstOrderExpression(m_ctx, CompilerConstants.CONCATENATE, new ArrayList<Expression>(exprs));
  }

  /** for $i in data(exprs) return $i cast as xs:string: the string values of the content. */
  private Expression strings(List<Expression> exprs)
  {
    Expression data = new FirstOrderExpression(m_ctx, CompilerConstants.DATA, sequence(exprs));
    ForLetVariable item = new ForLetVariable(m_ctx, data, Variable.FOR);
    Expression cast = new CastExpression(m_ctx, item.createRef(m_ctx, getSourceLocation()), XQueryType.STRING);
    cast.setSourceLocation(getSourceLocation());
    return new MapExpression(m_ctx, item, null, cast);
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitNodeConstructor(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent)).append(nodeKindToString(m_nodeKind));
    if (m_squish)
      sb.append("(squish)");
    sb.append(" {\n");
    for (int i = 0; i < m_content.size(); i++) {
      if (i > 0)
        sb.append(",\n");
      m_content.get(i).toString(sb, indent + 1);
    }
    sb.append('\n').append(StringTools.indent(indent)).append('}');
  }
}
