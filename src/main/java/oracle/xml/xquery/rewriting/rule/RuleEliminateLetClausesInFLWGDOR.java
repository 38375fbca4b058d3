/*
 * Inlines the let clauses of a FLWGDOR expression. Each let variable judged inlinable is mapped in
 * a Substitution to a copy of its bound sequence, and its clause is removed. Later clauses, join
 * expressions and finally the return expression are then rewritten through that mapping. Join
 * clauses are walked by recursion with a mapping seeded from the outer one.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.LetClause;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateLetClausesInFLWGDOR extends AbstractTopDownRule
{
	/**
	 * When true, every let clause is inlined whatever its use count or cost, and several lets may
	 * be inlined in one pass.
	 */
	protected final boolean m_forSDOAnalysis;
	protected final boolean m_foldMultipleVariableOccurrences;
	public RuleEliminateLetClausesInFLWGDOR() { this(false, true); }
	public RuleEliminateLetClausesInFLWGDOR(boolean forSDOAnalysis) { this(forSDOAnalysis, true); }
	public RuleEliminateLetClausesInFLWGDOR(boolean forSDOAnalysis, boolean foldMultipleVariableOccurrences)
	{
		m_forSDOAnalysis = forSDOAnalysis;
		m_foldMultipleVariableOccurrences = foldMultipleVariableOccurrences;
	}

	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.FLWGDOR)
			return fail(0);
		GeneralFLWGDORExpression gfe = (GeneralFLWGDORExpression) expression;
		Substitution s = new Substitution();
		// -1 marks the top-level clause list; nested join lists receive the index of their
		// top-level join clause instead.
		eliminateLetClausesInClauseList(gfe, -1, gfe.getClauses(), s);
		// An empty Substitution means no let was inlined and nothing was copied, so the tree is
		// left as it was.
		if(!s.isEmpty())
		{
			gfe.setReturn(gfe.getReturn().copy(s));
			return pass(0, gfe);
		}
		else
			return fail(1);
	}
	
	private void eliminateLetClausesInClauseList(GeneralFLWGDORExpression flwgdor, int parentIndex, List<Clause> clauses, Substitution result)
	{
		for(int i = 0; i < clauses.size(); i++)
		{
			/*
			 * Outside SDO analysis, a let clause is only inlined while
			 * nothing has been substituted yet.
			 */
			Clause clause = clauses.get(i);
			if((m_forSDOAnalysis || result.isEmpty()) && clause.getKind() == Clause.LET_CLAUSE)
			{
				LetClause lc = (LetClause) clause;
				if(canInlineLetClause(lc, flwgdor, i, parentIndex))
				{
					ForLetVariable flv = lc.getLetVariable();
					// The sequence is copied through the mapping built so far, so a let bound to
					// an earlier inlined variable receives that variable's expression.
					result.put(flv, flv.getSequence().copy(result));
					// Decrementing i makes the next pass revisit this position, which now holds
					// the following clause.
					clauses.remove(i--);
					continue;
				}
			}
			else if(clause.getKind() == Clause.JOIN_CLAUSE)
			{
				// The nested list works on its own copy seeded with the outer mapping, and its new
				// entries are merged back so later outer clauses also see them.
				Substitution inner = new Substitution();
				inner.putAll(result);

				JoinClause jc = (JoinClause) clause;
				eliminateLetClausesInClauseList(flwgdor, parentIndex>=0 ? parentIndex : i, jc.getClauses(), inner);
				result.putAll(inner);
				if(!result.isEmpty())
					jc.setJoinExpression(jc.getJoinExpression().copy(result));
				continue;
			}
			// Clauses after an inlined let, including lets that were not inlined, are copied with
			// the mapping so they no longer refer to removed variables.
			if(!result.isEmpty())
				clauses.set(i, clause.copy(result, result));
		}			
	}

	protected boolean canInlineLetClause(LetClause clause, GeneralFLWGDORExpression gfe, int index, int parentIndex)
	{
		if(m_forSDOAnalysis) // Just for SDOAnalysis
			return true;	 // Inline everything
		ForLetVariable flv = clause.getLetVariable();
		// A count of 0 allows inlining, 1 goes through the cost checks below, and any other count
		// is treated as several uses.
		int cUses = gfe.computeOccurences(flv, 2);
		if(cUses==0)
			return true;
		Expression sequence = flv.getSequence();
		/*
		 * Never inline variables that create new IDs.
		 */
		if(sequence.createsNewIDs())
			return false;
		if(cUses == 1)
		{
			if(XQRL.INLINE_SINGLE_EXPENSIVE_LETS_INTO_LOOPS)
				return true;
			if(!CompilerTools.containsExpensiveFunctions(sequence))
				return true;
			// An expensive sequence used once is inlined only if usesInsideLoop finds no such use
			// from the clause after the let, or from the enclosing top-level join for nested
			// lists.
			return !gfe.usesInsideLoop(flv, parentIndex >= 0 ? parentIndex : index + 1);
		}
		else
		{
			// Several uses are folded only when folding is enabled and the sequence has no
			// expensive functions.
			return m_foldMultipleVariableOccurrences && !CompilerTools.containsExpensiveFunctions(sequence);
		}
	}
}
