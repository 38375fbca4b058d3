/*
 * Builds a Glushkov position automaton from an XQuery type tree that is walked in pre-order and
 * post-order. visitPre makes a Position for each node, attaches it to the composite on top of
 * positionStack or records it as the root, and then pushes it. visitPost pops that position and,
 * for STAR, ALT and SEQ, derives nullable, first and last from its children, adding follow edges
 * between leaf positions. Leaf kinds each get a fresh Position registered in positions, while
 * EMPTY_SEQ reuses the shared EMPTY. A child's first and last lists are cleared once they are
 * merged into the parent, so after the walk only the root keeps them. The root's first and last,
 * together with each leaf's follow list, then describe the automaton.
 */
package oracle.xml.xquery.types;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class GlushkovNFAVisitor extends XQueryTypeNode.PrePostVisitor {
    /**
     * Leaf positions in the order they are first visited. Neither EMPTY nor composite positions
     * are added; their follow lists hold the transitions.
     */
    private final List<Position> positions = new LinkedList<Position>();
    /**
     * Positions whose subtree is still being visited. The top entry is the parent of the node
     * visitPre is handling.
     */
    private final Stack<Position> positionStack = new Stack<Position>();
    /**
     * Set only when visitPre runs with an empty stack, that is, for the first node of the walk.
     */
    private Position rootPosition;

    GlushkovNFAVisitor() {
        super(false);
    }

    public void visitPre(XQueryTypeNode xqnode, int docOrder) {
        final GlushkovNFAVisitor.Position position;
        switch (xqnode.kind()) {
            case XQueryTypeNode.Kind.EMPTY_SEQ:
                // The shared EMPTY is nullable with empty first and last, so it adds nothing to
                // its parent's sets and never gains follow edges.
                position = Position.EMPTY;
                break;
            case XQueryTypeNode.Kind.NONE:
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
                // A leaf matches exactly one item, so it is not nullable and is both the first and
                // the last position of its own subexpression.
                position = new GlushkovNFAVisitor.Position(xqnode);
                positions.add(position);
                position.nullable = false;
                position.first = new LinkedList<Position>();
                position.first.add(position);
                position.last = new LinkedList<Position>();
                position.last.add(position);
                position.follow = new LinkedList<Position>();
                break;
            case XQueryTypeNode.Kind.STAR:
                // A composite starts with no sets. Its children are collected as they are visited
                // and its sets are computed in visitPost.
                position = new CompositePosition(xqnode);
                break;
            case XQueryTypeNode.Kind.ALT:
            case XQueryTypeNode.Kind.SEQ:
                position = new CompositePosition(xqnode);
                break;

            default:
                throw new IllegalStateException("Unexpected type: " + xqnode);
        }

        // The cast requires that the node on top of the stack is a STAR, ALT or SEQ composite, so
        // only those kinds may have visited children.
        int stackLength = positionStack.size();
        if (stackLength > 0) {
            ((CompositePosition) positionStack.get(stackLength - 1)).positions.add(position);
        } else {
            rootPosition = position;
        }

        // Leaves are pushed as well, so that every visitPost can pop exactly one entry.
        positionStack.addElement(position);
    }

    public void visitPost(XQueryTypeNode xqnode, int docOrder) {

        final Position position;

        switch (xqnode.kind()) {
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
                positionStack.remove(positionStack.size() - 1);
                break;
            case XQueryTypeNode.Kind.STAR: {
                // repetition: the child's last positions loop back to its first positions
                position = positionStack.remove(positionStack.size() - 1);
                // Only the first child is used as the repeated operand.
                final Position child = ((CompositePosition) position).positions.get(0);

                position.nullable = true;
                // Example: for a* the last set {a} gets follow {a}, which lets a repeat.
                for (Position pos : child.last) {
                    pos.follow.addAll(child.first);
                }

                position.first = new LinkedList<Position>();
                position.first.addAll(child.first);
                // Cleared after copying, so the merged sets live only on the parent.
                child.first.clear();

                position.last = new LinkedList<Position>();
                position.last.addAll(child.last);
                child.last.clear();
                break;
            }
            case XQueryTypeNode.Kind.ALT: {
                // choice between two children
                position = positionStack.remove(positionStack.size() - 1);
                final List<Position> children = ((CompositePosition) position).positions;
                final Position child = children.get(0);
                final Position child2 = children.get(1);

                // Either branch matching the empty sequence makes the choice nullable.
                position.nullable = child.nullable || child2.nullable;

                position.first = new LinkedList<Position>();
                position.first.addAll(child.first);
                position.first.addAll(child2.first);
                child.first.clear();
                child2.first.clear();

                position.last = new LinkedList<Position>();
                position.last.addAll(child.last);
                position.last.addAll(child2.last);
                child.last.clear();
                child2.last.clear();
                break;
            }
            case XQueryTypeNode.Kind.SEQ: {
                // sequence of two children
                position = positionStack.remove(positionStack.size() - 1);
                final List<Position> children = ((CompositePosition) position).positions;
                final Position child = children.get(0);
                final Position child2 = children.get(1);

                position.nullable = child.nullable && child2.nullable;

                // Anything that can end the first child may be followed by anything that can start
                // the second. For example, in (a, b) a gains follow b.
                for (Position pos : child.last) {
                    pos.follow.addAll(child2.first);
                }

                position.first = new LinkedList<Position>();
                position.first.addAll(child.first);
                // Example: for (a?, b) the first child is nullable, so first = {a, b}. With a
                // plain a it would be {a} only.
                if (child.nullable) {
                    position.first.addAll(child2.first);
                }
                child.first.clear();
                child2.first.clear();

                position.last = new LinkedList<Position>();
                // Example: for (a, b?) the second child is nullable, so last = {a, b}.
                if (child2.nullable) {
                    position.last.addAll(child.last);
                }
                position.last.addAll(child2.last);
                child.last.clear();
                child2.last.clear();

                break;
            }
            default:
                throw new IllegalStateException("Unexpected type: " + xqnode);
        }
    }

    /**
     * The leaf positions with their follow edges. This is complete only after the walk has
     * finished.
     */
    List<Position> getPositions() {
        return positions;
    }

    /**
     * Null until visitPre has run at least once.
     */
    Position getRootPosition() {
        return rootPosition;
    }

    /**
     * One node of the type tree together with its Glushkov sets: first and last are the positions
     * that can start or end a match, follow lists the positions that may come next, and nullable
     * means the empty sequence matches.
     */
    static class Position {
        /**
         * A single shared instance stands for every EMPTY_SEQ node. Its follow stays null.
         */
        static final Position EMPTY = new EmptyPosition();

        final XQueryTypeNode xqueryTypeNode;
        List<Position> first;
        List<Position> last;
        List<Position> follow;
        boolean nullable;

        Position(XQueryTypeNode xqueryTypeNode) {
            if (xqueryTypeNode == null) {
                throw new IllegalArgumentException();
            }
            this.xqueryTypeNode = xqueryTypeNode;
        }

        private static class EmptyPosition extends Position {
            private EmptyPosition() {
                super(XQueryTypeNode.EMPTY_SEQ);
                first = Collections.emptyList();
                last = Collections.emptyList();
                nullable = true;
            }
        }
    }

    /**
     * STAR, ALT and SEQ nodes, which hold their child positions in visit order.
     */
    private static class CompositePosition extends Position {
        private final List<Position> positions = new LinkedList<Position>();

        private CompositePosition(XQueryTypeNode xqueryTypeNode) {
            super(xqueryTypeNode);
        }
    }
}
