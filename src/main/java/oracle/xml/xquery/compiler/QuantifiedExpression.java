/*
 * Represents a some/every quantified expression over an ordered list of for-bound variables and a
 * predicate, and its static type is always boolean. Its category depends on the language profile
 * and, under the scripting profile, on the query mode. codeGenImpl accepts exactly one variable
 * and builds an EveryIterator or SomeIterator. instructionGenImpl emits one cursor loop per
 * variable, nested in order, and folds each predicate result into a target with AND or OR. Copies
 * rebind variables through a Substitution.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.EveryIterator;
import oracle.xml.xquery.runtime.core.RTVariableBinder;
import oracle.xml.xquery.runtime.core.SomeIterator;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.CClose;
import oracle.xml.xquery.update.compiler.CGet;
import oracle.xml.xquery.update.compiler.CNext;
import oracle.xml.xquery.update.compiler.COpen;
import oracle.xml.xquery.update.compiler.Cursor;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.If;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Bind one or more values to a list of variables and test a predicate
 * ("some"/"every" ... "satisfies").
 *
 */
public final class QuantifiedExpression extends SecondOrderExpression
{
  /**
   * Bound in order. In instructionGenImpl, and in copyImpl, later sequences and the predicate see
   * earlier variables through the substitution.
   */
  private List<ForLetVariable> m_variables;
  private Expression m_predicateExpr;
  /**
   * True for every, false for some, and it also seeds the initial value of the generated result.
   */
  private boolean m_forAll; // forall, otherwise, exist

  public QuantifiedExpression(Context ctx, List<ForLetVariable> vars, 
               Expression predicateExpr, boolean every)
  {
    super(ctx, Expression.QUANTIFIER);
    m_variables = vars;
    m_predicateExpr = predicateExpr;
    m_forAll = every;
  }

  /**
   * Changes to the returned list do not alter m_variables.
   */
  public List<Variable> getSecondOrderVariables()
  {
    return new ArrayList<Variable>(m_variables);
  }

  public List<Expression> getSecondOrderFunctions()
  {
    return CollectionTools.newList(m_predicateExpr);
  }

  public List<ForLetVariable> getQuantifiedVariables()
  {
    return m_variables;
  }

  public Expression getPredicate()
  {
    return m_predicateExpr;
  }

  public void setPredicate(Expression predicate)
  {
    m_predicateExpr = predicate;
  }

  /**
   * Returns true for every and false for some.
   */
  public boolean getQuantifierType()
  {
    return m_forAll;
  }

  public void setQuantifierType(boolean forAll)
  {
    m_forAll = forAll;
  }

  /**
   * Each copied variable is registered in the map before the next sequence is copied. Later
   * sequences and the predicate therefore refer to the new variables. Every copy is created as a
   * FOR variable with its sequence copied and its source location attributes carried over.
   */
  public Expression copyImpl( Substitution map )
  {
    List<ForLetVariable> vars = new ArrayList<ForLetVariable>(m_variables.size());
    for (ForLetVariable var : m_variables)
    {
      Expression sequenceExpr = var.getSequence().copy(map);
      ForLetVariable newVar = new ForLetVariable(var.getContext(), sequenceExpr, Variable.FOR);
      map.put(var, newVar);
      newVar.setSourceLocationAttributesFrom(var);
      vars.add(newVar);
    }

    QuantifiedExpression result =
      new QuantifiedExpression(m_ctx, vars, m_predicateExpr.copy(map), m_forAll);
    // Removes the entries for the original variables, so the map does not keep them after this
    // copy.
    map.removeAll(m_variables);
    return result;
  }

  /**
   * Every binding whose sequence is find is replaced, and the predicate too if it matches.
   * Matching is by identity, and several slots can match at once.
   */
  public void replaceChild( Expression find, Expression replaceWith )
  {
    // replace bindings
    for (ForLetVariable var : m_variables)
      if (var.getSequence() == find)
        var.setSequence(replaceWith);
    if (m_predicateExpr == find)
      m_predicateExpr = replaceWith;
  }

  /**
   * Returns the sequences in variable order followed by the predicate, so the predicate is always
   * the last of n + 1 entries.
   */
  public List<Expression> getChildren()
  {
    List<Expression> retVal = new ArrayList<Expression>(m_variables.size() + 1);
    for (ForLetVariable var : m_variables)
    {
      retVal.add(var.getSequence());
    }

    // add in the predicate expr
    retVal.add(m_predicateExpr);
    return retVal;
  }

  protected XQueryType returnTypeNoCache( boolean optimize )
  {
    return XQueryType.BOOLEAN;
  }

  /**
   * Variables, and through them their sequences, are checked before the predicate. The result is
   * always the boolean returned by returnTypeNoCache.
   */
  protected XQueryType typeCheckNoCache( boolean optimize, boolean dead )
				 throws XQueryException
  {
    for (ForLetVariable var : m_variables)
      var.typeCheck(optimize, dead);
    m_predicateExpr.typeCheck(optimize, dead);
    return returnType(optimize);
  }

  /**
   * Outside the scripting profile this defers to the superclass. Under the scripting profile in
   * SIMPLE mode the result is always SIMPLE. In SEQUENTIAL mode the first variable sequence that
   * is UPDATING or SEQUENTIAL decides, and otherwise the predicate's category decides. For
   * example, variables [SIMPLE, SEQUENTIAL] with an UPDATING predicate yield SEQUENTIAL, because
   * variables are examined first.
   */
  @Override
  protected ExpressionCategory getCategoryNoCache()
  {
    LanguageProfile profile = m_ctx.getLanguageProfile();
    switch (profile)
    {
      case XPATH:
      case XQUERY:
      case UPDATE_FACILITY:
        return super.getCategoryNoCache();
      case SCRIPTING_EXTENSION:
        QueryMode mode = m_ctx.getQueryMode();
        switch (mode)
        {
          case SIMPLE:
          {
            // These assertions run only when XQRL.DEBUG_CATEGORY_INFERENCE is set. A violation
            // becomes an internal exception rather than a user-facing error.
            if (XQRL.DEBUG_CATEGORY_INFERENCE)
            {
              try
              {
                EnumSet<ExpressionCategory> childCats = getChildCategories();
                ExpressionCategory.assertNoCategory(childCats, ExpressionCategory.S_UPDATING_SEQUENTIAL);
              }
              catch (ExpressionCategory.InvalidCategoryException e)
              {
                throw e.asInternalException(getSourceLocation());
              }
            }
            return ExpressionCategory.SIMPLE;
          }
          case SEQUENTIAL:
          {
            if (XQRL.DEBUG_CATEGORY_INFERENCE)
            {
              try
              {
                EnumSet<ExpressionCategory> childCats = getChildCategories();
                if (childCats.contains(ExpressionCategory.UPDATING))
                {
                  ExpressionCategory.assertCategory(childCats, ExpressionCategory.S_SIMPLE_UPDATING);
                }
                if (childCats.contains(ExpressionCategory.SEQUENTIAL))
                {
                  ExpressionCategory.assertNoCategory(childCats, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
                }
              }
              catch (ExpressionCategory.InvalidCategoryException e)
              {
                throw e.asInternalException(getSourceLocation());
              }
            }

            for (ForLetVariable var : m_variables)
            {
              // Categories other than UPDATING and SEQUENTIAL fall through to the next variable.
              switch (var.getSequence().getCategory())
              {
                case UPDATING:
                  return ExpressionCategory.UPDATING;
                case SEQUENTIAL:
                  return ExpressionCategory.SEQUENTIAL;
              }
            }
            switch (m_predicateExpr.getCategory())
            {
              case UPDATING:
                return ExpressionCategory.UPDATING;
              case SEQUENTIAL:
                return ExpressionCategory.SEQUENTIAL;
              default:
                return ExpressionCategory.SIMPLE;
            }
          }
          // Any other query mode, and at 524 any other profile, is an IllegalStateException.
          default:
            throw new IllegalStateException(String.valueOf(mode));
        }
      default:
        throw new IllegalStateException(String.valueOf(profile));
    }

  }

  /**
   * The checking counterpart of getCategoryNoCache. Every child is category-checked, and an
   * invalid mix becomes a static error at this expression's location.
   */
  @Override
  protected ExpressionCategory categoryCheckNoCache() throws XQueryException
  {
    LanguageProfile profile = m_ctx.getLanguageProfile();
    switch (profile)
    {
      case XPATH:
      case XQUERY:
      case UPDATE_FACILITY:
        return super.categoryCheckNoCache();
      case SCRIPTING_EXTENSION:
        QueryMode mode = m_ctx.getQueryMode();
        switch (mode)
        {
          case SIMPLE:
          {
            // In SIMPLE mode, any child category in S_UPDATING_SEQUENTIAL fails with XUST0001.
            EnumSet<ExpressionCategory> childCats = checkChildCategories();

            try
            {
              ExpressionCategory.assertNoCategory(childCats, ExpressionCategory.S_UPDATING_SEQUENTIAL);
            }
            catch (ExpressionCategory.InvalidCategoryException e)
            {
              throw XQueryUpdateException.XUST0001.create(getSourceLocation());
            }

            return ExpressionCategory.SIMPLE;
          }
          case SEQUENTIAL:
          {
            EnumSet<ExpressionCategory> childCats = checkChildCategories();

            // An UPDATING child is tested before a SEQUENTIAL one. When it is present, every child
            // category must lie in S_SIMPLE_UPDATING, or SXST0002 is raised. Likewise, a
            // SEQUENTIAL child requires all children to lie in S_SIMPLE_SEQUENTIAL.
            if (childCats.contains(ExpressionCategory.UPDATING))
            {
              try
              {
                ExpressionCategory.assertCategory(childCats, ExpressionCategory.S_SIMPLE_UPDATING);
              }
              catch (ExpressionCategory.InvalidCategoryException e)
              {
                throw XQueryScriptingException.SXST0002.create(getSourceLocation());
              }
              return ExpressionCategory.UPDATING;
            }
            if (childCats.contains(ExpressionCategory.SEQUENTIAL))
            {
              try
              {
                ExpressionCategory.assertCategory(childCats, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
              }
              catch (ExpressionCategory.InvalidCategoryException e)
              {
                throw XQueryScriptingException.SXST0002.create(getSourceLocation());
              }
              return ExpressionCategory.SEQUENTIAL;
            }
            return ExpressionCategory.SIMPLE;
          }
          default:
            throw new IllegalStateException(String.valueOf(mode));
        }
      default:
        throw new IllegalStateException(String.valueOf(profile));
    }

  }

  private EnumSet<ExpressionCategory> getChildCategories()
  {
    // Collects the categories of the variables' bindings, then adds the predicate's category.
    EnumSet<ExpressionCategory> childCats = ExpressionCategory.getForLetVarCategory(m_variables);
    childCats.add(m_predicateExpr.getCategory());
    return childCats;
  }

  private EnumSet<ExpressionCategory> checkChildCategories() throws XQueryException
  {
    // Same union as getChildCategories, but it uses the checking calls, which can throw.
    EnumSet<ExpressionCategory> childCats = ExpressionCategory.checkForLetVarCategory(m_variables);
    childCats.add(m_predicateExpr.categoryCheck());
    return childCats;
  }

  /**
   * Generates an EveryIterator or SomeIterator over the single bound variable.
   *
   * @param data Data available during code generation.
   * @return the boolean iterator.
   * @throws XQueryException
   */
  protected TokenIterator codeGenImpl(CodeGenData data)
    throws XQueryException
  {
    final Context env = data.getContext();

    // Only a single bound variable is accepted here, and any other count throws
    // IllegalStateException.
    if (m_variables.size() != 1) // the FLWOR Expr rewriter should have handled this
      throw new IllegalStateException(
        "Rewriting failed." );

    final ForLetVariable var = m_variables.get(0);
    // The shared helper returns the iterator over the variable's sequence and a binder that binds
    // each item to var for evaluating the predicate.
    Pair<TokenIterator, RTVariableBinder> commonResult = RTVariableBinder.commonItemBindingCodegen(var.getSequence(), m_predicateExpr, var, data);
    TokenIterator sequenceIterator = commonResult.first();
    final RTVariableBinder binder = commonResult.second();
    final GenericIterator booleanIterator;
    // every produces an EveryIterator and some produces a SomeIterator, both driven by the same
    // sequence iterator and binder.
    if ( m_forAll ) {
      booleanIterator = new EveryIterator(env, m_ctx, sequenceIterator, binder);
      booleanIterator.setName(CompilerTools.newName(env, "EveryIterator"));
    }  else {
      booleanIterator =  new SomeIterator(env, m_ctx, sequenceIterator, binder);
      booleanIterator.setName(CompilerTools.newName(env, "SomeIterator"));
    }
    booleanIterator.setSourceLocation( getSourceLocation() );

    return booleanIterator;
  }



  @Override
  protected void instructionGenImpl( InstructionGenData data, MutableVariable target ) 
    throws XQueryException
  {
    TokenFactory factory = m_ctx.getTokenFactory();
    
    // The target starts as m_forAll, so empty input yields true for every and false for some.
    ConstantExpression defaultValue = new ConstantExpression(m_ctx, factory.createBoolean(m_forAll));
    data.addInstruction( new MSet(new ExpressionHandle(defaultValue), target, true));
    
    // Maps each original variable to its mutable counterpart, so later sequences and the predicate
    // read the loop variables.
    final Substitution substitution = new Substitution();
    // Holds, for each variable, the instructions that close its loop, emitted only after the
    // predicate code.
    List<Instruction[]> breakCreators = new ArrayList<Instruction[]>();

    for (ForLetVariable var : m_variables)
    {
      Expression seqProducer = var.getSequence();
      
      // The first sequence is used as is, since nothing has been bound yet. Later ones are copied
      // under the substitution.
      if(!substitution.isEmpty())
        seqProducer = seqProducer.copy(substitution);
      
      MutableVariable seqVar = data.newMutableVariable(m_ctx);
      
      seqProducer.instructionGen(data, seqVar);

      // The sequence is evaluated once into seqVar, and a cursor is opened over it.
      Cursor cu = data.newCursor();
      data.addInstruction( new COpen( new ExpressionHandle(seqVar.createRef(m_ctx)), cu));

      
      Label loopStart = data.newLabel();
      Label loopEnd = data.newLabel();
      
      data.addInstruction(new SetLabel(loopStart));
      final MutableVariable isEmptyVar = data.newMutableVariable(m_ctx);
      // CNext advances the cursor and stores its status flag in isEmptyVar.
      data.addInstruction(new CNext(cu, isEmptyVar));

      final FirstOrderExpression isNotEmpty = 
        FirstOrderExpression.createNewFunctionCall(m_ctx, BaseContextOperators.NOT, 
                                                                                      CollectionTools.newList(isEmptyVar.createRef(m_ctx)));
      // This If, which tests the negation of that flag, is the only branch to loopEnd, so it is
      // where this variable's loop exits.
      data.addInstruction(new If(new ExpressionHandle(isNotEmpty), loopEnd));

      // The current item is fetched into a mutable variable created for var.
      MutableVariable newVar = data.newMutableVariable(m_ctx, var);
      data.addInstruction(new CGet(cu, newVar));      
      data.at( var.getSourceLocation(), var.getContext() );

      // The tail of each loop jumps back to loopStart, places loopEnd, and closes the cursor.
      breakCreators.add(new Instruction[] { new Goto(loopStart), new SetLabel(loopEnd),
                                                                                      new CClose(cu)
      });


      substitution.put(var, newVar);
    }

    
    // The predicate is copied under the full substitution and generated into a temporary inside
    // the innermost loop.
    MutableVariable tmpPredicate = data.newMutableVariable(m_ctx);
    Expression cloneExpr = m_predicateExpr.copy(substitution);
    cloneExpr.instructionGen(data, tmpPredicate);
    
    // combine with AND for "every", OR for "some"
    FirstOrderExpression applyToPredicate =
      new FirstOrderExpression(m_ctx, m_forAll ? BaseContextOperators.AND : BaseContextOperators.OR , 
                                                           CollectionTools.newList((Expression) target.createRef(m_ctx), 
                                                                                                       tmpPredicate.createRef(m_ctx)));
    
    // For example, every $x in (1, 2) satisfies $x > 1 starts true, then true AND false gives
    // false, then false AND true stays false.
    applyToPredicate.setSourceLocation(m_predicateExpr.getSourceLocation());
    data.addInstruction(new MSet(new ExpressionHandle(applyToPredicate), target, true));
    
    // Loop tails are emitted in reverse order, so the innermost loop is closed first and the loops
    // nest correctly.
    for(int i = breakCreators.size() - 1; i >= 0; i--){
      Instruction [] ins = breakCreators.get(i);
      for (Instruction instruction : ins)
      {
         data.addInstruction(instruction);         
      }
    }
  }
  public void accept( ExpressionVisitor visitor )
  {
    visitor.visitQuantifiedExpression(this);
  }

  /**
   * Prints every or some, then each binding as "variable in" with its sequence indented below it,
   * separated by commas, then satisfies and the predicate.
   */
  public void toString( StringBuilder buf, int indent )
  {
    buf.append(StringTools.indent(indent));
    buf.append( (m_forAll ? "every\n" : "some\n") );

    boolean first = true;
    for (Variable var_ : m_variables)
    {
      // The loop variable is declared as Variable, so it is cast back to ForLetVariable to print.
      ForLetVariable var = (ForLetVariable)var_;
      if (first)
        first = false;
      else
        buf.append(",\n");

      buf.append(StringTools.indent(indent + 1)).append(var.toString()).append(" in\n");
      var.getSequence().toString(buf, indent + 2);
    }

    buf.append("\n").append(StringTools.indent(indent)).append("satisfies\n");
    m_predicateExpr.toString(buf, indent + 1);
  }

  @Override
  public void draw( Grapher grapher )
  {
    // Emits a node with a type attribute of every or some, then a tomato-coloured edge to each
    // variable by its string form. Only the predicate is drawn recursively, and the variable
    // sequences are not.
    String label = getExprName();
    grapher.node(label);
    grapher.attribute(label, "type", (m_forAll ? "every" : "some"));

    // output bindings (with label being name, and edge descriptor -> variable)
    for (Variable var : m_variables)
    {
      grapher.edge(label, var.toString(), "variable " + var.toString(), "tomato");
    }

    grapher.edge(label, m_predicateExpr.getExprName(), "predicate", "");
    m_predicateExpr.draw(grapher);
  }
}
