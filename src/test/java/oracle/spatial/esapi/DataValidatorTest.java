/*
 * Checks DataValidator's sanitizing and validation rules through worked inputs. With stripping on,
 * sanitize removes script tags, src attributes, eval calls, javascript: and vbscript: prefixes,
 * event handlers, null characters, and URL- or entity-encoded script blocks. A replacement map is
 * applied whether or not stripping is on. sanitizeXML drops the DOCTYPE before sanitizing. Its
 * one-argument form instead reparses and reserializes the document, throwing SAXParseException on
 * malformed input or external entities. isValidInput is tried for every DataType with an ordinary
 * value and with markup, and against default and explicit length limits.
 */
package oracle.spatial.esapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import oracle.spatial.esapi.DataValidator.DataType;
import org.junit.Test;
import org.xml.sax.SAXParseException;

public class DataValidatorTest {

  private static final String ATTACK = "<script>alert(1)</script>";

  @Test
  public void sanitizeStripsScriptsOnlyWhenAskedAndAppliesReplacements() {
    assertEquals("ab", DataValidator.sanitize("a<script>alert(1)</script>b", true));
    assertEquals("<img >", DataValidator.sanitize("<img src='x.js'>", true));
    assertEquals("x  y", DataValidator.sanitize("x eval(alert) y", true));
    assertEquals("<a href=\"go()\">", DataValidator.sanitize("<a href=\"javascript:go()\">", true));
    assertEquals("msgbox", DataValidator.sanitize("vbscript:msgbox", true));
    assertEquals("<body go()>", DataValidator.sanitize("<body onload =go()>", true));
    // The encoded script block vanishes whole, contents included, just like the plain one.
    assertEquals("", DataValidator.sanitize("%3Cscript%3Ealert(1)%3C%2Fscript%3E", true));
    assertEquals("", DataValidator.sanitize("&lt;script&gt;alert(1)&lt;/script&gt;", true));
    assertEquals(ATTACK, DataValidator.sanitize(ATTACK, false));
    // With stripping off, only the map applies: '&' becomes &#38; and the apostrophe &#39;.
    assertEquals("Tom &#38; Jerry&#39;s",
                 DataValidator.sanitize("Tom & Jerry's", false, DataValidator.XML_ESCAPE_CHARS));
    assertNull(DataValidator.sanitize(null, true));
  }

  @Test
  public void sanitizeRemovesScriptTagsInAnyCaseWithAttributesAndNullCharacters() {
    assertEquals("go()", DataValidator.sanitize("<SCRIPT type=x>go()</Script>", true));
    // An unclosed opening tag with attributes is still removed entirely.
    assertEquals("", DataValidator.sanitize("<script src=x>", true));
    assertEquals("ab", DataValidator.sanitize("a\0b", true));
    Map<String, String> replacements = new HashMap<String, String>();
    // A null key is skipped without error. Keys act as patterns, so "a+" turns each run of a's
    // into one "A": "aabaaa" gives "AbA".
    replacements.put(null, "ignored");
    replacements.put("a+", "A");
    assertEquals("AbA", DataValidator.sanitize("aabaaa", false, replacements));
  }

  @Test
  public void sanitizeXMLDropsTheDoctypeThenSanitizes() {
    // The map also rewrites quotes inside markup, so a='1' becomes a=&#39;1&#39;. The internal
    // subset is dropped together with the DOCTYPE.
    assertEquals("<r a=&#39;1&#39;>Tom &#38; Jerry&#39;s</r>",
                 DataValidator.sanitizeXML("<!DOCTYPE r [<!ENTITY e \"x\">]><r a='1'>Tom & Jerry's"
                                           + ATTACK + "</r>", true, DataValidator.XML_ESCAPE_CHARS));
    assertEquals("<r/>", DataValidator.sanitizeXML("<!DOCTYPE r SYSTEM \"r.dtd\"><r/>", false));
    assertEquals("<r><![CDATA[a]]></r>",
                 DataValidator.sanitizeXML("<!DOCTYPE r><r><![CDATA[a]]></r>", false));
    // A space between the closing ']' and '>' must still match as part of the DOCTYPE.
    assertEquals("<r><![CDATA[a]]></r>",
                 DataValidator.sanitizeXML("<!DOCTYPE r [<!ENTITY e \"x\">] ><r><![CDATA[a]]></r>", false));
    assertNull(DataValidator.sanitizeXML(null, true));
  }

  @Test
  public void sanitizeXMLReserializesWithoutTheDoctypeAndRefusesMalformedXML() throws Exception {
    // Surrounding whitespace and the newline after the DOCTYPE disappear, and the output gains an
    // XML declaration.
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><r><c>t</c></r>",
                 DataValidator.sanitizeXML("  <!DOCTYPE r [<!ENTITY e \"x\">]>\n<r><c>t</c></r>  "));
    // A 100000-character text node must come through unchanged at the end of the output.
    String text = new String(new char[100000]).replace('\0', 't');
    assertTrue(DataValidator.sanitizeXML("<!DOCTYPE r><r>" + text + "</r>").endsWith("<r>" + text + "</r>"));
    assertNull(DataValidator.sanitizeXML(null));
    // Each input must raise SAXParseException. Any other exception propagates and errors the test
    // instead of being caught.
    for (String bad : new String[] {"<r><c></r>",
        "<!DOCTYPE r [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><r>&e;</r>"}) {
      try {
        DataValidator.sanitizeXML(bad);
        fail("parsed: " + bad);
      } catch (SAXParseException expected) {
      }
    }
  }

  @Test
  public void isValidInputAcceptsOrdinaryValuesAndRefusesMarkupForEveryType() {
    String[][] ordinary = {
        {"HTTPScheme", "https"}, {"HTTPServerName", "www.example.com"},
        {"HTTPParameterName", "user-name_1"}, {"HTTPParameterValue", "Hello, world!"},
        {"HTTPCookieName", "session-id"}, {"HTTPCookieValue", "abc123=="},
        {"HTTPHeaderName", "Content-Type"}, {"HTTPHeaderValue", "text/html; charset=UTF-8"},
        {"HTTPContextPath", "/app"}, {"HTTPServletPath", "/servlet/main"},
        {"HTTPPath", "/docs/index.html"}, {"HTTPQueryString", "a=1&b=two"},
        {"HTTPURI", "/app/page.jsp"}, {"HTTPURL", "https://www.example.com:8443/app/page?a=1&b=2"},
        {"HTTPJSESSIONID", "A1B2C3D4E5"}, {"FileName", "report-2026.txt"},
        {"DirectoryName", "/var/data/reports"}};
    // Fails as soon as a DataType constant is added without a matching row here.
    assertEquals(DataType.values().length, ordinary.length);
    for (String[] pair : ordinary) {
      DataType type = DataType.valueOf(pair[0]);
      assertTrue(pair[0], DataValidator.isValidInput(pair[1], type));
      assertFalse(pair[0], DataValidator.isValidInput(ATTACK, type));
    }
    // "https" passes above but "ftp" is refused.
    assertFalse(DataValidator.isValidInput("ftp", DataType.HTTPScheme));
    // A path separator makes a FileName invalid, though DirectoryName accepts slashes.
    assertFalse(DataValidator.isValidInput("dir/file.txt", DataType.FileName));
  }

  @Test
  public void isValidInputBoundsTheLengthAndAllowsNull() {
    // Exactly 32 characters pass and 33 fail, so 32 is the default limit for parameter names.
    String name32 = "abcdefghijklmnopqrstuvwxyz012345";
    assertTrue(DataValidator.isValidInput(name32, DataType.HTTPParameterName));
    assertFalse(DataValidator.isValidInput(name32 + "6", DataType.HTTPParameterName));
    // The explicit maximum of 5 overrides the default, so a 7-character name fails.
    assertFalse(DataValidator.isValidInput("session", DataType.HTTPCookieName, 5));
    // A null value counts as valid.
    assertTrue(DataValidator.isValidInput(null, DataType.HTTPURL));
  }
}
