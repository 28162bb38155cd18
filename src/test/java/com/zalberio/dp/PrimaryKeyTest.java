/*
 * Checks PrimaryKey equality and hashing over Attribute arrays: numbers of different types compare
 * by value, a string does not equal a number with the same digits, a null Integer equals an unset
 * attribute, and a key keeps its values after the Attribute objects passed to it change.
 */
package com.zalberio.dp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class PrimaryKeyTest
{
    private static Attribute attr(String s)
    {
        Attribute a = new Attribute();
        a.set(s);
        return a;
    }

    @Test
    void keysWithEqualValuesAreEqual()
    {
        Attribute id = new Attribute();
        id.set(7.0);
        PrimaryKey a = new PrimaryKey(new Attribute[] {id, attr("ROADS")});
        PrimaryKey b = new PrimaryKey(new Attribute[] {new Attribute(7), attr("ROADS")});
        // numbers compare by value whatever their type
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new PrimaryKey(new Attribute[] {new Attribute(7), attr("RIVERS")}));
        assertNotEquals(new PrimaryKey(new Attribute[] {new Attribute(7)}), new PrimaryKey(new Attribute[] {attr("7")}));
        Attribute nullInt = new Attribute();
        nullInt.set((Integer)null);
        assertEquals(new PrimaryKey(new Attribute[] {nullInt}), new PrimaryKey(new Attribute[] {new Attribute()}));
    }

    @Test
    void keyKeepsItsValuesWhenTheRowAttributesAreRefilled()
    {
        Attribute row = new Attribute(1);
        PrimaryKey first = new PrimaryKey(new Attribute[] {row});
        // Refilling the same Attribute after the key is built must leave the key unchanged, since
        // a row's attributes are reused for the next row.
        row.set(2);
        assertEquals(new PrimaryKey(new Attribute[] {new Attribute(1)}), first);
    }
}
