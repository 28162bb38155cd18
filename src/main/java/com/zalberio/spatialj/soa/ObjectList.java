package com.zalberio.spatialj.soa;

import java.io.Serializable;
import java.util.Vector;

/**
 * <P>
 * The ObjectList is a container class for storing and retrieving object.
 * A Vector is used internal, so this class is slower than an array.
 * However, it's a dynamic container and is more convenient to use. 
 * </P>
 * <P>
 * An element can be added to the end of the ObjectList through the nlst_add method.
 * The type of the element is "Object". You can retrieve it by calling the
 * nlst_index method. 
 * The number of the elements in the list can be returned by nlst_tally method.
 * The elements in the list can be removed by calling nlst_clean.
 * The content of the container can be copied to an array by the nlst_copyinto method.
 * </P>
 *
 */

public class ObjectList implements Serializable 
{
    /**
     * The Vector starts with room for 64 elements and grows by 64 at a time rather than doubling:
     * 64, 128, 192.
     */
    private static final int INITIAL_CAPACITY=64;
    private static final int CAPACITY_INCREMENT=64;

    private Vector elements = null; // stores the objects in this list

    /**
     * Drops the list's reference to its elements. Nothing else is released.
     */
    protected void finalize()
    {
        elements = null;
    }
    
    public ObjectList()
    {
        elements=new Vector(INITIAL_CAPACITY, CAPACITY_INCREMENT);
    }

    /**
    * append an element to the list
    */
    public boolean nlst_add(Object object)
    {
        elements.addElement(object);
        // Always returns true, because Vector.addElement accepts null and duplicates.
        return true;
    }

    /**
    * return the element on the specified index.
    * @param idx 
    * int which is the index of the array. 0 <= idx <= (nlst_tally() - 1)
    */
    public Object nlst_index(int idx)
    {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to nlst_tally()-1.
        return elements.elementAt(idx);
    }

    /**
    * remove all the elements from the list
    */
    public void nlst_clean()
    {
        elements.removeAllElements();
    }

    /**
    * return the number of the elements in the list
    */
    public int nlst_tally()
    {
        int n;
        if (elements.isEmpty())
            n = 0;
        else
            n = elements.size();
        return n;
    }

    /**
    * return a copy of the elements in an array.
    * the length of the array should >= nlst_tally()
    * @param objArray 
    * Object[], an array to store the element
    */
    public void nlst_copyinto(Object [] objArray)
    {
        // Vector.copyInto throws IndexOutOfBoundsException if objArray is shorter than the list.
        // Slots past the list's size are left untouched.
        elements.copyInto(objArray);
    }

    /**
    * append all elements of the given list to this list
    */
    public void nlst_cat(ObjectList org) {
	// Appends in source order. A null or empty source leaves this list unchanged.
	if (org == null || org.nlst_tally() <= 0)
	    return;
	else {
	    for (int i = 0, n = org.nlst_tally(); i < n; i++) {
		this.nlst_add(org.nlst_index(i));
	    }
	}
    }
}
