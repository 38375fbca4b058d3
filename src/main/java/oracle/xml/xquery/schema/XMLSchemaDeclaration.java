/*
 * Describes one element or attribute declaration of a schema: its name, its flags, its occurrence
 * bounds and three links. The links are its type, the head of its substitution group and the
 * members that name it as their head. Links are set once, either directly through link and
 * linkSubstitution, or by copying from another declaration through linkRef. Flags guard against a
 * second linking, so linkRef must come before any other linking of that node. isRecursive follows
 * the type link with a shared visited set, and toString prints the same graph while guarding
 * against cycles.
 */
package oracle.xml.xquery.schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;

public class XMLSchemaDeclaration implements XMLSchemaRecursive
{
  /**
   * Values for the kind argument of XMLSchema.findDeclaration; the declaration itself stores the
   * kind as the boolean element field.
   */
  public static final char ELEMENT = 0;

  public static final char ATTRIBUTE = 1;

  /**
   * QName of "xsd:any" in the schema namespace.
   */
  public static final QName ANYELEMENT = Namespace.SCHEMA_NS.createJavaQName("any");

  /**
   * QName of "xsd:anyAttribute" in the schema namespace, the attribute counterpart of ANYELEMENT.
   */
  public static final QName ANYATTRIBUTE = Namespace.SCHEMA_NS.createJavaQName("anyAttribute");

  private QName name;

  private QNameToken nameToken;

  private boolean global;

  private boolean nillable;

  private boolean element;

  private char minOccurs;

  private char maxOccurs;

  private XMLSchemaDeclaration substitutionGroupElement;

  // matching substitutionGroupElement
  private List<XMLSchemaDeclaration> substitutionGroupMembers;

  private XMLSchemaType type;

  // this is true if this node is part of a linked schema model.
  private boolean linked = false;
  
  /**
   * Set both by linkSubstitution and by linkRefSubstitution, so after either of them
   * linkSubstitution and linkRef throw.
   */
  private boolean linkedSubstitutionGroup = false;

  private boolean linkedType = false;
  
  private Boolean isRecursive = null;

  XMLSchemaDeclaration(QName name, boolean global, boolean nillable, boolean element,
      char minOccurs, char maxOccurs)
  {
    this.name = name;
    // The token is built once from the constructor's name and is not rebuilt, since the name is
    // never reassigned.
    this.nameToken = BasicTokenFactory.INSTANCE.createQName(name);
    this.global = global;
    this.nillable = nillable;
    this.element = element;
    this.minOccurs = minOccurs;
    this.maxOccurs = maxOccurs;
    // Starts empty so that addSubstitutionGroupMember can add to it without a null check.
    this.substitutionGroupMembers = new ArrayList<>();
  }
  
  /**
   * Gets the resolved links in 'declaration' and adds them to the current declaration.
   * <br>
   * Concretely, this method does 
   * <code>this.type = declaration.getType()</code> and 
   * <code>this.linkRefSubstitution(declaration)</code>.
   */
  public void linkRef(XMLSchemaDeclaration declaration)
  {
    // Any earlier link of any kind makes this throw, so linkRef must be the first and only linking
    // call on this node.
    if(linked || linkedSubstitutionGroup || linkedType)
    {
      throw new IllegalStateException(
          "Attempt to link already linked declaration node: "+name);
    }
    
    // Copies whatever the other declaration holds at this moment; a type linked into that
    // declaration later does not reach this one.
    type = declaration.getType();
    linkRefSubstitution(declaration);
    
    linked = true;
  }
  
  /**
   * Does <code>substitutionGroupElement =
   * declaration.getSubstitutionGroupElement()</code> and
   * <code>substitutionGroupMembers = declaration.getSubstitutionGroupMembers(); </code>
   */
  public void linkRefSubstitution(XMLSchemaDeclaration declaration)
  {
    substitutionGroupElement = declaration.getSubstitutionGroupElement();
    // The getter returns the field itself, so both declarations now share one members list. A
    // member added later to either declaration shows up in both.
    substitutionGroupMembers = declaration.getSubstitutionGroupMembers();
    
    linkedSubstitutionGroup = true;
  }

  /**
   * Links this element with its substitution declaration. Adds in <code>substitution</code>
   * <code>this</code> into <code>substitution.substitutionGroupMembers</code> and sets <code>
   * this.substitutionGroupElement = substitution</code>.
   */
  public void linkSubstitution(XMLSchemaDeclaration substitution)
  {
    // Not guarded by linkedType, so a node can get its type through link and its substitution head
    // through linkSubstitution, in either order, once each.
    if (linkedSubstitutionGroup || linked)
    {
      throw new IllegalStateException(
          "Attempt to link already linked substitutionGroup node to: "+name);
    }

    this.substitutionGroupElement = substitution;

    // A null head is allowed; the node is still marked as linked, with no head.
    if (substitution != null)
      substitution.addSubstitutionGroupMember(this);
    
    linkedSubstitutionGroup = true;
  }

  // The difference between this and the previous method is that this one adds a link to a type. The
  // previous one adds a link to a declaration.
  public void link(XMLSchemaType type)
  {
    // Not guarded by linkedSubstitutionGroup, so this may follow linkSubstitution, but not linkRef
    // or a second call to link.
    if (linkedType || linked)
    {
      throw new IllegalStateException(
          "Attempt to link already linked type node to: "+name);
    }

    this.type = type;
    this.linkedType = true;
  }

  private void addSubstitutionGroupMember(XMLSchemaDeclaration declarationMember)
  {
    substitutionGroupMembers.add(declarationMember);
  }

  public QName getName()
  {
    return name;
  }

  public QNameToken getNameToken()
  {
    return nameToken;
  }

  public boolean isGlobal()
  {
    return global;
  }

  boolean isNillable()
  {
    return nillable;
  }

  public boolean isElement()
  {
    return element;
  }

  char getMinOccurs()
  {
    return minOccurs;
  }

  char getMaxOccurs()
  {
    return maxOccurs;
  }

  public XMLSchemaDeclaration getSubstitutionGroupElement()
  {
    return substitutionGroupElement;
  }

  public List<XMLSchemaDeclaration> getSubstitutionGroupMembers()
  {
    return substitutionGroupMembers;
  }

  public XMLSchemaType getType()
  {
    return type;
  }
  
  // -------------------------
  // Class Factory
  // -------------------------
  
  public static class Factory
  {
    
  }

  // -------------------------
  // Checks
  // -------------------------
  
  public boolean isRecursive()
  {
    // Starts a walk with an empty visited set. Any cached answer from an earlier walk is still
    // returned first.
    return isRecursive(new HashSet());
  }

  public boolean isRecursive(final Set visited)
  {
    if(isRecursive != null)
    {
      return isRecursive.booleanValue();
    }
    
    if(!element)
    {
      // attribute
      // there are no nested attributes, so it is not a recursive attribute
      isRecursive = Boolean.FALSE;
      return false;
    }
    
    // Reaching a declaration already in visited means the walk from it came back to the same
    // object, so it is cached as recursive. Example: element A whose type's group contains A
    // itself. A is added, then the walk goes through the type and the group back to A, which finds
    // itself here and returns true. The outer call then caches true as well.
    if(visited.contains(this))
    {
      isRecursive = Boolean.TRUE;
      return true;
    }
    
    // Nothing removes this entry, so it stays in visited for the rest of the walk that shares the
    // set.
    visited.add(this);
    // A declaration without a type has nothing nested and counts as not recursive.
    boolean ret = (type == null ? false : type
            .isRecursive(visited));

    // cache result
    isRecursive = Boolean.valueOf(ret);
    
    return ret;
  }
  
  // ------------------------------------------------------------------------
  // Debugging method
  // ------------------------------------------------------------------------

  public String toString(String indent, final Set visited, final Set recursive)
  {
    // check for recursive elements
    if (visited.contains(this))
    {
      // Only declarations on the current printing path are cut short here. The entry is removed
      // again at the end of this method, so the same declaration reached through a sibling branch
      // prints in full.
      return indent + "ELEMENT_DECLARATION[" + name + "...]";
    }

    visited.add(this);

    StringBuilder sb = new StringBuilder();

    sb.append("DECLARATION" + "\n")

    .append(indent + " name: " + name + "\n")

    .append(indent + " global: " + global + "\n")

    .append(indent + " nillable: " + nillable + "\n")

    .append(indent + " element: " + element + "\n")

    .append(indent + " minOccurs: " + XMLSchemaCompositionGroup
    .printOccurrence(minOccurs) + "\n")

    .append(indent + " maxOccurs: " + XMLSchemaCompositionGroup.printOccurrence(maxOccurs));

    // The substitution head is printed with the same visited set, so a head that leads back to
    // this declaration is cut short instead of printed again.
    sb.append("\n" + indent + " substitution: " + (substitutionGroupElement == null ? "null" : substitutionGroupElement.toString(indent + "  ", visited, recursive)));

    sb.append("\n" + indent + " type: " + (type == null ? "null" : type.toString(indent + "  ", visited, recursive)));

    visited.remove(this);

    return sb.toString();
  }
}
