package oracle.xml.xquery.compiler;

/**
 * Enumeration of supported Pragma values
 *  
 */
public enum Pragma 
{
  INFLATE("inflate"),
  IF_EXISTS_CONTENT("if-exists-content");


  String local;

  Pragma(String l) 
  {
    local = l;
  }
  
  public String getLocal() 
  {
    return local;
  }

  public static Pragma of(String loc) 
  {
    for (Pragma m : Pragma.values()) 
    {
      if (m.getLocal().equals(loc)) 
      {
        return m;
      }
    }
    return null;// unknown pragma
  }

}
