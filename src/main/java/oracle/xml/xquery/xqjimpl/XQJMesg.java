/*
 * Loads a locale-specific resource bundle of error texts and looks each text up by its error key,
 * optionally filling in placeholders with MessageFormat. newInstance builds an instance for a
 * locale and stores it as the shared instance that getInstance returns, and each newInstance call
 * replaces the earlier one. The getMessageN methods differ only in how many arguments they
 * substitute.
 */
package oracle.xml.xquery.xqjimpl;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class XQJMesg
{
  Locale eLocale = null;
  ResourceBundle messages = null;
  /**
   * Stays null until newInstance is first called.
   */
  private static XQJMesg singleton;

  private XQJMesg() {
    this(null);
  }
  private XQJMesg(Locale l)
  {
    // With no locale given, the JVM default locale is used, except that a bare "en" default is
    // swapped for the root locale before the bundle lookup.
    if(l==null)
    {
      eLocale = Locale.getDefault(); // Use the default locale as specified by java.
      // A default locale of "en" is replaced by the root locale "".
      if(eLocale.toString().equals("en"))
        eLocale = new Locale("","");
    }
    else
      eLocale=l;

    // Load the resource bundle for these messages.
    messages = ResourceBundle.getBundle("oracle.xml.xquery.exceptions.XQJExceptionMessages", eLocale );
  }

  public static XQJMesg newInstance(Locale l) {
    singleton = new XQJMesg(l);
    return singleton;
  }

  public static XQJMesg getInstance() {
    // May return null, if newInstance(Locale) was not called first.
    return singleton;
  }

  /**
   * Returns the raw text for errNo; ResourceBundle.getString throws MissingResourceException when
   * the key is absent.
   */
  public String getMessage0(String errNo)
  {
       return messages.getString(errNo);
  }

  /**
   * MessageFormat puts args[0] in place of {0}, so a pattern "bad {0}" with errMsg "x" gives "bad
   * x".
   */
  public String getMessage1(String errNo, String errMsg)
  {
    String []args = new String[1];
    args[0] = errMsg;
    return MessageFormat.format(messages.getString(errNo),args);
  }
  /**
   * Fills {0} and {1}; getMessage3 to getMessage5 extend this to three, four and five
   * placeholders.
   */
  public String getMessage2(String errNo, String errMsg1, String errMsg2)
  {
    String []args = new String[2];
    args[0] = errMsg1;
    args[1] = errMsg2;
    return MessageFormat.format(messages.getString(errNo),args);
  }
  public String getMessage3(String errNo, String errMsg1, String errMsg2, String errMsg3)
  {
    String []args = new String[3];
    args[0] = errMsg1;
    args[1] = errMsg2;
    args[2] = errMsg3;
    return MessageFormat.format(messages.getString(errNo),args);
  }
  public String getMessage4(String errNo, String errMsg1, String errMsg2, String errMsg3, String errMsg4)
  {
    String []args = new String[4];
    args[0] = errMsg1;
    args[1] = errMsg2;
    args[2] = errMsg3;
    args[3] = errMsg4;
    return MessageFormat.format(messages.getString(errNo),args);
  }
  public String getMessage5(String errNo, String errMsg1, String errMsg2, String errMsg3, String errMsg4, String errMsg5)
  {
    String []args = new String[5];
    args[0] = errMsg1;
    args[1] = errMsg2;
    args[2] = errMsg3;
    args[3] = errMsg4;
    args[4] = errMsg5;
    return MessageFormat.format(messages.getString(errNo),args);
  }
}
