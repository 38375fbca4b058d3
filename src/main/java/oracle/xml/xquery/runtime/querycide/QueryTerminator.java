package oracle.xml.xquery.runtime.querycide;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Holds a death reason and provides the ability to register arbitrary
 * {@link oracle.xml.xquery.runtime.querycide.Mortal}
 * instances that die together with this terminator.
 */
public final class QueryTerminator implements Mortal
{
  private XQueryException m_die;  // Reason for death. nullable reference
  private List<Mortal> m_moribund = new ArrayList<Mortal>(); 

  /**
   * Registers a Mortal with this terminator.
   * If this terminator is already dead, the mortal dies immediately.
   */
  public synchronized void register(Mortal sequence)
  {
    if (DEBUG.TRACE_REGISTRATION)
      System.out.println("Registered with '" + this + "'");
    
    // A mortal registered after death is killed at once with the stored reason and is not kept in
    // the list.
    if (m_die != null) sequence.die(m_die);  
    else m_moribund.add(sequence);
  }
  
  /** Checks if this terminator is dead */
  public synchronized boolean isDead()
  {
    return m_die != null;
  }
  
  /** Kills this terminator and all registered mortals. */
  public synchronized void die(XQueryException m_die)
  {
    // The first reason wins and later calls do nothing, so each mortal dies at most once.
    if (this.m_die != null) return;
    this.m_die = m_die;
    if (DEBUG.TRACE_DYING) System.out.println(toString());
    // A SecurityException from one mortal is swallowed so that the rest still die. Any other
    // exception stops the loop.
    for (Mortal m: m_moribund)
      try { m.die(this.m_die); }
      catch (SecurityException e) {}
  }
  
  public synchronized String toString()
  {
    StringBuilder report = new StringBuilder();
    report.append("QueryTerminator(").append(hashCode()).append(") { ");
    // Only nested terminators are printed, which gives the tree of terminators.
    for (Mortal sq: m_moribund)
    {
      if (sq instanceof QueryTerminator) 
      {
        report.append(((QueryTerminator)sq).toString());
        report.append(' ');                    
      }
    }
    report.append('}');
    return report.toString();
  }
}
