/*
 * Runs an interactive console debugger for XQuery: the engine calls enter, exit and step as a
 * query runs, and the class mirrors the engine's call frames on its own stack, replacing the top
 * entry with each newly reported position. On a step that should pause, getInput clears the
 * screen, redraws the chosen sections and the source around the current line, then reads commands
 * from standard input until one resumes the query. Pausing is decided by shared fields:
 * breakpoints always pause, runUntilBreak skips every other step, and stepOverLine with
 * stepOverFrame skip steps until execution leaves that line in that frame or a shallower one.
 * Module source is read once through a ModuleFileResolver and kept in a cache.
 */
package oracle.xml.xquery.tests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQStackTraceElement;
import javax.xml.xquery.XQStackTraceVariable;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQDebugListener;
import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xqjimpl.OXQCDebugStackTraceElement;

/**
 * This class is an example of how to write an interactive shell debugger for XQuery by
 * using the Oracle XQuery API extensions for debugging.
 */
public class ShellDebugger extends OXQDebugListener
{
  /**
   * A breakpoint is a module location, which may be null, paired with a 1-based line number.
   */
  private static class Breakpoint extends Pair<String, Integer>
  {
    public Breakpoint(String moduleLocation, Integer line)
    {
      super( moduleLocation, line );
    }

  }

  /**
   * Screen sections that the display command toggles on and off.
   */
  private static enum Display {VARS, NS, STACK, BREAKS, HIGHLIGHT};

  /**
   * Starts with STACK and VARS switched on by the constructor.
   */
  private Set<Display> displayToggle = new HashSet<Display>();

  /**
   * ANSI terminal escape sequences for markers, colours and clearing the screen; the output
   * assumes a terminal that interprets them.
   */
  private static final String ESC_DOT = (char)27 + "[31m" + (char)27 + "[1m" + "*" + (char)27 + "[0m";
  private static final String ESC_START_BGCOLOR = (char)27 + "[47m";
  private static final String ESC_END_BGCOLOR = (char)27 + "[49m";
  private static final String ESC_CLEAR_SCREEN = (char)27 + "[2J";
  private static final String ESC_START_BLUE_TEXT = (char)27 + "[34m" + (char)27 + "[1m";
  private static final String ESC_END_BLUE_TEXT = (char)27 + "[0m";

  private static final int MAX_VALUE_LENGTH = 100; /* don't display big objects in full */

  private static final PrintStream out = System.out;
  private static final InputStream in = System.in;

  /**
   * Set by the run command and cleared when a breakpoint is hit; while true, step returns without
   * pausing.
   */
  boolean runUntilBreak = false;

  Set<Breakpoint> breakPoints = new HashSet<Breakpoint>();
  ModuleFileResolver resolver;
  /**
   * Mirror of the engine's call frames: enter pushes, exit pops, and step replaces the top entry
   * with the latest position.
   */
  UnsyncStack<XQStackTraceElement> stack = new UnsyncStack<XQStackTraceElement>();
  /**
   * Index into stack of the frame shown on screen; reset to the top on every callback and moved by
   * the stack command, -1 while the stack is empty.
   */
  int currentFrame = -1;
  /**
   * Line and frame recorded by 'o'; -1 in both means no step-over is active.
   */
  int stepOverLine = -1;
  int stepOverFrame = -1;
  /**
   * Module source text by location, so each module is resolved once.
   */
  Map<String, String> sourceCache = new HashMap<String, String>();
  // One reader for all prompts: a reader per prompt would lose the input it buffered past its line.
  final BufferedReader reader = new BufferedReader( new InputStreamReader( in ) );

  /**
   * Half the height of the source window, read from the debugger.lines system property and
   * defaulting to 14; ',' and '.' shrink and grow it by one.
   */
  int sourceWindowSize = Integer.getInteger("debugger.lines", 14);

  public ShellDebugger( ModuleFileResolver resolver )
  {
    super();
    this.resolver = resolver;
    displayToggle.add( Display.STACK );
    displayToggle.add( Display.VARS );
  }

  @Override
  public void enter( XQStackTraceElement element ) throws XQException {
    // Entering a call never pauses here; the new frame becomes the selected one.
    stack.push( element );
    currentFrame = stack.size() - 1;
    if ( stepOverLine != -1 ) {
      return;
    }
  }

  @Override
  public void exit( XQStackTraceElement element ) throws XQException {
    // Once the stack is popped, currentFrame is the caller's index.
    stack.pop();
    currentFrame = stack.size() - 1;
    if ( stepOverLine != -1 ) {
      // While stepping over, returns that stay at or below the recorded frame's depth pass
      // silently; a return to a shallower frame ends the step-over, so with stepOverFrame 1 a
      // return that leaves currentFrame at 0 pauses.
      if ( currentFrame >= stepOverFrame ) {
        return;
      } else {
        endStepOver();
      }
    }

    // The exited element is handed to step, which puts it in place of the caller's top entry and
    // may pause.
    if ( element.getModuleURI() != null ) {
      step( element );
    }
  }

  @Override
  public void step(XQStackTraceElement element) throws XQException {
    String moduleLocationURI = OXQView.getStackTraceElement( element ).getModuleLocationURI();
    int lineNumber = element.getLineNumber();

    // Replaces the top frame's entry with the new position; pushes only if nothing was entered
    // yet.
    if ( !stack.isEmpty() ) {
      stack.pop();
    }
    stack.push( element );
    currentFrame = stack.size() - 1;

    // Breakpoints are checked first, so they stop both run and a step-over in progress.
    if ( isBreakPoint( moduleLocationURI, lineNumber ) ) {
      runUntilBreak = false;
      endStepOver();
    } else if ( runUntilBreak ) {
      return;
    } else if ( stepOverLine != -1 ) {
      // A step inside a deeper call made from the stepped-over line is skipped.
      if ( stepOverFrame < currentFrame ) {
        return;  // wait until we are back in the right frame
      }
      // Further steps on the same line in the same frame are skipped, so the pause comes at the
      // next line.
      if ( stepOverLine == element.getLineNumber() ) {
        return;
      }
      endStepOver();
    }

    // Blocks here until a command resumes the query.
    getInput();
  }

  /**
   * A break point's location matches a module whose location URI ends with it, so 'break test.xq 3'
   * matches file:/.../test.xq.
   */
  private boolean isBreakPoint( String moduleLocationURI, int line )
  {
    // Returns true on the first breakpoint whose line equals line and whose location is a suffix
    // of moduleLocationURI; a null location matches only a null module location.
    for ( Breakpoint breakPoint : breakPoints ) {
      String location = breakPoint.first();
      if ( breakPoint.second() == line && ( location == null ? moduleLocationURI == null
           : moduleLocationURI != null && moduleLocationURI.endsWith( location ) ) ) {
        return true;
      }
    }
    return false;
  }

  private void endStepOver()
  {
    stepOverLine = -1;
    stepOverFrame = -1;
  }

  private void display( boolean showOptions ) throws XQException
  {
    out.print( ESC_CLEAR_SCREEN );
    // Every section describes the selected frame, which the stack command can change.
    XQStackTraceElement element = stack.get(currentFrame);
    if ( displayToggle.contains( Display.VARS ) ) {
      displayVars( element );
    }


    if ( displayToggle.contains( Display.NS ) ) {
      displayNamespaces( element );
    }

    if ( displayToggle.contains( Display.STACK ) ) {
      displayStack();
    }

    if ( displayToggle.contains( Display.BREAKS ) ) {
      displayBreaks();
    }

    // The source window is always shown, whatever the toggles.
    displaySource( element );

    if ( showOptions ) {
      displayOptions();
    }
  }

  private void displaySource( XQStackTraceElement element ) throws XQException
  {
    String moduleLocationURI = OXQView.getStackTraceElement( element ).getModuleLocationURI();
    String moduleURI = element.getModuleURI();
    // Throws XQException if the resolver fails.
    String source = resolve( moduleLocationURI );
    int lineNumber = element.getLineNumber();
    String[] lines = source.split( "\\r?\\n" );
    int i_lineNumber = lineNumber - 1;

    int HALF = sourceWindowSize;
    int start = Math.max( i_lineNumber - HALF, 0 );
    // The window covers 2 * HALF + 1 rows, from start to end inclusive.
    int end = start + HALF * 2;

    // shift the window up while it runs past the last line
    while ( end > lines.length && start > 0 ) {
      start --;
      end --;
    }

    String location = "";
    if ( moduleURI != null ) {
      location = trimPre( moduleURI, 40 ) + " ";
    }
    if ( moduleLocationURI != null ) {
      location = location + "at " + trimPre(moduleLocationURI,20)+",";
    }
    String txt = location + " line " + (lineNumber);
    if ( displayToggle.contains( Display.HIGHLIGHT ) ) {
      XQuerySourceLocation loc = ((OXQCDebugStackTraceElement)element).loc();
      txt += ", endLine " + loc.endLine()+" " + loc.endColumn();
    }
    String header = "\n------------ [ " + txt + " ] ------------";
    out.println( header );
    // Rows past the last source line print as empty lines so the window keeps its height, as when
    // a 10-line module is shown from start 0 to end 28.
    for ( int i = start; i <= end; i++ ) {
      if ( i >= lines.length ) {
        out.print( '\n' );
        continue;
      }
      out.print( i + 1 );
      out.print( "." );

      // Marks the row with a red star when a breakpoint matches this module and line.
      if ( isBreakPoint( moduleLocationURI, i + 1 ) ) {
        out.print( ESC_DOT );
      }
      out.print( "\t" );
      if ( i == i_lineNumber ) {
        out.print( ESC_START_BLUE_TEXT );
        out.print( "--> " );
        out.print( ESC_END_BLUE_TEXT );
      } else {
        out.print( "    " );
      }

      String line = lines[i];
      if ( displayToggle.contains( Display.HIGHLIGHT ) ) {

        // Prints character by character to switch the background on at the expression's 1-based
        // start line and column and off after its end column.
        for ( int j = 0; j < line.length(); j++ ) {
          XQuerySourceLocation loc = ((OXQCDebugStackTraceElement)element).loc();
          if ( i + 1 == loc.line() && j + 1 == loc.column() ) {
            out.append( ESC_START_BGCOLOR );
            }
          out.append( line.charAt( j ) );
          if ( i + 1 == loc.endLine() && j + 1 == loc.endColumn() ) {
            out.append( ESC_END_BGCOLOR );
          }
        }
        out.println();
      } else {
        out.println( line );
      }
    }
     // Resets the background in case the end column was never reached within the window.
     out.append( ESC_END_BGCOLOR );
    // The border matches the header width.
    border( header.length() );
  }

  /**
   * Keeps only the last i characters behind "...": a 50-character string with i 20 becomes "..."
   * plus its last 20 characters; null or shorter strings come back as they are.
   */
  private String trimPre( String s, int i )
  {
    if ( s != null && s.length() > i ) {
      s = "..." + s.substring( s.length() - i );
    }
    return s;
  }

  private void border( int size )
  {
    for ( int i = 0; i < size; i++ ) {
      out.print( '-' );
    }
    out.print( '\n' );
  }

  private void displayStack() throws XQException
  {
    out.print( '\n' );
    out.print(" Call stack:             \n");
    out.print("-------------------------\n");
    for ( int i = 0; i < stack.size(); i++ ) {
      XQStackTraceElement element = stack.get(i);
      out.print("   "+ i +". ");
      // Frame 0 is labelled [main]; other frames show their function's QName, and the selected
      // frame gets two star markers.
      if (i == 0) {
        out.print("[main]");
      } else {
        out.print(element.getFunctionQName());
      }
      if (i == currentFrame) {
        out.print(" " + ESC_DOT + ESC_DOT);
      }
      out.print("\n");
    }
  }

  private void displayNamespaces(XQStackTraceElement element) throws XQException
  {
    out.print( '\n' );
    out.print(" In-scope namespaces:    \n");
    out.print("-------------------------\n");
    XQStaticContext context = OXQView.getStackTraceElement( element ).getStaticContext();
    String[] prefixes = context.getNamespacePrefixes();
    for ( String prefix : prefixes ) {
      String uri = context.getNamespaceURI(prefix);
      // Prints only prefixes whose URI begins with none of the three listed strings.
      if ( ! uri.startsWith("http://www.w3.org") &&
           ! uri.startsWith("http://www.bea.com") &&
           ! uri.startsWith("http://xmlns.oracle.com") ) {
        out.print("   xmlns:" + prefix +"=\""+uri+"\"\n");
      }
    }

  }

  private void displayVars( XQStackTraceElement element )
  {
    out.print( '\n' );
    out.print( " In-scope variables:     \n");
    out.print( "-------------------------\n");

    // A null variable array prints a placeholder instead of an empty list.
    if ( element.getVariables() == null ) {
        out.print("  -- none -- \n");
        return;
    }

    List<XQStackTraceVariable> sortedVariables = Arrays.asList( element.getVariables() );
    // Sorts by the QName's string form so variables appear in a stable order.
    Collections.sort( sortedVariables, new Comparator<XQStackTraceVariable>() {
      @Override
      public int compare(XQStackTraceVariable xqStackTraceVariable, XQStackTraceVariable xqStackTraceVariable1) {
        return xqStackTraceVariable.getQName().toString().compareTo( xqStackTraceVariable1.getQName().toString() );
      }
    });
    element.getVariables();

    for ( XQStackTraceVariable variable : sortedVariables ) {
      String value = variable.getValue();
      // Long values are cut: a 250-character value prints its first 100 characters followed by
      // "...".
      if ( value.length() > MAX_VALUE_LENGTH ) {
        value = value.substring( 0, MAX_VALUE_LENGTH ) + "...";
      }
      out.println("   $" + variable.getQName() + " == "+ value);
    }
  }

  private void displayBreaks()
  {
    out.print('\n');
    out.print(" Break points:           \n");
    out.print("-------------------------\n");

    for ( Breakpoint breakPoint : breakPoints ) {
      out.println("   " + breakPoint);
    }
  }

  private String resolve( String moduleLocation ) throws XQException
  {
    // A cached entry is returned without calling the resolver again.
    if ( sourceCache.get( moduleLocation ) != null ) {
      return sourceCache.get( moduleLocation );
    }

    String source = null;
    try {
      source = resolver.resolve( moduleLocation );
    } catch ( IOException e ) {
      // The IOException is wrapped in an XQException with the original kept as its cause, to fit
      // the listener's throws clause.
      XQException xe = new XQException( e.getMessage() );
      xe.initCause( e );
      throw xe;
    }

    // A null location is stored under the empty-string key.
    sourceCache.put( maskNull( moduleLocation ), source );
    return source;
  }

  private String maskNull( String moduleLocation )
  {
    return moduleLocation == null ? "" : moduleLocation;
  }

  private void getInput() throws XQException
  {
    // help toggles the options panel across redraws; error holds one message shown after the next
    // redraw and then cleared.
    boolean help = false;
    String error = null;

    while ( true ) {
      // Each pass clears and redraws the whole screen before reading a command.
      display( help );
      if ( error != null ) {
        out.println("ERROR! " + error);
        error = null;
      }

      out.println("[ type '?' for options ]");
      String line = null;
      try {
        line = reader.readLine();
      } catch( IOException ioe ) {
        throw new IllegalStateException( ioe );
      }
      // At the end of the input the query runs on, as with 'run'.
      if ( line == null ) {
        line = "run";
      }

      // An empty line resumes the query, so it pauses again on the next step.
      if ( line.equals( "" ) ) {
        break;
      } else if ( "o".equals( line.trim() ) ) {
        // Step over records the current line and frame; step and exit use them to skip steps until
        // that line is left.
        stepOverLine = stack.peek().getLineNumber();
        stepOverFrame = currentFrame;
        break;
      } else if ( line.equals("?") ) {
        help = !help;
        continue;
      } else if ( line.equals( "," ) ) {
          sourceWindowSize--;
        continue;
      } else if ( line.equals( "." ) ) {
        sourceWindowSize++;
        continue;
      }

      try {
        // Commands split on single spaces, so a double space yields an empty word.
        String[] split = line.split( " " );
        if ( "run".equals( split[0] ) ) {
          runUntilBreak = true;
          break;
        } else if ( "break".equals( split[0] ) || "unbreak".equals( split[0] )) {
          // 'break test.xq 3 7' adds two breakpoints in modules ending with test.xq, while 'break
          // 12' uses the selected frame's full location URI; a word that isn't a number throws
          // NumberFormatException, shown as the error.
          int length = split.length;
          if ( length > 1 ) {
            String moduleLocation = null;
            int offset = 1;
            // A second word that is not a number is the module location and line numbers follow it;
            // otherwise every word after the command is a line number in the selected frame's
            // module.
            if ( !split[1].matches( "\\d+" ) ) {
              moduleLocation = split[1];
              offset = 2;
            } else {
              moduleLocation = OXQView.getStackTraceElement( stack.get( currentFrame ) ).getModuleLocationURI();
            }
            for ( int i = offset; i < split.length; i++ ) {
              Integer lineNumber = Integer.parseInt( split[i] );
              Breakpoint pair = new Breakpoint( moduleLocation, lineNumber );
              if ( "break".equals( split[0] ) ) {
                breakPoints.add( pair );
              } else {
                breakPoints.remove( pair );
              }
            }
          }
            continue;
        } else if ( "display".equals( split[0] ) ) {
          for ( int i = 1; i < split.length; i++ ) {
            String txt = split[i];
            // An empty word from a double space stops the list.
            if ( txt.trim().equals( "" ) ) {
              break;
            }
            // Names are matched to Display constants case-insensitively through upper-casing; an
            // unknown name throws IllegalArgumentException, shown as the error.
            Display display = Display.valueOf( txt.toUpperCase() );
            if ( !displayToggle.contains( display ) ) {
              displayToggle.add( display );
            } else {
              displayToggle.remove( display );
            }
          }
        } else if ( "stack".equals( split[0] ) ) {
          // A missing index throws ArrayIndexOutOfBoundsException and an out-of-range one is
          // rejected below; both only set the error message.
          int i = Integer.valueOf( split[1] );
          if ( i >= 0 && i < stack.size() ) {
            currentFrame = i;
            continue;
          }
          throw new IndexOutOfBoundsException( String.valueOf( i ) + " is not a valid stack frame index!");
        } else if ( "set".equals( split[0] ) ) {
          String name = split[1];
          // The expression is the rest of the line after the name: 'set $x 1 + 2' gives name x and
          // expression ' 1 + 2'.
          String expr = line.substring( line.indexOf( name ) + name.length() );
          if ( name.startsWith( "$" ) ) {
            name = name.substring( 1 );
          }
          XQStackTraceElement elt = stack.get( currentFrame );

          XQStackTraceVariable varr = null;
          QName qname = QName.valueOf( name );
          // The variable is looked up by QName among the selected frame's variables only.
          for ( XQStackTraceVariable var : elt.getVariables() ) {
            if ( qname.equals( var.getQName() ) ) {
              varr = var;
              break;
            }
          }
          if ( varr != null ) {
            OXQDataSource d = new OXQDataSource();
            // The expression runs as a separate query through a new OXQDataSource connection; its
            // result is assigned to the variable before the sequence is closed.
            XQSequence seq = d.getConnection().prepareExpression( expr ).executeQuery();
            OXQView.getStackTraceVariable( varr ).setValueSequence( seq );
            seq.close();
          } else {
            error = "Variable \""+name+"\" not found.";
          }
          continue;
        } else {
          out.println("Error: " + line +": command not found");
        }
      } catch ( Exception e ) {
        error = e.getMessage();
      }
    }
  }

  /**
   * Printed below the source window while help is toggled on with '?'.
   */
  private void displayOptions()
  {
    out.println("----------------------------");
    out.println("          Options           ");
    out.println("----------------------------");
    out.println("  Use the 'Return' key to step in.                                      ");
    out.println("  Use 'o' and then the 'Return' key to step over.                       ");
    out.println("  run                                                                   ");
    out.println("        Runs the query until a break point or the end is reached.       ");
    out.println("  break [location]? [line]+                                             ");
    out.println("        Adds a break point in file [location] at line [line].           ");
    out.println("        If no location is specified, the current location will be used. ");
    out.println("        Example: break test.xq 3                                        ");
    out.println("  unbreak [location]? [line]+                                           ");
    out.println("        Removes a break point.                                          ");

    out.println("  display [type]                                                        ");
    out.println("        Toggles displays: vars | ns | stack | breaks                    ");

    out.println("  stack [index]                                                         "); 
    out.println("        Moves to a different stack frame (see 'display stack' option    ");

    out.println("----------------------------");
    out.println(); 
  }

    /**
     * Supplies a module's source text for its location URI; resolve wraps an IOException from it
     * in an XQException.
     */
    public static interface  ModuleFileResolver
    {
      public String resolve( String moduleLocation ) throws IOException;
    }
}
