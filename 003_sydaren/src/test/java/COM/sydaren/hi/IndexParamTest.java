package COM.sydaren.hi;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IndexParamTest {

  @Test
  void parsesHiDemoFrenchIndexAndToStringParsesBack() {
    IndexParam p = new IndexParam("COM/sydaren/hi/bean.hi,COM/sydaren/hi/french2.hil,,,,fr");
    assertEquals("COM/sydaren/hi/bean.hi", p.IndexURL);
    assertNull(p.IndexURLCharEncoding);
    assertEquals("COM/sydaren/hi/french2.hil", p.LanguageURL);
    assertFalse(p.noContents || p.noIndex || p.Index || p.Sort || p.Expanded);
    assertEquals("", p.SelectURL);
    assertEquals("", p.InitialQuery);
    assertEquals("fr", p.Locale.getLanguage());
    assertEquals(p.toString(), new IndexParam(p.toString()).toString());
    assertEquals("COM/sydaren/hi/bean.hi,COM/sydaren/hi/french2.hil,,,,fr", p.toString());
  }
}
