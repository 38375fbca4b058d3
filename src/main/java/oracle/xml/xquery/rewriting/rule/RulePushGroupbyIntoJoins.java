package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.ForClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.GroupbyClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.LetClause;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.PromoteTypeExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.constraints.IdentityConstraint;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.runtime.util.OperatorMap;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.PromoteTypeVisitor;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;

public class RulePushGroupbyIntoJoins extends AbstractTopDownRule {

    @Override
    public Expression rewritePre(OptimizerData data, Expression cur) throws XQueryException {

        // only general FLWGDOR expressions are rewritten
        if (cur.getExpressionKind() == Expression.FLWGDOR) {
            GeneralFLWGDORExpression gdor = (GeneralFLWGDORExpression) cur;
            pushGByInBranch(gdor.getContext(), data.getTypeChecker(), gdor.getFreeVariables(), gdor.getClauses());
            return pass(0, null);
        }
        else {
            return fail(0);
        }
    }

    private void pushGByInBranch(Context ctx, TypeChecker typeChecker, Set freeVars, List clauses) {

        for (int clausePos = clauses.size() - 1; clausePos > 0; clausePos--) {
            Clause curClause = (Clause) clauses.get(clausePos);
            switch (curClause.getKind()) {
            case Clause.GROUPBY_CLAUSE: {
                // match of pattern: join clause + gBy
                GroupbyClause gByClause = (GroupbyClause) curClause;
                if (!gByClause.getIsRelational()) {
                    continue;
                }

                // Step 1: check if it makes sense to push gby into joins
                // by checking that the left term is a join clause
                Clause leftClause = (Clause) clauses.get(clausePos - 1);
                if (leftClause.getKind() != Clause.JOIN_CLAUSE) {
                    continue;
                }
                JoinClause joinClause = (JoinClause) leftClause;
                if (joinClause.getJoinKind() != JoinClause.INNER_JOIN) {
                    continue;
                }

                // Step 2: collect equality mappings from the join condition and
                // check that the grouping keys are covered by them
                Map eqMappings = new HashMap();
                if (!addEQMappings(joinClause.getJoinExpression(), eqMappings)) {
                    continue;
                }
                Set leftTuples = CompilerTools.getClauseListSchema(clauses.subList(0, clausePos - 1));
                Set rightTuples = CompilerTools.getClauseListSchema(joinClause.getClauses());
                if (!checkCoverage(eqMappings, gByClause.getGroupbyVariables(), leftTuples, rightTuples)) {
                    continue;
                }

                // Step 3: classify aggregates, determine which aggregates belong
                // to the left branch or the right branch
                List aggrs = gByClause.getApplyVariables();
                List leftAggr = new ArrayList();
                Set leftCountAggr = new HashSet();
                List rightAggr = new ArrayList();
                Set rightCountAggr = new HashSet();
                if (!isPushableGBy(aggrs, leftAggr, leftCountAggr, rightAggr, rightCountAggr, leftTuples, rightTuples)) {
                    continue;
                }

                // Step 4: create left/effective right group-by clauses
                Substitution leftSubst = new Substitution();
                LinkedHashMap leftMapCountVars = new LinkedHashMap();
                Pair leftPair = createPushedGBy(gByClause, leftTuples, leftAggr, eqMappings, leftSubst, !rightCountAggr.isEmpty(),
                        leftCountAggr, leftMapCountVars);
                Pair rightPair = createPushedGBy(gByClause, rightTuples, rightAggr, eqMappings, leftSubst,
                        !leftCountAggr.isEmpty(), rightCountAggr, leftMapCountVars);
                GroupbyClause leftGBy = (GroupbyClause) leftPair.first();
                GroupbyClause rightGBy = (GroupbyClause) rightPair.first();

                // Step 5: push the new group-by clauses into the clause list
                clauses.add(clausePos - 1, leftGBy);
                joinClause.getClauses().add(rightGBy);
                Expression newJoinPredicate = joinClause.getJoinExpression().copy(leftSubst);
                joinClause.setJoinExpression(newJoinPredicate);

                // Remove the trailing groupby clause and create correction
                // let clauses to compute the aggregates
                clauses.remove(clausePos + 1);
                OperatorManager om = ctx.getOperatorManager();
                Map mulOperators = om.getArithMap().getFunctionsFor(BaseOperator.OperationKind.MUL);
                List correctionClauses = getCorrectingClauses(ctx, typeChecker, mulOperators, leftAggr,
                        (ForLetVariable) leftPair.second(), rightAggr, (ForLetVariable) rightPair.second(), leftMapCountVars);
                clauses.addAll(clausePos + 1, correctionClauses);
                // Adjust clause pos to skip newly inserted clauses
                clausePos -= (1 + correctionClauses.size());
            }
            }
        }
    }

    private List getCorrectingClauses(Context ctx, TypeChecker typeChecker, Map mulOperators, List leftAggr, ForLetVariable leftCountVar,
            List rightAggr, ForLetVariable rightCountVar, Map mapCountVars) {
        List newClauses = new ArrayList();
        Iterator iC = mapCountVars.entrySet().iterator();
        while (iC.hasNext()) {
            Map.Entry entry = (Map.Entry) iC.next();
            ForLetVariable oldCountVar = (ForLetVariable) entry.getKey();
            ForLetVariable newCountVar = (ForLetVariable) entry.getValue();
            XQueryType oldCountExprType = getAggregateType(typeChecker.returnType(newCountVar).primeType());
            XQueryType countFromAggrExprType = getCountType(oldCountExprType);
            Operator mulOperator = (Operator) mulOperators.get(new OperatorMap.TypeSpec(oldCountExprType, countFromAggrExprType));
            List corrClauseArgs = new ArrayList();
            corrClauseArgs.add(newCountVar);
            Expression mulArg2 = null;
            if (leftAggr.contains(oldCountVar)) {
                mulArg2 = rightCountVar.createRef(ctx);
            }
            else if (rightAggr.contains(oldCountVar)){
                mulArg2 = leftCountVar.createRef(ctx);
            }
            else {
                throw new IllegalStateException();
            }
            if (!XQueryType.INTEGER.isSubtypeOf(countFromAggrExprType)) {
                mulArg2 = new PromoteTypeExpression(mulArg2.getContext(), mulArg2, countFromAggrExprType);
            }
            corrClauseArgs.add(mulArg2);
            Expression corrClauseExpr = new FirstOrderExpression(oldCountVar.getContext(), mulOperator, corrClauseArgs);
            oldCountVar.setSequence(corrClauseExpr);
            Clause corrClause = new LetClause(oldCountVar);
            newClauses.add(corrClause);
        }
        return newClauses;
    }

    private static final XQueryType[] aggrTypes = {
        XQueryType.INTEGER,
        XQueryType.DECIMAL,
        XQueryType.FLOAT,
        XQueryType.DOUBLE,
        XQueryType.DAYTIMEDURATION,
        XQueryType.YEARMONTHDURATION,
    }; 

    private XQueryType getAggregateType(XQueryType oldAggrExprType) {
        for (int i = 0; i < aggrTypes.length; i++) {
            PromoteTypeVisitor pvt = new PromoteTypeVisitor(aggrTypes[i], false, false);
            oldAggrExprType.visit(pvt);
            if (pvt.isPromotable()) {
                return aggrTypes[i];
            }
        }
        throw new IllegalStateException();
    }

    private XQueryType getCountType(XQueryType aggrType) {
        if (XQueryType.DAYTIMEDURATION.equals(aggrType) || XQueryType.YEARMONTHDURATION.equals(aggrType)) {
            return XQueryType.DOUBLE;
        }
        else {
            return aggrType;
        }
    }

    private void translateVariables(List oldVars, List newVars, Set tuples, Substitution leftSubst, Substitution mapMapping) {
        Iterator iter = oldVars.iterator();
        while (iter.hasNext()) {
            Variable oldVar = (Variable) iter.next();
            ForLetVariable newVar = null;
            ForLetVariable oldSequence = null;
            Expression oldSeqExpr = ((ForLetVariable) oldVar).getSequence();
            ForLetVariable seqVar = (ForLetVariable) ((VariableRef) oldSeqExpr).getVariable();
            if (tuples.contains(seqVar)) {
                oldSequence = seqVar;
                newVar = (ForLetVariable) oldVar;
            }
            else if (leftSubst.containsKey(seqVar)) {
                oldSequence = (ForLetVariable) seqVar.copy(leftSubst);
                newVar = new ForLetVariable(oldSequence.getContext(), oldSequence.createRef(oldSequence.getContext()),
                        Variable.LET);
            }
            else {
                continue;
            }
            newVars.add(newVar);
            if (!mapMapping.containsKey(oldSequence)) {
                mapMapping.put(oldSequence, newVar);
            }
        }
    }

    private Pair createPushedGBy(GroupbyClause gByClause, Set innerTuples, List innerAggregates, Map eqMapping,
            Substitution topLevelSubst, boolean createCounter, Set applyVarsWithCount, Map mapCountVars) {
        // Construct translation map from old to new tuple variables
        Substitution branchSubst = new Substitution();
        Iterator eqMappingKeys = eqMapping.keySet().iterator();
        while (eqMappingKeys.hasNext()) {
            ForLetVariable key = (ForLetVariable) eqMappingKeys.next();
            if (innerTuples.contains(key) || branchSubst.containsKey(key)) {
                continue;
            }
            else {
                Set values = (Set) eqMapping.get(key);
                Iterator valueList = values.iterator();
                while (valueList.hasNext()) {
                    ForLetVariable value = (ForLetVariable) valueList.next();
                    if (innerTuples.contains(value)) {
                        branchSubst.put(key, value);
                    }
                }
            }
        }

        // Translate gby clause variables in order to refer to inner tuples.
        List left_gByVars = new ArrayList();
        translateVariables(gByClause.getGroupbyVariables(), left_gByVars, innerTuples, branchSubst, topLevelSubst);
        List left_gByFuncvars = new ArrayList();
        translateVariables(gByClause.getFuncDepVariables(), left_gByFuncvars, innerTuples, branchSubst, topLevelSubst);

        // Push partition variable
        Set usedIndexes = new HashSet();
        PartitionVariable oldPV = gByClause.getPartitionVariable();
        Iterator iter = innerAggregates.iterator();
        while (iter.hasNext()) {
            ForLetVariable aggrExpr = (ForLetVariable) iter.next();
            CompilerTools.findUsedIndexesInPartitionVariable(aggrExpr.getSequence(), oldPV, usedIndexes);
        }

        List oldInputExpressions = oldPV.getInputExpressions();
        List newInputExpressions = new ArrayList();
        Map mapOldIndexNewIndex = new HashMap();
        Iterator indexes = usedIndexes.iterator();
        int newIndex = 0;
        while (indexes.hasNext()) {
            int oldIndex = ((Integer) indexes.next()).intValue();
            Object obj = oldInputExpressions.get(oldIndex);
            newInputExpressions.add(obj);
            mapOldIndexNewIndex.put(new Integer(oldIndex), new Integer(newIndex));
            newIndex++;
        }
        PartitionVariable newPV = new PartitionVariable(oldPV.getContext(), newInputExpressions);
        Substitution branchPVSubst = new Substitution();
        branchPVSubst.put(oldPV, newPV);

        // Adjust index references, and copy aggregates
        List left_aggVars = new ArrayList();
        Iterator aggrVarIter = innerAggregates.iterator();
        while (aggrVarIter.hasNext()) {
            ForLetVariable aggrVar = (ForLetVariable) aggrVarIter.next();
            if (applyVarsWithCount.contains(aggrVar)) {
                // An aggregate that needs to be adjusted.
                ForLetVariable extraAggVar = new ForLetVariable(aggrVar.getContext(), aggrVar.getSequence(),
                    Variable.LET);
                mapCountVars.put(aggrVar, extraAggVar);
                aggrVar = extraAggVar;
            }
            CompilerTools.permutePartVarIndexAccess(aggrVar.getSequence(), oldPV, mapOldIndexNewIndex);
            Expression newAggExpr = aggrVar.getSequence().copy(branchPVSubst);
            aggrVar.setSequence(newAggExpr);
            left_aggVars.add(aggrVar);
        }

        ForLetVariable forCountVar = null;
        if (createCounter) {
            ForLetVariable forVar = new ForLetVariable(newPV.getContext(), newPV.createRef(newPV.getContext()), Variable.FOR);
            List forClausesInner = new ArrayList();
            Clause extraForClause = new ForClause(forVar, null);
            forClausesInner.add(extraForClause);
            ConstantExpression braceValue = new ConstantExpression(newPV.getContext(), newPV.getContext().getTokenFactory().createInteger(1L));
            Expression countExpr = new GeneralFLWGDORExpression(newPV.getContext(), forClausesInner, braceValue);
            List countExprInnerArgs = new ArrayList();
            countExprInnerArgs.add(countExpr);
            forCountVar = new ForLetVariable(newPV.getContext(),
                    new FirstOrderExpression(newPV.getContext(), CompilerConstants.COUNT, countExprInnerArgs), Variable.LET);
            left_aggVars.add(forCountVar);
        }
        GroupbyClause newGBy = new GroupbyClause(left_gByVars, left_gByFuncvars, newPV, left_aggVars,
                gByClause.getIsStable(), gByClause.getImplementation(), true);
        return new Pair(newGBy, forCountVar);
    }

    private Expression getActualExpressionFromRelationalAggregate(Expression relationalAggregate) {
        // Check that we have a first-order expression
        if (relationalAggregate.getExpressionKind() != Expression.FIRSTORDER) {
            return null;
        }
        // Check that its argument is a GeneralFLWGDOR
        FirstOrderExpression called = (FirstOrderExpression) relationalAggregate;
        Expression inner = (Expression) called.getArguments().get(0);
        if (inner.getExpressionKind() != Expression.FLWGDOR) {
            return null;
        }
        // Check that the inner expression contains only one clause
        GeneralFLWGDORExpression innerFlwor = (GeneralFLWGDORExpression) inner;
        if (innerFlwor.getClauses().size() != 1) {
            return null;
        }
        // Check that the return expression is a first-order expression
        Expression indexCall = innerFlwor.getReturn();
        if (indexCall.getExpressionKind() != Expression.FIRSTORDER) {
            return null;
        }
        FirstOrderExpression indexFunction = (FirstOrderExpression) indexCall;
        // Retrieve actual expression for which the gby needs to act on
        return CompilerTools.extractActualExpressionFromPartitionVariable(indexFunction);
    }

    private boolean isPushableGBy(List applyVariables, List leftAggr, Set leftCountAggr, List rightAggr, Set rightCountAggr,
            Set leftTuples, Set rightTuples) {
        Iterator iter = applyVariables.iterator();
        while (iter.hasNext()) {
            ForLetVariable applyVar = (ForLetVariable) iter.next();

            // Only aggregates can be pushed
            if (!CompilerTools.isAggregate(applyVar.getSequence())) {
                return false;
            }

            // Get operator
            boolean needsCount = false;
            Operator op = ((FirstOrderExpression) applyVar.getSequence()).getOperator();
            if (op == CompilerConstants.COUNT || op == CompilerConstants.SUM) {
                needsCount = true;
            }

            // Extract actual expression that is aggregated
            Expression effectiveINExpression = getActualExpressionFromRelationalAggregate(applyVar.getSequence());
            if (effectiveINExpression == null) {
                return false;
            }
            Set freeVariables = effectiveINExpression.getFreeVariables();
            if (leftTuples.containsAll(freeVariables)) {
                // Is a left branch aggregate
                leftAggr.add(applyVar);
                if (needsCount) {
                    leftCountAggr.add(applyVar);
                }
            }
            else if (rightTuples.containsAll(freeVariables)) {
                // Is a right branch aggregate
                rightAggr.add(applyVar);
                if (needsCount) {
                    rightCountAggr.add(applyVar);
                }
            }
            else {
                return false;
            }
        }
        return true;
    }

    private boolean checkCoverage(Map eqMappings, List gbyVars, Set innerTuples, Set outerTuples) {
        // Check that the grouping keys are plain references to FLWOR variables
        Set groupingVars = new HashSet();
        Iterator iter = gbyVars.iterator();
        while (iter.hasNext()) {
            ForLetVariable gbyExpr = (ForLetVariable) iter.next();
            Expression seqExpr = gbyExpr.getSequence();
            if (seqExpr.getExpressionKind() != Expression.VARIABLE_REF) {
                return false;
            }
            VariableRef varRef = (VariableRef) seqExpr;
            if (varRef.getVariableKind() != Variable.LET) {
                return false;
            }
            groupingVars.add(varRef.getVariable());
        }

        // Check that all eq-mapped variables are covered by the grouping keys
        Iterator iterEqMappings = eqMappings.keySet().iterator();
        while (iterEqMappings.hasNext()) {
            ForLetVariable var = (ForLetVariable) iterEqMappings.next();
            if (groupingVars.contains(var)) {
                // Self mapping, not interested in other mappings
                continue;
            }
            // Check that at least one mapped value equals a grouping variable
            Set mappedValues = (Set) eqMappings.get(var);
            mappedValues = new HashSet(mappedValues);
            if (!mappedValues.removeAll(groupingVars)) {
                return false;
            }
        }

        // Check that the grouping keys not covered by an equality mapping
        // all belong to the same set of tuples
        Set foundTuple = null;
        Iterator iterGVs = groupingVars.iterator();
        while (iterGVs.hasNext()) {
            ForLetVariable keyVar = (ForLetVariable) iterGVs.next();
            if (eqMappings.containsKey(keyVar)) {
                // Covered by an equality mapping
                continue;
            }
            if (foundTuple == null) {
                if (innerTuples.contains(keyVar)) {
                    foundTuple = innerTuples;
                }
                else if (outerTuples.contains(keyVar)) {
                    foundTuple = outerTuples;
                }
            }
            if (foundTuple == null) {
                return false;
            }
            // Check that the key-variable belongs to the set of tuples
            if (!foundTuple.contains(keyVar)) {
                return false;
            }
        }

        // Operation can be pushed
        return true;
    }

    private boolean addEQMappings(Expression joinPred, Map eqMappings) {
        switch (joinPred.getExpressionKind()) {
            case Expression.FIRSTORDER: {
            FirstOrderExpression fe = (FirstOrderExpression) joinPred;
            List args = fe.getArguments();
            Operator op = fe.getOperator();

            if (op == CompilerConstants.BOOLEFFVALUE) {
                // Boolean wrappers are not important
                return addEQMappings((Expression) args.get(0), eqMappings); }
            if (op.getKind() == Operator.KIND_BASE_OPERATOR
                && ((BaseOperator) op).getOperator() == BaseOperator.OperationKind.EQ) {
                // Detected binary eq over two variables, simply add the
                // simple mapping
                Expression leftMapping = (Expression) args.get(0);
                Expression rightMapping = (Expression) args.get(1);
                if (leftMapping.getExpressionKind() != Expression.VARIABLE_REF
                    || ((VariableRef) leftMapping).getVariableKind() != Variable.LET) {
                    return false;
                }
                if (rightMapping.getExpressionKind() != Expression.VARIABLE_REF
                    || ((VariableRef) rightMapping).getVariableKind() != Variable.LET) {
                    return false;
                }
                Variable leftVar = ((VariableRef) leftMapping).getVariable();
                Variable rightVar = ((VariableRef) rightMapping).getVariable();
                addEQMapping(eqMappings, leftVar, rightVar);
                addEQMapping(eqMappings, rightVar, leftVar);
                return true;
            }
            else if (op == CompilerConstants.AND) {
                Iterator iter = args.iterator();
                while (iter.hasNext()) {
                    if (!addEQMappings((Expression) iter.next(), eqMappings)) {
                        return false;
                }
                }
                return true;
            }
            return false; }

        default: { return false; }
        }
    }

    private void addEQMapping(Map mappings, Variable var1, Variable var2) {
		Set mapping = (Set) mappings.get(var1);
		if (mapping == null) {
			mapping = new HashSet();
			mappings.put(var1, mapping);
	}
         	mapping.add(var2);
}

    private VariablePathStepMapping buildVariablePathStepMapping(Expression matchee) {
        switch (matchee.getExpressionKind()) {
            case Expression.FIRSTORDER: {
            FirstOrderExpression opExpr = (FirstOrderExpression) matchee;
            List args = opExpr.getArguments();

            // Check if the operator is a dataExtractionOperator
            if (opExpr.getOperator() == CompilerConstants.DATA) {
                // Just take into account the inner expression
                return buildVariablePathStepMapping((Expression) args.get(0));
            }
            break; }
            case Expression.MATCH: {
            MatchExpression matchExpr = (MatchExpression) matchee;
            // Only a name test can be turned into a path step
            QNameToken name = matchExpr.getNodeTest().getNameTest().asQName();
            if (name == null) {
                return null;
            }
            Expression item = matchExpr.getItem();
            if (item.getExpressionKind() == Expression.FIRSTORDER) {
                FirstOrderExpression fcall = (FirstOrderExpression) item;
                Operator iteratorOp = fcall.getOperator();
                if (iteratorOp == CompilerConstants.CHILDREN || iteratorOp == CompilerConstants.ATTRIBUTES) {
                    Expression iteratorInput = (Expression) fcall.getArguments().get(0);
                    VariablePathStepMapping inputVPSM = buildVariablePathStepMapping(iteratorInput);
                    if (inputVPSM == null) {
                        return null;
                    }
                    inputVPSM.m_steps.add(iteratorOp == CompilerConstants.CHILDREN
                            ? new IdentityConstraint.PathStep(IdentityConstraint.PathStep.CHILD_AXIS, name)
                            : new IdentityConstraint.PathStep(IdentityConstraint.PathStep.ATTRIBUTE_AXIS, name));
                    return inputVPSM;
                }
            }

            return null; }
            case Expression.VARIABLE_REF: {
            VariableRef varRef = (VariableRef) matchee;
            Variable baseVar = varRef.getVariable();
            switch (baseVar.getVariableKind()) {
                case Variable.FOR: {
                    return new VariablePathStepMapping((ForLetVariable) baseVar, new ArrayList()); }
                case Variable.LET: {
                    return buildVariablePathStepMapping(((ForLetVariable) baseVar).getSequence()); }
        }
            break; }
        }
        return null;
    }

    private boolean computeKeys(Context ctx, List orderClauses, int maxClausePos, Set keySet) {
        // Go through all the clauses up to the maxClausePos position
        for (int clausePos = 0; clausePos <= maxClausePos; clausePos++) {
            // Consider only the for and join clauses
            Clause clause = (Clause) orderClauses.get(clausePos);
            switch (clause.getKind()) {
                case Clause.FOR_CLAUSE: {
                    ForLetVariable fVar = ((ForClause) clause).getForVariable();
                    Expression valExpr = fVar.getSequence();
                    if (valExpr.getExpressionKind() != Expression.FIRSTORDER) {
                        return false;
                }
                    FirstOrderExpression funCall = (FirstOrderExpression) valExpr;
                    Operator fn = funCall.getOperator();
                    if (fn.getAnnotation() == null
                        || (fn.getAnnotation().getType() != 2 && fn.getAnnotation().getType() != 8)) {
                        return false;
        }

                    // Get the identity constraint of the operator
                    IdentityConstraint key = ctx.getConstraintManager().getIdentityConstraint(fn.getName().getURI());
                    // Transform key constraint fields to a sequence path map
                    Iterator keyFields = key.getFields().iterator();
                    while (keyFields.hasNext()) {
                        keySet.add(new VariablePathStepMapping(fVar, (List) keyFields.next()));
                    }
                    break; }
                case Clause.JOIN_CLAUSE: {
                    JoinClause joinClause = (JoinClause) clause;
                    if (!computeKeys(ctx, joinClause.getClauses(), joinClause.getClauses().size() - 1, keySet)) {
                        return false;
        }
                    break; }
            }
        }
        return true;
    }

    private static class VariablePathStepMapping {
        ForLetVariable m_var;

        List m_steps;

        VariablePathStepMapping(ForLetVariable var, List steps) {
            m_var = var;
            m_steps = steps;
        }

        public boolean equals(Object obj) {
            if (obj instanceof VariablePathStepMapping) {
                VariablePathStepMapping other = (VariablePathStepMapping) obj;
                return m_var.equals(other.m_var) && m_steps.equals(other.m_steps);
            }
            else {
                return false;
            }
        }

        public int hashCode() {
            return m_var.hashCode() + m_steps.hashCode();
        }

        public String toString() {
            return "Variable: " + m_var + " Steps: " + m_steps;
        }
    }
}
