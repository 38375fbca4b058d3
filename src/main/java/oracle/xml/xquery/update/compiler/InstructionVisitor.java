/*
 * Double-dispatch callbacks for the update compiler's instructions. Each instruction class shown
 * here has an accept method that calls the visit method for its own type, as LSet.accept calls
 * visitLSet. A visitor can therefore handle each instruction kind without casts or kind checks.
 */
package oracle.xml.xquery.update.compiler;

public interface InstructionVisitor {
	void visitCClose(CClose instruction);
	void visitCGet(CGet instruction);
	void visitCNext(CNext instruction);
	void visitCOpen(COpen instruction);
	void visitGoto(Goto instruction);
	void visitIf(If instruction);
	void visitLSet(LSet instruction);
	void visitMSet(MSet instruction);
	void visitPAlloc(PAlloc instruction);
	void visitReturn(Return instruction);
	void visitSetLabel(SetLabel instruction);
	void visitUnset(Unset instruction);
	void visitTryPush(TryPush instruction);
	void visitTryPop(TryPop instruction);
	void visitUnsetLabel(UnsetLabel instruction);
	void visitRethrow(Rethrow instruction);
	void visitCommit(Commit instruction);
	void visitAt(At instruction);
}
