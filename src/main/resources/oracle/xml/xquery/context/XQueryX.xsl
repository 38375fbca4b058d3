<?xml version="1.0" encoding="UTF-8"?>
<!--
  XQueryX 1.0 (http://www.w3.org/2005/XQueryX) to XQuery text, for the documents XQueryX.xsd
  describes. An operand is parenthesized only where the precedence of its operator requires it,
  so the text parses back to the tree the XQueryX stands for; a sequenceExpr is always written
  in parentheses, literal text of direct constructors (stringConstantExpr in elementContent or
  attributeValueExpr) as escaped text, other content as enclosed expressions, and a
  descendant-or-self::node() step between two steps as "//". XQUF-XQueryX.xsl imports this
  stylesheet and adds the update facility.
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xqx="http://www.w3.org/2005/XQueryX">

  <xsl:output method="text"/>
  <xsl:strip-space elements="*"/>
  <xsl:preserve-space elements="xqx:value xqx:attributeValue xqx:pragmaContents xqx:optionContents"/>

  <!-- ======================================================================== helpers -->

  <xsl:template name="replace">
    <xsl:param name="s"/>
    <xsl:param name="from"/>
    <xsl:param name="to"/>
    <xsl:choose>
      <xsl:when test="contains($s, $from)">
        <xsl:value-of select="substring-before($s, $from)"/>
        <xsl:value-of select="$to"/>
        <xsl:call-template name="replace">
          <xsl:with-param name="s" select="substring-after($s, $from)"/>
          <xsl:with-param name="from" select="$from"/>
          <xsl:with-param name="to" select="$to"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="$s"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- a string literal in double quotes, a carriage return as &#13; (not read as a line end) -->
  <xsl:template name="string">
    <xsl:param name="s" select="."/>
    <xsl:variable name="amp">
      <xsl:call-template name="replace">
        <xsl:with-param name="s" select="$s"/>
        <xsl:with-param name="from" select="'&amp;'"/>
        <xsl:with-param name="to" select="'&amp;amp;'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:variable name="cr">
      <xsl:call-template name="replace">
        <xsl:with-param name="s" select="$amp"/>
        <xsl:with-param name="from" select="'&#13;'"/>
        <xsl:with-param name="to" select="'&amp;#13;'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:text>"</xsl:text>
    <xsl:call-template name="replace">
      <xsl:with-param name="s" select="$cr"/>
      <xsl:with-param name="from" select="'&quot;'"/>
      <xsl:with-param name="to" select="'&quot;&quot;'"/>
    </xsl:call-template>
    <xsl:text>"</xsl:text>
  </xsl:template>

  <!--
    literal text of a direct constructor: & < { } escaped, and " too inside an attribute; in
    element content a carriage return as &#13; (not read as a line end)
  -->
  <xsl:template name="literal">
    <xsl:param name="s"/>
    <xsl:param name="quote" select="false()"/>
    <xsl:variable name="amp">
      <xsl:call-template name="replace">
        <xsl:with-param name="s" select="$s"/>
        <xsl:with-param name="from" select="'&amp;'"/>
        <xsl:with-param name="to" select="'&amp;amp;'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:variable name="lt">
      <xsl:call-template name="replace">
        <xsl:with-param name="s" select="$amp"/>
        <xsl:with-param name="from" select="'&lt;'"/>
        <xsl:with-param name="to" select="'&amp;lt;'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:variable name="open">
      <xsl:call-template name="replace">
        <xsl:with-param name="s" select="$lt"/>
        <xsl:with-param name="from" select="'{'"/>
        <xsl:with-param name="to" select="'{{'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:variable name="close">
      <xsl:call-template name="replace">
        <xsl:with-param name="s" select="$open"/>
        <xsl:with-param name="from" select="'}'"/>
        <xsl:with-param name="to" select="'}}'"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:choose>
      <xsl:when test="$quote">
        <xsl:call-template name="replace">
          <xsl:with-param name="s" select="$close"/>
          <xsl:with-param name="from" select="'&quot;'"/>
          <xsl:with-param name="to" select="'&amp;quot;'"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise>
        <xsl:call-template name="replace">
          <xsl:with-param name="s" select="$close"/>
          <xsl:with-param name="from" select="'&#13;'"/>
          <xsl:with-param name="to" select="'&amp;#13;'"/>
        </xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- a QName element: prefix attribute and local name -->
  <xsl:template name="qname">
    <xsl:param name="e" select="."/>
    <xsl:if test="$e/@xqx:prefix">
      <xsl:value-of select="$e/@xqx:prefix"/>
      <xsl:text>:</xsl:text>
    </xsl:if>
    <xsl:value-of select="normalize-space($e)"/>
  </xsl:template>

  <!--
    The precedence of an expression element, lowest first: 2 the ExprSingle forms (FLWOR,
    quantified, typeswitch, if and, by default, any element not listed such as the update
    expressions), 3 or, 4 and, 5 comparisons, 6 to, 7 + -, 8 * div idiv mod, 9 union,
    10 intersect except, 11 instance of, 12 treat, 13 castable, 14 cast, 15 unary, 16 validate
    and extension, 17 paths, 18 primary expressions.
  -->
  <xsl:template name="precedence">
    <xsl:param name="e"/>
    <xsl:variable name="n" select="local-name($e)"/>
    <xsl:choose>
      <xsl:when test="namespace-uri($e) != 'http://www.w3.org/2005/XQueryX'">2</xsl:when>
      <xsl:when test="$n = 'orOp'">3</xsl:when>
      <xsl:when test="$n = 'andOp'">4</xsl:when>
      <xsl:when test="$n = 'equalOp' or $n = 'notEqualOp' or $n = 'lessThanOp' or $n = 'lessThanOrEqualOp'
                      or $n = 'greaterThanOp' or $n = 'greaterThanOrEqualOp' or $n = 'eqOp' or $n = 'neOp'
                      or $n = 'ltOp' or $n = 'leOp' or $n = 'gtOp' or $n = 'geOp' or $n = 'isOp'
                      or $n = 'nodeBeforeOp' or $n = 'nodeAfterOp'">5</xsl:when>
      <xsl:when test="$n = 'rangeSequenceExpr'">6</xsl:when>
      <xsl:when test="$n = 'addOp' or $n = 'subtractOp'">7</xsl:when>
      <xsl:when test="$n = 'multiplyOp' or $n = 'divOp' or $n = 'idivOp' or $n = 'modOp'">8</xsl:when>
      <xsl:when test="$n = 'unionOp'">9</xsl:when>
      <xsl:when test="$n = 'intersectOp' or $n = 'exceptOp'">10</xsl:when>
      <xsl:when test="$n = 'instanceOfExpr'">11</xsl:when>
      <xsl:when test="$n = 'treatExpr'">12</xsl:when>
      <xsl:when test="$n = 'castableExpr'">13</xsl:when>
      <xsl:when test="$n = 'castExpr'">14</xsl:when>
      <xsl:when test="$n = 'unaryMinusOp' or $n = 'unaryPlusOp'">15</xsl:when>
      <xsl:when test="$n = 'validateExpr' or $n = 'extensionExpr'">16</xsl:when>
      <xsl:when test="$n = 'pathExpr'">17</xsl:when>
      <xsl:when test="$n = 'flworExpr' or $n = 'quantifiedExpr' or $n = 'typeswitchExpr'
                      or $n = 'ifThenElseExpr'">2</xsl:when>
      <xsl:otherwise>18</xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- the expression of a wrapper element, in parentheses when it binds looser than min -->
  <xsl:template name="operand">
    <xsl:param name="wrapper"/>
    <xsl:param name="min"/>
    <xsl:variable name="e" select="$wrapper/*[1]"/>
    <xsl:variable name="p">
      <xsl:call-template name="precedence">
        <xsl:with-param name="e" select="$e"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:choose>
      <xsl:when test="number($p) &lt; $min">
        <xsl:text>(</xsl:text>
        <xsl:apply-templates select="$e"/>
        <xsl:text>)</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:apply-templates select="$e"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- a comma separated list of the given expressions -->
  <xsl:template name="list">
    <xsl:param name="items"/>
    <xsl:for-each select="$items">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:apply-templates select="."/>
    </xsl:for-each>
  </xsl:template>

  <!-- wrapper elements stand for their expression -->
  <xsl:template match="xqx:queryBody | xqx:varValue | xqx:functionBody | xqx:forExpr | xqx:letExpr
                       | xqx:whereClause | xqx:returnClause | xqx:orderByExpr | xqx:sourceExpr
                       | xqx:predicateExpr | xqx:resultExpr | xqx:argExpr | xqx:ifClause
                       | xqx:thenClause | xqx:elseClause | xqx:contentExpr | xqx:valueExpr
                       | xqx:tagNameExpr | xqx:piTargetExpr | xqx:piValueExpr | xqx:firstOperand
                       | xqx:secondOperand | xqx:operand | xqx:startExpr | xqx:endExpr">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <!-- ======================================================================== modules -->

  <xsl:template match="xqx:module">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="xqx:versionDecl">
    <xsl:text>xquery version </xsl:text>
    <xsl:call-template name="string">
      <xsl:with-param name="s" select="xqx:version"/>
    </xsl:call-template>
    <xsl:text>;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:mainModule">
    <xsl:apply-templates select="xqx:prolog"/>
    <xsl:apply-templates select="xqx:queryBody"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:libraryModule">
    <xsl:text>module namespace </xsl:text>
    <xsl:value-of select="xqx:moduleDecl/xqx:prefix"/>
    <xsl:text> = </xsl:text>
    <xsl:call-template name="string">
      <xsl:with-param name="s" select="xqx:moduleDecl/xqx:uri"/>
    </xsl:call-template>
    <xsl:text>;&#10;</xsl:text>
    <xsl:apply-templates select="xqx:prolog"/>
  </xsl:template>

  <xsl:template match="xqx:prolog">
    <xsl:for-each select="*">
      <xsl:apply-templates select="."/>
      <xsl:text>;&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <!-- ======================================================================== prolog -->

  <xsl:template match="xqx:defaultNamespaceDecl">
    <xsl:text>declare default </xsl:text>
    <xsl:value-of select="xqx:defaultNamespaceCategory"/>
    <xsl:text> namespace </xsl:text>
    <xsl:call-template name="string">
      <xsl:with-param name="s" select="xqx:uri"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="xqx:namespaceDecl">
    <xsl:text>declare namespace </xsl:text>
    <xsl:value-of select="xqx:prefix"/>
    <xsl:text> = </xsl:text>
    <xsl:call-template name="string">
      <xsl:with-param name="s" select="xqx:uri"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="xqx:defaultCollationDecl">
    <xsl:text>declare default collation </xsl:text>
    <xsl:call-template name="string"/>
  </xsl:template>

  <xsl:template match="xqx:baseUriDecl">
    <xsl:text>declare base-uri </xsl:text>
    <xsl:call-template name="string"/>
  </xsl:template>

  <xsl:template match="xqx:constructionDecl">
    <xsl:text>declare construction </xsl:text>
    <xsl:value-of select="."/>
  </xsl:template>

  <xsl:template match="xqx:orderingModeDecl">
    <xsl:text>declare ordering </xsl:text>
    <xsl:value-of select="."/>
  </xsl:template>

  <xsl:template match="xqx:emptyOrderingDecl">
    <xsl:text>declare default order </xsl:text>
    <xsl:value-of select="."/>
  </xsl:template>

  <xsl:template match="xqx:copyNamespacesDecl">
    <xsl:text>declare copy-namespaces </xsl:text>
    <xsl:value-of select="xqx:preserveMode"/>
    <xsl:text>, </xsl:text>
    <xsl:value-of select="xqx:inheritMode"/>
  </xsl:template>

  <xsl:template match="xqx:optionDecl">
    <xsl:text>declare option </xsl:text>
    <xsl:call-template name="qname">
      <xsl:with-param name="e" select="xqx:optionName"/>
    </xsl:call-template>
    <xsl:text> </xsl:text>
    <xsl:call-template name="string">
      <xsl:with-param name="s" select="xqx:optionContents"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="xqx:varDecl">
    <xsl:text>declare variable $</xsl:text>
    <xsl:call-template name="qname">
      <xsl:with-param name="e" select="xqx:varName"/>
    </xsl:call-template>
    <xsl:apply-templates select="xqx:typeDeclaration"/>
    <xsl:choose>
      <xsl:when test="xqx:external">
        <xsl:text> external</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text> := </xsl:text>
        <xsl:apply-templates select="xqx:varValue"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="xqx:functionDecl">
    <xsl:text>declare </xsl:text>
    <xsl:if test="@xqx:updatingFunction = 'true' or @xqx:updatingFunction = '1'">
      <xsl:text>updating </xsl:text>
    </xsl:if>
    <xsl:text>function </xsl:text>
    <xsl:call-template name="qname">
      <xsl:with-param name="e" select="xqx:functionName"/>
    </xsl:call-template>
    <xsl:text>(</xsl:text>
    <xsl:for-each select="xqx:paramList/xqx:param">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:text>$</xsl:text>
      <xsl:call-template name="qname">
        <xsl:with-param name="e" select="xqx:varName"/>
      </xsl:call-template>
      <xsl:apply-templates select="xqx:typeDeclaration"/>
    </xsl:for-each>
    <xsl:text>)</xsl:text>
    <xsl:apply-templates select="xqx:typeDeclaration"/>
    <xsl:choose>
      <xsl:when test="xqx:externalDefinition">
        <xsl:text> external</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text> {&#10;  </xsl:text>
        <xsl:apply-templates select="xqx:functionBody"/>
        <xsl:text>&#10;}</xsl:text>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="xqx:schemaImport | xqx:moduleImport">
    <xsl:text>import </xsl:text>
    <xsl:value-of select="substring-before(local-name(), 'Import')"/>
    <xsl:text> </xsl:text>
    <xsl:if test="xqx:namespacePrefix">
      <xsl:text>namespace </xsl:text>
      <xsl:value-of select="xqx:namespacePrefix"/>
      <xsl:text> = </xsl:text>
    </xsl:if>
    <xsl:if test="xqx:defaultElementNamespace">
      <xsl:text>default element namespace </xsl:text>
    </xsl:if>
    <xsl:call-template name="string">
      <xsl:with-param name="s" select="xqx:targetNamespace"/>
    </xsl:call-template>
    <xsl:for-each select="xqx:targetLocation">
      <xsl:choose>
        <xsl:when test="position() = 1"> at </xsl:when>
        <xsl:otherwise>, </xsl:otherwise>
      </xsl:choose>
      <xsl:call-template name="string"/>
    </xsl:for-each>
  </xsl:template>

  <!-- ======================================================================== types -->

  <xsl:template match="xqx:typeDeclaration">
    <xsl:text> as </xsl:text>
    <xsl:call-template name="sequenceType"/>
  </xsl:template>

  <xsl:template name="sequenceType">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="xqx:voidSequenceType">empty-sequence()</xsl:template>

  <xsl:template match="xqx:anyItemType">item()</xsl:template>

  <xsl:template match="xqx:atomicType | xqx:typeName | xqx:QName">
    <xsl:call-template name="qname"/>
  </xsl:template>

  <xsl:template match="xqx:occurrenceIndicator">
    <xsl:value-of select="."/>
  </xsl:template>

  <xsl:template match="xqx:singleType">
    <xsl:apply-templates select="xqx:atomicType"/>
    <xsl:if test="xqx:optional">?</xsl:if>
  </xsl:template>

  <xsl:template match="xqx:anyKindTest">node()</xsl:template>
  <xsl:template match="xqx:textTest">text()</xsl:template>
  <xsl:template match="xqx:commentTest">comment()</xsl:template>

  <xsl:template match="xqx:piTest">
    <xsl:text>processing-instruction(</xsl:text>
    <xsl:value-of select="xqx:piTarget"/>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:documentTest">
    <xsl:text>document-node(</xsl:text>
    <xsl:apply-templates select="*"/>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:elementTest | xqx:attributeTest">
    <xsl:value-of select="substring-before(local-name(), 'Test')"/>
    <xsl:text>(</xsl:text>
    <xsl:apply-templates select="xqx:elementName/* | xqx:attributeName/*"/>
    <xsl:if test="xqx:typeName">
      <xsl:text>, </xsl:text>
      <xsl:apply-templates select="xqx:typeName"/>
      <xsl:if test="xqx:nillable">?</xsl:if>
    </xsl:if>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:star">*</xsl:template>

  <xsl:template match="xqx:schemaElementTest | xqx:schemaAttributeTest">
    <xsl:choose>
      <xsl:when test="self::xqx:schemaElementTest">schema-element</xsl:when>
      <xsl:otherwise>schema-attribute</xsl:otherwise>
    </xsl:choose>
    <xsl:text>(</xsl:text>
    <xsl:call-template name="qname"/>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <!-- ======================================================================== FLWOR etc. -->

  <xsl:template match="xqx:flworExpr">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="xqx:forClause | xqx:letClause">
    <xsl:value-of select="substring-before(local-name(), 'Clause')"/>
    <xsl:text> </xsl:text>
    <xsl:for-each select="*">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:apply-templates select="xqx:typedVariableBinding"/>
      <xsl:if test="xqx:positionalVariableBinding">
        <xsl:text> at $</xsl:text>
        <xsl:call-template name="qname">
          <xsl:with-param name="e" select="xqx:positionalVariableBinding"/>
        </xsl:call-template>
      </xsl:if>
      <xsl:choose>
        <xsl:when test="xqx:forExpr"> in </xsl:when>
        <xsl:otherwise> := </xsl:otherwise>
      </xsl:choose>
      <xsl:apply-templates select="xqx:forExpr | xqx:letExpr"/>
    </xsl:for-each>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:typedVariableBinding">
    <xsl:text>$</xsl:text>
    <xsl:call-template name="qname">
      <xsl:with-param name="e" select="xqx:varName"/>
    </xsl:call-template>
    <xsl:apply-templates select="xqx:typeDeclaration"/>
  </xsl:template>

  <xsl:template match="xqx:flworExpr/xqx:whereClause">
    <xsl:text>where </xsl:text>
    <xsl:apply-templates select="*"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:orderByClause">
    <xsl:if test="xqx:stable">stable </xsl:if>
    <xsl:text>order by </xsl:text>
    <xsl:for-each select="xqx:orderBySpec">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:apply-templates select="xqx:orderByExpr"/>
      <xsl:for-each select="xqx:orderModifier/xqx:orderingKind | xqx:orderModifier/xqx:emptyOrderingMode">
        <xsl:text> </xsl:text>
        <xsl:value-of select="."/>
      </xsl:for-each>
      <xsl:if test="xqx:orderModifier/xqx:collation">
        <xsl:text> collation </xsl:text>
        <xsl:call-template name="string">
          <xsl:with-param name="s" select="xqx:orderModifier/xqx:collation"/>
        </xsl:call-template>
      </xsl:if>
    </xsl:for-each>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:flworExpr/xqx:returnClause">
    <xsl:text>return </xsl:text>
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="xqx:quantifiedExpr">
    <xsl:value-of select="xqx:quantifier"/>
    <xsl:text> </xsl:text>
    <xsl:for-each select="xqx:quantifiedExprInClause">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:apply-templates select="xqx:typedVariableBinding"/>
      <xsl:text> in </xsl:text>
      <xsl:apply-templates select="xqx:sourceExpr"/>
    </xsl:for-each>
    <xsl:text> satisfies </xsl:text>
    <xsl:apply-templates select="xqx:predicateExpr"/>
  </xsl:template>

  <xsl:template match="xqx:typeswitchExpr">
    <xsl:text>typeswitch (</xsl:text>
    <xsl:apply-templates select="xqx:argExpr"/>
    <xsl:text>)</xsl:text>
    <xsl:for-each select="xqx:typeswitchExprCaseClause | xqx:typeswitchExprDefaultClause">
      <xsl:choose>
        <xsl:when test="xqx:sequenceType">&#10;case </xsl:when>
        <xsl:otherwise>&#10;default </xsl:otherwise>
      </xsl:choose>
      <xsl:if test="xqx:variableBinding">
        <xsl:text>$</xsl:text>
        <xsl:call-template name="qname">
          <xsl:with-param name="e" select="xqx:variableBinding"/>
        </xsl:call-template>
        <xsl:if test="xqx:sequenceType"> as </xsl:if>
        <xsl:if test="not(xqx:sequenceType)"><xsl:text> </xsl:text></xsl:if>
      </xsl:if>
      <xsl:for-each select="xqx:sequenceType">
        <xsl:call-template name="sequenceType"/>
        <xsl:text> </xsl:text>
      </xsl:for-each>
      <xsl:text>return </xsl:text>
      <xsl:apply-templates select="xqx:resultExpr"/>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="xqx:ifThenElseExpr">
    <xsl:text>if (</xsl:text>
    <xsl:apply-templates select="xqx:ifClause"/>
    <xsl:text>) then </xsl:text>
    <xsl:apply-templates select="xqx:thenClause"/>
    <xsl:text> else </xsl:text>
    <xsl:apply-templates select="xqx:elseClause"/>
  </xsl:template>

  <!-- ======================================================================== operators -->

  <xsl:template match="xqx:orOp | xqx:andOp | xqx:equalOp | xqx:notEqualOp | xqx:lessThanOp
                       | xqx:lessThanOrEqualOp | xqx:greaterThanOp | xqx:greaterThanOrEqualOp
                       | xqx:eqOp | xqx:neOp | xqx:ltOp | xqx:leOp | xqx:gtOp | xqx:geOp | xqx:isOp
                       | xqx:nodeBeforeOp | xqx:nodeAfterOp | xqx:addOp | xqx:subtractOp
                       | xqx:multiplyOp | xqx:divOp | xqx:idivOp | xqx:modOp | xqx:unionOp
                       | xqx:intersectOp | xqx:exceptOp | xqx:rangeSequenceExpr">
    <xsl:variable name="n" select="local-name()"/>
    <xsl:variable name="p">
      <xsl:call-template name="precedence">
        <xsl:with-param name="e" select="."/>
      </xsl:call-template>
    </xsl:variable>
    <!-- comparisons and ranges do not chain: both operands must bind tighter -->
    <xsl:variable name="left" select="number($p) + number($p = 5 or $p = 6)"/>
    <xsl:call-template name="operand">
      <xsl:with-param name="wrapper" select="*[1]"/>
      <xsl:with-param name="min" select="$left"/>
    </xsl:call-template>
    <xsl:text> </xsl:text>
    <xsl:choose>
      <xsl:when test="$n = 'orOp'">or</xsl:when>
      <xsl:when test="$n = 'andOp'">and</xsl:when>
      <xsl:when test="$n = 'equalOp'">=</xsl:when>
      <xsl:when test="$n = 'notEqualOp'">!=</xsl:when>
      <xsl:when test="$n = 'lessThanOp'">&lt;</xsl:when>
      <xsl:when test="$n = 'lessThanOrEqualOp'">&lt;=</xsl:when>
      <xsl:when test="$n = 'greaterThanOp'">&gt;</xsl:when>
      <xsl:when test="$n = 'greaterThanOrEqualOp'">&gt;=</xsl:when>
      <xsl:when test="$n = 'isOp'">is</xsl:when>
      <xsl:when test="$n = 'nodeBeforeOp'">&lt;&lt;</xsl:when>
      <xsl:when test="$n = 'nodeAfterOp'">&gt;&gt;</xsl:when>
      <xsl:when test="$n = 'addOp'">+</xsl:when>
      <xsl:when test="$n = 'subtractOp'">-</xsl:when>
      <xsl:when test="$n = 'multiplyOp'">*</xsl:when>
      <xsl:when test="$n = 'unionOp'">union</xsl:when>
      <xsl:when test="$n = 'rangeSequenceExpr'">to</xsl:when>
      <xsl:otherwise>
        <!-- eqOp ... geOp, divOp, idivOp, modOp, intersectOp, exceptOp -->
        <xsl:value-of select="substring-before($n, 'Op')"/>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:text> </xsl:text>
    <xsl:call-template name="operand">
      <xsl:with-param name="wrapper" select="*[2]"/>
      <xsl:with-param name="min" select="number($p) + 1"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="xqx:unaryMinusOp | xqx:unaryPlusOp">
    <xsl:choose>
      <xsl:when test="self::xqx:unaryMinusOp">-</xsl:when>
      <xsl:otherwise>+</xsl:otherwise>
    </xsl:choose>
    <xsl:call-template name="operand">
      <xsl:with-param name="wrapper" select="xqx:operand"/>
      <xsl:with-param name="min" select="15"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="xqx:instanceOfExpr | xqx:treatExpr | xqx:castableExpr | xqx:castExpr">
    <xsl:variable name="p">
      <xsl:call-template name="precedence">
        <xsl:with-param name="e" select="."/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:call-template name="operand">
      <xsl:with-param name="wrapper" select="xqx:argExpr"/>
      <xsl:with-param name="min" select="number($p) + 1"/>
    </xsl:call-template>
    <xsl:choose>
      <xsl:when test="self::xqx:instanceOfExpr"> instance of </xsl:when>
      <xsl:when test="self::xqx:treatExpr"> treat as </xsl:when>
      <xsl:when test="self::xqx:castableExpr"> castable as </xsl:when>
      <xsl:otherwise> cast as </xsl:otherwise>
    </xsl:choose>
    <xsl:for-each select="xqx:sequenceType">
      <xsl:call-template name="sequenceType"/>
    </xsl:for-each>
    <xsl:apply-templates select="xqx:singleType"/>
  </xsl:template>

  <xsl:template match="xqx:validateExpr">
    <xsl:text>validate </xsl:text>
    <xsl:if test="xqx:validationMode">
      <xsl:value-of select="xqx:validationMode"/>
      <xsl:text> </xsl:text>
    </xsl:if>
    <xsl:text>{ </xsl:text>
    <xsl:apply-templates select="xqx:argExpr"/>
    <xsl:text> }</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:extensionExpr">
    <xsl:for-each select="xqx:pragma">
      <xsl:text>(# </xsl:text>
      <xsl:call-template name="qname">
        <xsl:with-param name="e" select="xqx:pragmaName"/>
      </xsl:call-template>
      <xsl:variable name="c" select="string(xqx:pragmaContents)"/>
      <xsl:text> </xsl:text>
      <xsl:value-of select="$c"/>
      <xsl:if test="normalize-space(substring($c, string-length($c), 1)) != ''">
        <xsl:text> </xsl:text>
      </xsl:if>
      <xsl:text>#) </xsl:text>
    </xsl:for-each>
    <xsl:text>{ </xsl:text>
    <xsl:apply-templates select="xqx:argExpr"/>
    <xsl:text> }</xsl:text>
  </xsl:template>

  <!-- ======================================================================== paths -->

  <xsl:template match="xqx:rootExpr">/</xsl:template>

  <!-- a descendant-or-self::node() step without predicates between two steps is written as "//" -->
  <xsl:template match="xqx:stepExpr">
    <xsl:variable name="after" select="preceding-sibling::*[1]"/>
    <xsl:variable name="dos" select="xqx:xpathAxis = 'descendant-or-self' and xqx:anyKindTest
                                     and not(xqx:predicates) and following-sibling::xqx:stepExpr"/>
    <xsl:if test="$after/self::xqx:stepExpr">/</xsl:if>
    <xsl:if test="not($dos and $after)">
      <xsl:if test="xqx:xpathAxis">
        <xsl:value-of select="xqx:xpathAxis"/>
        <xsl:text>::</xsl:text>
      </xsl:if>
      <xsl:apply-templates select="*[not(self::xqx:xpathAxis or self::xqx:predicates)]"/>
      <xsl:apply-templates select="xqx:predicates"/>
    </xsl:if>
  </xsl:template>

  <xsl:template match="xqx:filterExpr">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="xqx:predicates">
    <xsl:for-each select="*">
      <xsl:text>[</xsl:text>
      <xsl:apply-templates select="."/>
      <xsl:text>]</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="xqx:pathExpr">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="xqx:nameTest">
    <xsl:call-template name="qname"/>
  </xsl:template>

  <xsl:template match="xqx:Wildcard">
    <xsl:choose>
      <xsl:when test="xqx:NCName and xqx:star[following-sibling::xqx:NCName]">
        <xsl:value-of select="concat('*:', xqx:NCName)"/>
      </xsl:when>
      <xsl:when test="xqx:NCName">
        <xsl:value-of select="concat(xqx:NCName, ':*')"/>
      </xsl:when>
      <xsl:otherwise>*</xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- ======================================================================== primary -->

  <xsl:template match="xqx:integerConstantExpr">
    <xsl:value-of select="normalize-space(xqx:value)"/>
  </xsl:template>

  <xsl:template match="xqx:decimalConstantExpr">
    <xsl:variable name="v" select="normalize-space(xqx:value)"/>
    <xsl:value-of select="$v"/>
    <xsl:if test="not(contains($v, '.'))">.</xsl:if>
  </xsl:template>

  <!-- a double literal needs an exponent; INF and NaN have none -->
  <xsl:template match="xqx:doubleConstantExpr">
    <xsl:variable name="v" select="normalize-space(xqx:value)"/>
    <xsl:choose>
      <xsl:when test="contains($v, 'N') or contains($v, 'I')">
        <xsl:text>xs:double("</xsl:text>
        <xsl:value-of select="$v"/>
        <xsl:text>")</xsl:text>
      </xsl:when>
      <xsl:when test="contains($v, 'e') or contains($v, 'E')">
        <xsl:value-of select="$v"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="concat($v, 'E0')"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="xqx:stringConstantExpr">
    <xsl:call-template name="string">
      <xsl:with-param name="s" select="xqx:value"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="xqx:varRef">
    <xsl:text>$</xsl:text>
    <xsl:call-template name="qname">
      <xsl:with-param name="e" select="xqx:name"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="xqx:contextItemExpr">.</xsl:template>

  <xsl:template match="xqx:functionCallExpr">
    <xsl:call-template name="qname">
      <xsl:with-param name="e" select="xqx:functionName"/>
    </xsl:call-template>
    <xsl:text>(</xsl:text>
    <xsl:call-template name="list">
      <xsl:with-param name="items" select="xqx:arguments/*"/>
    </xsl:call-template>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:constructorFunctionExpr">
    <xsl:call-template name="qname">
      <xsl:with-param name="e" select="xqx:typeName"/>
    </xsl:call-template>
    <xsl:text>(</xsl:text>
    <xsl:apply-templates select="xqx:argExpr"/>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:sequenceExpr">
    <xsl:text>(</xsl:text>
    <xsl:call-template name="list">
      <xsl:with-param name="items" select="*"/>
    </xsl:call-template>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:orderedExpr | xqx:unorderedExpr">
    <xsl:value-of select="substring-before(local-name(), 'Expr')"/>
    <xsl:text> { </xsl:text>
    <xsl:apply-templates select="xqx:argExpr"/>
    <xsl:text> }</xsl:text>
  </xsl:template>

  <!-- ======================================================================== constructors -->

  <xsl:template match="xqx:elementConstructor">
    <xsl:variable name="tag">
      <xsl:call-template name="qname">
        <xsl:with-param name="e" select="xqx:tagName"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:value-of select="concat('&lt;', $tag)"/>
    <xsl:apply-templates select="xqx:attributeList/*"/>
    <xsl:choose>
      <xsl:when test="xqx:elementContent/*">
        <xsl:text>></xsl:text>
        <xsl:apply-templates select="xqx:elementContent/*" mode="content"/>
        <xsl:value-of select="concat('&lt;/', $tag, '>')"/>
      </xsl:when>
      <xsl:otherwise>/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="xqx:attributeConstructor">
    <xsl:text> </xsl:text>
    <xsl:call-template name="qname">
      <xsl:with-param name="e" select="xqx:attributeName"/>
    </xsl:call-template>
    <xsl:text>="</xsl:text>
    <xsl:call-template name="literal">
      <xsl:with-param name="s" select="xqx:attributeValue"/>
      <xsl:with-param name="quote" select="true()"/>
    </xsl:call-template>
    <xsl:apply-templates select="xqx:attributeValueExpr/*" mode="attribute"/>
    <xsl:text>"</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:namespaceDeclaration">
    <xsl:text> xmlns</xsl:text>
    <xsl:if test="xqx:prefix">
      <xsl:value-of select="concat(':', xqx:prefix)"/>
    </xsl:if>
    <xsl:text>="</xsl:text>
    <xsl:call-template name="literal">
      <xsl:with-param name="s" select="xqx:uri"/>
      <xsl:with-param name="quote" select="true()"/>
    </xsl:call-template>
    <xsl:text>"</xsl:text>
  </xsl:template>

  <!-- element content: literal text, nested direct constructors, enclosed expressions -->
  <xsl:template match="xqx:stringConstantExpr" mode="content">
    <xsl:call-template name="literal">
      <xsl:with-param name="s" select="xqx:value"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="xqx:elementConstructor" mode="content">
    <xsl:apply-templates select="."/>
  </xsl:template>

  <xsl:template match="*" mode="content">
    <xsl:text>{</xsl:text>
    <xsl:apply-templates select="."/>
    <xsl:text>}</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:stringConstantExpr" mode="attribute">
    <xsl:call-template name="literal">
      <xsl:with-param name="s" select="xqx:value"/>
      <xsl:with-param name="quote" select="true()"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="*" mode="attribute">
    <xsl:text>{</xsl:text>
    <xsl:apply-templates select="."/>
    <xsl:text>}</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:computedElementConstructor | xqx:computedAttributeConstructor
                       | xqx:computedPIConstructor">
    <xsl:choose>
      <xsl:when test="self::xqx:computedElementConstructor">element </xsl:when>
      <xsl:when test="self::xqx:computedAttributeConstructor">attribute </xsl:when>
      <xsl:otherwise>processing-instruction </xsl:otherwise>
    </xsl:choose>
    <xsl:choose>
      <xsl:when test="xqx:tagName">
        <xsl:call-template name="qname">
          <xsl:with-param name="e" select="xqx:tagName"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:when test="xqx:piTarget">
        <xsl:value-of select="normalize-space(xqx:piTarget)"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text>{ </xsl:text>
        <xsl:apply-templates select="xqx:tagNameExpr | xqx:piTargetExpr"/>
        <xsl:text> }</xsl:text>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:text> { </xsl:text>
    <xsl:apply-templates select="xqx:contentExpr | xqx:valueExpr | xqx:piValueExpr"/>
    <xsl:text> }</xsl:text>
  </xsl:template>

  <xsl:template match="xqx:computedDocumentConstructor | xqx:computedTextConstructor
                       | xqx:computedCommentConstructor">
    <xsl:choose>
      <xsl:when test="self::xqx:computedDocumentConstructor">document</xsl:when>
      <xsl:when test="self::xqx:computedTextConstructor">text</xsl:when>
      <xsl:otherwise>comment</xsl:otherwise>
    </xsl:choose>
    <xsl:text> { </xsl:text>
    <xsl:apply-templates select="xqx:argExpr"/>
    <xsl:text> }</xsl:text>
  </xsl:template>

</xsl:stylesheet>
