/*
 * Rewrites an XQuery type tree into star normal form while a pre/post-order walk visits it.
 * visitPre builds one SubExpressionNode per type node, links it into its parent's child list and
 * pushes it on nodeStack. visitPost pops it and, for STAR, ALT and SEQ, combines the children's
 * results bottom-up. Each entry carries nullability, the rewritten type and a second form used
 * when the expression sits directly under a star. getStarNormalNode returns the root's rewritten
 * type once the walk has finished.
 */
package oracle.xml.xquery.types;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class StarNormalFormVisitor extends XQueryTypeNode.PrePostVisitor
{
  StarNormalFormVisitor() {
    super(false);
  }

  @Override
  public void visitPre(XQueryTypeNode node, int depth) {
    // Leaf kinds become non-nullable entries whose rewrite is the node itself; NONE and EMPTY_SEQ
    // reuse shared singletons, which are never written to because visitPost only pops them.
    SubExpressionNode subNode = null;
    switch (node.kind()) {
    case XQueryTypeNode.Kind.NONE:
      subNode = SubExpressionNode.NONE;
      break;
    case XQueryTypeNode.Kind.EMPTY_SEQ:
      subNode = SubExpressionNode.EMPTY;
      break;
    case XQueryTypeNode.Kind.ATOMIC:
    case XQueryTypeNode.Kind.SIMPLE:
    case XQueryTypeNode.Kind.COMPLEX:
    case XQueryTypeNode.Kind.X_TUPLE:
    case XQueryTypeNode.Kind.X_CHANGED_ITEM:
    case XQueryTypeNode.Kind.ATTRIBUTE:
    case XQueryTypeNode.Kind.COMMENT:
    case XQueryTypeNode.Kind.DOCUMENT:
    case XQueryTypeNode.Kind.ELEMENT:
    case XQueryTypeNode.Kind.NAMESPACE:
    case XQueryTypeNode.Kind.PI:
    case XQueryTypeNode.Kind.TEXT:
      subNode = new SubExpressionNode();
      subNode.nullable = false;
      subNode.starNormalNode = node;
      subNode.noFeedbackStarNormalNode = node;
      break;
    case XQueryTypeNode.Kind.STAR:
    case XQueryTypeNode.Kind.ALT:
    case XQueryTypeNode.Kind.SEQ:
      // Composite entries start empty; their fields are filled in visitPost after the children
      // (one for STAR, two otherwise) have been attached.
      subNode = new CompositeSubExpressionNode();
      break;
    case XQueryTypeNode.Kind.SHUFFLE:
      throw new IllegalStateException("NFA construction for shuffles not supported for type: " + node);
    default:
      throw new IllegalStateException("Unexpected type: " + node);
    }

    // The top of the stack is the nearest unfinished STAR, ALT or SEQ, so the new entry becomes
    // its next child; leaves are pushed too but are popped before any sibling is visited, so the
    // cast holds as long as every visitPre is matched by a visitPost.
    final int stackSize = nodeStack.size();
    if (stackSize > 0) {
      ((CompositeSubExpressionNode)nodeStack.get(stackSize - 1)).nodes.add(subNode);
    }
    else {
      // The first node visited with an empty stack is the tree root; getStarNormalNode reads its
      // result.
      rootNode = subNode;
    }
    nodeStack.addElement(subNode);
  }

  @Override
  public void visitPost(XQueryTypeNode node, int depth) {
    SubExpressionNode subNode = null;
    switch (node.kind()) {
    case XQueryTypeNode.Kind.NONE:
    case XQueryTypeNode.Kind.EMPTY_SEQ:
    case XQueryTypeNode.Kind.ATOMIC:
    case XQueryTypeNode.Kind.SIMPLE:
    case XQueryTypeNode.Kind.COMPLEX:
    case XQueryTypeNode.Kind.X_TUPLE:
    case XQueryTypeNode.Kind.X_CHANGED_ITEM:
    case XQueryTypeNode.Kind.ATTRIBUTE:
    case XQueryTypeNode.Kind.COMMENT:
    case XQueryTypeNode.Kind.DOCUMENT:
    case XQueryTypeNode.Kind.ELEMENT:
    case XQueryTypeNode.Kind.NAMESPACE:
    case XQueryTypeNode.Kind.PI:
    case XQueryTypeNode.Kind.TEXT:
      // Leaf entries need no combining; popping makes the parent the top of the stack again.
      nodeStack.remove(nodeStack.size() - 1);
      return;
    case XQueryTypeNode.Kind.STAR:
      subNode = nodeStack.remove(nodeStack.size() - 1);
      // Children were appended in visit order, so index 0 is the starred content.
      final SubExpressionNode sub = ((CompositeSubExpressionNode)subNode).nodes.get(0);
      final XQueryTypeNode contentNode = node.starTypeNode();
      subNode.nullable = true;
      // Identity comparisons let an unchanged subtree reuse the original node instead of building
      // a new one. Example: for a* the content a keeps itself as its no-feedback form, so the
      // result is the original a*; for (a*, b*)* the content's no-feedback form is (a | b), so the
      // result becomes (a | b)*.
      if (sub.noFeedbackStarNormalNode == contentNode) {
        subNode.starNormalNode = node;
      }
      else {
        subNode.starNormalNode = XQueryTypeStarNode.of(sub.noFeedbackStarNormalNode);
      }
      // The no-feedback form of a star is that of its content; e.g. for a** the inner star yields
      // a, so the outer star rewrites to a* rather than a**.
      subNode.noFeedbackStarNormalNode = sub.noFeedbackStarNormalNode;
      break;
    case XQueryTypeNode.Kind.ALT:
      subNode = nodeStack.remove(nodeStack.size() - 1);
      final List<SubExpressionNode> altNodes = ((CompositeSubExpressionNode)subNode).nodes;
      final SubExpressionNode alt1 = altNodes.get(0);
      final SubExpressionNode alt2 = altNodes.get(1);
      final XQueryTypeBinaryNode altNode = (XQueryTypeBinaryNode)node;
      final XQueryTypeNode altFirstNode = altNode.first();
      final XQueryTypeNode altSecondNode = altNode.second();
      // An alternative accepts the empty sequence when either branch does; both rewritten forms
      // keep the original node when the children came back unchanged.
      subNode.nullable = alt1.nullable || alt2.nullable;
      if (alt1.starNormalNode == altFirstNode && alt2.starNormalNode == altSecondNode) {
        subNode.starNormalNode = node;
      }
      else {
        subNode.starNormalNode = XQueryTypeAltNode.of(alt1.starNormalNode, alt2.starNormalNode);
      }
      if (alt1.noFeedbackStarNormalNode == altFirstNode && alt2.noFeedbackStarNormalNode == altSecondNode) {
        subNode.noFeedbackStarNormalNode = node;
      }
      else {
        subNode.noFeedbackStarNormalNode = XQueryTypeAltNode.of(alt1.noFeedbackStarNormalNode, alt2.noFeedbackStarNormalNode);
      }
      break;
    case XQueryTypeNode.Kind.SEQ:
      subNode = nodeStack.remove(nodeStack.size() - 1);
      final List<SubExpressionNode> seqNodes = ((CompositeSubExpressionNode)subNode).nodes;
      final SubExpressionNode seq1 = seqNodes.get(0);
      final SubExpressionNode seq2 = seqNodes.get(1);
      final XQueryTypeBinaryNode seqNode = (XQueryTypeBinaryNode)node;
      final XQueryTypeNode seqFirstNode = seqNode.first();
      final XQueryTypeNode seqSecondNode = seqNode.second();
      // A sequence accepts the empty sequence only when both parts do.
      subNode.nullable = seq1.nullable && seq2.nullable;
      if (seq1.starNormalNode == seqFirstNode && seq2.starNormalNode == seqSecondNode) {
        subNode.starNormalNode = node;
      }
      else {
        subNode.starNormalNode = XQueryTypeSeqNode.of(seq1.starNormalNode, seq2.starNormalNode);
      }
      // Four cases by nullability: neither part nullable keeps both full rewrites; exactly one
      // nullable uses the no-feedback form of the non-nullable part and the full rewrite of the
      // nullable part; both nullable drop the sequence and join the two no-feedback forms as an
      // alternative, so (a*, b*) gives (a | b).
      if (seq1.nullable == false && seq2.nullable == false) {
        if (seq1.starNormalNode == seqFirstNode && seq2.starNormalNode == seqSecondNode ) {
          subNode.noFeedbackStarNormalNode = node;
        }
        else {
          subNode.noFeedbackStarNormalNode = XQueryTypeSeqNode.of(seq1.starNormalNode, seq2.starNormalNode);
        }
      }
      else if (seq1.nullable == false && seq2.nullable == true) {
        if ((seq1.noFeedbackStarNormalNode == seqFirstNode) && (seq2.starNormalNode == seqSecondNode)) {
          subNode.noFeedbackStarNormalNode = node;
        }
        else {
          subNode.noFeedbackStarNormalNode = XQueryTypeSeqNode.of(seq1.noFeedbackStarNormalNode, seq2.starNormalNode);
        }
      }
      else if (seq1.nullable == true && seq2.nullable == false) {
        if (seq1.starNormalNode == seqFirstNode && seq2.noFeedbackStarNormalNode == seqSecondNode) {
          subNode.noFeedbackStarNormalNode = node;
        }
        else {
          subNode.noFeedbackStarNormalNode = XQueryTypeSeqNode.of(seq1.starNormalNode, seq2.noFeedbackStarNormalNode);
        }
      }
      else {
        // seq1.nullable == true && seq2.nullable == true
        subNode.noFeedbackStarNormalNode = XQueryTypeAltNode.of(seq1.noFeedbackStarNormalNode, seq2.noFeedbackStarNormalNode);
      }
      break;
    case XQueryTypeNode.Kind.SHUFFLE:
    default:
      throw new IllegalStateException("Unexpected type: " + node);
    }
  }

  /**
   * Valid only after a complete walk; before any node is visited rootNode is null and this throws
   * NullPointerException.
   */
  XQueryTypeNode getStarNormalNode() {
    return rootNode.starNormalNode;
  }

  /**
   * Holds one entry per type node whose visitPre has run but whose visitPost has not, innermost on
   * top.
   */
  private final Stack<SubExpressionNode> nodeStack = new Stack<>();
  private SubExpressionNode rootNode;

  /**
   * Per-node result: whether the subexpression accepts the empty sequence, its star-normal
   * rewrite, and the form used when it appears directly under a star.
   */
  private static class SubExpressionNode {
    private static final SubExpressionNode EMPTY;
    private static final SubExpressionNode NONE;

    boolean nullable;
    XQueryTypeNode starNormalNode;
    XQueryTypeNode noFeedbackStarNormalNode;

    private static class EmptySubExpressionNode extends SubExpressionNode {
      private EmptySubExpressionNode() {
        nullable = true;
        starNormalNode = XQueryTypeNode.EMPTY_SEQ;
        // The empty sequence has no no-feedback form, so it is left null.
        noFeedbackStarNormalNode = null;
      }
    }

    private static class NoneSubExpressionNode extends SubExpressionNode {
      private NoneSubExpressionNode() {
        nullable = false;
        starNormalNode = XQueryTypeNode.NONE;
        noFeedbackStarNormalNode = XQueryTypeNode.NONE;
      }
    }
    static {
      EMPTY = new EmptySubExpressionNode();
      NONE = new NoneSubExpressionNode();
    }
  }

  /**
   * Entry for STAR, ALT and SEQ nodes; nodes holds child entries in the order they were visited.
   */
  private static class CompositeSubExpressionNode extends SubExpressionNode {
    private final List<SubExpressionNode> nodes = new LinkedList<>();
  }
}
