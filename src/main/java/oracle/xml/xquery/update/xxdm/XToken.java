/*
 * Declares the update-token interface: every token reports an xkind telling whether it stands for
 * an atomic value, an attribute or an element, plus an update kind. The nested holder classes give
 * those integers names, predicates and short string labels, which the basic token classes use when
 * building their toString output.
 */
package oracle.xml.xquery.update.xxdm;

import oracle.xml.xquery.tokens.Token;

/**
 * <p>The <tt>XToken</tt> class extends the regular Token with update operations.</p>
 */
public interface XToken extends Token
{
    /** Returns the Token's xkind.
     *  @return the xkind of this Token.
     */
    int getXKind();

    /** Returns the Token's update kind.
     *  @return the update kind of this Token.
     */
    int getUpdateKind();

    /**
     * Declaration of the <tt>XKind</tt> constants
     */
    final class XKind
    {
        /**
         * These are the values getXKind returns; BasicXElementToken compares its children against
         * X_ATOMIC to decide whether they can serve as a typed value.
         */
        public static final int X_ATOMIC = 0;
        public static final int X_ATTRIBUTE = 1;
        public static final int X_ELEMENT = 2;

        /**
         * Returns the constant's own name; any other value, for example 5, throws
         * IllegalArgumentException with the message "5".
         */
        public static String toString(int xkind)
        {
            switch (xkind)
            {
                case X_ATOMIC: return "X_ATOMIC";
                case X_ATTRIBUTE: return "X_ATTRIBUTE";
                case X_ELEMENT: return "X_ELEMENT";
            }
            throw new IllegalArgumentException(Integer.valueOf(xkind).toString());
        }
    }

    /**
     * Marks whether a token was created, modified, deleted or left unchanged (NONE) by an update;
     * the predicates below just compare getUpdateKind with one constant.
     */
    final class UpdateKind
    {
        public static final int NONE = 0;
        public static final int CREATED = 1;
        public static final int MODIFIED = 2;
        public static final int DELETED = 3;

        public static boolean isCreated(XToken xtoken)
        {
            return xtoken.getUpdateKind() == CREATED;
        }

        public static boolean isModified(XToken xtoken)
        {
            return xtoken.getUpdateKind() == MODIFIED;
        }

        public static boolean isDeleted(XToken xtoken)
        {
            return xtoken.getUpdateKind() == DELETED;
        }

        /**
         * Gives three-letter labels for toString, e.g. MODIFIED (2) yields "MOD"; unknown values
         * throw IllegalArgumentException.
         */
        public static String toString(int updateKind)
        {
            switch (updateKind)
            {
                case NONE: return "NON";
                case CREATED: return "CRE";
                case MODIFIED: return "MOD";
                case DELETED: return "DEL";
            }
            throw new IllegalArgumentException(Integer.valueOf(updateKind).toString());
        }
    }
}
