/*
 * Infers the expression category of a function call from the categories of its arguments, with
 * rules that depend on the call's language profile. CategoryCheckInterface pairs a plain
 * inference, getCategory, with categoryCheck, which by default returns the same result.
 * Concatenate overrides both. Its getCategory only infers, and reports a bad mix of argument
 * categories as an internal error only when category-inference debugging is on. Its categoryCheck
 * always checks and turns a bad mix into an update or scripting static error.
 */
package oracle.xml.xquery.operators;

import java.util.EnumSet;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;

public final class PolymorphicCategoryFunctions {

	private PolymorphicCategoryFunctions(){}
	
	/**
	 * Implementations must supply getCategory; categoryCheck is the hook for also validating the
	 * call, and throws XQueryException where that validation fails.
	 */
	public static abstract class CategoryCheckInterface {
		public abstract ExpressionCategory getCategory(FirstOrderExpression fnCall);
		public ExpressionCategory categoryCheck(FirstOrderExpression fnCall) throws XQueryException {
			return getCategory(fnCall);
		}
	}
	
	public static final class Concatenate extends CategoryCheckInterface {
		
		@Override
		public ExpressionCategory getCategory(FirstOrderExpression fnCall) {
			LanguageProfile lp = fnCall.getContext().getLanguageProfile();
			// XPath and plain XQuery calls are always SIMPLE, whatever their arguments.
			switch (lp) {
				case XPATH:
				case XQUERY: {
					// S_SIMPLE
					return ExpressionCategory.SIMPLE;
				}
				case UPDATE_FACILITY: {
					final List<Expression> args = fnCall.getArguments();
					// Zero arguments give VACUOUS, and a single argument passes its own category
					// through unchanged.
					switch (args.size()) {
						case 0: {
							return ExpressionCategory.VACUOUS;
						}
						case 1: {
							// returns the category of the single argument
							return args.get(0).getCategory();
						}
						default: {
							// For example, argument categories {UPDATING, VACUOUS} give UPDATING,
							// {VACUOUS} alone gives VACUOUS, and {SIMPLE, VACUOUS} breaks out to
							// the SIMPLE returned at the end.
							final EnumSet<ExpressionCategory> categories = ExpressionCategory.getCategory(args);
							if (categories.contains(ExpressionCategory.UPDATING)) {
								// This check runs only with category-inference debugging on, and a
								// failure is raised as an internal error rather than a static one.
								if (XQRL.DEBUG_CATEGORY_INFERENCE) {
									try {
										ExpressionCategory.assertCategory(categories, ExpressionCategory.S_UPDATING_VACUOUS);
									} catch (ExpressionCategory.InvalidCategoryException e) {
										throw e.asInternalException(fnCall.getSourceLocation());
									}
								}
								return ExpressionCategory.UPDATING;
							}
							if (categories.size() == 1 && categories.contains(ExpressionCategory.VACUOUS)) {
								return ExpressionCategory.VACUOUS;
							}
							break;
						}
					}
					break;
				}
				case SCRIPTING_EXTENSION: {
					final List<Expression> args = fnCall.getArguments();
					switch (args.size()) {
						// Unlike the update profile, an empty argument list here is SIMPLE rather
						// than VACUOUS.
						case 0: {
							return ExpressionCategory.SIMPLE;
						}
						case 1: {
							// returns the category of the single argument
							return args.get(0).getCategory();
						}
						default: {
							if (XQRL.DEBUG_CATEGORY_INFERENCE) {
								try {
									final EnumSet<ExpressionCategory> categories = ExpressionCategory.getCategory(args);
									if (categories.contains(ExpressionCategory.UPDATING)) {
										ExpressionCategory.assertCategory(categories, ExpressionCategory.S_SIMPLE_UPDATING);
									}
									if (categories.contains(ExpressionCategory.SEQUENTIAL)) {
										ExpressionCategory.assertCategory(categories, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
									}
								} catch (ExpressionCategory.InvalidCategoryException e) {
									throw e.asInternalException(fnCall.getSourceLocation());
								}
							}
							// The first argument that is SEQUENTIAL or UPDATING decides, so
							// arguments SIMPLE, UPDATING, SEQUENTIAL give UPDATING; if none is,
							// the call is SIMPLE.
							for (Expression arg : args) {
								switch (arg.getCategory()) {

								case SEQUENTIAL:
									return ExpressionCategory.SEQUENTIAL;
								
								case UPDATING:
									return ExpressionCategory.UPDATING;

									default:
									break;
								}
								
							}
							break;
						}
					}
					break;
				}
				// Any profile not handled above is rejected with IllegalStateException.
				default: {
					throw new IllegalStateException(String.valueOf(lp));
				}
			}
			// S_SIMPLE
			return ExpressionCategory.SIMPLE;
		}
		
		@Override
		public ExpressionCategory categoryCheck(FirstOrderExpression fnCall) throws XQueryException {
			LanguageProfile lp = fnCall.getContext().getLanguageProfile();
			switch (lp) {
				case XPATH:
				case XQUERY: {
					// S_SIMPLE
					return ExpressionCategory.SIMPLE;
				}
				case UPDATE_FACILITY: {
					final List<Expression> args = fnCall.getArguments();
					switch (args.size()) {
						case 0: {
							return ExpressionCategory.VACUOUS;
						}
						case 1: {
							// returns the category of the single argument
							return args.get(0).getCategory();
						}
						default: {
							final EnumSet<ExpressionCategory> categories = ExpressionCategory.getCategory(args);
							// A mix of argument categories not allowed by S_UPDATING_VACUOUS is
							// reported to the user as XUST0001.
							if (categories.contains(ExpressionCategory.UPDATING)) {
								try {
									ExpressionCategory.assertCategory(categories, ExpressionCategory.S_UPDATING_VACUOUS);
								} catch (ExpressionCategory.InvalidCategoryException e) {
									throw XQueryUpdateException.XUST0001.create(fnCall.getSourceLocation(), new Object[0]);
								}
								return ExpressionCategory.UPDATING;
							}
							if (categories.size() == 1 && categories.contains(ExpressionCategory.VACUOUS)) {
								return ExpressionCategory.VACUOUS;
							}
							// S_SIMPLE
							return ExpressionCategory.SIMPLE;
						}
					}
				}
				case SCRIPTING_EXTENSION: {
					final List<Expression> args = fnCall.getArguments();
					switch (args.size()) {
						case 0: {
							return ExpressionCategory.SIMPLE;
						}
						case 1: {
							// returns the category of the single argument
							return args.get(0).getCategory();
						}
						default: {
							try {
								final EnumSet<ExpressionCategory> categories = ExpressionCategory.getCategory(args);
								// UPDATING is tested before SEQUENTIAL, and each is returned only
								// if its assert accepts the whole set of argument categories; a
								// rejected set becomes SXST0002.
								if (categories.contains(ExpressionCategory.UPDATING)) {
									ExpressionCategory.assertCategory(categories, ExpressionCategory.S_SIMPLE_UPDATING);
									return ExpressionCategory.UPDATING;
								}
								if (categories.contains(ExpressionCategory.SEQUENTIAL)) {
									ExpressionCategory.assertCategory(categories, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
									return ExpressionCategory.SEQUENTIAL;
								}
								// S_SIMPLE
								return ExpressionCategory.SIMPLE;
								
							} catch (ExpressionCategory.InvalidCategoryException e) {
								throw XQueryScriptingException.SXST0002.create(fnCall.getSourceLocation(), new Object[0]);
							}
						}
					}
				}
				default: {
					throw new IllegalStateException(String.valueOf(lp));
				}
			}
		}
	}
}
