declare function local:fact($n as xs:integer) as xs:integer {
  if ($n le 1) then 1 else $n * local:fact($n - 1)
};

<results>
  <fact>{ local:fact(10) }</fact>
  <arith>{ (7 + 5) * 3 div 4, 17 mod 5, 17 idiv 5 }</arith>
  <upper>{ upper-case(concat("x", "query")) }</upper>
  <substr>{ substring("streaming", 1, 6) }</substr>
  <days>{ xs:date("2024-03-01") - xs:date("2024-02-01") }</days>
  <year>{ year-from-date(xs:date("2024-02-29") + xs:dayTimeDuration("P1D")) }</year>
</results>
