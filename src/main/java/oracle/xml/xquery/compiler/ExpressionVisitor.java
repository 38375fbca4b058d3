/*
 * Lets callers act on each node of the compiler's expression tree by its exact class without
 * casts: an implementation supplies one method per expression or variable class, and each node's
 * accept() calls the matching method with itself, as ExternalVariable, FilterExpression and
 * FLWRExpression do. Those accept() methods call only their own visit method and never descend, so
 * a visitor that must cover a whole tree walks the children itself, for instance through
 * getChildren().
 */
package oracle.xml.xquery.compiler;

/**
 * Visits the expression tree: each expression and variable calls back the method of its class from
 * its accept().
 */
public interface ExpressionVisitor {
  void visitCastExpression(CastExpression expression);
  void visitCastableExpression(CastableExpression expression);
  void visitComplexConstantExpression(ComplexConstantExpression expression);
  void visitConstantExpression(ConstantExpression expression);
  void visitConvertSimpleOperandExpression(ConvertSimpleOperandExpression expression);
  void visitCountVariable(CountVariable variable);
  void visitCreateIndexExpression(CreateIndexExpression expression);
  void visitDistinctByExpression(DistinctByExpression expression);
  void visitDummyVariable(DummyVariable variable);
  void visitExternalVariable(ExternalVariable variable);
  void visitFilterExpression(FilterExpression expression);
  void visitFirstOrderExpression(FirstOrderExpression expression);
  /**
   * Reached from FLWRExpression.accept with only the expression; an implementation that needs the
   * clauses reads getFLWRVariables() and getCounters(), which are parallel lists whose counter
   * entries may be null.
   */
  void visitFLWRExpression(FLWRExpression expression);
  /**
   * Variables have callbacks apart from expressions; the getChildren() of FLWRExpression and
   * FilterExpression lists the bound sequences rather than the ForLetVariable objects, so a
   * visitor reaches this method only through accept() on the variable itself.
   */
  void visitForLetVariable(ForLetVariable variable);
  void visitGeneralFLWGDORExpression(GeneralFLWGDORExpression expression);
  void visitGroupByExpression(GroupByExpression expression);
  void visitGroupVariable(GroupVariable variable);
  void visitIfThenElseExpression(IfThenElseExpression expression);
  void visitInstanceOfExpression(InstanceOfExpression expression);
  void visitJoinExpression(JoinExpression expression);
  void visitLetExpression(LetExpression expression);
  void visitMapExpression(MapExpression expression);
  void visitMatchExpression(MatchExpression expression);
  void visitMatchChildPathExpression(MatchChildPathExpression expression);
  void visitMultiPathExpression(MultiPathExpression expression);
  void visitNodeConstructor(NodeConstructor constructor);
  void visitParameterVariable(ParameterVariable variable);
  void visitPartitionVariable(PartitionVariable variable);
  void visitPromoteTypeExpression(PromoteTypeExpression expression);
  void visitQuantifiedExpression(QuantifiedExpression expression);
  void visitSortExpression(SortExpression expression);
  void visitTreatExpression(TreatExpression expression);
  void visitTypeMatchExpression(TypeMatchExpression expression);
  void visitTypeswitchExpression(TypeswitchExpression expression);
  void visitInsertExpression(InsertExpression expression);
  void visitDeleteExpression(DeleteExpression expression);
  void visitRenameExpression(RenameExpression expression);
  void visitReplaceExpression(ReplaceExpression expression);
  void visitTransformExpression(TransformExpression expression);
  void visitBlockExpression(BlockExpression expression);
  void visitBlockVariable(BlockVariable variable);
  void visitExitExpression(ExitExpression expression);
  void visitSetExpression(SetExpression expression);
  void visitWhileExpression(WhileExpression expression);
  void visitApplyExpression(ApplyExpression expression);
  void visitTryCatchExpression(TryCatchExpression expression);
  void visitCatchClauseVariable(CatchClauseVariable variable);
  void visitEvalExpression(EvalExpression expression);
}
