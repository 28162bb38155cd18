/*
 * Builds a table description as a ParamList holding a string, a number, a boolean, a nested
 * coordsys ParamList and a ParamArray of ID columns, and checks that two equal descriptions
 * compare equal with equal hash codes.
 */
package com.zalberio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class ParamListCacheKeyTest
{
    private static ParamList tableDesc(String table)
    {
        ParamList coordsys = new ParamList();
        coordsys.put("mapbasic", "CoordSys Earth Projection 1, 104");
        ParamList pl = new ParamList();
        pl.put("tablename", table);
        pl.put("renditiontype", 1);
        pl.put("usequotes", true);
        pl.put("coordsys", coordsys);
        pl.put("idcolumns", new ParamArray(new String[] {"ID", "PART"}));
        return pl;
    }

    @Test
    void equalTableDescriptionsGiveEqualHashCodes()
    {
        assertEquals(tableDesc("ROADS"), tableDesc("ROADS"));
        assertEquals(tableDesc("ROADS").hashCode(), tableDesc("ROADS").hashCode());
        // The equals contract does not require unequal hash codes, but this test asserts that
        // these two table names give different ones.
        assertNotEquals(tableDesc("ROADS").hashCode(), tableDesc("RIVERS").hashCode());
    }
}
