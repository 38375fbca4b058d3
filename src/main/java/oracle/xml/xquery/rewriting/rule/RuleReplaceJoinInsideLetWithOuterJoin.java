package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.compiler.tools.ExpressionComparator;
import oracle.xml.xquery.constraints.IdentityConstraint;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

// Moves joins out of let clauses into the enclosing FLWGDOR.
// (note that keys might be missing, in which case left outer joins moved out of the let
// are converted to inner joins with a non-null check)

// Keys: (used by group by and distinct by)
// 1. If there is a unique key anywhere on the left of the let, use it.
// 2. If there are no keys, generate a unique key here.


public class RuleReplaceJoinInsideLetWithOuterJoin extends AbstractBottomUpRule
{
    /** Moves the joins found inside let clauses of a FLWGDOR expression in front of the let,
     *  grouping the tuple stream by keys when needed.
     */
    @Override
    public Expression rewritePost (OptimizerData          optimizerData,
                                   Expression             expr)
    {
        if (expr.getExpressionKind() != Expression.FLWGDOR)
        {
            return fail (0);
        }
        GeneralFLWGDORExpression fwexpr = (GeneralFLWGDORExpression)expr;
        Substitution subst = new Substitution();

        // Find the FLWOR and move the joins
        if (findTargetFLWGDORAndMoveJoinsFromLetsInClauseList
                (optimizerData, fwexpr.getContext(),
                 fwexpr.getClauses(), fwexpr.getFreeVariables(),
                 subst, false))
        {
            fwexpr.setReturn(fwexpr.getReturn().copy(subst));
            fixFDListsInClauseList(fwexpr.getClauses(), fwexpr.getReturn().getFreeVariables());
            return pass (0, fwexpr);
        }

        return fail (1);
    }

    /** Iterates backwards through the clauses and expressions, and removes functional dependency variables which
     *  are no longer in scope.
     */
    private void fixFDListsInClauseList(List<GeneralFLWGDORExpression.Clause> clauses,
                                        Set<Variable> needVars)
    {
        for (int idx = clauses.size() - 1; idx >= 0; idx--)
        {
            // NOTE: need to keep this list in sync
            GeneralFLWGDORExpression.Clause clause = clauses.get(idx);
            if (clause.getKind() == GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE)
            {
                GeneralFLWGDORExpression.GroupbyClause gbyClause = (GeneralFLWGDORExpression.GroupbyClause)clause;

                // Filter out the functional dependencies which are not referenced anymore
                gbyClause.getFuncDepVariables().retainAll(needVars);

                needVars.clear();

                // Global group by vars NOW depend only on the lower group by + the fwd variables
                needVars.addAll(clause.getFreeVariables());
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
            {
                GeneralFLWGDORExpression.JoinClause jClause = (GeneralFLWGDORExpression.JoinClause)clause;

                // Add the clause being referenced
                needVars.addAll(jClause.getJoinExpression().getFreeVariables());

                // Handle the clause list
                fixFDListsInClauseList(jClause.getClauses(), new HashSet<Variable>(needVars));
            }
            else
            {
                // Add the clause being referenced
                needVars.addAll(clause.getFreeVariables());
            }
        }
    }

    /**
     * Replaces let-joins by (for group local, for partition, let)-join
     */
    private boolean findTargetFLWGDORAndMoveJoinsFromLetsInClauseList(OptimizerData optimizerData,
                                                                      Context context,
                                                                      List<GeneralFLWGDORExpression.Clause> clauses,
                                                                      Collection<Variable> toBeReturned,
                                                                      Substitution replacement,
                                                                      boolean addedTupleAlready)
    {
        // <needVars> is used to make partition unique, we approximately need all variables that are
        // in scope after this FLOWR.
        Set<Variable> needVars = new HashSet(toBeReturned);

        for (int idx = 0; idx < clauses.size(); idx++)
        {
            // NOTE: need to keep this list in sync
            GeneralFLWGDORExpression.Clause clause = clauses.get(idx);

            // We need to propagate the substitutions immediately because keys are references
            if (addedTupleAlready) clause.copyExpressions(replacement);

            if (clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
            {
                GeneralFLWGDORExpression.LetClause letClause = (GeneralFLWGDORExpression.LetClause)clause;

                // Let clauses need at least one free variable from the lhs so that we don't
                // repeatedly build a join over a join, and an expression and not an fwdor
                if (!letClause.getLetVariable().getSequence().getFreeVariables().isEmpty()  &&
                    letClause.getLetVariable().getSequence().getExpressionKind() == Expression.FLWGDOR)
                {
                    // Get the movable joins if any
                    List<GeneralFLWGDORExpression.Clause> joinClauses = new ArrayList<GeneralFLWGDORExpression.Clause>();
                    Set<Variable> joinVariables = new HashSet<Variable>();
                    boolean[] unmovedKey = new boolean[1];
                    extractMovableJoinClauses(context, optimizerData, joinClauses, unmovedKey, joinVariables,
                                              (GeneralFLWGDORExpression)letClause.getLetVariable().getSequence(), needVars);

                    if (!joinClauses.isEmpty())
                    {
                        addedTupleAlready = true;

                        // Created keys when needed
                        List<Expression> keys = null;

                        // If keys are needed
                        if (unmovedKey[0])
                        {
                            // Get key
                            keys = getKeys(optimizerData, context, clauses, idx);
                            // Get the index again - it might have changed
                            idx = clauses.indexOf(letClause);
                            // If there were no keys, create a new one
                            if (keys == null)
                            {
                                keys = new ArrayList<Expression>();
                                // Create key
                                ForLetVariable newKVar =
                                    new ForLetVariable(context,
                                                       FirstOrderExpression.createNewFunctionCall(context, CompilerConstants.GENERATE_KEY, new ArrayList()),
                                                       '\u0001');
                                clauses.add(idx++, new GeneralFLWGDORExpression.LetClause(newKVar));

                                keys.add(newKVar.createRef(context));
                            }
                            // If empty set, use a constant key
                            else if (keys.isEmpty()) keys.add(new ConstantExpression(context,
                                                                                     context.getTokenFactory().createInteger(42L)
                                                                                     ));
                        }

                        // Insert the new clauses before letClause
                        clauses.addAll(idx, joinClauses);
                        idx += joinClauses.size();

                        // If we have a key set, we need to replace the join
                        if (unmovedKey[0])
                        {
                            // Substitution of the variables moved into the partition and the group by
                            Substitution localReplacement = new Substitution();

                            // Create a new tuple
                            List<Expression> vars = new ArrayList<Expression>();
                            List<Variable> varList = new ArrayList<Variable>();
                            joinVariables.retainAll(letClause.getLetVariable().getSequence().getFreeVariables());
                            for (Variable v: joinVariables)
                            {
                                vars.add(v.createRef(context));
                                // Remember the order
                                varList.add(v);
                            }

                            // FLWOR over per-clause tuple
                            PartitionVariable varPartition = new PartitionVariable(context, vars);
                            ForLetVariable partVar = new ForLetVariable(context, varPartition.createRef(context), Variable.FOR);
                            // Create substitution
                            for (int head = 0, end = vars.size(); head < end; head++)
                            {
                                localReplacement.put(varList.get(head),
                                                     // Repack the returned values when necessary
                                                     CompilerTools.buildGetFieldValueExpression(
                                                                         context,
                                                                         context.getTokenFactory().createInteger(head),
                                                                         partVar.createRef(context)
                                                                         ));
                            }

                            // Variables forwarded through the group by
                            List<ForLetVariable> whatToGroup = new ArrayList<ForLetVariable>();
                            for (Variable v: (Set<Variable>)needVars)
                            {
                                if (toBeReturned.contains(v)) continue;
                                ForLetVariable fv = new ForLetVariable(context, v.createRef(context), Variable.LET);
                                whatToGroup.add(fv);
                                localReplacement.put(v, fv);
                            }

                            // Group by variables over the keys
                            List<ForLetVariable> gbpVars = new ArrayList<ForLetVariable>();
                            for (Expression kexpr: (List<Expression>)keys)
                            {
                                gbpVars.add(new ForLetVariable(context, kexpr, Variable.LET));
                            }
                            GeneralFLWGDORExpression.GroupbyClause groupByClause =
                                new GeneralFLWGDORExpression.GroupbyClause(gbpVars, whatToGroup, varPartition, true);
                            clauses.add(idx++, groupByClause);

                            // Compose the replacement list with the existing expressions
                            replacement.composeWith(localReplacement);
                            // Replace
                            replacement.putAll(localReplacement);

                            // needVars is what is in scope (fwdvars and below in the new tree)
                            needVars.clear();
                            needVars.addAll(gbpVars);
                            needVars.addAll(whatToGroup);
                            needVars.add(varPartition);

                            // -- Fix the let sequence to be based on a partition around what travels

                            // -- This is replacing the sequence
                            letClause.copyExpressions(replacement);

                            // Add a for over the partition variable
                            GeneralFLWGDORExpression.ForClause forClause = new GeneralFLWGDORExpression.ForClause(partVar, null);
                            ((GeneralFLWGDORExpression)letClause.getLetVariable().getSequence()).getClauses().add(0, forClause);
                        }
                    }
                }
            }
            // A join creates new dependencies from inside itself
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
            {
                addedTupleAlready =
                        findTargetFLWGDORAndMoveJoinsFromLetsInClauseList
                                (optimizerData, context,
                                 ((GeneralFLWGDORExpression.JoinClause)clause).getClauses(),
                                 toBeReturned, replacement, addedTupleAlready);
                if (addedTupleAlready)
                {
                    // Apply the substitutions to the join expression
                    GeneralFLWGDORExpression.JoinClause joinClause = (GeneralFLWGDORExpression.JoinClause)clause;
                    joinClause.setJoinExpression(joinClause.getJoinExpression().copy(replacement));
                }
            }

            // Add each clause which comes after this one to the set
            CompilerTools.updateClauseListSchemaIncrementallyTopDown(clause, needVars, toBeReturned);
        }

        return addedTupleAlready;
    }

    private List<Expression> getKeys(OptimizerData optimizerData,
                                     Context context,
                                     List<GeneralFLWGDORExpression.Clause> clauses,
                                     int position)
    {
        List<ForClauseToKeyDefiningLetClausesMap> keyLetMaps = new ArrayList<ForClauseToKeyDefiningLetClausesMap>();
        List<Expression> keys = findKeys(optimizerData, context, clauses, position, keyLetMaps);

        if (keys != null)
        {
            // Move keys to the correct position
            insertLetClauses(keyLetMaps);
        }

        return keys;
    }

    /** Inserts the let clauses which define the column keys from the table into the parent clause list.
     */
    private void insertLetClauses(List<ForClauseToKeyDefiningLetClausesMap> keyLetMaps)
    {
        // Move keys to the correct position
        for (ForClauseToKeyDefiningLetClausesMap entry: keyLetMaps)
        {
            // Insert the lets right after their for clause
            int position = entry.m_clauses.indexOf(entry.m_forClause) + 1;
            entry.m_clauses.addAll(position, entry.m_letClauses);
        }
    }

    /**
     * Gets the key expression containing variables which are defined in the
     * relevant column of the table. Collects let clauses to be added in a separate list.
     */
    private List<Expression> findKeys(OptimizerData optimizerData, 
                                           Context context,
                                           List<GeneralFLWGDORExpression.Clause> clauses,
                                           int position,
                                           List<ForClauseToKeyDefiningLetClausesMap> keyLetMaps)
    {
        // Collected key expressions
        List<Expression> keys = new ArrayList<Expression>();

        for (int head = position - 1; head >= 0; head--)
        {
            GeneralFLWGDORExpression.Clause clause = clauses.get(head);

            if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
            {
                GeneralFLWGDORExpression.JoinClause jc = (GeneralFLWGDORExpression.JoinClause)clause;
                // Only if the kind preserves the connection itself is going to be 
                // referencing a table key (preservesVariablesFromRight also means that either none or all variables of the lhs are preserved
                // this is because they are unique per current scope)
                if (jc.preservesVariablesFromRight())
                {
                    List<Expression> joinKeys = getKeys(optimizerData, context, jc.getClauses(), jc.getClauses().size());
                    if (joinKeys == null)
                    {
                        return null;
                    }
                    else
                    {
                        // Return key, while locally mirroring the key creation
                        keys.addAll(joinKeys);
                    }
                }
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
            {
                GeneralFLWGDORExpression.LetClause letClause = (GeneralFLWGDORExpression.LetClause)clause;
                if (isGenerateKey(letClause.getLetVariable().getSequence()))
                {
                    // This is a unique key, use this value and stop process
                    keys.add(letClause.getLetVariable().createRef(context));
                    // Nothing more to be done
                    return keys;
                }
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE)
            {
                // Ensures that the for clause refers to a table and returns a key
                List<Expression> cols = 
                        getKeyInForClause(optimizerData, context, clauses, (GeneralFLWGDORExpression.ForClause)clause, keyLetMaps);

                if (cols == null) return null;

                keys.addAll(cols);
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE)
            {
                GeneralFLWGDORExpression.GroupbyClause groupByClause = (GeneralFLWGDORExpression.GroupbyClause)clause;

                // add the group by variables
                for (ForLetVariable v: (List<ForLetVariable>)groupByClause.getGroupbyVariables())
                {
                    keys.add(v.createRef(context));
                }
                // Nothing more to be done
                return keys;
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE)
            {
                // Use this as key
                keys.addAll(((GeneralFLWGDORExpression.DistinctbyClause)clause).getDistinctbyExpressions());

                // Nothing more to do
                return keys;
            }
        }

        return keys;
    }

    private Set<Expression> computeFreeKeysInJoin(OptimizerData optimizerData, 
                                                  Context context, 
                                                  GeneralFLWGDORExpression.JoinClause jc)
    {
        // Collected key expressions
        Set<Expression> keys = new LinkedHashSet<Expression>();

        List<GeneralFLWGDORExpression.Clause> clauses = jc.getClauses();
        for (int head = clauses.size() - 1; head >= 0; head--)
        {
            GeneralFLWGDORExpression.Clause clause = clauses.get(head);

            if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
            {
                GeneralFLWGDORExpression.JoinClause ijc = (GeneralFLWGDORExpression.JoinClause)clause;
                // Only if the kind preserves the connection itself is going to be
                // referencing a table key (preservesVariablesFromRight also means that either none or all variables of the lhs are preserved
                // this is because they are unique per current scope)

                // Will try matching one level deeper
                if (ijc.preservesVariablesFromRight())
                {
                    Set<Expression> joinKeys = computeFreeKeysInJoin(optimizerData, context, ijc);
                    if (joinKeys == null)
                    {
                        // Using a keyset with a different evaluation context (i.e. on the wrong side of a left outer join, bad stuff can happen
                        keys = null;
                        break;
                    }
                    else
                    {
                        // Return key, while locally mirroring the key creation
                        keys.addAll(joinKeys);
                    }
                }
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
            {
                GeneralFLWGDORExpression.LetClause letClause = (GeneralFLWGDORExpression.LetClause)clause;
                if (isGenerateKey(letClause.getLetVariable().getSequence()))
                {
                    // This is a unique key, use this value and stop process
                    keys.add(letClause.getLetVariable().createRef(context));
                    // Nothing more to be done
                    break;
                }
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE)
            {
                // Ensures that the for clause refers to a table and returns a key
                List<Expression> cols = 
                        getKeyInForClause(optimizerData, context, clauses, (GeneralFLWGDORExpression.ForClause)clause, new ArrayList<ForClauseToKeyDefiningLetClausesMap>());

                if (cols == null) 
                {
                    // Using a keyset with a different evaluation context (i.e. on the wrong side of a left outer join, bad stuff can happen
                    keys = null;
                    break;
                }

                keys.addAll(cols);
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE)
            {
                GeneralFLWGDORExpression.GroupbyClause groupByClause = (GeneralFLWGDORExpression.GroupbyClause)clause;

                // add the group by variables
                for (ForLetVariable v: (List<ForLetVariable>)groupByClause.getGroupbyVariables())
                {
                    keys.add(v.createRef(context));
                }
                // Nothing more to be done
                break;
            }
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE)
            {
                // Use this as key
                keys.addAll(((GeneralFLWGDORExpression.DistinctbyClause)clause).getDistinctbyExpressions());

                // Nothing more to do
                break;
            }
        }

        if (keys == null) return null;

        // If there are no more keys, just return now
        if (keys.isEmpty()) return keys;

        // look for equality constraints in the where clauses and join expression
        for (int head = 0; head < clauses.size(); head++)
        {
            GeneralFLWGDORExpression.Clause clause = clauses.get(head);

            if (clause.getKind() == GeneralFLWGDORExpression.Clause.WHERE_CLAUSE)
            {
                // Walk through the predicate and find column constraints
                keys = removeConstrainedKeys(keys, ((GeneralFLWGDORExpression.WhereClause)clause).getExpression());

                // Stop processing when all keys are constrained
                if (keys == null || keys.isEmpty()) return keys;
            }
        }

        // Walk through the join expression and remove all constrained keys
        keys = removeConstrainedKeys(keys, jc.getJoinExpression());

        return keys;
    }

    private Set<Expression> removeConstrainedKeys(Set<Expression> keys, Expression predicate)
    {
        // Walk through the predicate and find column constraints
        List<Expression> conjExprs = CompilerTools.getConjunctiveConditionsFromExpression(predicate);
        if (conjExprs == null)
        {
            conjExprs = new ArrayList<Expression>();
            conjExprs.add(predicate);
        }

        Set<Expression> constrained = new LinkedHashSet<Expression>();
        for (Expression expr: conjExprs)
        {
            extractConstrainedExpressions(expr, constrained);
        }

        // Filter out all keys which are constrained
        for (Expression c: constrained)
        {
            // Bypass let variable references
            while (c.getExpressionKind() == Expression.VARIABLE_REF && 
                   ((VariableRef)c).getVariableKind() == Variable.LET)
            {
                c = ((ForLetVariable)((VariableRef)c).getVariable()).getSequence();
            }


            NextKey:
            for (Iterator<Expression> lit = keys.iterator(); lit.hasNext(); )
            {
                Expression k = lit.next();
                // Bypass let variable references
                while (k.getExpressionKind() == Expression.VARIABLE_REF && 
                       ((VariableRef)k).getVariableKind() == Variable.LET)
                {
                    k = ((ForLetVariable)((VariableRef)k).getVariable()).getSequence();
                }

                // Column is already unique, this cannot be good
                if (isGenerateKey(k)) 
                {
                    return null;
                }

                // Remove key, because it is unique enough
                if (ExpressionComparator.equal(c, k))
                {
                    // Remove and jump to the next key
                    lit.remove();
                    continue NextKey;
                }
            }
        }

        return keys;
    }

    /**
     * Use heuristic to find eqality expressions within a predicate
     */
    private void extractConstrainedExpressions(Expression expr, Set<Expression> constrainedColumns)
    {
        expr = CompilerTools.bypassBooleanEffValue(expr);

        // first try an equality
        if (expr.getExpressionKind() == Expression.FIRSTORDER)
        {
            FirstOrderExpression fexpr = (FirstOrderExpression)expr;
            Operator op = fexpr.getOperator();

            if (op.getKind() == Operator.KIND_BASE_OPERATOR && ((BaseOperator)op).getOperator() == BaseOperator.OperationKind.EQ)
            {
                constrainedColumns.addAll(fexpr.getArguments());
                return;
            }
        }
    }

    private static class ForClauseToKeyDefiningLetClausesMap
    {
        ForClauseToKeyDefiningLetClausesMap(List<GeneralFLWGDORExpression.Clause> clauses,
                                            GeneralFLWGDORExpression.ForClause forClause,
                                            List<GeneralFLWGDORExpression.Clause> letClauses)
        {
            m_clauses = clauses;
            m_forClause = forClause;
            m_letClauses = letClauses;
        }
        List<GeneralFLWGDORExpression.Clause> m_clauses;
        GeneralFLWGDORExpression.ForClause m_forClause;
        List<GeneralFLWGDORExpression.Clause> m_letClauses;
    }

    private List<Expression> getKeyInForClause(OptimizerData optimizerData,
                                               Context context,
                                               List<GeneralFLWGDORExpression.Clause> clauses,
                                               GeneralFLWGDORExpression.ForClause forClause,
                                               List<ForClauseToKeyDefiningLetClausesMap> keyLetMaps)
    {
        List<Expression> keys = new ArrayList<Expression>();
        List<GeneralFLWGDORExpression.Clause> letClauses = new ArrayList<GeneralFLWGDORExpression.Clause>();
        keyLetMaps.add(new ForClauseToKeyDefiningLetClausesMap(clauses, forClause, letClauses));

        ForLetVariable forVar = forClause.getForVariable();
        Expression sourceExpr = forVar.getSequence();

        // ---- inject let clauses to define keys based on the identity constraints in the external implementation
        Operator op = null;
        // check for db access first
        if ((op = getDatabaseTableOperator(sourceExpr)) != null)
        {
            ExternalImplementationDetails impl =
                    (ExternalImplementationDetails)((Routine)op).getImplementationDetails();
            IdentityConstraint idc = impl.getStaticContext().getConstraintManager().getIdentityConstraint(op.getName().getURI());
            if (idc == null) return null;
            for (List<IdentityConstraint.PathStep> path: idc.getFields())
            {
                // create a let for each field of the key
                ForLetVariable lv =
                        new ForLetVariable(context,
                                           FirstOrderExpression.createNewFunctionCall(context, CompilerConstants.DATA, Collections.singletonList(createExpressionFromPathStepList(context, forVar, path))),
                                           Variable.LET);
                keys.add(lv.createRef(context));
                letClauses.add(new GeneralFLWGDORExpression.LetClause(lv));
            }
            // identity constraint used for keys
            return keys;
        }

        // XML node tables cannot be constraint
        if (optimizerData.getTypeChecker().returnType(sourceExpr).isSubtypeOf(XQueryType.NODE_STAR))
        {
            // constrain type(?)
            return null;
        }

        return null;
    }

    private Expression createExpressionFromPathStepList(Context context,
                                                        Variable rootVariable,
                                                        List<IdentityConstraint.PathStep> path)
    {
        // Create an expression which acts like a match in the currently available dialect of XQuery.
        // This is effectively a emulation of XPath expression language of a match
        Expression expr = rootVariable.createRef(context);
        for (IdentityConstraint.PathStep entry: path)
        {
            Operator opName = null;
            NodeTest nt = null;

            List args = new ArrayList();
            args.add(expr);

            // Build views/function over access to elements and attributes
            if (entry.getAxis() == IdentityConstraint.PathStep.CHILD_AXIS)
            {
                opName = CompilerConstants.CHILDREN;
                nt = new NodeTest(NodeTypeTest.ELEMENT_TEST, new NameTest(entry.getNameTest()));
            }
            else if (entry.getAxis() == IdentityConstraint.PathStep.ATTRIBUTE_AXIS)
            {
                opName = CompilerConstants.ATTRIBUTES;
                nt = new NodeTest(NodeTypeTest.ATTRIBUTE_TEST, new NameTest(entry.getNameTest()));
            }
            else
            {
                throw new IllegalArgumentException();
            }

            // FunctionCall over access
            FirstOrderExpression foexpr = new FirstOrderExpression(expr.getContext(), opName, args);
            // Match
            expr = new MatchExpression(expr.getContext(), foexpr, nt);
        }

        return expr;
    }

    private Operator getDatabaseTableOperator(Expression expr)
    {
        if (expr.getExpressionKind() == Expression.FIRSTORDER)
        {
            FirstOrderExpression foexpr = (FirstOrderExpression)expr;
            Operator op = foexpr.getOperator();
            if (CompilerTools.isRelationalAccessFunction(op))
            {
                return op;
            }
        }
        return null;
    }

    private void extractMovableJoinClauses(Context context,
                                           OptimizerData optimizerData,
                                           List<GeneralFLWGDORExpression.Clause> joinClauses,
                                           boolean[] unmovedKey,
                                           Set<Variable> vars,
                                           GeneralFLWGDORExpression debugNameHint,
                                           Set<Variable> needVars)
    {
        unmovedKey[0] = false;

        List<GeneralFLWGDORExpression.Clause> clauses = debugNameHint.getClauses();
        Set<Variable> varsDefined = new HashSet<Variable>(needVars);

        // Walk through the expression and find one or more joins
        for (int head = 0; head < clauses.size(); head++)
        {
            GeneralFLWGDORExpression.Clause clause = clauses.get(head);

            // Joins can travel up
            if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
            {
                GeneralFLWGDORExpression.JoinClause jclause = (GeneralFLWGDORExpression.JoinClause)clause;
                // Note: The prefixed columns (which are effectively keys) can travel up as they are
                // multiplied per tuple of the join (this is a property of the variables in a join)
                // this consideration is ignored when the join implements a predicate only
                if (jclause.preservesVariablesFromRight())
                {
                    Set<Expression> keys = computeFreeKeysInJoin(optimizerData, context, jclause);

                    // If the join has no keys we can leave it as it is and return unmovedKey
                    // keys = null is reported when no key could be determined
                    unmovedKey[0] = unmovedKey[0] || (keys == null || !keys.isEmpty());

                    Set<Variable> joinScope = CompilerTools.getClauseListSchema(jclause.getClauses());
                    Set<Variable> fvars = jclause.getJoinExpression().getFreeVariables();
                    // Free variables of the join expression
                    fvars.removeAll(joinScope);

                    // Remove all dynamic context variables (external variables for instance)
                    Iterator<Variable> fI = fvars.iterator();
                    while (fI.hasNext())
                    {
                        if (fI.next().getVariableKind() == Variable.EXTERNAL)
                        {
                            // Remove from the list
                            fI.remove();
                            // Go to the next variable
                            continue;
                        }
                    }

                    if (!fvars.isEmpty())
                    {
                        fvars.removeAll(varsDefined);

                        // If all free variables from the join have been defined, move it out of the way
                        if (fvars.isEmpty())
                        {
                            // Remove from current list
                            clauses.remove(head);

                            // Left joins have to be rewritten as inner joins before moving 
                            // with additional columns to check for non-existence (i.e. null)
                            if (jclause.getJoinKind() == GeneralFLWGDORExpression.JoinClause.INNER_JOIN)
                            {
                                jclause.setJoinKind(GeneralFLWGDORExpression.JoinClause.LEFT_OUTER_JOIN);
                                // create a let on a new pseudo-variable
                                ForLetVariable lv =
                                        new ForLetVariable(context,
                                                           FirstOrderExpression.createNewFunctionCall(
                                                                                      context, 
                                                                                      CompilerConstants.GET_NON_NULL_VALUE, 
                                                                                      new ArrayList()),
                                                           Variable.LET);
                                jclause.getClauses().add(new GeneralFLWGDORExpression.LetClause(lv));
                                // restore null-ness
                                FirstOrderExpression evaluation = 
                                        FirstOrderExpression.createNewFunctionCall(
                                                                context,
                                                                CompilerConstants.EXISTS,
                                                                Collections.singletonList(lv.createRef(context)));
                                evaluation.putAnnotation("oj_non_null_chk", Boolean.TRUE);
                                clauses.add(head, new GeneralFLWGDORExpression.WhereClause(evaluation));
                                // add the variable to the join variable set
                                vars.add(lv);
                            }

                            // Save the join we moved so that we can replace it
                            joinClauses.add(jclause);

                            // add the join variables to the ones that have to be retrieved
                            vars.addAll(joinScope);
                            // add the join variables to the set of variables in scope
                            varsDefined.addAll(joinScope);

                            // The next clause now is in the position that was vacated by the clause that was removed
                            head--;

                            continue;
                        }
                    }
                }
            }
            // A let defining a generated key stops the search
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
            {
                GeneralFLWGDORExpression.LetClause lclause = (GeneralFLWGDORExpression.LetClause)clause;
                if (isGenerateKey(lclause.getLetVariable().getSequence()))
                {
                    // The parent didn't have a key, reuse this one
                    unmovedKey[0] = true;
                    return;
                }
            }
            // A for clause inside the let requires a key
            else if (clause.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE)
            {
                unmovedKey[0] = true;
            }
            else
            {
                // Ignore clauses
            }
        }
    }

    private boolean isGenerateKey(Expression expr)
    {
        return  expr.getExpressionKind() == Expression.FIRSTORDER && 
                ((FirstOrderExpression)expr).getOperator() == CompilerConstants.GENERATE_KEY;
    }
}
