/*
 * Checks the compiler's expression category rules: the assertions over sets of categories, the
 * subcategory relation, and the categories computed for a map under the update profile and for a
 * set expression under the scripting profile. The assertion helpers report a violation by throwing
 * InvalidCategoryException, which assertInvalid expects. The last test routes errors to a
 * listener, so a failed category check returns false instead of throwing.
 */
package oracle.xml.xquery.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.xdbc.Context;

import org.junit.Test;

public class ExpressionCategoryTest {

    /**
     * Runs r and fails the test unless it throws InvalidCategoryException; any other exception
     * escapes and also fails the test.
     */
    private static void assertInvalid(Runnable r) {
        try {
            r.run();
            fail("expected InvalidCategoryException");
        } catch (ExpressionCategory.InvalidCategoryException expected) {
        }
    }

    @Test
    public void categoryRules() {
        // {UPDATING, VACUOUS} passes against S_UPDATING_VACUOUS, but replacing VACUOUS with SIMPLE
        // makes the same check throw.
        ExpressionCategory.assertCategory(EnumSet.of(ExpressionCategory.UPDATING, ExpressionCategory.VACUOUS),
            ExpressionCategory.S_UPDATING_VACUOUS);
        assertInvalid(new Runnable() { public void run() {
            ExpressionCategory.assertCategory(EnumSet.of(ExpressionCategory.UPDATING, ExpressionCategory.SIMPLE),
                ExpressionCategory.S_UPDATING_VACUOUS);
        }});
        assertInvalid(new Runnable() { public void run() {
            // assertNoCategory throws when the category lies in the given set, as SEQUENTIAL does
            // in S_UPDATING_SEQUENTIAL.
            ExpressionCategory.assertNoCategory(ExpressionCategory.SEQUENTIAL, ExpressionCategory.S_UPDATING_SEQUENTIAL);
        }});
        // within one of the two sets, but not within either alone
        ExpressionCategory.assertCategoryAlt(EnumSet.of(ExpressionCategory.SIMPLE, ExpressionCategory.SEQUENTIAL),
            ExpressionCategory.S_SIMPLE_UPDATING, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
        assertInvalid(new Runnable() { public void run() {
            // UPDATING with SEQUENTIAL fits neither alternative set as a whole, so this call
            // throws.
            ExpressionCategory.assertCategoryAlt(EnumSet.of(ExpressionCategory.UPDATING, ExpressionCategory.SEQUENTIAL),
                ExpressionCategory.S_SIMPLE_UPDATING, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
        }});

        // assertNotMixed returns the dominant category: SIMPLE with UPDATING gives UPDATING, and
        // SIMPLE alone gives SIMPLE.
        assertEquals(ExpressionCategory.UPDATING,
            ExpressionCategory.assertNotMixed(EnumSet.of(ExpressionCategory.SIMPLE, ExpressionCategory.UPDATING)));
        assertEquals(ExpressionCategory.SIMPLE,
            ExpressionCategory.assertNotMixed(EnumSet.of(ExpressionCategory.SIMPLE)));
        assertInvalid(new Runnable() { public void run() {
            // UPDATING together with SEQUENTIAL is a mix the method rejects.
            ExpressionCategory.assertNotMixed(EnumSet.of(ExpressionCategory.UPDATING, ExpressionCategory.SEQUENTIAL));
        }});

        // VACUOUS lies under both SIMPLE and UPDATING, but SIMPLE does not lie under UPDATING.
        assertTrue(ExpressionCategory.VACUOUS.isSubCategoryOf(ExpressionCategory.SIMPLE));
        assertTrue(ExpressionCategory.VACUOUS.isSubCategoryOf(ExpressionCategory.UPDATING));
        assertFalse(ExpressionCategory.SIMPLE.isSubCategoryOf(ExpressionCategory.UPDATING));
    }

    /** 'for $x in .. return delete node $x' stays updating after the translation to a map. */
    @Test
    public void mapHasTheCategoryOfItsFunction() {
        Context ctx = new Context(Context.staticContext);
        // The context gets the update profile before any expression is built from it.
        ctx.setLanguageProfile(LanguageProfile.UPDATE_FACILITY);
        // x ranges over the constant 1; the map body deletes the node x refers to, and that
        // updating body makes the map UPDATING.
        ForLetVariable x = new ForLetVariable(ctx,
            new ConstantExpression(ctx, BasicTokenFactory.INSTANCE.createInteger(1L)), Variable.FOR);
        assertEquals(ExpressionCategory.UPDATING,
            new MapExpression(ctx, x, null, new DeleteExpression(ctx, x.createRef(ctx))).getCategory());
    }

    /** Scripting: assigning an updating value is SXST0002; the checker reports it as a failed check. */
    @Test
    public void checkerReportsUpdatingAssignment() throws XQueryException {
        Context ctx = new Context(Context.staticContext);
        ctx.setLanguageProfile(LanguageProfile.SCRIPTING_EXTENSION);
        // Errors are collected instead of thrown, so categoryCheck can return false and the test
        // can then look at the single reported error.
        final List<XQueryException> errors = new ArrayList<XQueryException>();
        ctx.setExceptionListener(new XQueryExceptionListener() {
            public void giveException(XQueryException e) {
                errors.add(e);
            }
        });
        MutableVariable x = new MutableVariable(ctx, BasicTokenFactory.INSTANCE.createQName("x"));
        // x is made assignable, so the only fault in the second set expression is the updating
        // value it assigns.
        x.setAssignable(true);

        Expression simpleSet = new SetExpression(ctx, x,
            new ConstantExpression(ctx, BasicTokenFactory.INSTANCE.createInteger(1L)));
        // Assigning a plain constant passes the check, and the set expression's category is
        // SEQUENTIAL.
        assertTrue(ExpressionCategoryChecker.categoryCheck(simpleSet));
        assertEquals(ExpressionCategory.SEQUENTIAL, simpleSet.getCategory());

        Expression updatingSet = new SetExpression(ctx, x,
            new DeleteExpression(ctx, x.createRef(ctx)));
        // Assigning a delete expression fails the check, and the listener receives exactly one
        // error.
        assertFalse(ExpressionCategoryChecker.categoryCheck(updatingSet));
        assertEquals(1, errors.size());
        assertEquals("SXST0002", errors.get(0).getQName().getName());
    }
}
