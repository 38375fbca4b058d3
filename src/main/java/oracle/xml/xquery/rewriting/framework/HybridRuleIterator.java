/*
 * Rewrites an expression tree until no rule changes it, using the same top-down, children,
 * bottom-up walk as DebugRuleIterator but without timing or logging. The first pass uses every
 * rule, and later passes leave out run-once rules. A local flag is threaded through the recursion,
 * and the shared change count is raised at most once per pass, at the root.
 */
package oracle.xml.xquery.rewriting.framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;

class HybridRuleIterator extends SingletonRuleIterator {

  private final Rule[] _preRules0;
  private final Rule[] _postRules0;
  private final Rule[] _preRulesN;
  private final Rule[] _postRulesN;

  public HybridRuleIterator( List<Rule> rules ) {
    // The list must be non-empty, since get(0) throws on an empty list.
    super( rules.get( 0 ) );
    final List<Rule> pre0 = new ArrayList<Rule>();
    final List<Rule> post0 = new ArrayList<Rule>();

    for ( Rule r : rules ) {
      if ( r.isTopDown() ) {
        pre0.add( r );
      }
      if ( r.isBottomUp() ) {
        post0.add( r );
      }
    }

    _preRules0 = pre0.toArray( new Rule[pre0.size()] );
    _postRules0 = post0.toArray( new Rule[post0.size()] );

    for ( Iterator<Rule> i = pre0.iterator(); i.hasNext(); ) {
      final Rule r = i.next();
      if ( r.isRunOnce() ) {
        i.remove();
      }
    }

    for ( Iterator<Rule> i = post0.iterator(); i.hasNext(); ) {
      final Rule r = i.next();
      if ( r.isRunOnce() ) {
        i.remove();
      }
    }

    _preRulesN = pre0.toArray( new Rule[pre0.size()] );
    _postRulesN = post0.toArray( new Rule[post0.size()] );
  }

  public String toString() {
    return "{" + this.getClass() + ": pre=" + Arrays.asList( _preRules0 ) + " post=" + Arrays.asList( _postRules0 ) + "}";
  }

  public final void process( OptimizerData optimizerData ) throws XQueryException {
    // Clears any count left in the shared OptimizerData. The first pass then runs whatever the
    // count was.
    optimizerData.resetExpressionChange();
    optimizerData.setExpression( iterate( optimizerData ) );
    // Each pass raises the count to at most 1, so the loop stops after the first pass in which
    // every rule returned null.
    while ( optimizerData.getExpressionChangeCount() > 0 ) {
      optimizerData.resetExpressionChange();
      optimizerData.setExpression( iterateN( optimizerData ) );
    }
  }

  public final Expression iterate( final OptimizerData optimizerData ) throws XQueryException {
    return iterate( optimizerData, _preRules0, _postRules0 );
  }

  public final Expression iterateN( final OptimizerData optimizerData ) throws XQueryException {
    return iterate( optimizerData, _preRulesN, _postRulesN );
  }

  private static Expression iterate( final OptimizerData optimizerData, final Rule[] pre, final Rule[] post )
      throws XQueryException {

    Expression l = optimizerData.getExpression();
    Expression n;
    boolean change = false;

    // top down pass
    for ( Rule r : pre ) {
      if ( ( n = r.rewritePre( optimizerData, l ) ) != null ) {
        change = true;
        optimizerData.setExpression( n );
        l = n;
      }
    }

    // pass down to sub expressions
    final List<Expression> subExpressions = l.getChildren();
    final int c = subExpressions.size();
    for ( int i = 0; i < c; i++ ) {
      // The flag is passed in and returned so that a change deep in the tree reaches the root.
      change = iterateNested( optimizerData, l, subExpressions.get( i ), pre, post, change );
    }

    // bottom up pass
    for ( Rule r : post ) {

      if ( ( n = r.rewritePost( optimizerData, l ) ) != null ) {
        change = true;
        optimizerData.setExpression( n );
        l = n;
      }
    }

    // The count is raised once per pass, not once per rewrite.
    if ( change ) {
      optimizerData.setExpressionChange();
    }

    return l;
  }

  private static boolean iterateNested( final OptimizerData optimizerData, final Expression parent, Expression l,
      final Rule[] pre, final Rule[] post, boolean change ) throws XQueryException {

    Expression n;

    // top down pass
    for ( Rule r : pre ) {
      if ( ( n = r.rewritePre( optimizerData, l ) ) != null ) {
        change = true;
        // The same node returned still counts as a change, but only a different node replaces the
        // child in its parent.
        if ( l != n ) {
          parent.replaceChild( l, n );
          l = n;
        }
      }
    }

    // pass down to sub expressions
    final List<Expression> subExpressions = l.getChildren();
    final int c = subExpressions.size();
    for ( int i = 0; i < c; i++ ) {
      change = iterateNested( optimizerData, l, subExpressions.get( i ), pre, post, change );
    }

    // bottom up pass
    for ( Rule r : post ) {
      if ( ( n = r.rewritePost( optimizerData, l ) ) != null ) {
        change = true;
        if ( l != n ) {
          parent.replaceChild( l, n );
          l = n;
        }
      }
    }

    return change;
  }
}
