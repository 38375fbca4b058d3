/*
 * Accumulates an ordered list of update-program instructions during compilation and turns it into
 * a UVMRoutine. Callers append instructions in execution order, may insert debugger At markers,
 * and draw fresh labels, cursors and mutable variables from it. Label and cursor names come from
 * two independent per-instance counters, so a Label and a Cursor can have the same numeric name.
 * createRoutine passes the accumulated list object itself, not a copy made here, to the routine.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.At;
import oracle.xml.xquery.update.compiler.Commit;
import oracle.xml.xquery.update.compiler.Cursor;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.xdbc.Context;

/**
 * This class is used to store the temporary data that is needed in the
 * generation process of the runtime instructions. 
 */
public final class InstructionGenData
{
	public InstructionGenData(Context ctx) 
	{
		super();
		m_context=ctx;
		m_instuctions=new ArrayList<Instruction>();
	}

	public void addInstruction(Instruction instruction)
	{
		m_instuctions.add(instruction);
	}
	
	/**
	 * Adds a {@link MSet} instruction and subsequently a {@link Commit}
	 * instruction.
	 */
	public void addScopedMSet(MSet mset) 
	{
		// The location is read from the MSet's input, so the Commit that follows reports the same
		// source position as the update it closes.
		XQuerySourceLocation loc= mset.getInput().getSourceLocation();
    addInstruction(mset);
    addInstruction(new Commit(loc));
	}
	
	public int getInstructionCount()
	{
		return m_instuctions.size();
	}
	
	public Instruction getInstruction(int index)
	{
		return m_instuctions.get(index);
	}
	
	public MutableVariable newMutableVariable(Context sctx) 
	{
	  // A generated variable name is used, so the caller never has to supply one.
	  QNameToken varName = CompilerTools.newVariableName(Variable.EXTERNAL);
		return newMutableVariable(sctx, varName);
	}

	public MutableVariable newMutableVariable(Context sctx, QNameToken varName) 
	{
		return new MutableVariable(sctx, varName);
	}
	
  public MutableVariable newMutableVariable (Context sctx, Variable var)
  {
    QNameToken qnToken = CompilerTools.newVariableName(Variable.EXTERNAL);
    
    // A declared type, when present, is carried into the mutable variable; otherwise the untyped
    // constructor is used. The mutable variable gets a generated name rather than var's name, but
    // it takes var's source-location attributes.
    XQueryType varType = var.getDeclaredType();
    MutableVariable mvar = null;
    if (varType == null)
      mvar = new MutableVariable(sctx,qnToken);
    else 
      mvar = new MutableVariable(sctx,qnToken,varType);
    mvar.setSourceLocationAttributesFrom(var);
    return mvar;
  }	
	
	/**
	 * Returns a new label. 
	 */
	public Label newLabel()
	{
		// Names are the counter's decimal value, so the first label is "0", the next "1", and so
		// on.
		String name=String.valueOf(m_labelNameCounter);
		Label tok=new Label(name);
		m_labelNameCounter++;
		return tok;
	}

	/**
	 * Returns a new cursor. 
	 */
	public Cursor newCursor()
	{
		// Cursor numbering is separate from label numbering and also starts at "0".
		String name = String.valueOf(m_cursorNameCounter);
		Cursor tok = new Cursor(name);
		m_cursorNameCounter++;
		return tok;
	}
	
	public UVMRoutine createRoutine() 
	{
		return new UVMRoutine(m_context,m_instuctions);
	}
	
	public void at(XQuerySourceLocation loc,Context ctx)
	{
		// At markers are emitted only in debugger mode and only when a location is known;
		// otherwise the call adds nothing.
		if ((m_context.isDebuggerMode()) && (loc != null)) m_instuctions.add(new At(loc,ctx));
	}

	private int m_labelNameCounter;
	private int m_cursorNameCounter;
	private final List<Instruction> m_instuctions;
	private final Context			m_context;
}
