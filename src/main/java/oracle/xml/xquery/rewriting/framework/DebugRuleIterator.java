/*
 * Rewrites an expression tree until no rule changes it, and times and logs each pass. The
 * constructor splits the rules into top-down and bottom-up arrays. Each pass starts at the root
 * held in OptimizerData and, at every node, runs the top-down rules, then recurses into the
 * children, then runs the bottom-up rules. Every non-null rule result bumps the shared change
 * count, and passes repeat until one records no change.
 */
package oracle.xml.xquery.rewriting.framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.util.StopWatch;

/**
 * Fixpoint driver that times and logs each pass. Only the first pass uses the full rule set,
 * including run-once rules.
 */
class DebugRuleIterator extends SingletonRuleIterator {

  /**
   * These are the full rule sets, used on the first pass; the N arrays below leave out run-once
   * rules for later passes.
   */
  private final Rule[] _preRules0;
  private final Rule[] _postRules0;
  private final Rule[] _preRulesN;
  private final Rule[] _postRulesN;

  public DebugRuleIterator( List<Rule> rules ) {
    // The list must be non-empty, since get(0) throws on an empty list.
    super( rules.get( 0 ) );
    final List<Rule> pre0 = new ArrayList<Rule>();
    final List<Rule> post0 = new ArrayList<Rule>();

    // A rule that reports both directions goes into both arrays.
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

    // The run-once rules are removed only after the first-pass arrays were copied, so those arrays
    // keep them.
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

  public void process( OptimizerData optimizerData ) throws XQueryException {

    StopWatch stopWatch = null;

    optimizerLogger.fine( "Starting iterator " + this );
    stopWatch = new StopWatch();
    stopWatch.start();

    int tc = 0;
    // Seeds the change count so the loop body runs at least once.
    optimizerData.setExpressionChange();

    while ( optimizerData.getExpressionChangeCount() > 0 ) {
      optimizerData.resetExpressionChange();
      // iterate is used on the first pass and iterateN on later passes, so run-once rules run
      // only once.
      optimizerData.setExpression( tc == 0 ? iterate( optimizerData ) : iterateN( optimizerData ) );
      tc++;
      stopWatch.stop();
      optimizerLogger.finer( "Completed iteration: " + tc + " time: " + stopWatch.getElapsedTime() + " changes: " + optimizerData
          .getExpressionChangeCount() );
      stopWatch.start();
    }

    optimizerLogger.finer( optimizerData.getExpression().toString() );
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

    // top down pass
    for ( Rule r : pre ) {
      // Each rule sees the result of the rules before it. At the root there is no parent to patch,
      // so the replacement is stored straight into OptimizerData.
      if ( ( n = r.rewritePre( optimizerData, l ) ) != null ) {
        optimizerData.setExpressionChange();
        optimizerData.setExpression( n );
        l = n;
      }
    }

    // pass down to sub expressions
    final List<Expression> subExpressions = l.getChildren();
    // c is read once, after the top-down rules ran, so the loop walks the children of the node as
    // rewritten.
    final int c = subExpressions.size();
    for ( int i = 0; i < c; i++ ) {
      iterateNested( optimizerData, l, subExpressions.get( i ), pre, post );
    }

    // bottom up pass
    for ( Rule r : post ) {

      if ( ( n = r.rewritePost( optimizerData, l ) ) != null ) {
        optimizerData.setExpressionChange();
        optimizerData.setExpression( n );
        l = n;
      }
    }

    return l;
  }

  private static void iterateNested( final OptimizerData optimizerData, final Expression parent, Expression l,
      final Rule[] pre, final Rule[] post ) throws XQueryException {

    Expression n;

    // top down pass
    for ( Rule r : pre ) {
      // A non-null result counts as a change even when the rule returned the same node, but only a
      // different node is swapped into the parent.
      if ( ( n = r.rewritePre( optimizerData, l ) ) != null ) {
        optimizerData.setExpressionChange();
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
      iterateNested( optimizerData, l, subExpressions.get( i ), pre, post );
    }

    // bottom up pass
    for ( Rule r : post ) {
      if ( ( n = r.rewritePost( optimizerData, l ) ) != null ) {
        optimizerData.setExpressionChange();
        if ( l != n ) {
          parent.replaceChild( l, n );
          l = n;
        }
      }
    }
  }
}
