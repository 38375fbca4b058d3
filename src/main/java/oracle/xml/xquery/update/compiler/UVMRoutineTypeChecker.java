/*
 * Runs a TypeChecker over every instruction of a routine and records failure in the metadata of
 * XQSE routines. The Routine overload rejects non-XQSE routines with IllegalArgumentException and
 * returns false for routines already flagged with errors. Otherwise it checks the normalized UVM
 * routine and flags the details on a false result or an exception, so later calls return false at
 * once.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.ImplementationDetails;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.operators.XQSEImplementationDetails;

public class UVMRoutineTypeChecker {
	
	private final TypeChecker m_typeChecker;

	public UVMRoutineTypeChecker(TypeChecker typeChecker) {
		m_typeChecker = typeChecker;
	}

	public boolean typeCheck(UVMRoutine routine) throws XQueryException {
		boolean result = true;
		
		UVMIterator i = routine.createIterator();

		Instruction instruction;
		while ((instruction = i.next()) != null) {
			// The non-short-circuit &= keeps checking after a failure, so every instruction is
			// visited and effects such as MSet's type propagation still happen; results true,
			// false, true give false.
			result &= instruction.typeCheck(m_typeChecker);
		}
		
		return result;
	}

	public boolean typeCheck(Routine routine) throws XQueryException {	
		final ImplementationDetails details = routine.getImplementationDetails();
		if (details.getImplementation() != ImplementationDetails.Implementation.XQSE) {
			throw new IllegalArgumentException(
					"Unexpected routine kind: " + details.getImplementation());
		} else {
			final XQSEImplementationDetails xqseDetails = (XQSEImplementationDetails) details;
			if (xqseDetails.hasErrors()) {
				// A routine already flagged is not checked again.
				return false;
			} else {
				try {
					if (typeCheck(xqseDetails.getNormalizedRoutine())) {
						return true;
					} else {
						xqseDetails.setHasErrors(true);
						return false;
					}
				} catch (XQueryException ex) {
					// The flag is set before rethrowing, so the failure is remembered although the
					// caller also gets the exception.
					xqseDetails.setHasErrors(true);
					throw ex;
				}
			}
		}
	}
	
}
