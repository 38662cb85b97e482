package oracle.spatial.esapi;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

public class DataEncoder {

  private DataEncoder() {}

  /**
   * Type of data that needs encoding when considering printing to a user.
   */
  public enum DataEncodeType {
    JavaScript,
    XML,
    HTML,
    URL
  }

  /**
   * Encode the input String to be printed.  JavaScript Encoding is the default.
   * 
   * @param  data   the String to encode
   * @return String the encoded String
   */
  public static String encodeOutput(String data) {
    return encodeOutput(data, DataEncodeType.JavaScript);
  }

  /**
   * Encode the input String to be printed with the desired encoding type.
   * 
   * @param  data   the String to encode
   * @param  encode type of encoding to apply
   * @return String the encoded String
   */
  public static String encodeOutput(String data, DataEncodeType encode) {
    if (DataEncodeType.JavaScript.equals(encode))
      return ESAPI.encoder().encodeForJavaScript(data);
    else if (DataEncodeType.XML.equals(encode))
      return ESAPI.encoder().encodeForXML(data);
    else if (DataEncodeType.HTML.equals(encode))
      return ESAPI.encoder().encodeForHTML(data);
    else if (DataEncodeType.URL.equals(encode)) {
      try {
        return ESAPI.encoder().encodeForURL(data);
      } catch (EncodingException e) {
        return ESAPI.encoder().encodeForJavaScript(data);
      }
    } else
      return ESAPI.encoder().encodeForJavaScript(data);
  }

  /**
   * Println all the different encoding types implemented into this class.
   */
  public static void printString(String data) {
    System.out.println("Original String: " + data);
    System.out.println("HTML: " + encodeOutput(data, DataEncodeType.HTML));
    System.out.println("JavaScript: " + encodeOutput(data, DataEncodeType.JavaScript));
    System.out.println("URL: " + encodeOutput(data, DataEncodeType.URL));
    System.out.println("XML: " + encodeOutput(data, DataEncodeType.XML));
    System.out.println("--------------------");
  }

  public static void main(String... args) {
    encodeOutput("TEST", DataEncodeType.XML);

    System.out.println("\n\n");
    printString("<script>alert(\"This is a common attack\")</script>");
  }
}
