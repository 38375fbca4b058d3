/*
 * Calls DoubleCast and FloatCast directly, doCast on typed atomic tokens and fromString on lexical
 * forms, checking the value returned and FORG0001 for forms that are not numbers.
 */
package oracle.xml.xquery.runtime.typing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.TokenFactory;

import org.junit.Test;

/**
 * The casts to xs:double and xs:float that numeric comparison and arithmetic promote their
 * operands with: conversion by value, by lexical form, and the refused forms.
 */
public class NumericCastTest
{
  private static final TokenFactory TF = BasicTokenFactory.INSTANCE;

  /**
   * Casts to xs:double and unwraps the primitive; a result of another token kind fails the cast.
   */
  private static double dbl(AtomicToken t) throws XQueryException
  {
    return ((DoubleToken)DoubleCast.doCast(t, TF)).getDoubleValue();
  }

  @Test
  public void castsToDouble() throws XQueryException
  {
    AtomicToken d = TF.createDouble(2.5);
    // A value already xs:double comes back as the very same token.
    assertSame(d, DoubleCast.doCast(d, TF));
    assertEquals(7.0, dbl(TF.createInteger(7L)), 0);
    assertEquals(0.1, dbl(TF.createDecimal(new BigDecimal("0.1"))), 0);
    assertEquals(1.0, dbl(TF.createBoolean(true)), 0);
    assertEquals(0.25, dbl(TF.createFloat(0.25)), 0);
    // The surrounding spaces are accepted and the exponent form is read: -1.5E3 is -1500.
    assertEquals(-1.5e3, dbl(TF.createString(" -1.5E3 ")), 0);
    // The lexical INF is accepted from an untyped atomic value just as from a string.
    assertTrue(Double.isInfinite(dbl(TF.createUntypedAtomic("INF"))));
    assertTrue(Double.isNaN(((DoubleToken)DoubleCast.fromString("NaN", TF)).getDoubleValue()));

    try {
      // A comma is no decimal separator in the lexical form, so the cast must fail.
      DoubleCast.fromString("1,5", TF);
      fail("not a double");
    } catch (XQueryException expected) {
      assertEquals("FORG0001", expected.getQName().getName());
    }
  }

  @Test
  public void castsToFloat() throws XQueryException
  {
    // a double narrows to the nearest float
    FloatToken f = (FloatToken)FloatCast.doCast(TF.createDouble(0.1), TF);
    // 0.1 is inexact in both types; the double rounds to the nearest float, which is the float
    // literal 0.1f exactly.
    assertEquals(0.1f, f.getFloatValue(), 0f);
    assertEquals(3f, ((FloatToken)FloatCast.doCast(TF.createInteger(3L), TF)).getFloatValue(), 0f);
    assertEquals(Float.NEGATIVE_INFINITY,
                 ((FloatToken)FloatCast.fromString("-INF", TF)).getFloatValue(), 0f);
    try {
      // A string that is no number fails with the same code as for xs:double.
      FloatCast.doCast(TF.createString("abc"), TF);
      fail("not a float");
    } catch (XQueryException expected) {
      assertEquals("FORG0001", expected.getQName().getName());
    }
  }
}
