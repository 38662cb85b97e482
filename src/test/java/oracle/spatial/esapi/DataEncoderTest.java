/*
 * Checks that DataEncoder turns markup into escaped JavaScript, XML, HTML and URL forms. One test
 * captures standard output around main and looks for each labelled line. The other calls
 * encodeOutput once per type and checks that the one-argument call and a null type both give the
 * JavaScript form.
 */
package oracle.spatial.esapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import oracle.spatial.esapi.DataEncoder.DataEncodeType;
import org.junit.Test;

public class DataEncoderTest {

  @Test
  public void mainPrintsTheAttackStringInEveryEncoding() {
    // Keep the real stream so the finally block can restore it even if main throws; otherwise
    // later tests would print into this buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush pushes each println into the buffer before it is read back.
    System.setOut(new PrintStream(buffer, true));
    try {
      DataEncoder.main();
    } finally {
      System.setOut(out);
    }
    String printed = buffer.toString();
    assertTrue(printed.contains("Original String: <script>alert(\"This is a common attack\")</script>"));
    // HTML keeps named entities for angle brackets and quotes but uses hex references for the
    // rest, e.g. '(' becomes &#x28; and '/' becomes &#x2f;.
    assertTrue(printed.contains("HTML: &lt;script&gt;alert&#x28;&quot;This is a common attack&quot;&#x29;&lt;&#x2f;script&gt;"));
    assertTrue(printed.contains("JavaScript: \\x3Cscript\\x3Ealert\\x28\\x22This\\x20is\\x20a\\x20common\\x20attack\\x22\\x29\\x3C\\x2Fscript\\x3E"));
    // Spaces become '+' here, while the JavaScript form writes them as \x20 and XML and HTML leave
    // them alone.
    assertTrue(printed.contains("URL: %3Cscript%3Ealert%28%22This+is+a+common+attack%22%29%3C%2Fscript%3E"));
    assertTrue(printed.contains("XML: &#x3c;script&#x3e;alert&#x28;&#x22;This is a common attack&#x22;&#x29;&#x3c;&#x2f;script&#x3e;"));
  }

  @Test
  public void encodeOutputAppliesEachTypeAndDefaultsToJavaScript() {
    String data = "<a href='x'>Tom & Jerry</a>";
    assertEquals("\\x3Ca\\x20href\\x3D\\x27x\\x27\\x3ETom\\x20\\x26\\x20Jerry\\x3C\\x2Fa\\x3E",
                 DataEncoder.encodeOutput(data, DataEncodeType.JavaScript));
    assertEquals("&#x3c;a href&#x3d;&#x27;x&#x27;&#x3e;Tom &#x26; Jerry&#x3c;&#x2f;a&#x3e;",
                 DataEncoder.encodeOutput(data, DataEncodeType.XML));
    assertEquals("&lt;a href&#x3d;&#x27;x&#x27;&gt;Tom &amp; Jerry&lt;&#x2f;a&gt;",
                 DataEncoder.encodeOutput(data, DataEncodeType.HTML));
    assertEquals("%3Ca+href%3D%27x%27%3ETom+%26+Jerry%3C%2Fa%3E",
                 DataEncoder.encodeOutput(data, DataEncodeType.URL));
    // The explicit JavaScript result is the reference that both defaulting calls below must match
    // exactly.
    String javaScript = DataEncoder.encodeOutput(data, DataEncodeType.JavaScript);
    assertEquals(javaScript, DataEncoder.encodeOutput(data));
    assertEquals(javaScript, DataEncoder.encodeOutput(data, null));
  }
}
