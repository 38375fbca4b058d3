package oracle.xml.xquery.operators;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ExpressionCategoryChecker;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.normalizer.NormalizerData;
import oracle.xml.xquery.compiler.normalizer.XQueryNormalizer;
import oracle.xml.xquery.compiler.parser.DeclarationDependencyChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.rewriting.framework.OptimizerFactory;
import oracle.xml.xquery.update.compiler.UVMRoutineTypeChecker;
import oracle.xml.xquery.update.compiler.UVMSemanticChecker;
import oracle.xml.xquery.update.compiler.XQSENormalizer;
import oracle.xml.xquery.xdbc.Context;

/**
 * Runs the compilation phases over the declarations of a prolog: normalization, semantic
 * (category and dependency) checks, type checks and optimization of global variables and
 * functions. Errors go to the exception listener of the declaring context; each phase tells
 * whether it met any, and functions with errors are marked so that later phases skip them.
 */
public class ModuleBuilder {

    private final boolean m_federationMode;
    private final TypeChecker m_typeChecker;

    /**
     * @param federationMode whether function bodies are optimized for data services
     * @param typeChecker the type checker of the statement
     */
    public ModuleBuilder(boolean federationMode, TypeChecker typeChecker) {
        m_federationMode = federationMode;
        m_typeChecker = typeChecker;
    }

    public boolean normalizeGlobalVariables(UserProlog prolog) throws XQueryException {
        boolean ok = true;
        for (ForLetVariable var : prolog.getGlobalVariables()) {
            Expression seq = var.getSequence();
            // A global variable without a defining expression is not normalized.
            if (seq == null) {
                continue;
            }
            try {
                Expression normalized = XQueryNormalizer.normalize(seq);
                if (var.getDeclaredType() != null) {
                    // With a declared type, the normalized value is then coerced to that type.
                    normalized = XQueryNormalizer.normalizeToDeclaredTypeImpl(normalized, var.getDeclaredType(), false);
                }
                var.setSequence(normalized);
            } catch (XQueryException e) {
                // The failing variable keeps its earlier sequence, and the other variables are
                // still normalized.
                ok = false;
                report(seq.getContext(), seq, e);
            }
        }
        return ok;
    }

    /**
     * Normalizes the bodies of the user defined functions (coerced to their declared return
     * type) and the scripting routines of the prolog.
     */
    public boolean normalizeFunctions(UserProlog prolog) throws XQueryException {
        boolean ok = true;
        for (UserDefinedFunction udf : prolog.getUserDefinedFunctions()) {
            Expression body = udf.getParsedBody();
            try {
                // The return type guides the normalizer, then the result is coerced to it.
                Expression normalized = XQueryNormalizer.normalize(body, new NormalizerData(udf.getReturnType(), false));
                normalized = XQueryNormalizer.normalizeToDeclaredTypeImpl(normalized, udf.getReturnType(), false);
                udf.setNormalizedBody(normalized);
            } catch (XQueryException e) {
                ok = false;
                // Semantic checks and optimization skip a function marked this way. Its normalized
                // body is not set here.
                udf.setHasErrors(true);
                report(body.getContext(), body, e);
            }
        }
        for (Routine routine : prolog.getXQSERoutines()) {
            XQSEImplementationDetails details = (XQSEImplementationDetails) routine.getImplementationDetails();
            XQSENormalizer normalizer = new XQSENormalizer();
            // A fresh normalizer for each routine. Its result is read only when it reports
            // success.
            if (normalizer.normalizeUVMRoutine(details.getParsedRoutine())) {
                details.setNormalizedRoutine(normalizer.getNormalizedRoutine());
            } else {
                details.setHasErrors(true);
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Category-checks the (normalized) global variable definitions and records what each one
     * depends on for the cycle check.
     */
    public boolean semanticCheckGlobalVariables(UserProlog prolog, DeclarationDependencyChecker depChecker)
    throws XQueryException {
        boolean ok = true;
        for (ForLetVariable var : prolog.getGlobalVariables()) {
            Expression seq = var.getSequence();
            // A variable without a sequence is not category checked, but it is still recorded for
            // the cycle check with no expression.
            if (seq != null) {
                ok &= ExpressionCategoryChecker.categoryCheck(seq);
            }
            depChecker.addGlobalVariable(var, seq);
        }
        for (ExternalVariable var : prolog.getExternalVariables()) {
            // External variables have no definition, so they depend on nothing.
            depChecker.addGlobalVariable(var, null);
        }
        return ok;
    }

    /**
     * Category-checks the normalized function bodies and routines and records what each
     * function depends on for the cycle check.
     */
    public boolean semanticCheckFunctions(UserProlog prolog, DeclarationDependencyChecker depChecker)
    throws XQueryException {
        boolean ok = true;
        for (UserDefinedFunction udf : prolog.getUserDefinedFunctions()) {
            Expression body = udf.getNormalizedBody();
            // A function that failed earlier or has no normalized body counts as an error again
            // and is left out of the dependency check.
            if (udf.hasErrors() || body == null) {
                ok = false;
                continue;
            }
            // || short-circuits, so the declared category is checked only after the category check
            // passes.
            if (!ExpressionCategoryChecker.categoryCheck(body) || !checkDeclaredCategory(udf, body)) {
                udf.setHasErrors(true);
                ok = false;
            }
            // Recorded even when a category check failed.
            depChecker.addFunction(udf, body);
        }
        for (Routine routine : prolog.getXQSERoutines()) {
            ok &= UVMSemanticChecker.semanticCheck(routine);
            // Routines are recorded with no body expression, so their own calls add no
            // dependencies.
            depChecker.addFunction(routine, null);
        }
        for (Routine routine : prolog.getExternalFunctions()) {
            depChecker.addFunction(routine, null);
        }
        return ok;
    }

    /**
     * The body of an updating function is updating or vacuous (XUST0002), that of a simple one
     * simple or vacuous (XUST0001).
     */
    private static boolean checkDeclaredCategory(UserDefinedFunction udf, Expression body)
    throws XQueryException {
        // Categories other than UPDATING and SIMPLE pass unchecked.
        ExpressionCategory cat = body.getCategory();
        XQueryException e = null;
        if (udf.getCategory() == ExpressionCategory.UPDATING
            && cat != ExpressionCategory.UPDATING && cat != ExpressionCategory.VACUOUS) {
            e = XQueryUpdateException.XUST0002.create(body.getSourceLocation());
        } else if (udf.getCategory() == ExpressionCategory.SIMPLE
            && cat != ExpressionCategory.SIMPLE && cat != ExpressionCategory.VACUOUS) {
            e = XQueryUpdateException.XUST0001.create(body.getSourceLocation());
        }
        // The error is reported, not thrown. The false return tells the caller.
        if (e != null) {
            report(body.getContext(), body, e);
        }
        return e == null;
    }

    public boolean typeCheckGlobalVariables(UserProlog prolog) throws XQueryException {
        boolean ok = true;
        for (ForLetVariable var : prolog.getGlobalVariables()) {
            if (var.getSequence() != null) {
                ok &= m_typeChecker.typeCheck(var.getSequence());
            }
        }
        return ok;
    }

    public boolean typeCheckFunctions(UserProlog prolog) throws XQueryException {
        boolean ok = true;
        for (UserDefinedFunction udf : prolog.getUserDefinedFunctions()) {
            // Each check runs whatever the earlier ones returned, so all type errors get reported.
            ok &= m_typeChecker.typeCheck(udf);
        }
        // One routine checker, sharing the statement's type checker, serves all routines.
        UVMRoutineTypeChecker routineChecker = new UVMRoutineTypeChecker(m_typeChecker);
        for (Routine routine : prolog.getXQSERoutines()) {
            ok &= routineChecker.typeCheck(routine);
        }
        return ok;
    }

    /**
     * Gives every sound user defined function that has none yet its optimized body, made from a
     * copy of the normalized body (the inlining rules copy the normalized body).
     */
    public void optimizeFunctions(UserProlog prolog) throws XQueryException {
        OptimizerFactory factory = OptimizerFactory.getInstance();
        for (UserDefinedFunction udf : prolog.getUserDefinedFunctions()) {
            // Already optimized functions are skipped, so a second call leaves the earlier results
            // as they are.
            if (udf.hasErrors() || udf.getNormalizedBody() == null || udf.getOptimizedBody() != null) {
                continue;
            }
            // Sequential functions, and every function in debugger mode, get the sequential
            // optimizer. Otherwise LD is used in federation mode and CORE outside it.
            Optimizer.Kind kind = udf.getCategory() == ExpressionCategory.SEQUENTIAL
                    || udf.getNormalizedBody().getContext().isDebuggerMode()
                ? Optimizer.Kind.SEQUENTIAL
                : (m_federationMode ? Optimizer.Kind.LD : Optimizer.Kind.CORE);
            // The normalized body itself never goes to the optimizer, so it stays as normalized.
            udf.setOptimizedBody(factory.createOptimizer(kind).optimizeExpression(udf.getNormalizedBody().copy()));
        }
    }

    private static void report(Context context, Expression expr, XQueryException e) throws XQueryException {
        // A location the exception already has is kept. Only a missing one is filled from the
        // expression.
        if (e.getSourceLocation() == null) {
            e.setSourceLocation(expr.getSourceLocation());
        }
        // If the listener throws, the phase ends at once. Otherwise the caller's loop goes on with
        // the next declaration.
        context.getExceptionListener().giveException(e);
    }
}
