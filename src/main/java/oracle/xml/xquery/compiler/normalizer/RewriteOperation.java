package oracle.xml.xquery.compiler.normalizer;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConvertSimpleOperandExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.TypeMatchExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;

/**
 * One normalization step for one kind of expression (the Normalize* classes): it makes the
 * implicit operations of the language explicit (atomization, conversion of untyped operands,
 * type matches against declared and required types, effective boolean values). The helpers
 * here build those wrappers, each marked as a normalization product so it is not normalized
 * again.
 */
public abstract class RewriteOperation {

	protected RewriteOperation() {
		super();
	}

	/**
	 * Normalizes expr. Returns the expression that replaces it (expr itself when changed in
	 * place), or null when nothing was changed. elim and to_rpt are the pass's own state and may
	 * be null.
	 */
	abstract Expression execute(Expression expr, Object elim, Object to_rpt,
			NormalizerData exec) throws XQueryException;

	/** The location of expr, or of its parent when expr has none. */
	static XQuerySourceLocation getSourceLocation(Expression expr, Expression parent) {
		XQuerySourceLocation loc = expr.getSourceLocation();
		// parent must be non-null whenever expr has no location.
		return (loc != null) ? loc : parent.getSourceLocation();
	}

	/** fn:data(expr). */
	static Expression atomize(Expression expr, XQuerySourceLocation loc) {
		Expression data = new FirstOrderExpression(expr.getContext(), CompilerConstants.DATA,
				CollectionTools.newList(expr));
		// mark flags the wrapper, so XQueryNormalizer does not rewrite it again.
		return mark(data, loc);
	}

	/**
	 * A type match of expr against type; optimistic defers the static part of the check to run
	 * time.
	 */
	static Expression typeMatch(Expression expr, XQueryType type, boolean optimistic,
			XQuerySourceLocation loc) {
		TypeMatchExpression tm = new TypeMatchExpression(expr.getContext(), expr, type);
		// true defers the static part of the match to run time; false checks it at compile time.
		tm.setForceOptimisticTypeCheck(optimistic);
		return mark(tm, loc);
	}

	/** A type match that reports error (static, type and occurrence) when it fails. */
	static Expression typeMatch(Expression expr, XQueryType type, boolean optimistic,
			XQuerySourceLocation loc, XQueryException error) {
		// This cast holds because typeMatch returns the TypeMatchExpression it built.
		TypeMatchExpression tm = (TypeMatchExpression) typeMatch(expr, type, optimistic, loc);
		tm.setErrors(error);
		return tm;
	}

	/** Casts every xs:untypedAtomic item of the (atomic) sequence expr to type. */
	static Expression convertSimpleOperand(Expression expr, XQueryType type,
			XQuerySourceLocation loc) {
		return mark(new ConvertSimpleOperandExpression(expr.getContext(), expr, type), loc);
	}

	/** for $i in expr return $i cast as type: casts every item of the (atomic) sequence. */
	static Expression castSequence(Expression expr, XQueryType type, XQuerySourceLocation loc) {
		ForLetVariable item = new ForLetVariable(expr.getContext(), expr, Variable.FOR);
		item.setSourceLocation(loc);
		// The cast reads the loop variable, not expr, so expr is evaluated only once, as the for
		// sequence.
		Expression cast = mark(new CastExpression(expr.getContext(), item.createRef(expr.getContext(), loc),
				type), loc);
		List<GeneralFLWGDORExpression.Clause> clauses = new ArrayList<GeneralFLWGDORExpression.Clause>(1);
		clauses.add(new GeneralFLWGDORExpression.ForClause(item, null));
		return mark(new GeneralFLWGDORExpression(expr.getContext(), clauses, cast), loc);
	}

	/**
	 * The variable a for or let clause binds (given by a reference) gets its sequence matched
	 * against its declared type: each item for a for variable, the whole sequence for a let.
	 * Returns the new sequence, or null when the variable declares no type or is done already.
	 */
	static Expression normalizeVariable(Expression varRef, Expression parent) {
		Variable v = ((VariableRef) varRef).getVariable();
		// Only for and let variables carry a sequence to match; other variables are left alone.
		if (!(v instanceof ForLetVariable))
			return null;
		ForLetVariable var = (ForLetVariable) v;
		XQueryType declared = var.getDeclaredType();
		Expression seq = var.getSequence();
		// An annotated sequence has already been wrapped, so a second call does not add a second
		// match.
		if (declared == null || NormalizeAnnotation.isSet(seq))
			return null;
		XQueryType required = declared;
		// A for variable binds one item at a time, so the whole sequence is matched with a starred
		// quantifier. For example, "for $x as xs:integer in E" matches E against xs:integer*.
		if (var.getVariableKind() == Variable.FOR)
			required = XQueryType.of(declared.primeType(),
					XQueryType.quantifierProduct(declared.quantifier(), XQueryType.QUANT_STAR));
		// This match is not optimistic: its static part is checked at compile time.
		Expression matched = typeMatch(seq, required, false, getSourceLocation(seq, parent));
		var.setSequence(matched);
		return matched;
	}

	private static Expression mark(Expression e, XQuerySourceLocation loc) {
		e.setSourceLocation(loc);
		// The annotation makes XQueryNormalizer.normalize return these wrappers without rewriting
		// them again.
		NormalizeAnnotation.set(e);
		return e;
	}
}
