/*
 * Wraps one parsed xsd:schema element together with its location, target namespace and id.
 * getDependenciesTransitive walks the schema's child elements with a cursor and handles include,
 * redefine and import through processDependency. processDependency asks the shared
 * SchemaItemLoader for the target and recurses into items it has not seen before. Dependency
 * elements that cannot be resolved are removed from the native document, so the walk changes the
 * parsed schema. getNativeItems extracts the schema elements for compilation.
 */
package oracle.xml.xquery.schema.xmlbeans;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.Pair;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xsdschema.ImportDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.IncludeDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.RedefineDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

/**
 * Represents the top-level xsd:schema element together with its location,
 * so that relative include, import and redefine dependencies can be resolved
 * against it.
 */
public final class SchemaItem {

  private final SchemaItemLoader m_loader;
  private final SchemaDocument.Schema m_nativeItem;
  private final String m_targetNamespace; // or null for no target namespace
  private final String m_location;        // or null for no location info
  private final String m_id;
  /**
   * Built lazily by resolveURI from m_location, and it stays null when there is no location.
   */
  private AnyURI m_locationURI;

  public SchemaItem(SchemaItemLoader loader, String location,
      SchemaDocument.Schema nativeItem) throws XQueryException {

    m_loader = loader;
    m_location = location;
    m_nativeItem = nativeItem;
    // The target namespace is read only when the attribute is present, and an absent attribute
    // maps to null.
    m_targetNamespace = nativeItem.isSetTargetNamespace() ?
        AnyURI.validate(nativeItem.getTargetNamespace()) : null;
    m_id = m_nativeItem.getId();
  }

  public String getTargetNamespace() {
    return m_targetNamespace;
  }

  public String getId() {
    return m_id;
  }

  /**
   * These codes are the values of DEPENDENCY_ELEMENTS and the cases of the switch below.
   */
  private static final int INCLUDE = 1;
  private static final int REDEFINE = 2;
  private static final int IMPORT = 3;

  // Note:
  //   - DEPENDENCY_ELEMENTS must be mapped from the local-name of the
  //     elements.
  //   - DEPENDENCY_ELEMENTS is populated with only three elements such that
  //     DEPENDENCY_ELEMENTS.get(String) can be used to find matches.
  private static final Map<String, Integer> DEPENDENCY_ELEMENTS =
      CollectionTools.unmodifiableMap(
          Pair.of("include", INCLUDE),
          Pair.of("redefine", REDEFINE),
          Pair.of("import", IMPORT));

  /**
   * Walks the include, redefine and import children of this schema, loads
   * the schema items they designate and adds them, recursively, to the given
   * collection.
   *
   * A dependency element that could not be resolved is removed from this
   * schema document. A failure to resolve a redefine with content is a static
   * error; other resolution failures only emit a warning.
   */
  void getDependenciesTransitive(Collection<SchemaItem> dependencies)
      throws XQueryException {

    // The cursor starts on the schema element itself, and toFirstChild moves it to the first
    // child.
    XmlCursor cur = m_nativeItem.newCursor();

    if (!cur.toFirstChild()) {
      return;
    }

    // atNext records that a removal has already placed the cursor on the next sibling. The loop
    // condition must then not advance again, or that sibling would be skipped.
    boolean atNext = false;
    do {
      atNext = false;
      // Only element starts are examined.
      if (!cur.isStart()) {
        continue;
      }

      QName name = cur.getName();

      Integer dependencyElemType = DEPENDENCY_ELEMENTS.get(name.getLocalPart());
      // A matching local name is not enough: for example, an include element in another namespace
      // is skipped.
      if (dependencyElemType == null ||
          !"http://www.w3.org/2001/XMLSchema".equals(name.getNamespaceURI())) {
        continue;
      }

      XmlObject dependencyElemDoc = cur.getObject();
      boolean resolved;

      switch (dependencyElemType) {
      case INCLUDE:
        resolved = processInclude(
            (IncludeDocument.Include) dependencyElemDoc, dependencies);
        break;
      case REDEFINE:
        resolved = processRedefine(
            (RedefineDocument.Redefine) dependencyElemDoc, dependencies);
        break;
      case IMPORT:
        resolved = processImport(
            (ImportDocument.Import) dependencyElemDoc, dependencies);
        break;
      default:
        // Unreachable.
        throw new IllegalStateException(String.valueOf(dependencyElemType));
      }

      if (!resolved) {
        // The next sibling is located before removeXml, because after the removal cur has no
        // element to step from. The second cursor is then used to reposition cur.
        XmlCursor next = cur.newCursor();
        boolean hasNext = next.toNextSibling();
        if (!cur.removeXml()) {
          // Unreachable.
          throw new IllegalStateException();
        }
        if (hasNext) {
          cur.toCursor(next);
        }
        // The temporary cursor is released whether or not a sibling exists.
        next.dispose();
        // When the removed element was the last child, the walk ends here.
        if (!hasNext) {
          break;
        }
        atNext = true;
      }
    } while (atNext || cur.toNextSibling());
  }

  private boolean processInclude(IncludeDocument.Include include,
      Collection<SchemaItem> dependencies) throws XQueryException {
    AnyURI schemaLocation = resolveURI(include.getSchemaLocation());
    return processDependency(null, schemaLocation, false, dependencies);
  }

  private boolean processRedefine(RedefineDocument.Redefine redefine,
      Collection<SchemaItem> dependencies) throws XQueryException {
    AnyURI schemaLocation = resolveURI(redefine.getSchemaLocation());
    // A redefine that carries any redefinition content must resolve, while an empty redefine is
    // treated like an include.
    boolean mustResolve =
        redefine.sizeOfAttributeGroupArray() > 0 ||
        redefine.sizeOfComplexTypeArray() > 0 ||
        redefine.sizeOfGroupArray() > 0 ||
        redefine.sizeOfSimpleTypeArray() > 0;
    return processDependency(null, schemaLocation, mustResolve, dependencies);
  }

  private boolean processImport(ImportDocument.Import importDecl,
      Collection<SchemaItem> dependencies) throws XQueryException {
    boolean hasNamespace = importDecl.isSetNamespace();
    boolean hasSchemaLocation = importDecl.isSetSchemaLocation();
    // An import with neither a namespace nor a location loads nothing and returns false, so the
    // caller removes it without giving a warning.
    if (!hasNamespace && !hasSchemaLocation) {
      return false;
    }

    String namespace = hasNamespace ? AnyURI.validate(importDecl.getNamespace()) : null;
    AnyURI schemaLocation =
        hasSchemaLocation ? resolveURI(importDecl.getSchemaLocation()) : null;
    // Include and redefine pass a null namespace, while an import passes its namespace through
    // maskNull before the lookup.
    return processDependency(
        SchemaItemLoader.maskNull(namespace),
        schemaLocation, false, dependencies);
  }

  private boolean processDependency(final String namespace,
      final AnyURI schemaLocation, final boolean required,
      Collection<SchemaItem> dependencies) throws XQueryException {

    List schemaItems;
    try {
      schemaItems = m_loader.loadSchemaItems(namespace, schemaLocation);
    } catch (SchemaItemLoader.SchemaResolutionFailure e) {
      // An optional dependency that fails only produces a warning, and the false return makes the
      // caller delete the element.
      if (required) {
        throw e.asXQueryException();
      } else {
        m_loader.getStaticContext().getWarningListener().giveWarning(
          e.asXQueryWarning());
        return false;
      }
    }

    // An empty result is a static error even for an optional dependency.
    if (schemaItems.isEmpty()) {
      throw XQueryStaticException.SCHEMA_NOT_FOUND.create(
          new XQueryEntityLocator(namespace,
              schemaLocation != null ? schemaLocation.toString() : null), "");
    }

    // Only the first loaded item is taken as the dependency, and any further items are ignored.
    SchemaItem dependency = (SchemaItem) schemaItems.get(0);
    // A false result from add stops cycles: if A includes B and B includes A, the walk stops when
    // it reaches A again.
    if (dependencies.add(dependency)) {
      dependency.getDependenciesTransitive(dependencies);
    }

    return true;
  }

  private AnyURI resolveURI(String maybeRelativeURI) throws XQueryException {
    // The base URI is built once and reused for every dependency of this schema.
    if (m_locationURI == null && m_location != null) {
      m_locationURI = new AnyURI(m_location);
    }

    return new AnyURI(maybeRelativeURI).resolveAgainstBaseURI(m_locationURI);
  }


  /**
   * The array follows the collection's iteration order, which is insertion order when the
   * collection is the introspector's LinkedHashSet.
   */
  public static SchemaDocument.Schema[] getNativeItems(
      Collection<SchemaItem> items) {
    SchemaDocument.Schema[] result = new SchemaDocument.Schema[items.size()];
    int i = 0;
    for (SchemaItem item : items) {
      result[i++] = item.m_nativeItem;
    }
    return result;
  }
}
