declare variable $doc external;

<cheap>{
  for $b in $doc/library/book[price < 40]
  order by $b/title
  return <book year="{$b/@year}">{ string($b/title) }</book>
}</cheap>
