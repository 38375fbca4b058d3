package oracle.xml.xquery.util;

/**
 * An object that is drawable through a {@link Grapher} should implement the
 * draw method, where the object can set itself up within the context of the
 * Grapher.
 * 
 */
public interface Drawable {

    /**
     * If the object is null, then nothing should be drawn. An object should not
     * keep a reference to the grapher, and should only use the one given in the
     * draw method.
     * 
     * @param g
     *            The grapher context in which the object should be drawn.
     */
    public void draw(Grapher g);
}
