<?xml version="1.0" encoding="UTF-8"?>
<!--
  XQueryX with the XQuery Update Facility (http://www.w3.org/2007/xquery-update-10) to XQuery
  text: the XQueryX 1.0 stylesheet (imported; the engine resolves its URI to XQueryX.xsl) and the
  update expressions and the revalidation declaration. The update expressions are ExprSingle
  forms, so the imported stylesheet parenthesizes them wherever an operand must bind tighter.
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xqx="http://www.w3.org/2005/XQueryX"
                xmlns:xqxuf="http://www.w3.org/2007/xquery-update-10">

  <xsl:import href="http://www.w3.org/2005/XQueryX/xqueryx.xsl"/>

  <xsl:output method="text"/>

  <!-- wrapper elements stand for their expression -->
  <xsl:template match="xqxuf:sourceExpr | xqxuf:targetExpr | xqxuf:replacementExpr | xqxuf:newNameExpr
                       | xqxuf:copySource | xqxuf:modifyExpr | xqxuf:returnExpr">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="xqxuf:revalidationDecl">
    <xsl:text>declare revalidation </xsl:text>
    <xsl:value-of select="."/>
  </xsl:template>

  <xsl:template match="xqxuf:insertExpr">
    <xsl:text>insert node </xsl:text>
    <xsl:apply-templates select="xqxuf:sourceExpr"/>
    <xsl:choose>
      <xsl:when test="xqxuf:insertInto/xqxuf:insertAsFirst"> as first into </xsl:when>
      <xsl:when test="xqxuf:insertInto/xqxuf:insertAsLast"> as last into </xsl:when>
      <xsl:when test="xqxuf:insertInto"> into </xsl:when>
      <xsl:when test="xqxuf:insertBefore"> before </xsl:when>
      <xsl:otherwise> after </xsl:otherwise>
    </xsl:choose>
    <xsl:apply-templates select="xqxuf:targetExpr"/>
  </xsl:template>

  <xsl:template match="xqxuf:deleteExpr">
    <xsl:text>delete node </xsl:text>
    <xsl:apply-templates select="xqxuf:targetExpr"/>
  </xsl:template>

  <xsl:template match="xqxuf:replaceExpr">
    <xsl:text>replace </xsl:text>
    <xsl:if test="xqxuf:replaceValue">value of </xsl:if>
    <xsl:text>node </xsl:text>
    <xsl:apply-templates select="xqxuf:targetExpr"/>
    <xsl:text> with </xsl:text>
    <xsl:apply-templates select="xqxuf:replacementExpr"/>
  </xsl:template>

  <xsl:template match="xqxuf:renameExpr">
    <xsl:text>rename node </xsl:text>
    <xsl:apply-templates select="xqxuf:targetExpr"/>
    <xsl:text> as </xsl:text>
    <xsl:apply-templates select="xqxuf:newNameExpr"/>
  </xsl:template>

  <xsl:template match="xqxuf:transformExpr">
    <xsl:text>copy </xsl:text>
    <xsl:for-each select="xqxuf:transformCopies/xqxuf:transformCopy">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:apply-templates select="xqx:varRef"/>
      <xsl:text> := </xsl:text>
      <xsl:apply-templates select="xqxuf:copySource"/>
    </xsl:for-each>
    <xsl:text> modify </xsl:text>
    <xsl:apply-templates select="xqxuf:modifyExpr"/>
    <xsl:text> return </xsl:text>
    <xsl:apply-templates select="xqxuf:returnExpr"/>
  </xsl:template>

</xsl:stylesheet>
