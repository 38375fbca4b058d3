/*
 * Normalizes the four basic update expressions by wrapping their target, and sometimes a second
 * operand, in type matches. execute dispatches on the update kind to one helper per kind. Each
 * helper works out a source location, builds the wrapped expression and puts it in place of the
 * old child with replaceChild. The expression is changed in place and returned.
 */
package oracle.xml.xquery.compiler.normalizer;

import oracle.xml.xquery.compiler.BasicUpdatingExpression;
import oracle.xml.xquery.compiler.DeleteExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.InsertExpression;
import oracle.xml.xquery.compiler.RenameExpression;
import oracle.xml.xquery.compiler.ReplaceExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.types.XQueryType;

public final class NormalizeBasicUpdateExpr extends RewriteOperation {

	@Override
	Expression execute(Expression expr, Object elim, Object to_rpt,
			NormalizerData exec) throws XQueryException {
		BasicUpdatingExpression updating = (BasicUpdatingExpression) expr;
		// Each case casts to the matching subclass. A kind with no case falls to the default
		// branch and throws IllegalStateException.
		switch (updating.getBasicUpdatingExpressionKind()) {
		case RENAME:
			normalizeRenameExpr((RenameExpression) updating);
			break;
		case DELETE:
			normalizeDeleteExpr((DeleteExpression) updating);
			break;
		case INSERT:
			normalizeInsertExpr((InsertExpression) updating);
			break;
		case REPLACE:
			normalizeReplaceExpr((ReplaceExpression) updating);
			break;
		default:
			throw new IllegalStateException();
		}

		return updating;
	}

	private void normalizeInsertExpr(InsertExpression updating) {
		Expression target = updating.getTarget();
		final XQueryUpdateException err;
		// The target choice only picks the error code passed to typeMatch. The three INTO variants
		// share XUTY0005, BEFORE and AFTER share XUTY0006, and any other choice throws.
		switch (updating.getTargetChoice()) {
		case INTO:
		case INTO_AS_LAST:
		case INTO_AS_FIRST:
			err = XQueryUpdateException.XUTY0005;
			break;
		case BEFORE:
		case AFTER:
			err = XQueryUpdateException.XUTY0006;
			break;
		default:
			throw new IllegalStateException(
					String.valueOf(updating.getTargetChoice()));
		}
		XQuerySourceLocation ref_loc = getSourceLocation(target, updating);
		Expression typematch = typeMatch(target, XQueryType.NODE_QUES, false,
				ref_loc, err);
		// The insert target is matched against NODE_QUES, zero or one node, whatever the choice
		// was.
		updating.replaceChild(target, typematch);
	}

	private void normalizeReplaceExpr(ReplaceExpression updating) {
		// target expression must evaluate to zero or one node
		Expression target = updating.getTarget();
		XQuerySourceLocation ref_loc = getSourceLocation(target, updating);
		Expression targetexp = typeMatch(target, XQueryType.NODE_QUES, false,
				ref_loc, XQueryUpdateException.XUTY0008);
		updating.replaceChild(target, targetexp);

		// if replace operation is done along the value of the node, the
		// matching expression must be converted to string. it must be
		// a singleton atomic value.
		if (updating.isValueOf()) {
			Expression ref_with = updating.getWith();
			ref_loc = getSourceLocation(ref_with, updating);
			// The with operand is read again from updating rather than from ref_with, which at
			// this point holds only the same child. It is then atomized and cast to STRING before
			// it replaces the old child.
			ref_with = atomize(updating.getWith(), ref_loc);
			ref_with = RewriteOperation.castSequence(ref_with,
					XQueryType.STRING, ref_loc);
			updating.replaceChild(updating.getWith(), ref_with);
		}
	}

	private void normalizeDeleteExpr(DeleteExpression updating) {
		// the target expression must evaluate to zero or more nodes
		Expression target = updating.getTarget();
		XQuerySourceLocation target_loc = getSourceLocation(target, updating);
		Expression typematch = typeMatch(target, XQueryType.NODE_STAR, false,
				target_loc, XQueryUpdateException.XUTY0007);
		updating.replaceChild(target, typematch);
	}

	private void normalizeRenameExpr(RenameExpression updating) {
		// the target must evaluate to zero or one target node.
		Expression target = updating.getTarget();
		XQuerySourceLocation target_loc = getSourceLocation(target, updating);
		// Rename uses NODE_QUES with XUTY0012, while delete uses NODE_STAR with XUTY0007.
		Expression typematch = typeMatch(target, XQueryType.NODE_QUES, false,
				target_loc, XQueryUpdateException.XUTY0012);
		updating.replaceChild(target, typematch);

		// the name expression is atomized and matched against
		// untypedAtomic, string or QName
		Expression name = updating.getName();
		XQuerySourceLocation name_loc = getSourceLocation(name, updating);
		name = atomize(name, name_loc);
		Expression nameexpr = name;
		// This typeMatch call gets no update error code, unlike the target match above.
		typematch = typeMatch(nameexpr, XQueryType.UNTYPEDATOMIC_STRING_QNAME,
				false, name_loc);
		// updating.getName() still returns the original child here, because only the local
		// variable was reassigned. That makes it the right key for replaceChild.
		updating.replaceChild(updating.getName(), typematch);
	}

}
