package oracle.xml.xquery.compiler;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQuerySourceLocation;

/**
 * This class is the abstract super class of all expressions, FLWOR clauses and variables.
 * Its purpose is to provide all nodes in the XQuery abstract syntax tree with a common set of methods used to annotate nodes with metadata and to set source locations on AST nodes.
 */
public abstract class TreeNode 
{
  /**
   * An enumeration which is used to identify the kind of AST node represented by an instance of TreeNode.
   */
  public enum TreeNodeKind
  {
    /**
     * The TreeNode instance is an {@link Expression Expression}
     */
    EXPRESSION,
    /**
     * The TreeNode instance is a FLWOR clause
     */
    CLAUSE,
    /**
     * The TreeNode instance is a {@link Variable Variable}
     */
    VARIABLE;
  }

  /**
   * A map containing all annotations currently associated with this TreeNode.
   */
  protected Map<String,Object>  m_annotations  = null;
  
  /**
   * The source location of this TreeNode.
   */
  protected XQuerySourceLocation  m_sourceLocation  ;

  /**
   * Returns an enumeration value representing the kind of this TreeNode.
   * @return the enumeration value representing the kind of node of this TreeNode.
   */
  public abstract TreeNodeKind getTreeNodeKind();
  
  /**
   * Constructor
   */
  protected TreeNode()
  {
    
  }
  
  /**
   * The map is adopted as given, not copied, so later changes through either reference are seen by
   * both.
   */
  protected void setAnnotations(HashMap<String, Object> annotations)
  {
    m_annotations = annotations;
  }
  
  /**
   * Put a new annotation on this TreeNode. This method assumes that no mapping has previously been associated with the key.
   * @param key the String identifying the annotation to be created.
   * @param value the value associated with the key.
   */
  public void putAnnotation(String key, Object value)
  {
    // The map is created lazily, so nodes without annotations carry no map.
    if(m_annotations == null)
    {
      m_annotations = new HashMap<String,Object>();
    }
    if(value == null)
    {
      throw new IllegalArgumentException("value is null");
    }
    // Keys are set once only; an existing key makes this throw, and replaceAnnotation must be used
    // to overwrite it.
    if(m_annotations.containsKey(key))
    {
      throw new IllegalArgumentException("key '"+ key +"' is in use");
    }
    m_annotations.put(key, value);
  }
  
  /**
   * Replace the value of an already set annotation on this TreeNode with the value argument.
   * @param key A string identifying the annotation to be replaced.
   * @param value the new value to be associated with the key.
   * @return the previous value associated with the key.
   */
  public Object replaceAnnotation(String key, Object value)
  {
    // Null values are rejected so that a null from getAnnotation always means the key is absent.
    if (value == null)
    {
      throw new IllegalArgumentException("value = null");
    }
    if(m_annotations == null)
    {
      m_annotations = new HashMap<String,Object>();
    }
    // Unlike putAnnotation, this also accepts a new key and then returns null.
    return m_annotations.put(key, value);
  }
  
  /**
   * Get the value associated with an annotation previously set on this TreeNode associated with the supplied key.
   * @param key A string identifying the annotation to be retrieved.
   * @return the Object associated with the key, or <code>null</code> if there is no such mapping on this TreeNode.
   */
  public Object getAnnotation(String key)
  {
    return m_annotations != null ? m_annotations.get(key) : null;
  }
  
  /**
   * Remove all annotations set on this TreeNode.
   */
  public void resetAnnotations()
  {
    m_annotations = null;
  }

  /**
   * Remove a previously set annotation of this TreeNode.
   * @param key A string identifying the annotation to be removed.
   */
  public void removeAnnotation(String key)
  {
    if(m_annotations == null)
    {
      return;
    }
    m_annotations.remove(key);
    // An empty map is dropped so that "no annotations" is always represented by null.
    if(m_annotations.isEmpty())
    {
      m_annotations = null;
    }
  }
  
  /**
   * Copy all annotations set on this TreeNode to the destination TreeNode, replacing existing annotations on the destination that use the same keys.
   * @param destination the TreeNode to which the annotations are to be transfered
   */
  public void copyAnnotationsInto(TreeNode destination) {
    // Only the map is copied, not the values, so both nodes share the same annotation objects.
    if (m_annotations != null) {
      if (destination.m_annotations != null) {
        destination.m_annotations.putAll(m_annotations);
      }
      else {
        // A fresh copy keeps later edits on either node from reaching the other.
        destination.setAnnotations(new HashMap<String, Object>(m_annotations));
      }
    }
  }
  
  /**
   * Returns the source location of this TreeNode, or <code>null</code> if none was set.
   * @return the source location of this TreeNode or <code>null</code>.
   */
  public XQuerySourceLocation getSourceLocation()
  {
    return m_sourceLocation;
  }
  
  /**
   * Sets the source location of this TreeNode.
   * @param sourceLocation the source location of this TreeNode.
   */
  public void setSourceLocation(XQuerySourceLocation sourceLocation)
  {
    m_sourceLocation = sourceLocation;
  }
  
  
}
