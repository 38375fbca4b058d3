package oracle.xml.xquery.compiler;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.exceptions.XQueryTypeWarning;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.ImplementationDetails;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.PolymorphicCategoryFunctions;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.failover.FailOverRetry;
import oracle.xml.xquery.runtime.typing.SeqTypeMatching;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.xxdm.basic.BasicXTokenFactory;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * First order expression.
 * <p/>
 * This class repesents primary operator calls as well as
 * plugins that are first order. (i.e. functions)
 */
public class FirstOrderExpression extends Expression
{
    protected QNameToken m_operatorName;
    protected Operator m_operator;
    protected List<Expression> m_arguments;

    private FirstOrderExpression (Context ctx,
                                  Operator operator,
                                  QNameToken operatorName,
                                  CopyOnWriteArrayList<Expression> arguments) {
        super (ctx, Expression.FIRSTORDER);

        m_ctx = ctx;
        m_operator = operator;
        m_operatorName = operatorName;
        m_arguments = arguments;
    }

    public FirstOrderExpression (Context ctx, Operator operator, Expression...args)
    {
        this(ctx, operator, new CopyOnWriteArrayList<Expression> (args));
    }

    public FirstOrderExpression (Context ctx, Operator operator, List<? extends Expression> arguments)
    {
        this(ctx, operator, operator.getName(), new CopyOnWriteArrayList<Expression> (arguments));

        if (XQRL.DEBUG_RUNTIME) {
            if (arguments == null) throw new IllegalArgumentException ();

            for (Expression arg : arguments) {
                if (arg == null) throw new IllegalArgumentException ();
            }
        }
    }

    private FirstOrderExpression (Context ctx, QNameToken operatorName, List<? extends Expression> arguments) {
        this(ctx, null, operatorName, new CopyOnWriteArrayList<Expression> (arguments));

        if (XQRL.DEBUG_RUNTIME) {
            if (operatorName == null) throw new IllegalArgumentException ();
            if (arguments == null) throw new IllegalArgumentException ();

            for (Expression arg : arguments) {
                if (arg == null) throw new IllegalArgumentException ();
            }
        }
    }

    public static FirstOrderExpression createUnresolvedFunctionCall (Context ctx, QNameToken operatorName, List<? extends Expression> arguments) {
        return new FirstOrderExpression(ctx, operatorName, arguments);
    }

    public static FirstOrderExpression createNewFunctionCall (Context ctx, Operator operator, List<? extends Expression> arguments) {
        return new FirstOrderExpression(ctx, operator, arguments);
    }

    public List<Expression> getArguments () {
        return m_arguments;
    }

    public Operator getOperator () {
        return m_operator;
    }

    public QNameToken getOperatorName () {
        return m_operatorName;
    }

    public void setArguments (List<Expression> arguments) {
        m_arguments = new CopyOnWriteArrayList<Expression> (arguments);
    }

    public void setArgument (int index, Expression arg) {
        m_arguments.set (index, arg);
    }

    public void setOperator (Operator operator) {
        m_operator = operator;
        m_operatorName = operator.getName ();

        resetType ();
    }

    @Override
    public Expression copyImpl ()
    {
        int sz = m_arguments.size ();
        Expression [] args = new Expression[sz];
        for (int i = 0; i < sz; ++i) {
            args[i] = m_arguments.get (i).copy ();
        }

        FirstOrderExpression e = new FirstOrderExpression (m_ctx, m_operator, m_operatorName,
                                                           new CopyOnWriteArrayList<Expression> (args));

        return e;
    }
    
    @Override
    public Expression copyImpl (Substitution sub)
    {
        int sz = m_arguments.size ();
        Expression [] args = new Expression[sz];
        for (int i = 0; i < sz; ++i) {
            args[i] = m_arguments.get (i).copy (sub);
        }

        FirstOrderExpression e = new FirstOrderExpression (m_ctx, m_operator, m_operatorName,
                                                           new CopyOnWriteArrayList<Expression> (args));

        return e;
    }
    
    public void replaceChild (Expression child, Expression with)
    {
        for (int i = 0; i < m_arguments.size(); ++i)
            if (m_arguments.get (i) == child)
                m_arguments.set(i, with);
    }

    public List<Expression> getChildren ()
    {
        return m_arguments;
    }

    public boolean isLeafExpression ()
    {
        if (m_operator == CompilerConstants.CONCATENATE && m_arguments.isEmpty ()) return true;

        return false;
    }

    public final boolean usesOperator (Operator op)
    {
        if (m_operator == op) return true;

        return super.usesOperator (op);
    }

    public void getOperators (Set<Operator> operators)
    {
        super.getOperators (operators);

        operators .add (m_operator);
    }

    protected XQueryType returnTypeNoCache (boolean elements)
    {
        PolymorphicFunctions.TypeCheckInterface tci = m_operator.getTypecheckingObject ();
        if (tci != null) return tci.returnType (this, elements);

        XQueryType t = m_operator.getReturnType ();
        if (!m_operator.isBaseOperator () && CompilerTools.isForeignContext (m_ctx, m_operator.getContext ())) {
            XQueryType foreign = t;
            t = CompilerTools.findByForeignType (m_ctx.getTypeManager (), foreign);
            if (t == null) {
                throw new IllegalStateException (getSourceLocation () + " -> " + "function: " + m_operator.getName ().canonicalString () +
                                                 ", type not found " + foreign);
            }
        }

        // for an element return type, use the global element declaration of that name if there is one
        if (elements) {
            XQueryType p = t.primeType ();
            if (p.isElement () ) {
                NameTest nt = p.nameTest ();
                if (nt != null) {
                    QNameToken qn = nt.asQName ();
                    if (qn != null) {
                        XQueryType ct = m_ctx.getTypeManager ().findElement (qn);
                        if (ct != null) {
                            return XQueryType.of (ct, t.quantifier ());
                        }
                    }
                }
            }
        }
        return t;
    }

    protected XQueryType typeCheckNoCache (boolean elements, boolean typeWarning)
      throws XQueryException
    {
        if (!m_operator.isBaseOperator () && CompilerTools.isForeignContext (m_ctx, m_operator.getContext ())) {
            for (XQueryType t : (List<XQueryType>) m_operator.getSignature ().getInputTypes ()) {
                XQueryType fn = CompilerTools.findByForeignType (m_ctx.getTypeManager (), t);
                if (fn == null) {
                    throw XQueryTypeException.UNRESOLVED_IMPORTED_TYPE.create (getSourceLocation (), new Object[] { t, m_operator.getName ().getURI ()});
                }
            }
            XQueryType ot = m_operator.getReturnType ();
            XQueryType fo = CompilerTools.findByForeignType (m_ctx.getTypeManager (), ot);
            if (fo == null) {
                throw XQueryTypeException.UNRESOLVED_IMPORTED_TYPE.create (getSourceLocation (), new Object[] { ot, m_operator.getName ().getURI ()});
            }
        }

        for (Expression a : m_arguments) a.typeCheck (elements, typeWarning);

        PolymorphicFunctions.TypeCheckInterface tci = m_operator.getTypecheckingObject ();
        if (tci != null) {
            try {
                return tci.typeCheck (this, elements, typeWarning);
            } catch (XQueryException e) {
                e.setSourceLocation (getSourceLocation ());
                throw e;
            }
        }

        XQueryType type = returnType(elements);

        // warn when the returned element has no global element declaration
        if (elements) {
            QNameToken qn;
            XQueryType t = m_operator.getReturnType ().primeType ();
            if (t.isElement () && (t.nameTest () != null) && ((qn = t.nameTest ().asQName ()) != null) &&
                m_ctx.getTypeManager ().findElement (qn) == null) {
                XQueryTypeWarning.GLOBAL_ELEMENT_NOT_FOUND.raise (m_ctx.getWarningListener(), qn.asQName (), getSourceLocation ());
            }
        }

        return type;
    }
    
    protected ExpressionCategory getCategoryNoCache ()
    {
        PolymorphicCategoryFunctions.CategoryCheckInterface cci = m_operator.getCategoryCheckingObject ();
        if (cci != null) return cci.getCategory (this);

        LanguageProfile lp = m_ctx.getLanguageProfile ();
        ExpressionCategory outCat = m_operator.getCategory ();

        if (XQRL.DEBUG_CATEGORY_INFERENCE) {
            try {
                categoryCheckOperatorAndArguments (lp, outCat, ExpressionCategory.getCategory (m_arguments));
            } catch (XQueryException xe) {
                throw new IllegalStateException (xe.getMessage () + " at " + getSourceLocation (), xe);
            }
        }

        switch (lp)
        {
          case XPATH:
          case XQUERY: return ExpressionCategory.SIMPLE; 
          case UPDATE_FACILITY: return outCat;
          case SCRIPTING_EXTENSION: {
              switch(outCat)
              {
                case UPDATING: return ExpressionCategory.UPDATING;
                case SEQUENTIAL: return ExpressionCategory.SEQUENTIAL;
                case SIMPLE: case VACUOUS: {
                    for (Expression e : m_arguments)
                    {
                        switch (e.getCategory ())
                        {
                          case UPDATING: return ExpressionCategory.UPDATING;
                          case SEQUENTIAL: return ExpressionCategory.SEQUENTIAL;
                            default: break;
                        }
                    }
                    return ExpressionCategory.SIMPLE;
                }
                default: break;
              }
          }
          break;
          default: break;
        }

        throw new IllegalStateException (String.valueOf (lp));
    }

    @Override
    protected ExpressionCategory categoryCheckNoCache () throws XQueryException
    {
        EnumSet<ExpressionCategory> args = ExpressionCategory.checkCategory (m_arguments);

        PolymorphicCategoryFunctions.CategoryCheckInterface cci = m_operator.getCategoryCheckingObject ();
        if (cci != null) return cci.categoryCheck (this);

        LanguageProfile lp = m_ctx.getLanguageProfile ();
        ExpressionCategory oc = m_operator.getCategory ();

        categoryCheckOperatorAndArguments (lp, oc, args);

        switch (lp)
        {
          case XPATH:
          case XQUERY: return ExpressionCategory.SIMPLE; 
          case UPDATE_FACILITY: return oc;

          case SCRIPTING_EXTENSION:
          {
              switch(oc)
              {
                case UPDATING: return ExpressionCategory.UPDATING;
                case SEQUENTIAL: return ExpressionCategory.SEQUENTIAL;
                case SIMPLE: case VACUOUS: {
                    if (args.contains (ExpressionCategory.UPDATING)) return ExpressionCategory.UPDATING;
                    else if (args.contains (ExpressionCategory.SEQUENTIAL)) return ExpressionCategory.SEQUENTIAL;
                    else return ExpressionCategory.SIMPLE;
                }
                default: break;
              }
          }
          default: break;
        }
         
        throw new IllegalStateException (String.valueOf (lp));
    }

    private void categoryCheckOperatorAndArguments (LanguageProfile lp,
                                                    ExpressionCategory oc,
                                                    EnumSet<ExpressionCategory> args)
        throws XQueryException
    {
        switch (lp)
        {
          case UPDATE_FACILITY: {
              try {
                  ExpressionCategory.assertCategory (oc, ExpressionCategory.S_SIMPLE_VACUOUS_UPDATING);
              }
              catch (ExpressionCategory.InvalidCategoryException xe) {
                  throw XQueryStaticException.BAD_EXPR_CATEGORY.create (getSourceLocation(), new Object [] {oc.toString (), ""});
              }

              try {
                  ExpressionCategory.assertNoCategory (args, ExpressionCategory.S_UPDATING);
              }
              catch (ExpressionCategory.InvalidCategoryException xe) {
                  throw XQueryUpdateException.XUST0001.create (getSourceLocation(), new Object [] {});
              }

              break;
          }
          
          case XPATH:
          case XQUERY: {
              try {
                  ExpressionCategory.assertCategory (oc, ExpressionCategory.S_SIMPLE_VACUOUS);
              }
              catch (ExpressionCategory.InvalidCategoryException xe) {
                  throw XQueryStaticException.BAD_EXPR_CATEGORY.create
                      (getSourceLocation(), new Object [] {oc.toString (), m_operator.getName ().canonicalString ()});
              }
              break;
          }

          case SCRIPTING_EXTENSION: {
              switch(oc)
              {
                case SIMPLE:
                case VACUOUS : {
                    try {
                        ExpressionCategory.assertCategoryAlt (args, ExpressionCategory.S_SIMPLE_UPDATING, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
                    }
                    catch (ExpressionCategory.InvalidCategoryException xe) {
                        throw XQueryScriptingException.SXST0002.create (getSourceLocation(), new Object [] {});
                    }
                    break;
                }
                case UPDATING: {
                    try {
                        ExpressionCategory.assertCategory (args, ExpressionCategory.S_SIMPLE_UPDATING);
                    }
                    catch (ExpressionCategory.InvalidCategoryException xe) {
                        throw XQueryScriptingException.SXST0002.create (getSourceLocation(), new Object [] {});
                    }
                    break;
                }
                case SEQUENTIAL: {
                    try {
                        ExpressionCategory.assertCategory (args, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
                    }
                    catch (ExpressionCategory.InvalidCategoryException xe) {
                        throw XQueryScriptingException.SXST0002.create (getSourceLocation(), new Object [] {});
                    }
                    break;
                }
                default: throw new IllegalStateException (String.valueOf (oc));
              }
              break;
          }
          default: throw new IllegalStateException (String.valueOf (lp));
        }
    }


    public boolean createsNewNodes (Set<UserDefinedFunction> p)
    {
        if (m_operator.getKind() == Operator.KIND_USER_DEFINED_FUNCTION) {
            if (((UserDefinedFunction)m_operator).createsNewNodes (p)) return true;
        }
        else
        {
            if (m_operator.createsNewNodes ()) return true;
        }

        return super.createsNewNodes (p);
    }

    public boolean createsNewIDs (Set<UserDefinedFunction> p)
    {
        if (m_operator.getKind() == Operator.KIND_USER_DEFINED_FUNCTION) {
            if (((UserDefinedFunction)m_operator).createsNewIDs (p)) return true;
        }
        else
        {
            if (CompilerTools.createsNewIDs(m_operator)) return true;
        }

        return super.createsNewIDs (p);
    }

    public boolean isFunction (Set<UserDefinedFunction> p)
    {
        if (m_operator.getKind() == Operator.KIND_USER_DEFINED_FUNCTION) {
            if (!((UserDefinedFunction)m_operator).isFunction (p)) return false;
        }
        else
        {
            if (!m_operator.isFunction ()) return false;
        }

        return super.isFunction (p);
    }

    public boolean returnsNodesOnSameLevel (TypeChecker tc)
    {
        switch (m_operator.returnsSameNodeLevel ()) {
            case 0: return true;
            case 1: return super.returnsNodesOnSameLevel (tc);
            case 2: if (m_arguments.size () == 1) return m_arguments.get (0).returnsNodesOnSameLevel (tc);
                else throw new IllegalStateException (String.valueOf (m_arguments.size ()));
            default:throw new IllegalStateException (String.valueOf ((int) m_operator.returnsSameNodeLevel ()));
        }
    }

    public int computeDescendantLevelOffset (Variable v)
    {
        if (m_operator == CompilerConstants.SELF ||
            m_operator == CompilerConstants.NTH ||
            m_operator == CompilerConstants.SORT_DOCORDER ||
            m_operator == CompilerConstants.DISTINCT_SORTED ||
            m_operator == CompilerConstants.DISTINCT_UNSORTED)
        return m_arguments.get (0).computeDescendantLevelOffset (v);

        if (m_operator == CompilerConstants.CHILDREN ||
            m_operator == CompilerConstants.ATTRIBUTES ||
            m_operator == CompilerConstants.ATTRIBUTES_SINGLE ||
            m_operator == CompilerConstants.NAMESPACES)
        {
            int r = m_arguments.get (0).computeDescendantLevelOffset (v);
            return r != -1 ? r + 1 : -1;
        }

        return super.computeDescendantLevelOffset (v);
    }

    public boolean returnsDuplicateNodes (TypeChecker tc)
    {
        switch (m_operator.returnsDuplicates()) {
            case 0:
                if (m_operator == CompilerConstants.DESCENDANT ||
                    m_operator == CompilerConstants.DESCENDANT_OR_SELF)
                {
                    Expression arg0 = m_arguments.get (0);
                    if (arg0.returnsNodesOnSameLevel (tc) &&
                        !arg0.returnsDuplicateNodes (tc)) return false;
                }
                return super.returnsDuplicateNodes (tc);
            case 1: return false;
            case 2: for (Expression c : getChildren()) if (c.returnsDuplicateNodes (tc)) return true;
                    return false;
            default: throw new IllegalStateException (String.valueOf (m_operator.returnsDuplicates()));
        }
    }

    public boolean returnsNodesInDocumentOrder (TypeChecker tc)
    {
        switch (m_operator.returnsResultsInDocOrder()) {
            case 0:
                return true;
            case 1:
                // Special case for CHILDREN, DESCENDANT and DESCENDANT-OR-SELF
                if (m_operator == CompilerConstants.CHILDREN ||
                    m_operator == CompilerConstants.DESCENDANT ||
                    m_operator == CompilerConstants.DESCENDANT_OR_SELF)
                {
                    Expression arg0 = m_arguments.get (0);
                    if (arg0.returnsNodesOnSameLevel (tc) &&
                        !arg0.returnsDuplicateNodes (tc) &&
                        arg0.returnsNodesInDocumentOrder (tc)) return true;
                }
                return super.returnsNodesInDocumentOrder (tc);
            case 2:
                // In document order if all children are
                for (Expression c : getChildren()) if (!c.returnsNodesInDocumentOrder (tc)) return super.returnsNodesInDocumentOrder (tc);
                return true;
            default: throw new IllegalArgumentException (String.valueOf (m_operator.returnsResultsInDocOrder ()));
        }
    }

    public boolean isMap (Variable var)
    {
        return (m_operator.isMap() && m_arguments.size () == 1 &&
                m_arguments.get (0).isMap (var) );
    }

    public boolean isIdentityOnEmptySeq (Variable var)
    {
        List<Integer> args = m_operator.getIdentityOnEmptySeqArgs();
        if (args != null) for (int arg : args) if (m_arguments.get (arg-1).isIdentityOnEmptySeq (var)) return true;
        return false;
    }

    protected TokenIterator codeGenImpl (CodeGenData data)
        throws XQueryException
    {
        Context ctx = data.getContext();

        boolean hasExtensionDetails =
           (m_operator.getKind() == Operator.KIND_ROUTINE)
           && (((Routine)m_operator).getImplementationDetails().getImplementation() == ImplementationDetails.Implementation.EXTERNAL);

        if (hasExtensionDetails)
        {
            if (!((ExternalImplementationDetails)((Routine)m_operator).getImplementationDetails()).isBound () )
            {
                String detail = (String)getAnnotation ("unboundExtFuncDetail");
                throw XQueryStaticException.UNBOUND_EXT_FUNC.create (m_sourceLocation, new Object[] { m_operator.getName ().canonicalString (), detail != null ? detail : ""});
            }
        }

        String fName = CompilerTools.newName(ctx, m_operator.getName ().getName ());  
        RTVariable[][] trap = null;
        
        boolean hasFreeVariables = m_operator == CompilerConstants.FAILOVER_RETRY2 ||
                                   m_operator == CompilerConstants.FAILOVER_RETRY3;
        
        if (hasFreeVariables) trap = getFreeRTVariables(data);

        // generate iterators for the arguments
        TokenIterator[] args = new TokenIterator[m_arguments.size()];


        int sz = m_arguments.size ();
        for (int i = 0; i < sz; ++i)
        {
           args[i] = ((Expression)m_arguments.get (i)).codeGenCommonImpl(data);
        }

        TokenIterator it = m_operator.createRuntimeIterator (ctx, m_ctx, args, fName, m_sourceLocation, BasicXTokenFactory.INSTANCE);
        
        if (hasFreeVariables)
        {
            RTVariable[][] diff = getFreeRTVariables(data);
            RTVariable[] h = diffRTVariables(diff, trap);
            ((FailOverRetry)it).setFreeVariables(h);
        }        
        
        // an external function without an annotation gets a "TypeMatch" wrapper iterator
        // that checks the result against the declared return type.
        if (hasExtensionDetails && m_operator.getAnnotation() == null)
        {
            SeqTypeMatching tc = new  SeqTypeMatching (ctx, m_ctx, m_operator.getReturnType(), it);
            tc.setName(CompilerTools.newName(ctx, "TypeMatch"));
            tc.setSourceLocation (getSourceLocation());
            it = tc;
        }
        
        return it;
    }

    private RTVariable[][] getFreeRTVariables(CodeGenData data)
    {
       Set<Variable> variables = getFreeVariables();
       RTVariable[][] res = new RTVariable[variables.size()][];
      
       Iterator<Variable> it = variables.iterator();
       int c = 0;
       
       while (it.hasNext())
       {
          Variable b = (Variable)it.next();
          res[c++] = b.getRTVariables(data);
       }
       
       return res;
    }
    
    private RTVariable[] diffRTVariables(RTVariable[][] post, RTVariable[][] pre)
    {
       int sz = 0;
       for(int i = 0; i < post.length; i++)
          sz += post[i].length - pre[i].length; 
             
       RTVariable[] res = new RTVariable[sz];
        
       int c = 0;
       for(int i = 0; i < post.length; i++)
       {
          int b1 = pre[i].length;
          int b2 = post[i].length;
          
          for (int j = b1; j < b2; j++)
             res[c++] = post[i][j];
       }
       
       assert c == res.length;
       
       return res;
    }
    
    protected void instructionGenImpl (InstructionGenData instructionData, MutableVariable rhs)
        throws XQueryException
    {
        if (m_operator == BaseContextOperators.CONCATENATE) {
            if (m_arguments.size () == 1) {
                m_arguments.get (0).instructionGen (instructionData, rhs);
                return;
            }
            else {
                if (m_ctx.isDebuggerMode ()) {
                    // Make sure an empty sequence is stored when there are no arguments
                    if (m_arguments.size () == 0) {
                        Expression emptySeq = CompilerTools.generateEmptySeqExpr (m_ctx);
                        MSet in =  new MSet (new ExpressionHandle(emptySeq), rhs, true);
                        instructionData.addInstruction (in);
                    }

                    for (int i = 0; i < m_arguments.size (); ++i) {
                        Expression arg = m_arguments.get (i);
                        if (i != 0) {
                            MutableVariable tmpv = instructionData.newMutableVariable (m_ctx);
                            arg.instructionGen (instructionData, tmpv);
                            FirstOrderExpression e = new FirstOrderExpression (m_ctx, CompilerConstants.CONCATENATE, rhs.createRef (m_ctx), tmpv.createRef (m_ctx));
                            ExpressionHandle exprHandle = new ExpressionHandle (e);
                            MSet in =  new MSet (exprHandle, rhs, false);
                            instructionData.addInstruction (in);
                        }
                        else {
                            arg.instructionGen (instructionData, rhs);
                        }
                    }
                    return;
                }
            }
        }
        
        super.instructionGenImpl (instructionData, rhs);
    }
    
    public void accept (ExpressionVisitor visitor)
    {
        visitor.visitFirstOrderExpression (this);
    }

    public void toString (StringBuilder s, int level)
    {
        String name = m_operatorName.serialize ();
        if (m_operator == null) name += "?";

        toString (s, level, name, m_arguments);
    }

    public static void toString (StringBuilder s, int level, String name, List<Expression> args)
    {
        s.append(StringTools.indent(level));
        s.append (name);
        s.append("(\n");

        boolean nf = true;
        for (Expression a: args) {
            if (nf) {
                nf = false;
            }
            else {
                s.append (",\n");
            }
            a.toString(s, level+1);
        }
        s.append("\n").append(StringTools.indent(level)).append(")");
    }

    public String getExprName ()
    {
        return super.getExprName () + " : " + m_operator.getName ().getName ();
    }
}
