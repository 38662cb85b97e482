package oracle.spatial.esapi;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.owasp.esapi.ESAPI;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DataValidator {

  private DataValidator() {}

  private final static Pattern SCRIPT_PATTERN =
      Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE);

  private final static Pattern SRC_PATTERN =
      Pattern.compile("src[\r\n]*=[\r\n]*\\\'(.*?)\\\'",
                      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

  private final static Pattern END_SCRIPT_PATTERN =
      Pattern.compile("</script>", Pattern.CASE_INSENSITIVE);

  private final static Pattern BEGIN_SCRIPT_PATTERN =
      Pattern.compile("<script(.*?)>",
                      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

  private final static Pattern EVAL_PATTERN =
      Pattern.compile("eval\\((.*?)\\)",
                      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

  private final static Pattern JAVASCRIPT_PATTERN =
      Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE);

  private final static Pattern VBSCRIPT_PATTERN =
      Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE);

  private final static Pattern ON_LOAD_PATTERN =
      Pattern.compile("onload(.*?)=",
                      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

  private final static Pattern DOCTYPE_PATTERN =
      Pattern.compile("(<!DOCTYPE([^\\[>]*\\[.*?)\\]\\s*>)|(<!DOCTYPE(.*?)>)",
                      Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

  public static final Map<String, String> XML_ESCAPE_CHARS = new LinkedHashMap<String, String>();
  static {
    XML_ESCAPE_CHARS.put("&", "&#38;");
    XML_ESCAPE_CHARS.put("'", "&#39;");
  }

  /**
   * Type of data that needs validation when considering intake.
   */
  public enum DataType {
    HTTPScheme,
    HTTPServerName,
    HTTPParameterName(32),
    HTTPParameterValue,
    HTTPCookieName(32),
    HTTPCookieValue,
    HTTPHeaderName(32),
    HTTPHeaderValue,
    HTTPContextPath,
    HTTPServletPath,
    HTTPPath,
    HTTPQueryString,
    HTTPURI,
    HTTPURL,
    HTTPJSESSIONID(32),
    FileName(255),
    DirectoryName(255);

    private int dataSize = Integer.MAX_VALUE;

    DataType() {
    }

    DataType(int dataSize) {
      this.dataSize = dataSize;
    }

    public int getDataSize() {
      return this.dataSize;
    }

  }

  /**
   * This method "sanitizes" the input by removing potential script related
   * strings.
   * 
   * @param input
   *          the input string
   * @return the input string sanitized of any script related strings
   * 
   */
  public static String sanitize(String input, boolean stripScripts) {
    return sanitize(input, stripScripts, null);
  }

  public static String sanitize(String input, boolean stripScripts, Map<String, String> replacements) {
    if (input != null) {
      // Cannonicalize the input string.
      input = ESAPI.encoder().canonicalize(input, false);

      if (stripScripts) {
        // Remove null characters
        input = input.replaceAll("\0", "");

        // Block <script>.*</script>
        input = SCRIPT_PATTERN.matcher(input).replaceAll("");

        // Block src='(.*?)'
        input = SRC_PATTERN.matcher(input).replaceAll("");

        // Block </script>
        input = END_SCRIPT_PATTERN.matcher(input).replaceAll("");

        // Block <script(.*?)>
        input = BEGIN_SCRIPT_PATTERN.matcher(input).replaceAll("");

        // Block eval(.*?)
        input = EVAL_PATTERN.matcher(input).replaceAll("");

        // Block javascript:
        input = JAVASCRIPT_PATTERN.matcher(input).replaceAll("");

        // Block vbscript:
        input = VBSCRIPT_PATTERN.matcher(input).replaceAll("");

        // Block onload(.*?)=
        input = ON_LOAD_PATTERN.matcher(input).replaceAll("");
      }

      if (replacements != null) {
        for (String key : replacements.keySet()) {
          if (key != null) {
            input = input.replaceAll(key, replacements.get(key));
          }
        }
      }
    }

    return input;
  }

  /**
   * This method "sanitizes" the XML by first stripping out all Document Type Declarations prior
   * to running the provided sanitize(String) method.
   *
   * @param input
   *          the input string
   * @param stripScripts
   *          the string to determine if scripts are to automatically be stripped out.
   * @return the input string sanitized of any script related strings
   */
  public static String sanitizeXML(String input, boolean stripScripts) {
    return sanitizeXML(input, stripScripts, null);
  }

  public static String sanitizeXML(String input, boolean stripScripts, Map<String, String> replacements) {
    String retval = input;
    if (input != null) {
      input = ESAPI.encoder().canonicalize(input, false);
      // Strip out the DTD
      input = DOCTYPE_PATTERN.matcher(input).replaceAll("");

      retval = sanitize(input, stripScripts, replacements);
    }
    return retval;
  }

  /**
   * This method "sanitizes" the XML by first stripping out any Document Type Declarations and
   * surrounding whitespace and ensuring the XML passes parsing by the Standard XML Processing
   * Parser of Java.  It will then return the re-serialized XML if it is valid.
   *
   * @param input
   *          the input string
   * @return the parsed XML serialized back into a string
   * @throws Exception - If the Parser fails to parse the XML as valid, it will not return a valid XML.
   */
  public static String sanitizeXML(String input) throws Exception {
    if (input != null) {
      input = DOCTYPE_PATTERN.matcher(input.trim()).replaceAll("");

      // Make sure the validation will fail when not a valid XML doc.
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setValidating(false);
      dbf.setNamespaceAware(true);
      // Never resolve external entities or DTDs
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setExpandEntityReferences(false);

      DocumentBuilder builder = dbf.newDocumentBuilder();
      builder.setErrorHandler(new SimpleErrorHandler());
      ByteArrayInputStream bais = new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8));
      Document doc = builder.parse(new InputSource(bais));

      Transformer trans = TransformerFactory.newInstance().newTransformer();
      StreamResult str = new StreamResult(new StringWriter());
      trans.transform(new DOMSource(doc), str);

      return str.getWriter().toString();
    }
    return null;
  }

  /**
   * Determine if this type of data is valid.
   *
   * @param data
   *        String to validate
   * @param dataType
   *        Type of Data it should be
   * @return
   *        If the data is valid
   */
  public static boolean isValidInput(String data, DataType dataType) {
    return isValidInput(data, dataType, dataType.getDataSize());
  }

  /**
   * Determine if this type of data is valid.
   *
   * @param data
   *        String to validate
   * @param dataType
   *        Type of Data it should be
   * @param length
   *        Maximum length allowed for the input data
   * @return If the data is valid
   */
  public static boolean isValidInput(String data, DataType dataType, int length) {
    return ESAPI.validator().isValidInput("Input", data, dataType.name(), length, true);
  }

  /*
  * An ErrorHandler which notifies if the validation failed.
  */
  private static class SimpleErrorHandler implements ErrorHandler {
    public void warning(SAXParseException e) throws SAXException {
    }

    public void error(SAXParseException e) throws SAXException {
      throw e;
    } // let's make sure errors cause failure

    public void fatalError(SAXParseException e) throws SAXException {
      throw e;
    }
  }
}
