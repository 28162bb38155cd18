/*
 * Checks that a Rendition built from MapBasic style clauses survives a round trip through its XML
 * form, both through the string kept under "rendition" in its ParamList and through XmlConverter
 * and RenditionParser, and that malformed or unknown clauses throw.
 */
package com.zalberio.xmlprot.mxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.dp.util.RenditionFactory;
import com.zalberio.graphics.Rendition;
import org.junit.jupiter.api.Test;

class RenditionXmlTest
{
    @Test
    void styleClausesToXmlAndBackAreEqual() throws Exception
    {
        // The font name holds an ampersand, so the XML form must escape it for the read-back
        // Rendition to be equal.
        Rendition r = RenditionFactory.createFromMapBasic(
            "Pen (1,2,0) Brush (2,16777215,16777215) Symbol (\"pin.bmp\",255,12,0) Font (\"Arial & Co\",1,8,0)");
        // as the catalog keeps it in the table description and reads it back
        String xml = r.getParamList().getString("rendition");
        assertEquals(r, XmlRenditionFactory.createRendition(xml));
        assertNotEquals(r, RenditionFactory.createFromMapBasic("Pen (1,2,0)"));
    }

    @Test
    void symbolFormsAndBadClauses() throws Exception
    {
        Rendition font = RenditionFactory.createFromMapBasic("Symbol (35,0,12,\"Wingdings\",1,45)");
        assertEquals(font, RenditionParser.createRendition(XmlConverter.toXmlStringAsRendition(font)));
        // A Symbol clause with only two arguments, an unknown clause name and an unclosed
        // parenthesis must each throw.
        assertThrows(Exception.class, () -> RenditionFactory.createFromMapBasic("Symbol (35,0)"));
        assertThrows(Exception.class, () -> RenditionFactory.createFromMapBasic("Shade (1,2,0)"));
        assertThrows(Exception.class, () -> RenditionFactory.createFromMapBasic("Pen (1,2,0"));
    }
}
