/*
 * Builds XQueryType values from atomic types with of, alternateOf and sequenceOf, then checks what
 * each reports as its quantifier, prime type and tree shape. It then checks subtyping,
 * intersections and casts between them. The intersections are judged by which types fall under the
 * result, not by the shape of its tree.
 */
package oracle.xml.xquery.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The type trees that static typing rests on: quantifiers and prime types of starred, optional,
 * repeated, alternative and sequenced types, subtyping between them, and castability.
 */
public class TypeNodeTest
{
  @Test
  public void quantifiersAndPrimeTypes()
  {
    // of wraps a prime type with a quantifier, which quantifier and primeType then report back
    // unchanged.
    XQueryType star = XQueryType.of(XQueryType.INTEGER, XQueryType.QUANT_STAR);
    XQueryType plus = XQueryType.of(XQueryType.INTEGER, XQueryType.QUANT_PLUS);
    assertEquals(XQueryType.QUANT_STAR, star.quantifier());
    assertEquals(XQueryType.QUANT_PLUS, plus.quantifier());
    assertEquals(XQueryType.QUANT_QUES, XQueryType.INTEGER_QUES.quantifier());
    assertEquals(XQueryType.INTEGER, star.primeType());
    assertEquals(XQueryType.INTEGER, plus.primeType());

    XQueryType alt = XQueryType.alternateOf(XQueryType.INTEGER, XQueryType.STRING);
    assertEquals(XQueryType.QUANT_ONE, alt.quantifier());
    XQueryType seq = XQueryType.sequenceOf(XQueryType.INTEGER, XQueryType.STRING);
    // A two-member sequence reports QUANT_PLUS, and its prime type is the alternation of its
    // members, so together they widen it to (integer | string)+.
    assertEquals(XQueryType.QUANT_PLUS, seq.quantifier());
    assertEquals(alt, seq.primeType());
    XQueryType optionalStar = XQueryType.alternateOf(star, XQueryType.EMPTY_SEQ);
    // Adding the empty sequence as an alternative to a starred type leaves its quantifier at star.
    assertEquals(XQueryType.QUANT_STAR, optionalStar.quantifier());
    // A quantified type is not a binary node in the tree; an alternation is.
    assertFalse(XQueryTypeNode.Kind.isBinary(star.asTree()));
    assertTrue(XQueryTypeNode.Kind.isBinary(alt.asTree()));
  }

  @Test
  public void subtyping()
  {
    XQueryType star = XQueryType.of(XQueryType.INTEGER, XQueryType.QUANT_STAR);
    XQueryType plus = XQueryType.of(XQueryType.INTEGER, XQueryType.QUANT_PLUS);
    assertTrue(XQueryType.INTEGER.isSubtypeOf(XQueryType.DECIMAL));
    assertFalse(XQueryType.DECIMAL.isSubtypeOf(XQueryType.INTEGER));
    // One-or-more integers fall under zero-or-more, but not the reverse.
    assertTrue(plus.isSubtypeOf(star));
    assertFalse(star.isSubtypeOf(plus));
    assertTrue(XQueryType.EMPTY_SEQ.isSubtypeOf(star));

    XQueryType alt = XQueryType.alternateOf(XQueryType.INTEGER, XQueryType.STRING);
    assertTrue(XQueryType.INTEGER.isSubtypeOf(alt));
    assertFalse(alt.isSubtypeOf(XQueryType.INTEGER));
    // An alternation of two atomic types falls under anyAtomicType, because each of its members
    // does.
    assertTrue(alt.isSubtypeOf(XQueryType.ANYATOMICTYPE));
  }

  @Test
  public void typesRebuiltFromAutomata()
  {
    // the intersection of two unions is worked out on automata, and the result's tree is rebuilt
    // from the automaton
    XQueryType a = XQueryType.alternateOf(XQueryType.INTEGER,
        XQueryType.alternateOf(XQueryType.STRING, XQueryType.BOOLEAN));
    XQueryType b = XQueryType.alternateOf(XQueryType.DATE,
        XQueryType.alternateOf(XQueryType.BOOLEAN, XQueryType.INTEGER));
    // The unions share only integer and boolean, so boolean falls under the result while string,
    // which only a has, does not.
    XQueryType both = a.intersect(b);
    assertFalse(both.equals(XQueryType.EMPTY_SEQ));
    assertEquals(XQueryType.QUANT_ONE, both.quantifier());
    assertTrue(XQueryType.BOOLEAN.isSubtypeOf(both));
    assertFalse(XQueryType.STRING.isSubtypeOf(both));

    // (integer | (string, boolean))*, string, date: a state loops on itself and is reached back
    // from the state eliminated when the tree is rebuilt
    XQueryType loop = XQueryType.of(XQueryType.alternateOf(XQueryType.INTEGER,
        XQueryType.sequenceOf(XQueryType.STRING, XQueryType.BOOLEAN)), XQueryType.QUANT_STAR);
    XQueryType c = XQueryType.sequenceOf(loop, XQueryType.sequenceOf(XQueryType.STRING,
        XQueryType.alternateOf(XQueryType.DATE, XQueryType.INTEGER)));
    XQueryType d = XQueryType.sequenceOf(loop, XQueryType.sequenceOf(XQueryType.STRING,
        XQueryType.alternateOf(XQueryType.DATE, XQueryType.BOOLEAN)));
    XQueryType isd = XQueryType.sequenceOf(XQueryType.INTEGER,
        XQueryType.sequenceOf(XQueryType.STRING, XQueryType.DATE));
    // Only date is shared by (date | integer) and (date | boolean), so c ∩ d is loop, string,
    // date. Then integer, string, date fits it: the loop takes the integer, and the prefix date is
    // the same on both sides.
    assertTrue(XQueryType.sequenceOf(XQueryType.DATE, isd)
        .isSubtypeOf(XQueryType.sequenceOf(XQueryType.DATE, c.intersect(d))));
  }

  @Test
  public void castability()
  {
    // strings and untyped values cast through their lexical form to any atomic type
    assertTrue(XQueryType.STRING.isCastableTo(XQueryType.DATE, false));
    assertTrue(XQueryType.UNTYPEDATOMIC.isCastableTo(XQueryType.DOUBLE, false));
    assertTrue(XQueryType.INTEGER.isCastableTo(XQueryType.STRING, false));
    assertTrue(XQueryType.INTEGER.isCastableTo(XQueryType.DECIMAL, false));
    // Boolean has no cast to date.
    assertFalse(XQueryType.BOOLEAN.isCastableTo(XQueryType.DATE, false));
    // No cast to xs:anyAtomicType is allowed, even from an atomic value such as a date.
    assertFalse(XQueryType.DATE.isCastableTo(XQueryType.ANYATOMICTYPE, false));
  }
}
