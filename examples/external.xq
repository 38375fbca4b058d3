declare variable $n as xs:integer external;

for $i in 1 to $n
return $i * $i
