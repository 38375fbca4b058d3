/*
 * Walks the clauses of a FLWGDOR expression and normalizes each one in place. For and let clauses
 * go through normalizeVariable on a fresh reference to their variable. A where condition is
 * wrapped in an effective-boolean-value call. Group-by sequences, distinct-by expressions and
 * order-by expressions are atomized, converted toward STRING and then type-matched. The expression
 * is returned only if some clause reported a change.
 */
package oracle.xml.xquery.compiler.normalizer;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.xdbc.Context;

final class NormalizeFLWGDORExpr extends RewriteOperation {

	@Override
	Expression execute(Expression expr, Object elim, Object to_rpt,
			NormalizerData exec) {
		GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
		final Context xdbc_context = flwgdor.getContext();
		boolean changed_expr = false;
		for (GeneralFLWGDORExpression.Clause clause : flwgdor.getClauses()) {
			boolean changed = false;
			switch (clause.getKind()) {
			case GeneralFLWGDORExpression.Clause.FOR_CLAUSE: // for clause
				// Here changed is true only when normalizeVariable returns non-null.
				Expression var = normalizeVariable(((GeneralFLWGDORExpression.ForClause) clause)
						.getForVariable().createRef(xdbc_context), flwgdor);
				changed = (var != null);
				break;
			case GeneralFLWGDORExpression.Clause.LET_CLAUSE: // let clause
				var = normalizeVariable(((GeneralFLWGDORExpression.LetClause) clause)
						.getLetVariable().createRef(xdbc_context), flwgdor);
				changed = (var != null);
				break;
			case GeneralFLWGDORExpression.Clause.WHERE_CLAUSE: // where clause
				GeneralFLWGDORExpression.WhereClause where = (GeneralFLWGDORExpression.WhereClause) clause;
				Expression condition = where.getExpression();
				// force sequence of length one
				XQuerySourceLocation cond_loc = getSourceLocation(
						condition, flwgdor);
				// The where condition becomes a single BOOLEFFVALUE call with the condition as its
				// only argument. That forces one boolean per tuple, and the call keeps the
				// condition's source location.
				condition = new FirstOrderExpression(condition.getContext(),
						CompilerConstants.BOOLEFFVALUE,
						CollectionTools.newList(condition));
				condition.setSourceLocation(cond_loc);
				// don't wrap again when this function is called again
				NormalizeAnnotation.set(condition);
				where.setExpression(condition);
				changed = true;
				break;
			case GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE: // group by clause
				GeneralFLWGDORExpression.GroupbyClause aclause = (GeneralFLWGDORExpression.GroupbyClause) clause;
				List var_list = aclause.getGroupbyVariables();
				// The sequence of each group-by variable is atomized, converted toward STRING, and
				// matched against ANYATOMICTYPE_QUES. That allows zero or one atomic key per
				// variable.
				for (int i = 0, max = var_list.size(); i < max; ++i) {
					ForLetVariable vv = (ForLetVariable) var_list.get(i);

					Expression vvv = vv.getSequence();
					XQuerySourceLocation src = getSourceLocation(vvv, flwgdor);
					vvv = atomize(vvv, src);
					vvv = convertSimpleOperand(vvv, XQueryType.STRING, src);
					vvv = typeMatch(vvv, XQueryType.ANYATOMICTYPE_QUES, false,
							src);
					vv.setSequence(vvv);
				}
				changed = true;
				break;
			case GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE: // distinct by clause
				GeneralFLWGDORExpression.DistinctbyClause dclause = (GeneralFLWGDORExpression.DistinctbyClause) clause;
				List expr_list = dclause.getDistinctbyExpressions();
				// Distinct-by expressions follow the same three steps as group by. They are
				// replaced in the list by index, so the list keeps its size and order.
				for (int i = 0, max = expr_list.size(); i < max; ++i) {
					Expression ee = (Expression) expr_list.get(i);
					XQuerySourceLocation src = getSourceLocation(ee, flwgdor);
					ee = atomize(ee, src);
					ee = convertSimpleOperand(ee, XQueryType.STRING, src);
					ee = typeMatch(ee, XQueryType.ANYATOMICTYPE_QUES, false,
							src);
					expr_list.set(i, ee);
				}
				changed = true;
				break;
			case GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE: // order by clause
				GeneralFLWGDORExpression.OrderbyClause oclause = (GeneralFLWGDORExpression.OrderbyClause) clause;
				expr_list = oclause.getOrderingExpressions();
				for (int i = 0, max = expr_list.size(); i < max; ++i) {
					Expression oexpr = (Expression) expr_list.get(i);
					XQuerySourceLocation src = getSourceLocation(oexpr, flwgdor);
					oexpr = atomize(oexpr, src);
					oexpr = convertSimpleOperand(oexpr, XQueryType.STRING, src);
					// Order-by keys must match SORTABLE_QUES, a stricter target than the
					// ANYATOMICTYPE_QUES used for grouping and distinct.
					oexpr = typeMatch(oexpr, XQueryType.SORTABLE_QUES, false,
							src);
					expr_list.set(i, oexpr);
				}
				changed = true;
				break;
			}
			// A clause kind with no case leaves changed false.
			changed_expr |= changed;
		}
		// A null result means no clause changed. This happens, for example, when every clause is a
		// for or let clause whose normalizeVariable returned null. A single where, group by,
		// distinct by or order by clause always gives a non-null result.
		return (changed_expr == true) ? flwgdor : null;
	}
}
