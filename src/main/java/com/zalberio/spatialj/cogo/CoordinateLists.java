package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Static class used to provide utility functions for merging and converting
 * coordinate arrays and lists of coordinates.
 *
 */
public class CoordinateLists implements Serializable
{
	/**
	 * Default constructor, private, because all methods in this class are static.
	 */
	private CoordinateLists()
	{
	}

	/**
	 * Builds a list of indexed points from an array of coordinate [x,y] and
	 * marks points that match within the tolerance.
	 * Returns null if no point could be added.
	 */
	public static final Collection toPointList(Coordinate[] coord, double tolerance)
	{
		// Null or empty input returns null rather than an empty collection.
		if ((coord == null) || (coord.length < 1))
		{
			return null;
		}

		PointComparator comparator = null;
		Collection temp = null;
		Collection list = null;
		temp = new ArrayList(coord.length);
		comparator = new PointComparator(8, tolerance);

		// Every point starts with match index -1 and parent index 1, and no window is applied. If
		// no non-null coordinate was added, the result is null.
		if (addPointList(coord, 1, -1, null, temp) < 1)
		{
			if (temp != null)
			{
				// clear potentially large list reference
				temp.clear();
			}
			temp = null;
			return temp;
		}
		else
		{
			// sort
			IndexedPoint indp = null;
			// The duplicate scan below relies on matching points being adjacent after this sort,
			// because it stops at the first non-match.
			Collections.sort((List) temp, comparator);

			// find duplicates of direct matches within source data
			int cnt = 0;
			for (int i = 0; i < temp.size(); i++)
			{
				indp = (IndexedPoint) ((List) temp).get(i);
				// Points already marked by an earlier scan start no scan of their own.
				if (indp.getMatchIndex() == -1)
				{
					for (int j = i + 1; j < temp.size(); j++)
					{
						IndexedPoint tmp = (IndexedPoint) ((List) temp).get(j);
						if (comparator.match(indp, tmp))
						{
							// set ref to other points if not first point
							int first = Math.min(indp.getIndex(), tmp.getIndex());
							int last = Math.max(indp.getIndex(), tmp.getIndex());

							// A match between the first and last coordinate, as in a closed ring,
							// is not marked. With 5 coordinates, a match of indices 0 and 4 leaves
							// both at -1. Any other matching pair, and the points already marked in
							// its group, take the largest index of the group.
							if ((first != 0) || (last != coord.length - 1))
							{
								last = Math.max(last, indp.getMatchIndex());
								for (int k = i + 1; k < j; k++)
								{
									IndexedPoint prev = (IndexedPoint) ((List) temp).get(k);
									if (prev.getMatchIndex() != -1)
									{
										prev.setMatchIndex(last);
									}
								}
								indp.setMatchIndex(last);
								tmp.setMatchIndex(last);
							}
						} else
						{
							// Ends the inner scan.
							j = temp.size();
						}
					}
				}
			}

			// sort based on Match-Index first
			Collections.sort((List) temp, new PointComparator(9));
		}

		list = temp;
		return list;
	}

	/**
	 * Adds an array of coordinate [x,y] to the list. The Points may not be null. In
	 * addition, if there is no overlap between the Region of the coordinates and the
	 * Region Window, then they will not be included.
	 * The Region Window may be optional.
	 */
	public static final int addPointList(Coordinate[] coord, int parentIndex, int matchIndex, Envelope window, Collection list)
	{
		Collection temp = null;
		int count = 0;

		// Returns 0 without touching the list.
		if ((list == null) || (coord == null) || (coord.length <= 0))
		{
			return count;
		}

		// init list of indexed point
		for (int i = 0; i < coord.length; i++)
		{
			// Null entries are skipped, but the stored index stays the position in coord, so
			// indices may have gaps.
			if (coord[i] != null)
			{
				IndexedPoint crd = new IndexedPoint(coord[i], parentIndex, i, matchIndex);
				// A null window accepts every point; otherwise the point's envelope must overlap
				// it.
				if ((window == null) || (SpatialRelations.overlap(crd.getEnvelope(), window)))
				{
					// Only adds that change the collection are counted.
					if (list.add(crd))
					{
						count++;
					}
				}
			}
		}

		temp = null;
		return count;
	}

	/**
	 * Adds an array of coordinate [x,y] to the list of Vectors for intersection
	 * calculations, one vector per pair of consecutive coordinates.
	 * The Region Window may be optional.
	 */
	public static final int toVectorList(Coordinate[] coord, int parentIndex, Envelope window, Collection list)
	{
		VectorSegment temp = null;
		int count = 0;

		if ((list == null) || (coord == null) || (coord.length <= 0))
		{
			return count;
		}

		// init list of indexed vectors
		for (int i = 0; i < coord.length - 1; i++)
		{
			// n coordinates give n-1 segments, with segment i running from coord[i] to coord[i+1].
			// A single coordinate gives none.
			temp = new VectorSegment(coord[i],
					(coord.length == 1) ? coord[i] : coord[i + 1],
					i, parentIndex);
			if ((window == null) || (SpatialRelations.overlap(temp.getEnvelope(), window)))
			{
				if (list.add(temp))
				{
					count++;
				}
			}
		}

		temp = null;
		return count;
	}


	/**
	 * Switch inter-section point ref with int pt, used to divide source data.
	 */
	public static final void switchRefIntr(Collection intrPt)
	{
		IntersectionPoint temp = null;
		Iterator iter = null;

		if ((intrPt == null) || (intrPt.size() <= 0))
		{
			return;
		}

		for (iter = intrPt.iterator(); iter.hasNext();)
		{
			temp = (IntersectionPoint) iter.next();
			// Null entries are skipped.
			if (temp != null)
			{
				temp.switchRef();
			}
		}

		temp = null;
		iter = null;
	}


	/**
	 * Switch inter-section point ref with int pt, used to divide source data.
	 */
	public static final void switchRefIntr(IntersectionPoint[] intrPt)
	{
		IntersectionPoint temp = null;

		if ((intrPt == null) || (intrPt.length <= 0))
		{
			return;
		}

		for (int i = 0; i < intrPt.length; i++)
		{
			if (intrPt[i] != null)
			{
				intrPt[i].switchRef();
			}
		}

		temp = null;
	}

	/**
	 *  Converts a list containing IntersectionPoint to an array of
	 * IntersectionPoint, also clears the list.
	 */
	public static final IntersectionPoint[] toArrayIntr(Collection list)
	{
		return toArrayIntr(list, true);
	}

	/**
	 *  Converts a list containing IntersectionPoint to an array of
	 * IntersectionPoint. If parameter clear is true, then also clears the list,
	 * else it doesn't.
	 */
	public static final IntersectionPoint[] toArrayIntr(Collection list, boolean clear)
	{
		IntersectionPoint[] array = null;
		IntersectionPoint temp = null;
		int index = 0;
		Iterator iter = null;

		// Null or empty input returns null, and the list is left as is.
		if ((list == null) || (list.size() <= 0))
		{
			return array;
		}

		array = new IntersectionPoint[list.size()];
		for (iter = list.iterator(); iter.hasNext();)
		{
			temp = (IntersectionPoint) iter.next();
			array[index++] = temp;
		}

		// clear potentially large list reference
		if (clear)
		{
			// Clearing empties the caller's collection after the copy. The array keeps the same
			// element references.
			list.clear();
		}
		temp = null;
		iter = null;
		return array;
	}


	/**
	 *  Converts a list containing IntersectionPoint to an array of
	 * Coordinate, also clears the list.
	 */
	public static final Coordinate[] toArrayCrdIntr(Collection list)
	{
		return toArrayCrdIntr(list, true);
	}


	/**
	 *  Converts a list containing IntersectionPoint to an array of
	 * Coordinate, also if clear is true, will clear the list.
	 */
	public static final Coordinate[] toArrayCrdIntr(Collection list, boolean clear)
	{
		Coordinate[] array = null;
		Coordinate temp = null;
		int index = 0;
		IntersectionPoint inpt = null;
		Iterator iter = null;

		if ((list == null) || (list.size() <= 0))
		{
			return array;
		}

		array = new Coordinate[list.size()];
		for (iter = list.iterator(); iter.hasNext();)
		{
			inpt = (IntersectionPoint) iter.next();
			array[index++] = inpt.getIntPt();
		}

		// clear potentially large list reference
		if (clear)
		{
			list.clear();
		}
		inpt = null;
		iter = null;
		return array;
	}


	/**
	 *  Converts a list containing Coordinate[] to an array of
	 * Coordinate[][], also clears the list.
	 */
	public static final Coordinate[][] toArraySplit(Collection list)
	{
		return toArraySplit(list, true);
	}


	/**
	 *  Converts a list containing Coordinate[] to an array of
	 * Coordinate[][], also clears the list if clear is true.
	 */
	public static final Coordinate[][] toArraySplit(Collection list, boolean clear)
	{
		Coordinate[][] array = null;
		Coordinate[] temp = null;
		int index = 0;
		Iterator iter = null;

		if ((list == null) || (list.size() <= 0))
		{
			return array;
		}

		array = new Coordinate[list.size()][];
		for (iter = list.iterator(); iter.hasNext();)
		{
			temp = (Coordinate[]) iter.next();
			// Null or empty arrays are skipped, but the result keeps the size list.size(), so its
			// tail holds nulls. For example, three entries with one empty give two arrays and a
			// trailing null.
			if ((temp != null) && (temp.length > 0))
			{
				array[index++] = temp;
			}
		}

		// clear potentially large list reference
		if (clear)
		{
			list.clear();
		}
		temp = null;
		iter = null;
		return array;
	}


	/**
	 * Converts a list containing Coordinate to an array of Coordinate, also
	 * clears the list.
	 */
	public static final Coordinate[] toArrayCoord(Collection list)
	{
		return toArrayCoord(list, true);
	}


	/**
	 * Converts a list containing Coordinate to an array of Coordinate. If
	 * parameter clear is true, also clears the list, else it doesn't clear
	 * the list.
	 */
	public static final Coordinate[] toArrayCoord(Collection list, boolean clear)
	{
		Coordinate[] array = null;
		Coordinate temp = null;
		int index = 0;
		Iterator iter = null;

		if ((list == null) || (list.size() <= 0))
		{
			return array;
		}

		array = new Coordinate[list.size()];
		for (iter = list.iterator(); iter.hasNext();)
		{
			temp = (Coordinate) iter.next();
			array[index++] = temp;
		}

		// clear potentially large list reference
		if (clear)
		{
			list.clear();
		}
		temp = null;
		iter = null;
		return array;
	}


	/**
	 *  Converts a list containing Coordinate to an array of
	 * Coordinate, using the specified indexes - from/to.
	 */
	public static final Coordinate[] toArrayCoord(Coordinate[] list, int from, int to)
	{
		Coordinate[] array = null;
		int index = 0;

		// from and to are both inclusive and must lie within the array; any other range returns
		// null. From 2 to 4 gives 3 elements, sharing the same Coordinate references.
		if ((list == null) || (list.length <= 0) || (from < 0) || (from >= list.length) || (to < 0) || (to >= list.length) || (from > to))
		{
			return array;
		}

		array = new Coordinate[to - from + 1];
		for (int i = from; i <= to; i++)
		{
			array[index++] = list[i];
		}
		return array;
	}


	/**
	 *  Converts a list containing OrdinateStore to an array of
	 * Coordinate, using the specified indexes - from/to.
	 */
	public static final Coordinate[] toArrayCoord(OrdinateStore[] list, int from, int to)
	{
		Coordinate[] array = null;
		int index = 0;

		// The inclusive range rules are the same as above, and each entry is converted through
		// OrdinateConverter.
		if ((list == null) || (list.length <= 0) || (from < 0) || (from >= list.length) || (to < 0) || (to >= list.length) || (from > to))
		{
			return array;
		}

		array = new Coordinate[to - from + 1];
		for (int i = from; i <= to; i++)
		{
			array[index++] = OrdinateConverter.toCoord(list[i]);
		}
		return array;
	}


	/**
	 * Converts an OrdinateStore objects to a Coordinate array.
	 */
	public static final Coordinate[] toArrayCoord(OrdinateStore list)
	{
		Coordinate[] array = null;

		if (list != null)
		{
			array = new Coordinate[1];
			array[0] = OrdinateConverter.toCoord(list);
		}
		return array;
	}



	/**
	 * Converts a Coordinate to a Coordinate array.
	 */
	public static final Coordinate[] toArrayCoord(Coordinate list)
	{
		Coordinate[] array = null;

		if (list != null)
		{
			array = new Coordinate[1];
			array[0] = list;
		}
		return array;
	}


	/**
	 * Converts two Coordinate objects to a Coordinate[2] array.
	 */
	public static final Coordinate[] toArrayCoord(Coordinate c1, Coordinate c2)
	{
		Coordinate[] array = null;

		if ((c1 != null) && (c2 != null))
		{
			array = new Coordinate[2];
			array[0] = c1;
			array[1] = c2;
		}
		return array;
	}

	/**
	 * Converts three Coordinate objects to a Coordinate[3] array.
	 */
	public static final Coordinate[] toArrayCoord(Coordinate c1, Coordinate c2, Coordinate c3)
	{
		Coordinate[] array = null;

		if ((c1 != null) && (c2 != null) && (c3 != null))
		{
			array = new Coordinate[3];
			array[0] = c1;
			array[1] = c2;
			array[2] = c3;
		}
		return array;
	}

	/**
	 * Converts a Envelope objects to a Coordinate[5] polygon array.
	 */
	public static final Coordinate[] toArrayCoord(Envelope env)
	{
		Coordinate[] array = null;

		if (env != null)
		{
			// The corners go lower-left, upper-left, upper-right, lower-right, and the fifth point
			// closes the ring.
			array = new Coordinate[5];
			array[0] = new Coordinate(env.getLL().getX(), env.getLL().getY());
			array[1] = new Coordinate(env.getLL().getX(), env.getUR().getY());
			array[2] = new Coordinate(env.getUR().getX(), env.getUR().getY());
			array[3] = new Coordinate(env.getUR().getX(), env.getLL().getY());
			// The closing point is a separate copy of the first, unlike toPolygon, which repeats
			// the same c1 reference.
			array[4] = new Coordinate(array[0]);
		}
		return array;
	}


	/**
	 * Converts an ordinates into an array.
	 */
	public static final Coordinate[] toArrayCoord(double[] coord, int type)
	{
		Coordinate[] array = null;

		if ((coord == null) || (coord.length <= 0))
		{
			return array;
		}

		// coord.length must be a multiple of the ordinate count for type. For example, 6 values at
		// 2 ordinates per point give 3 coordinates.
		array = new Coordinate[coord.length / OrdinateConverter.getNumOrdinates(type)];
		for (int i = 0, index = 0; i < coord.length; i += OrdinateConverter.getNumOrdinates(type))
		{
			array[index++] = OrdinateConverter.toCoord(coord, i, type);
		}
		return array;
	}



	/**
	 *  Converts three Coordinate object to a Cordinate[4] polygon array,
	 * thus auto-closing the polygon.
	 */
	public static final Coordinate[] toPolygon(Coordinate c1, Coordinate c2, Coordinate c3)
	{
		Coordinate[] array = null;

		if ((c1 != null) && (c2 != null) && (c3 != null))
		{
			array = new Coordinate[4];
			array[0] = c1;
			array[1] = c2;
			array[2] = c3;
			// Closes the ring with the same c1 reference.
			array[3] = c1;
		}
		return array;
	}


	/**
	 * Adds an array of Coordinate objects to a list.
	 */
	public static final void addListCoord(Collection list, Coordinate[] coord)
	{
		if ((list == null) || (coord == null) || (coord.length <= 0))
		{
			return;
		}

		for (int i = 0; i < coord.length; i++)
		{
			// Null entries are added too.
			list.add(coord[i]);
		}

	}


	/**
	 *  Adds each Coordinate[] of a list to a single list.
	 */
	public static final void addListCoord(Collection list, Collection coord)
	{
		Coordinate[] temp = null;
		Iterator iter = null;

		if ((list == null) || (coord == null) || (coord.size() <= 0))
		{
			return;
		}

		for (iter = coord.iterator(); iter.hasNext();)
		{
			temp = (Coordinate[]) iter.next();
			// Each array is added as one element; the arrays are not flattened.
			list.add(temp);
		}

		temp = null;
		iter = null;
	}

	/**
	 * Converts an array of Coordinate objects to a list.
	 */
	public static final List toListCoord(Coordinate[] coord)
	{
		List list = null;

		if ((coord == null) || (coord.length <= 0))
		{
			return list;
		}

		list = new ArrayList(coord.length);
		for (int i = 0; i < coord.length; i++)
		{
			list.add(coord[i]);
		}
		return list;
	}


	/**
	 *  Converts an ordinates into a list.
	 */
	public static final List toListCoord(double[] coord, int type)
	{
		List list = null;

		if ((coord == null) || (coord.length <= 0))
		{
			return list;
		}

		list = new ArrayList(coord.length / OrdinateConverter.getNumOrdinates(type));
		// Steps through coord by the ordinate count for type, making one Coordinate per step.
		for (int i = 0; i < coord.length; i += OrdinateConverter.getNumOrdinates(type))
		{
			list.add(OrdinateConverter.toCoord(coord, i, type));
		}
		return list;
	}


	/**
	 * Reverses the order of a Coordinate[] array based on index.
	 * If size = 1, then array is not reversed.
	 */
	public static final void reverse(Coordinate[] array)
	{
		Coordinate temp = null;

		if ((array == null) || (array.length <= 1))
		{
			return;
		}

		// Swaps the ends inward in place. With 5 entries it swaps 0 with 4 and 1 with 3, and
		// leaves 2 where it is.
		for (int i = 0, j = array.length - 1; i < j; i++, j--)
		{
			// reverse array
			temp = array[i];
			array[i] = array[j];
			array[j] = temp;
		}
	}


	/**
	 * Orients the Polygon in direction of clockwise.
	 */
	public static final void setClockwise(Coordinate[] coord)
	{
		if ((coord != null) && (coord.length > 1))
		{
			// The reversal is in place, so the caller's array changes.
			if (isClockwise(coord) == false)
			{
				reverse(coord);
			}
		}
	}

	/**
	 * Checks the orientation of the Polygon in direction of clockwise.
	 */
	public static boolean isClockwise(Coordinate[] coord)
	{
		// Null or single-point input counts as not clockwise.
		if ((coord == null) || (coord.length <= 1))
		{
			return false;
		}
		else
		{
			double area = AreaCalculator.area(coord);
			// A zero area, as for collinear points, counts as clockwise.
			if (area < 0)
			{
				// counter-clockwise
				return false;
			}
			else
			{
				// clockwise
				return true;
			}
		}
	}

	/**
	 * Checks if the Feature has been closed based on the tolerance.
	 */
	public static boolean isClosed(Coordinate[] coord, double tolerance)
	{
		// Fewer than three coordinates never count as closed; otherwise the first and last must
		// agree within tolerance.
		if ((coord == null) || (coord.length <= 2))
		{
			return false;
		}
		else
		{
			return CogoCongruence.equals(coord[0], coord[coord.length - 1], tolerance);
		}
	}
}
