/*
 * Pairs a Context with an ordered instruction list and hands out iterators over that list. The
 * list is passed in directly or collected by draining a UVMIterator through UVMUtils. Each
 * createIterator call starts a new, independent pass from the first instruction, so several
 * checkers can each walk the same routine.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.rewriting.UVMUtils;
import oracle.xml.xquery.xdbc.Context;

public class UVMRoutine {
	
	private final Context m_context;
	private final List<Instruction> m_instructions;

	public UVMRoutine(Context context, List<Instruction> instructions) {
		// These checks run only when assertions are enabled.
		assert(context != null);
		assert(instructions != null);
		
		m_context = context;
		m_instructions = instructions;
	}

	public UVMRoutine(Context context, UVMIterator iterator) throws XQueryException {
		this(context, UVMUtils.getInsructions(iterator));
	}
	
	public Context getContext() {
		return m_context;
	}
	
	public UVMIterator createIterator() {
		return new UVMIterator() {
			
			Iterator<Instruction> m_i = m_instructions.iterator();
			
			public Instruction next() {
				// Exhaustion is mapped to null, as UVMIterator requires, rather than throwing as
				// Iterator.next would.
				if (m_i.hasNext())
					return m_i.next();
				else
					return null;
			}
		};
	}
	
	@Override
	public String toString() {
		StringBuilder instructionDumpBuilder = new StringBuilder();
		// Numbering starts at 0, so a two-instruction routine prints "0. ..." and "1. ...", each
		// on its own line.
		int line = 0;
		for (Instruction i : m_instructions) {
			instructionDumpBuilder.append(line++).append(". ");
			instructionDumpBuilder.append(i.toString());
			instructionDumpBuilder.append('\n');
		}
		
		return instructionDumpBuilder.toString();
	}
	
}
