/*
 * Serves as the base for insert, rename, delete and replace expressions, whose category is always
 * UPDATING and whose type is the empty sequence. Whether they are allowed depends on the context's
 * language profile. Plain XPath and XQuery reject them, the scripting extension rejects sequential
 * children, and the update facility requires simple or vacuous children. getCategoryNoCache checks
 * children only when debug category inference is on and reports violations as internal errors.
 * categoryCheckNoCache always checks and reports them as static errors.
 */
package oracle.xml.xquery.compiler;

import java.util.EnumSet;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * Base class for update expressions
 */
public abstract class BasicUpdatingExpression
extends Expression {

	public static enum Kind { INSERT, RENAME, DELETE, REPLACE };
	private final Kind m_kind;

	protected BasicUpdatingExpression(Context ctx, Kind kind) {
		super(ctx, Expression.BASICUPDATING);
		m_kind = kind;
	}

	public Kind getBasicUpdatingExpressionKind() {
		return m_kind;
	}

	public abstract Expression getTarget();

	@Override
	public ExpressionCategory getCategoryNoCache() {
      LanguageProfile lp = this.m_ctx.getLanguageProfile();
	  switch (lp) {
	  case XPATH:
	  case XQUERY:
	      // For XPath or XQuery this path throws an internal state error naming the source
	      // location; the checked path reports a static error instead.
	      throw new IllegalStateException(String.valueOf(lp) + " at " + getSourceLocation());
	  case SCRIPTING_EXTENSION:
	    if (XQRL.DEBUG_CATEGORY_INFERENCE) {
	      try {
	         ExpressionCategory.assertNoCategory(
	             ExpressionCategory.getCategory(getChildren()), 
	             ExpressionCategory.S_SEQUENTIAL);
	      }
	      catch (ExpressionCategory.InvalidCategoryException exc) {
	          throw exc.asInternalException(getSourceLocation());
	      }
	    }
	    return ExpressionCategory.UPDATING;
	  case UPDATE_FACILITY:
	    if (XQRL.DEBUG_CATEGORY_INFERENCE) {
	      try {
	         ExpressionCategory.assertCategory(
	             ExpressionCategory.getCategory(getChildren()), 
	             ExpressionCategory.S_SIMPLE_VACUOUS);
	      }
	      catch (ExpressionCategory.InvalidCategoryException exc) {
	          throw exc.asInternalException(getSourceLocation());
	      }
	    }
	    return ExpressionCategory.UPDATING;
	  default:
	      throw new IllegalStateException(String.valueOf(lp));
	  }
	}

    @Override
    protected ExpressionCategory categoryCheckNoCache()
    throws XQueryException {
    	// Child categories are collected before the profile switch, so the children are checked
    	// even when the profile then rejects the expression.
    	EnumSet<ExpressionCategory> c = ExpressionCategory.checkCategory(getChildren());
        LanguageProfile lp = this.m_ctx.getLanguageProfile();
        switch (lp) {
        case XPATH:
        case XQUERY:
            // In XPath and XQuery all update statements are illegal.
            throw XQueryStaticException.BAD_EXPR_CATEGORY.create(getSourceLocation(),
            		ExpressionCategory.UPDATING, "");
        case SCRIPTING_EXTENSION:
			try {
				ExpressionCategory.assertNoCategory(c, ExpressionCategory.S_SEQUENTIAL);
			}
			catch (ExpressionCategory.InvalidCategoryException ex) {
				// A sequential child inside an updating expression is reported as SXST0002 at this
				// expression's location.
				throw XQueryScriptingException.SXST0002.create(getSourceLocation());
			}
        	break;
        case UPDATE_FACILITY:
			try {
				ExpressionCategory.assertCategory(c, ExpressionCategory.S_SIMPLE_VACUOUS);
			}
			catch (ExpressionCategory.InvalidCategoryException ex) {
				// Under the update facility, any child that is not simple or vacuous yields
				// XUST0001 at this expression's location.
				throw XQueryUpdateException.XUST0001.create(getSourceLocation());
			}
          break;
        default:
            throw new IllegalStateException(String.valueOf(lp));
        }
        return ExpressionCategory.UPDATING;
    }

	@Override
	protected XQueryType returnTypeNoCache(boolean typeFlag) {
		return XQueryType.EMPTY_SEQ;
	}
}
