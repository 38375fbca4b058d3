block {
  declare $i := 1;
  declare $squares := ();
  while ($i le 5) block {
    set $squares := ($squares, $i * $i);
    set $i := $i + 1;
  };
  <squares>{ $squares }</squares>;
}
