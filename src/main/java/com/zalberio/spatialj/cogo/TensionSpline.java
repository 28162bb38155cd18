package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * TensionSpline implements a spline that uses tension in order
 * to control how much it turns between the vertices it exists
 * to interpolate.  This results in a smooth vector object that,
 * lacking third dimensional information, can be bound by a
 * measure of its two, or three; its 3D Coordinates being
 * interpolated from the two Coordinates bounding it and a
 * series of lengths measured about its total length.
 */
public class TensionSpline implements Serializable {

	private Spline2 curve;

	private double length = 0.0;
	private double tension = 0.0;
	private double step = 0.0;
	private int resolution;

	private Coordinate[] coefficients;
	private Coordinate[] unitVectors;
	private double[] segmentLengths;
	private double[] tangentRads;
	private int[] subdivisions;
	private int[] expansionIndices;

	private List expansion = null;
	/**
	 * Construct a TensionSpline from a Spline2 and a resolution
	 * value, which is the number of in-between points per
	 * Coordinate with bounds [3..128].  The curve can be any
	 * type, but should be tangent matching in the case of
	 * typed curves where appropriate.  Once the curve is set,
	 * it is not designed to be modified, however, in order to
	 * provide spline geometry in an efficient manner, caching
	 * of results is used and those must be maintained.
	 */
	public TensionSpline(Spline2 curve, int resolution) {
		// Returns null for a null or invalid curve, and then no field below is set, so length
		// stays 0 and isValid() reports false.
		this.curve = TensionSpline.prepareCurve(curve);
		if (this.curve != null && this.curve.isValid()) {

			// Each per-vertex array has one slot per vertex, and each per-segment array one slot
			// per segment, numbered so that segment i runs from vertex i to vertex i+1.
			this.coefficients = new Coordinate[this.curve.getNumPoints()];
			this.unitVectors = new Coordinate[this.curve.getNumPoints()];
			this.segmentLengths = new double[this.curve.getNumPoints() - 1];
			this.tangentRads = new double[this.curve.getNumPoints()];
			this.subdivisions = new int[this.curve.getNumPoints() - 1];
			this.expansionIndices = new int[this.curve.getNumPoints()];

			// The resolution is clamped to [3..128]: 1 becomes 3 and 200 becomes 128.
			if (resolution < CogoConstants.EXPEND_SPLINE_FACTOR_MIN) {
				this.resolution = CogoConstants.EXPEND_SPLINE_FACTOR_MIN;
			}
			else if (resolution > CogoConstants.EXPEND_SPLINE_FACTOR_MAX) {
				this.resolution = CogoConstants.EXPEND_SPLINE_FACTOR_MAX;
			}
			else {
				this.resolution = resolution;
			}

			this.computeSpline();

		} // end if

	} // end TensionSpline()

	/*
	 * A private method for extending a curve with two vertices to contain
	 * three, such that the arc feature of a spline is more clearly exemplified
	 * when computing its expansion.
	 */
	private final static Spline2 prepareCurve(Spline2 curve) {
		// Stays null for a null or invalid curve, which the constructor treats as "nothing to
		// compute".
		Spline2 newCurve = null;

		if (curve != null && curve.isValid()) {
			// A curve with three or more vertices is only copied; the middle-point construction
			// below applies to two-vertex curves.
			if (curve.getNumPoints() > 2) {
				newCurve = new Spline2(curve);
			}
			else {
				Coordinate[] pts = curve.getPoints();
				Coordinate middle = null;
				List expansion = null;
				Coordinate sTangent = null;
				Coordinate eTangent = null;
				Coordinate[] tans = new Coordinate[3];
				switch (curve.getType()) {
					case 1:
					case 3: {

						// The helper points are built relative to pts[0], which is why the middle
						// point is shifted back by pts[0] afterwards.
						tans[1] = new Coordinate(0.0, 0.0);
						tans[0] = new Coordinate(pts[0].DX(pts[1]), pts[0].DY(pts[1]));
						tans[2] = CogoGeometry.projectMirrorPt(tans[0], tans[1], curve.getStartTangentRad());
						break;
					}
					case 2: {
						tans[0] = new Coordinate(0.0, 0.0);
						tans[1] = new Coordinate(pts[0].DX(pts[1]), pts[0].DY(pts[1]));
						tans[2] = CogoGeometry.projectMirrorPt(tans[0], tans[1], curve.getEndTangentRad());
						break;
					}
					default: {
						tans[0] = new Coordinate(0.0, 0.0);
						tans[1] = new Coordinate(pts[0].DX(pts[1]), pts[0].DY(pts[1]));
						tans[2] = CogoGeometry.projectMirrorPt(tans[0], tans[1], 0.0);
					}
				} // end switch()

				// A helper spline is expanded only when the mirrored point exists; otherwise
				// expansion stays null and the plain midpoint is used.
				if (tans[2] != null) {
					switch (curve.getType()) {
						case 3: {
							expansion = CogoExpander.expand(new Spline2(tans, curve.getStartTangentRad(), 1),
															new ExpansionSettings(7));
							break;
						}
						default: {
							expansion = CogoExpander.expand(new Spline2(tans), new ExpansionSettings(7));
						}
					} // end switch()

				} // end if

				if (expansion != null) {
					switch (curve.getType()) {
						case 3: {

							// Type 3 builds one estimate from the start tangent and a second from
							// the end tangent, and uses the midpoint of the two.
							Coordinate middle1 = OrdinateConverter.toCoord(expansion, 1, true);
							expansion = null;
							tans[2] = null;
							Coordinate middle2 = null;

							if (middle1 != null) {
								tans[0] = new Coordinate(tans[1]);
								tans[1] = new Coordinate(0.0, 0.0);
								tans[2] = CogoGeometry.projectMirrorPt(tans[0],
																	   tans[1],
																	   curve.getStartTangentRad() +
																	   Math.PI);
							}

							if (tans[2] != null) {
								expansion = CogoExpander.expand(new Spline2(tans,
																			curve.getEndTangentRad() +
																			Math.PI, 1),
																new ExpansionSettings(7));

							}

							if (expansion != null) {
								middle2 = OrdinateConverter.toCoord(expansion, 1, true);
							}

							if (middle1 != null && middle2 != null) {
								middle = CogoGeometry.getMiddlePt(middle1, middle2);
							}
							break;
						}
						default: {
							middle = OrdinateConverter.toCoord(expansion, 1, true);
						}
					} // end switch()
				} // end if

				if (middle != null) {
					middle.offset2D(pts[0].getX(), pts[0].getY());
				}
				else {
					// Fallback when no expanded middle point could be taken: the straight midpoint
					// of the two vertices.
					middle = CogoGeometry.getMiddlePt(pts[0], pts[1]);
				}

				pts = CoordinateLists.toArrayCoord(pts[0], middle, pts[1]);
				newCurve = new Spline2(pts, curve.getStartTangentPoint(), curve.getEndTangentPoint());
				curve = null;
				pts = null;
			} // end if
		} // end if

		return newCurve;
	} // end prepareCurve()


	/*
	 * A private method used in the singular construction of TensionSpline
	 * instances to generate the length, tension, subdivisions, and
	 * component arrays.
	 */
	private final void computeSpline() {

		if (this.curve != null && this.curve.isValid()) {

			double initTangentRad = this.curve.getStartTangentRad();
			double termTangentRad = this.curve.getEndTangentRad();

			boolean ring = false;
			int numPoints = this.curve.getNumPoints();
			// Only type 0 curves whose ends meet within 1.0e-10 are solved as closed rings.
			if (this.curve.getType() == 0 && this.curve.isRing(1.0e-10)) {
				ring = true;
			}

			for (int i = 0; i < numPoints - 1; i++) {
				this.segmentLengths[i] = CogoDistance.dist(this.curve.getPointAt(i), this.curve.getPointAt(i + 1));

				// A zero-length segment gets a zero unit vector and adds nothing to the length,
				// which avoids dividing by zero.
				if (this.segmentLengths[i] < 1.0e-16) {
					this.unitVectors[i] = new Coordinate();
					this.segmentLengths[i] = 0.0;
				}
				else {
					this.length += this.segmentLengths[i];
					this.unitVectors[i] = new Coordinate(curve.getPointAt(i).DX(curve.getPointAt(i + 1)) / segmentLengths[i],
														 curve.getPointAt(i).DY(curve.getPointAt(i + 1)) / segmentLengths[i]);
				} // end if

			} // end for

			// The last vertex has no outgoing segment; this slot is later overwritten with the
			// vertex offset by its coefficient.
			this.unitVectors[numPoints - 1] = new Coordinate();

			if (ring == false) {
				double a, b, c, d, e, f;
				a = b = c = d = e = f = 0.0;

				// For types 0 and 2, the start tangent is re-estimated by a one-sided three-point
				// derivative, with chord lengths as the parameter. Segment lengths 1 and 1 give
				// b=-1.5, c=2 and d=-0.5; for (0,0),(1,0),(2,0) that yields e=1, f=0 and an angle
				// of 0. At least three vertices are needed.
				if (this.curve.getType() == 0 ||
					this.curve.getType() == 2) {
					a = this.segmentLengths[0] + this.segmentLengths[1];
					b = 0.0;
					c = 0.0;
					d = 0.0;
					e = 0.0;
					f = 0.0;

					if (a > 1.0e-16 && this.segmentLengths[0] > 1.0e-16) {
						b = -(a + this.segmentLengths[0]) / a / this.segmentLengths[0];

						if (this.segmentLengths[1] > 1.0e-16) {
							c = (a / this.segmentLengths[0]) / this.segmentLengths[1];
							d = -(this.segmentLengths[0] / a / this.segmentLengths[1]);
						} // end if

					} // end if

					e = b * this.curve.getPointAt(0).getX() +
						c * this.curve.getPointAt(1).getX() +
						d * this.curve.getPointAt(2).getX();

					f = b * this.curve.getPointAt(0).getY() +
						c * this.curve.getPointAt(1).getY() +
						d * this.curve.getPointAt(2).getY();

					initTangentRad = Math.atan2(f, e);
				} // end if

				// Mirror of the start case, using the last three vertices so that the derivative
				// points along the direction of travel.
				if (this.curve.getType() == 0 ||
					this.curve.getType() == 1) {
					a = this.segmentLengths[numPoints - 3] + this.segmentLengths[numPoints - 2];
					b = 0.0;
					c = 0.0;
					d = 0.0;
					e = 0.0;
					f = 0.0;

					if (a > 1.0e-16 && this.segmentLengths[numPoints - 2] > 1.0e-16) {
						b = (a + this.segmentLengths[numPoints - 2]) / a / this.segmentLengths[numPoints - 2];

						if (this.segmentLengths[numPoints - 3] > 1.0e-16) {
							c = (-a / this.segmentLengths[numPoints - 2]) / this.segmentLengths[numPoints - 3];
							d = this.segmentLengths[numPoints - 2] / a / this.segmentLengths[numPoints - 3];
						} // end if

					} // end if

					e = b * this.curve.getPointAt(numPoints - 1).getX() +
						c * this.curve.getPointAt(numPoints - 2).getX() +
						d * this.curve.getPointAt(numPoints - 3).getX();

					f = b * this.curve.getPointAt(numPoints - 1).getY() +
						c * this.curve.getPointAt(numPoints - 2).getY() +
						d * this.curve.getPointAt(numPoints - 3).getY();

					termTangentRad = Math.atan2(f, e);
				} // end if

			} // end if

			// The right-hand side of the coefficient system is the change in unit direction at
			// each vertex; at open ends it is measured against the end tangents.
			for (int i = 0; i < numPoints; i++) {
				if (i == 0) {
					if (ring == true) {
						// On a ring, vertex 0 pairs with the last real segment, numPoints-2,
						// because the closing vertex repeats the start.
						this.coefficients[i] = new Coordinate(unitVectors[numPoints - 2].DX(unitVectors[i]),
															  unitVectors[numPoints - 2].DY(unitVectors[i]));
					}
					else {
						this.coefficients[i] = new Coordinate(unitVectors[i].getX() - Math.cos(initTangentRad),
															  unitVectors[i].getY() - Math.sin(initTangentRad));
					} // end if

				}
				else if (i == numPoints - 1) {
					if (ring == false) {
						this.coefficients[i] = new Coordinate(Math.cos(termTangentRad) - unitVectors[i - 1].getX(),
															  Math.sin(termTangentRad) - unitVectors[i - 1].getY());
					}
					else {
						this.coefficients[i] = new Coordinate(this.coefficients[0]);
					} // end if

				}
				else {
					this.coefficients[i] = new Coordinate(unitVectors[i - 1].DX(unitVectors[i]),
														  unitVectors[i - 1].DY(unitVectors[i]));
				} // end if

			} // end for

			// The tension is the reciprocal of the mean segment length: 4 vertices over a length
			// of 30 give 0.1. The step gives (resolution-1)*numPoints intervals; a resolution of 8
			// then gives a step of 30/28.
			if (this.length >= 1.0e-16) {
				this.tension = 1.0 * (numPoints - 1) / this.length;
				this.step = (this.resolution * numPoints) - numPoints;

				// Returning here leaves step at 0, so isValid() is false and no expansion is
				// built.
				if (this.step < 1.0e-16) {
					this.step = 0.0;
					return;
				}
				else {
					this.step = this.length / this.step;
				} // end if

				// Tension and step must already be set, because the solvers and buildExpansion do
				// nothing unless isValid() holds.
				for (int i = 0; i < numPoints - 1; i++) {
					// The count is reduced when the last step would land on or past the next
					// vertex. A length of 3 with step 1 gives interior points at 1 and 2 only. A
					// zero-length segment gets -1 and so inserts no points.
					this.subdivisions[i] = (int)(this.segmentLengths[i] / this.step);
					if (this.subdivisions[i] * this.step >= this.segmentLengths[i]) {
						this.subdivisions[i]--;
					} // end if
				} // end for

				if (ring == true) {
					this.solveRingSystem();
				}
				else {
					this.solveTridiagonal();
				} // end if

				// unitVectors now holds each vertex offset by its solved coefficient, the linear
				// term of the spline evaluation.
				for (int i = 0; i < numPoints; i++) {
					this.unitVectors[i].setCoordinates(coefficients[i].DX(this.curve.getPointAt(i)),
													   coefficients[i].DY(this.curve.getPointAt(i)));
					this.expansionIndices[i] = -1;
				} // end for

				this.buildExpansion();
			} // end if

			ring = false;
		} // end if
	} // end computeSpline()

	/*
	 * A private method for generating the final expanded point-wise
	 * representation.
	 */
	private final void buildExpansion() {
		int i, j, numPoints;
		i = j = numPoints = 0;
		double k = 0.0;
		double dx, dy, x, y;
		dx = dy = x = y = 0.0;

		if (this.isValid()) {
			numPoints = this.curve.getNumPoints();
			this.expansion = new ArrayList(numPoints);
			this.expansion.add(new Coordinate(this.curve.getPointAt(0)));

			this.expansionIndices[0] = 0;
			this.tangentRads[0] = this.computeTangentRad(0);

			double seMag = 0.0;
			double lambda = 0.0;
			double csLam = 0.0;
			double csTao = 0.0;

			// Each segment adds its interior points first, then its end vertex, so the list runs
			// in vertex order and starts with vertex 0.
			for (i = 0; i <= numPoints - 2; i++) {
				seMag = CogoConstants.sinh(this.tension * this.segmentLengths[i]);

				for (j = 1; j <= this.subdivisions[i]; j++) {
					k = j * this.step;
					lambda = this.segmentLengths[i] - k;
					csLam = CogoConstants.sinh(this.tension * k);
					csTao = CogoConstants.sinh(this.tension * lambda);

					// At k=0 this evaluates to vertex i, and at k equal to the segment length it
					// evaluates to vertex i+1, so the curve passes through every vertex.
					dx = ((this.coefficients[i + 1].getX() * csLam) +
						(this.coefficients[i].getX() * csTao)) / seMag;
					dx += ((this.unitVectors[i + 1].getX() * k) +
						(this.unitVectors[i].getX() * lambda)) / this.segmentLengths[i];

					dy = ((this.coefficients[i + 1].getY() * csLam) +
						(this.coefficients[i].getY() * csTao)) / seMag;
					dy += ((this.unitVectors[i + 1].getY() * k) +
						(this.unitVectors[i].getY() * lambda)) / this.segmentLengths[i];

					x = dx;
					y = dy;
					this.expansion.add(new Coordinate(x, y, ZValues.getZ(this.curve.getPointAt(i),
																		 this.curve.getPointAt(i + 1))));
				} // end for

				this.expansionIndices[i + 1] = this.expansion.size();
				this.expansion.add(new Coordinate(this.curve.getPointAt(i + 1)));

				this.tangentRads[i + 1] = computeTangentRad(i + 1);

			} // end for

		} // end if
		i = j = numPoints = 0;
	} // end buildExpansion()

	/*
	 * A private method for getting a particular vertex's tangent value in
	 * radians.
	 */
	private final double computeTangentRad(int vertex) {
		int i, numPoints;
		i = numPoints = 0;

		double radian = 0.0;
		double dx, dy, k;
		dx = dy = k = 0.0;
		dx = dy = 0.0;
		k = 0.0;

		boolean ring = false;

		if (this.isValid() && vertex >= 0) {
			numPoints = this.curve.getNumPoints();

			if (this.curve.getType() == 0 && this.curve.isRing(1.0e-10)) {
				ring = true;
			}

			// Open ends report the curve's stored tangents and are not measured from the spline.
			if (ring == false && vertex == 0) {
				radian = this.curve.getStartTangentRad();

			}
			else if (ring == false && vertex == numPoints - 1) {
				radian = this.curve.getEndTangentRad();

			}
			else if (vertex < numPoints) {
				double sc, tr, rs, er, nk;
				sc = tr = rs = er = nk = 0.0;
				// The closing vertex of a ring is measured at vertex 0, which is the same point.
				i = (vertex == numPoints - 1) ? 0 : vertex;

				if (i > 0) {
					// The probe offset is 1/30 of the longer adjacent segment, with a floor of
					// 5.0e-10. Segments 3 and 6 give k=0.2.
					k = Math.max(this.segmentLengths[i], this.segmentLengths[i - 1]) / 30.0;
				}
				else {
					k = this.segmentLengths[i] / 30.0;
				} // end if

				if (k < 1.0e-10) {
					k = 5.0e-10;
				} // end if

				sc = CogoConstants.sinh(this.tension * this.segmentLengths[i]);
				tr = this.segmentLengths[i] - k;

				nk = CogoConstants.sinh(this.tension * tr);
				rs = CogoConstants.sinh(this.tension * k);

				// Spline point k past vertex i, taken relative to that vertex, so the result is
				// the forward difference.
				dx = ((this.coefficients[i + 1].getX() * rs) +
					(this.coefficients[i].getX() * nk)) / sc;
				dx += ((this.unitVectors[i + 1].getX() * k) +
					(this.unitVectors[i].getX() * tr)) / this.segmentLengths[i];
				dx -= this.curve.getPointAt(i).getX();

				dy = ((this.coefficients[i + 1].getY() * rs) +
					(this.coefficients[i].getY() * nk)) / sc;
				dy += ((this.unitVectors[i + 1].getY() * k) +
					(this.unitVectors[i].getY() * tr)) / this.segmentLengths[i];
				dy -= this.curve.getPointAt(i).getY();

				// Interior vertices average this with the point k before the vertex on the
				// previous segment, giving a central difference; vertex 0 of a ring keeps only the
				// forward difference.
				if (i > 0) {
					sc = CogoConstants.sinh(this.tension * this.segmentLengths[i - 1]);
					tr = this.segmentLengths[i - 1] - k;
					nk = k;

					nk = CogoConstants.sinh(this.tension * nk);
					rs = CogoConstants.sinh(this.tension * tr);

					er = ((this.coefficients[i].getX() * rs) +
						(this.coefficients[i - 1].getX() * nk)) / sc;
					er += ((this.unitVectors[i].getX() * tr) +
						(this.unitVectors[i - 1].getX() * k)) / this.segmentLengths[i - 1];

					dx = (dx + this.curve.getPointAt(i).getX() - er) / 2.0;

					er = ((this.coefficients[i].getY() * rs) +
						(this.coefficients[i - 1].getY() * nk)) / sc;
					er += ((this.unitVectors[i].getY() * tr) +
						(this.unitVectors[i - 1].getY() * k)) / this.segmentLengths[i - 1];

					dy = (dy + this.curve.getPointAt(i).getY() - er) / 2.0;
				} // end if

				radian = Math.atan2(dy, dx);
			} // end if
		} // end if

		return radian;
	} // end computeTangentRad()

	/*
	 * A private method used during the expansion process in the construction
	 * of the TensionSpline instance for curves that are not rings.
	 */
	private final void solveTridiagonal() {
		int i = 0;
		double a, b, c, d, e, f, g, h;
		a = b = c = d = e = f = g = h = 0.0;
		double[] y = null;

		if (this.isValid()) {
			int numPoints = curve.getNumPoints();
			y = new double[numPoints - 1];

			// Forward sweep of a tridiagonal solve. The diagonal entries come from (a*cosh(a) -
			// sinh(a))/(h*sinh(a)) and the off-diagonal entries from (sinh(a) - a)/(h*sinh(a)),
			// where a = tension*h. sinh and cosh are formed from exp.
			a = this.tension * this.segmentLengths[0];
			e = Math.exp(a);
			f = 0.5 * (e - 1.0 / e);
			b = 1.0 / (this.segmentLengths[0] * f);
			h = b * ((a * 0.5 * (e + 1.0 / e)) - f);
			g = 1.0 / h;

			// Coefficients are solved in place: the right-hand side built in computeSpline is
			// replaced by the solution.
			this.coefficients[0].setX(g * this.coefficients[0].getX());
			this.coefficients[0].setY(g * this.coefficients[0].getY());

			a = b * (f - a);
			y[0] = g * a;

			for (i = 1; i <= numPoints - 2; i++) {
				d = this.tension * this.segmentLengths[i];
				e = Math.exp(d);
				f = 0.5 * (e - 1.0 / e);
				b = 1.0 / (this.segmentLengths[i] * f);
				g = b * ((d * 0.5 * (e + 1.0 / e)) - f);
				c = 1.0 / (h + g - (a * y[i - 1]));

				this.coefficients[i].setX(c * (this.coefficients[i].getX() - (a * this.coefficients[i - 1].getX())));
				this.coefficients[i].setY(c * (this.coefficients[i].getY() - (a * this.coefficients[i - 1].getY())));

				a = b * (f - d);
				y[i] = c * a;
				h = g;
			} // end for

			f = 1.0 / (h - (a * y[numPoints - 2]));
			this.coefficients[numPoints - 1].setX(f * (this.coefficients[numPoints - 1].getX() -
													   (a * this.coefficients[numPoints - 2].getX())));
			this.coefficients[numPoints - 1].setY(f * (this.coefficients[numPoints - 1].getY() -
													   (a * this.coefficients[numPoints - 2].getY())));

			// Back substitution, run from the end so that each entry uses the already-final entry
			// after it.
			for (i = numPoints - 2; i >= 0; i--) {
				this.coefficients[i].setX(this.coefficients[i].getX() - (y[i] * this.coefficients[i + 1].getX()));
				this.coefficients[i].setY(this.coefficients[i].getY() - (y[i] * this.coefficients[i + 1].getY()));
			} // end for

		} // end if

		i = 0;
		y = null;
	} // end solveTridiagonal()

	/*
	 * A private method used during the expansion process in the construction
	 * of the TensionSpline instance for curves that are rings.
	 */
	private final void solveRingSystem() {
		int i = 0;
		double a, b, c, d, e, f, g, h, j;
		a = b = c = d = e = f = g = h = j = 0.0;
		double[] y = null;
		double[] z = null;

		if (this.isValid()) {
			// Here numPoints counts segments; the closing vertex duplicates vertex 0 and is filled
			// in only at the end.
			int numPoints = this.curve.getNumPoints() - 1;
			y = new double[numPoints];
			z = new double[numPoints];

			// Starting from the wrap-around segment couples the first equation to the last one,
			// making the system cyclic.
			a = this.tension * this.segmentLengths[numPoints - 1];
			e = Math.exp(a);

			f = 0.5 * (e - 1.0 / e);
			g = 1.0 / (this.segmentLengths[numPoints - 1] * f);

			h = g * ((a * 0.5 * (e + 1.0 / e)) - f);

			b = g * (f - a);
			c = 0;

			for (i = 0; i < numPoints; i++) {
				a = this.tension * this.segmentLengths[i];
				e = Math.exp(a);

				f = 0.5 * (e - 1.0 / e);
				g = 1.0 / (this.segmentLengths[i] * f);

				j = g * ((a * 0.5 * (e + 1.0 / e)) - f);

				if (i != numPoints - 1) {
					if (i == 0) {
						d = 1.0 / (h + j);
						this.coefficients[i].setX(d * this.coefficients[i].getX());
						this.coefficients[i].setY(d * this.coefficients[i].getY());
						y[i] = -(d * b);
					}
					else {
						d = 1.0 / (h + j - (c * z[i - 1]));
						this.coefficients[i].setX(d * (this.coefficients[i].getX() - (this.coefficients[i - 1].getX() * c)));
						this.coefficients[i].setY(d * (this.coefficients[i].getY() - (this.coefficients[i - 1].getY() * c)));
						y[i] = -(d * y[i - 1]) * c;
					} // end if

					c = g * (f - a);
					z[i] = d * c;
					h = j;

				} // end if

			} // end for

			// z holds the correction vector used to fold the wrap-around coupling back in after
			// the last unknown is solved.
			z[numPoints - 2] = y[numPoints - 2] - z[numPoints - 2];

			if (numPoints >= 3) {
				for (i = numPoints - 3; i >= 0; i--) {
					this.coefficients[i].setX(this.coefficients[i].getX() - (this.coefficients[i + 1].getX() * z[i]));
					this.coefficients[i].setY(this.coefficients[i].getY() - (this.coefficients[i + 1].getY() * z[i]));
					z[i] = y[i] - (z[i] * z[i + 1]);
				} // end for

			} // end if

			// Effective diagonal of the last equation once the cyclic terms are eliminated.
			h += j;
			h += b * z[0];
			h += c * z[numPoints - 2];

			a = this.coefficients[numPoints - 1].getX();
			a -= ((b * this.coefficients[0].getX()) + (c * this.coefficients[numPoints - 2].getX()));
			a /= h;

			d = this.coefficients[numPoints - 1].getY();
			d -= ((b * this.coefficients[0].getY()) + (c * this.coefficients[numPoints - 2].getY()));
			d /= h;

			this.coefficients[numPoints - 1].setX(a);
			this.coefficients[numPoints - 1].setY(d);

			for (i = 0; i <= numPoints - 2; i++) {
				this.coefficients[i].setX(this.coefficients[i].getX() + (a * z[i]));
				this.coefficients[i].setY(this.coefficients[i].getY() + (d * z[i]));
			} // end for

			// Keeps the closing vertex identical to vertex 0 so the ring closes smoothly.
			this.coefficients[numPoints].setX(this.coefficients[0].getX());
			this.coefficients[numPoints].setY(this.coefficients[0].getY());
		} // end if

		i = 0;
		y = null;
		z = null;
	} // end solveRingSystem()


	/**
	 * Get the expansion of the spline as an list of Coordinates
	 */
	public final List getExpansion() {
		// Returns the cached list itself; it is null when the spline is invalid.
		return this.expansion;
	} // end getExpansion()

	/**
	 * Return the Spline2 that is interpolated by the TensionSpline
	 */
	public final Spline2 getSpline() {
		return this.curve;
	} // end getSpline()

	/**
	 * Get the tangent value at a given vertex in radians
	 */
	public final double getTangentRadAt(int vertex) {
		// 0.0 is also returned for invalid input, so a caller cannot tell it apart from a real
		// tangent of 0.
		if (this.isValid() == false || this.tangentRads == null) {
			return 0.0;

		}
		else if (vertex < 0 || vertex >= this.tangentRads.length) {
			return 0.0;
		} // end if

		return this.tangentRads[vertex];
	} // end getTangentRadAt()

	/**
	 * Check to see if the TensionSpline is valid
	 */
	public final boolean isValid() {
		// A constructed spline is usable only when length, tension and step are all positive.
		if (this.curve == null ||
			this.length < 1.0e-16 ||
			this.tension < 1.0e-16 ||
			this.step < 1.0e-16) {
			return false;

		}
		else {
			return true;
		} // end if

	} // end isValid()

	/**
	 * Cloning does not apply to this class
	 */
	public Object clone() {
		// Always null, so callers must not rely on cloning.
		return null;
	} // end clone()

	/**
	 * Describes the validity, length, tension and step of the
	 * TensionSpline; the expansion itself is not listed.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Spline Coefficients-->" + (this.isValid() ? "valid" : "invalid"));
		buffer.append("\n");
		buffer.append("Length:" + this.length + " Tension:" + this.tension + " Step:" + this.step);
		buffer.append("\n");
		if (this.isValid()) {

			buffer.append("\n");
		} // end if

		return buffer.toString();
	} // end toString()

	/**
	 * This method is built to cleanup internal memory
	 * structures of the TensionSpline upon finalization.
	 */
	public void finalize() throws Throwable {
		this.coefficients = null;
		this.unitVectors = null;
		this.segmentLengths = null;
		this.subdivisions = null;
		this.expansionIndices = null;

		super.finalize();
	} // end finalize()

} // end class TensionSpline
