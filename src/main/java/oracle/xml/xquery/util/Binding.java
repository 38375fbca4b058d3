/*
 * Holds a public, mutable type and value string pair with an arity; the two-argument constructor
 * leaves arity at zero.
 */
package oracle.xml.xquery.util;

public class Binding {
   
    public Binding(String type, String value) {
        this.type = type;
        this.value = value;
        this.arity = 0;
    }
    
    public Binding(String type, String value, int arity) {
        this.type = type;
        this.value = value;
        this.arity = arity;
    }
    
    public String type;
    public String value;
    public int arity;
}
