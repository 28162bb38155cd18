/*
 * Computes plane geometry for coordinate work: projecting a point onto a segment, polyline,
 * circle, arc or axis-aligned ellipse, placing points by distance, sideways offset and angle,
 * building parallel segments and stepped polylines, and finding midpoints, centroids, extreme
 * point pairs between two segments and mirror points. Every method is static and the class holds
 * no fields, so no state is shared between calls; results are new Coordinate objects, arrays or
 * null, and most methods return null on null input or on geometry that is degenerate under a
 * tolerance. The routines build on each other: getParallelLine chains projectOffset, the ellipse
 * form of projectCrd and projectPt, and projectPositionExtreme repeats the restricted segment
 * projection. Angles are in degrees everywhere except projectMirrorPt, which takes radians.
 */
package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CogoGeometry implements Serializable {

  /**
   * The private constructor blocks instantiation, so the class is used only through its static
   * methods.
   */
  private CogoGeometry() {}

  /**
   *  Calculates the projection point of {@code toProject} on {@code line} which is defined by
   *  {@code linePoint1} and {@code linePoint2}.<br>
   *  The parameter {@code restric} restricts the progjected point in the interval between
   *  {@code linePoint1} and {@code linePoint2}.
   * @param toProject the point to project
   * @param linePoint1 fist line point
   * @param linePoint2 second line point
   * @param restric true if the projected point should be between {@code linePoint1} and {@code linePoint2}
   * @param tol tolerance
   * @return the projected point
   */
  public final static Coordinate projectCrd(Coordinate toProject,
                                            Coordinate linePoint1,
                                            Coordinate linePoint2,
                                            boolean restric,
                                            double tol) {
    if (toProject == null ||
        linePoint1 == null ||
        linePoint2 == null)
      return null;
    // ret starts at linePoint1, which is also the answer for a degenerate segment or for toProject
    // matching linePoint1.
    Coordinate ret = new Coordinate(linePoint1);

    // test of possible coincidences
    if (SpatialRelations.touch(toProject, linePoint1, linePoint2, 1.e-10)) {
      ret.setCoordinates(toProject);
      return ret;
    }
    if (CogoCongruence.equals(toProject, linePoint1, tol)) {
      return ret;
    }
    if (CogoCongruence.equals(toProject, linePoint2, tol)) {
      ret.setCoordinates(linePoint2);
      return ret;
    }

    double something = 0.0;
    if (restric) {
      // aux is the squared segment length; below 1e-16 (length under 1e-8) there is no usable
      // direction, so linePoint1 is returned.
      double aux = linePoint1.squareDX(linePoint2) +
                   linePoint1.squareDY(linePoint2);
      if (!(aux >= 1.0e-16)) {
        return ret;
      }
      // This is the parameter t of the perpendicular foot along linePoint1→linePoint2 (0 at
      // linePoint1, 1 at linePoint2), reading DX/DY as the step from the receiver to its argument,
      // as getMiddlePt does. Example: segment (0,0)-(10,0), toProject (4,3): dot 40, aux 100, t =
      // 0.4, result (4,0).
      double something2 = linePoint1.DX(linePoint2) *
                          toProject.DX(linePoint1) +
                          linePoint1.DY(linePoint2) *
                          toProject.DY(linePoint1);
      something2 = -(something2 / aux);
      // Clamping t to [0,1] keeps the result on the segment: toProject (15,2) gives t = 1.5,
      // clamped to 1, result (10,0).
      something2 = Math.max(something2, 0.0);
      something = Math.min(something2, 1.0);
      ret.setCoordinates(linePoint1.getX() +
                         something * linePoint1.DX(linePoint2),
                         linePoint1.getY() +
                         something * linePoint1.DY(linePoint2));

      // Results within tol of an endpoint are set exactly to that endpoint, so callers comparing
      // against the endpoints get exact matches.
      if (CogoCongruence.equals(ret, linePoint1, tol)) {
        ret.setCoordinates(linePoint1);
        return ret;
      }

      if (CogoCongruence.equals(ret, linePoint2, tol)) {
        ret.setCoordinates(linePoint2);
      }
    }
    else { // no restriciton

      double aux = linePoint1.squareDX(linePoint2) +
                   linePoint1.squareDY(linePoint2);
      if (!(aux >= 1.0e-16)) {
        return ret;
      }
      // Same t without clamping, so the foot may lie on the extension: (15,2) on (0,0)-(10,0)
      // gives t = 1.5 and (15,0).
      something = linePoint1.DX(linePoint2) * toProject.DX(linePoint1) +
                  linePoint1.DY(linePoint2) * toProject.DY(linePoint1);
      something = -(something / aux);
      ret.setCoordinates(linePoint1.getX() +
                         something * linePoint1.DX(linePoint2),
                         linePoint1.getY() +
                         something * linePoint1.DY(linePoint2));

      if (CogoCongruence.equals(ret, linePoint1, tol)) {
        ret.setCoordinates(linePoint1);
        return ret;
      }

      if (CogoCongruence.equals(ret, linePoint2, tol)) {
        ret.setCoordinates(linePoint2);
      }
    }
    return ret;
  }

  /**
   *  Calculates the projection point of {@code toProject} on {@code circ}.
   * @param toProject the point to project
   * @param circ the Circle
   * @param tol tolerance
   * @return the projected point
   */
  public final static Coordinate projectCrd(Coordinate toProject,
                                            Circle circ,
                                            double tol) {
    if (toProject == null || circ == null) {
      return null;
    }
    // An invalid circle yields null rather than a point.
    if (!circ.isValid()) {
      return null;
    }

    // The result is the centre plus the direction from the centre toward toProject scaled by the
    // radius, the radial point on the circle; null if Angles.getDir gives no direction.
    return projectPt(circ.getCentre(), toProject, circ.getRadius());
  }

  /**
   *  Calculates the projection point of {@code toProject} on {@code ficArc}.
   * @param toProject the point to project
   * @param ficArc the Arc
   * @param tol tolerance
   * @return the projected point
   */
  public final static Coordinate projectCrd(Coordinate toProject,
                                            Arc ficArc,
                                            double tol) {
    if (ficArc == null || !ficArc.isValid() ||
        toProject == null) {
      return null;
    }
    Coordinate ret = new Coordinate(ficArc.getStartPoint());
    // Endpoint matches within tol are settled first so they return the exact arc ends instead of a
    // recomputed radial point.
    if (CogoCongruence.equals(toProject, ficArc.getStartPoint(), tol)) {
      return ret;
    }
    if (CogoCongruence.equals(toProject, ficArc.getEndPoint(), tol)) {
      ret.setCoordinates(ficArc.getEndPoint());
      return ret;
    }
    // Null here means neither radial point toward or away from toProject lies on the arc.
    ret = projectPt(toProject, ficArc);
    return ret;
  }

  public final static Coordinate projectCrd(Coordinate toProject, Coordinate[] polyline, double tol) {
    if (toProject == null || polyline == null)
      return null;
    // A polyline needs at least one segment, so fewer than two points gives null.
    if (polyline.length < 2)
      return null;
    // get the two points between the one which distance to "toProject" is the shortest
    int minimunDistIndexStart = 0, minimumDistIndexEnd = 1;
    double minimunDistance = 0.0, distance = minimunDistance;
    // Each consecutive pair is scored by its distance to toProject; the first segment seeds the
    // minimum and the strict comparison keeps the earliest segment on ties.
    for (int i = 0; i < polyline.length - 1; i++) {
     distance = CogoDistance.dist(toProject, polyline[i], polyline[i+1]);
     if (i == 0) {
       minimunDistance = distance;
     }
     else {
       if (distance < minimunDistance) {
          minimunDistance = distance;
          minimunDistIndexStart = i;
          minimumDistIndexEnd = i+1;
       }
     }
    }
    // calculates the projection
    return projectCrd(toProject,
                      polyline[minimunDistIndexStart],
                      polyline[minimumDistIndexEnd],
                      true, // restrict
                      tol);
  }

  /**
   *  Calculates the projection point of {@code toProject} on the line
   *  represented by offset {@code off1} and {@code off2} according to the
   *  geometry defined by {@code geomPoint} and the azimuth from {@code geomPoint}
   *  to {@code toProject}.
   * @param toProject The point to project
   * @param geomPoint the geometric entity origin
   * @param off1 y offset
   * @param off2 x offset.
   *  If {@code off1} and {@code off2} are equal the projection point will be on a line with 45 degree slof
   * @param tol tolerance
   * @return the projected point
   */
  public final static Coordinate projectCrd(Coordinate toProject,
                                            Coordinate geomPoint,
                                            double off1,
                                            double off2,
                                            double tol) {
    if (toProject == null || geomPoint == null) {
      return null;
    }
    // Coincident points give no direction to project along, so null is returned.
    if (CogoCongruence.equals(toProject, geomPoint, tol)) { // coincident points
      // nothing to do
      return null;
    }
    double wtol = Tolerance.getWorkTol(tol);
    // if the off1 and off2 are less then tol, geometries are coincident
    if (off1 < wtol && off1 > -wtol) {
      return null;
    }
    
    if(off2 < wtol && off2 > -wtol){
      return null;
    }
    
    // The angle from geomPoint toward toProject becomes the angle argument of the five-argument
    // projectPt, with off1 as its x semi-axis and off2 as its y semi-axis, so the result lies on
    // an axis-aligned ellipse centred at geomPoint; with equal offsets that ellipse is a circle of
    // radius off1.
    double azimuth = Angles.getAngleDeg(geomPoint, toProject);
    return projectPt(geomPoint, off1, off2, azimuth, tol);
  }

  /**
   * Returns from + (|dist|·cos θ, |off1|·sin θ), θ being off2 in degrees: the point at that
   * parameter angle on an axis-aligned ellipse with semi-axes |dist| along x and |off1| along y. Z
   * comes from from; null if either semi-axis is under the working tolerance.
   */
  public final static Coordinate projectPt(Coordinate from, double dist, double off1,
                                           double off2, double tol) {
    if (from == null)
      return null;
    if (Math.abs(dist) < Tolerance.getWorkTol(tol) ||
        Math.abs(off1) < Tolerance.getWorkTol(tol))
      return null;
    double cx = 0, cy = 0;

    double dist2 = dist * dist;
    double off1q2 = off1 * off1;
    // a2 and a3 are the cos and sin parts of the larger semi-axis; each branch takes the
    // coordinate along the larger axis directly and derives the other from the ellipse equation.
    double a2 = Math.max(Math.abs(dist), Math.abs(off1));
    a2 *= Math.cos(Angles.DegToRad(off2));
    double a3 = Math.max(Math.abs(dist), Math.abs(off1));
    a3 *= Math.sin(Angles.DegToRad(off2));

    if (Math.abs(dist) >= Math.abs(off1)) {
      // angle with x axis error
      cx = from.getX() + a2;
      // With |dist| >= |off1| the y step is |off1|·sqrt(1 − (a2/dist)²), signed like sin θ.
      // Example dist 4, off1 2, θ 60: x step 2, y step 2·sqrt(0.75) ≈ 1.732. A negative radicand
      // from rounding is clamped to 0.
      double aux2 = dist2 < 1.e-16 ? 0 : (dist2 * off1q2 - off1q2 * a2 * a2) / dist2;

      aux2 = (aux2 <= 0.0) ? 0.0 : Math.sqrt(aux2);
      cy = from.getY() + (a3 < 0 ? -aux2 : aux2);
    }
    else {
      // angle with y axis error
      cy = from.getY() + a3;
      // Mirror case: the y step is |off1|·sin θ and the x step |dist|·|cos θ|, signed like cos θ.
      // Example dist 2, off1 4, θ 0: step (2,0).
      double aux2 = off1q2 < 1.e-16 ? 0 : (dist2 * off1q2 - dist2 * a3 * a3) / off1q2;

      aux2 = (aux2 <= 0.0) ? 0.0 : Math.sqrt(aux2);
      cx = from.getX() + (a2 < 0 ? -aux2 : aux2);
    }
    return new Coordinate(cx, cy, from.getZ());
  }

  public final static Coordinate projectPt(Coordinate toProject, Arc oriArc) {
    if (oriArc == null || !oriArc.isValid() || toProject == null)
      return null;
    double [] dir = Angles.getDir(oriArc.getCentre(), toProject);
    if (dir == null)
      return null;
    Coordinate ret =
            new Coordinate(oriArc.getCentre().getX() +
                           oriArc.getRadius() * dir[0],
                           oriArc.getCentre().getY() +
                           oriArc.getRadius() * dir[1],
                           oriArc.getCentre().getZ());
    if (!SpatialRelations.touch(ret, oriArc, 1.e-10)) {
      // invert the direction
      ret = new Coordinate(oriArc.getCentre().getX() +
                           -oriArc.getRadius() * dir[0],
                           oriArc.getCentre().getY() +
                           -oriArc.getRadius() * dir[1],
                           oriArc.getCentre().getZ());
      if (!SpatialRelations.touch(ret, oriArc, 1.e-10)) {
        ret = null;
      }
    }
    return ret;
  }

  public final static Coordinate projectPt(Coordinate from, double dist, double azimuth){
    // A zero sideways offset places the point straight along the azimuth.
    return projectPt(from, dist, 0.0, azimuth);
  }

  /**
   * Moves dist along (cos, sin) of azimuth degrees and off along (sin, −cos), that direction
   * turned 90° clockwise. Example azimuth 0, dist 10, off 2: (x+10, y−2); azimuth 90: (x+2, y+10).
   * Z comes from from.
   */
  public final static Coordinate projectPt(Coordinate from, double dist,
                                           double off, double azimuth) {
    if (from == null)
      return null;
    // Near-zero movement returns a new Coordinate at from instead of computing a trigonometric
    // result.
    if (Math.abs(dist) + Math.abs(off) < 1.e-10)
      return new Coordinate(from);
    double ayuda1 = Math.cos(Angles.DegToRad(azimuth));
    double ayuda2 = Math.sin(Angles.DegToRad(azimuth));

    return new Coordinate(from.getX() + ayuda1 * dist + ayuda2 * off,
                          from.getY() + ayuda2 * dist - ayuda1 * off,
                          from.getZ());
  }

  public final static Coordinate projectPt(Coordinate from, Coordinate toCrd, double dist){
    return projectPt(from, toCrd, dist, 0.0);
  }

  /**
   * Same placement as the azimuth form, with the direction components taken from
   * Angles.getDir(from, toCrd); null if no direction is available.
   */
  public final static Coordinate projectPt(Coordinate from, Coordinate toCrd, double dist, double off){
    if (from == null || toCrd == null)
      return null;
    if (Math.abs(dist) + Math.abs(off) < 1.e-10) {
      return new Coordinate(from);
    }
    double[] direction = Angles.getDir(from, toCrd);
    if (direction == null) return null;

    return new Coordinate(from.getX() + dist * direction[0] + off * direction[1],
                          from.getY() + dist * direction[1] - off * direction[0],
                          from.getZ());
  }

  /**
   * x moves by dist times the direction's y component and y by −off times its x component; with
   * dist equal to off this is a sideways shift of dist·(dir[1], −dir[0]), which getParallelLine
   * relies on. Example direction (1,0), dist = off = 2: (x, y−2).
   */
  public final static Coordinate projectOffset(Coordinate from, Coordinate toCrd,
                                               double dist, double off) {
    if (from == null || toCrd == null)
      return null;
    if (Math.abs(dist) + Math.abs(off) < 1.e-10) {
      return new Coordinate(from);
    }
    double[] direction = Angles.getDir(from, toCrd);
    if (direction == null)
      return null;

    return new Coordinate(from.getX() + dist * direction[1],
                          from.getY() - off * direction[0],
                          from.getZ());
  }

  /**
   * Same shifts as the two-point form, with cos and sin of azimuth degrees as the direction.
   */
  public final static Coordinate projectOffset(Coordinate from, double dist, double off, double azimuth) {
    if (from == null)
      return null;
    if (Math.abs(dist) + Math.abs(off) < 1.e-10) {
      return new Coordinate(from);
    }
    double ayuda1 = Math.cos(Angles.DegToRad(azimuth));
    double ayuda2 = Math.sin(Angles.DegToRad(azimuth));

    return new Coordinate(from.getX() + dist * ayuda2,
                          from.getY() - off * ayuda1,
                          from.getZ());
  }

  public final static Coordinate[] getParallelLine(Coordinate line1Pt1, Coordinate line1Pt2,
                                                   double offset, double tol) {
    // No lengthening at the ends: off2 is zero.
    return getParallelLine(line1Pt1, line1Pt2, offset, 0.0, tol);
  }

  public final static Coordinate[] getParallelLine(Coordinate ficStartCrd, Coordinate ficEndCrd,
                                                   double offset1, double offset2, double tol) {
    // One offset serves for both the start and end arguments, so the segment shifts evenly.
    return getParallelLine(ficStartCrd, ficEndCrd,
                           offset1, offset1, offset2, tol);
  }

  public final static Coordinate[] getParallelLine(Coordinate line1Pt1, Coordinate line1Pt2,
                                                   double off1Start, double off1End,
                                                   double off2, double tol) {
    if (line1Pt1 == null || line1Pt2 == null)
      return null;
    Coordinate[] ret = null;
    // A degenerate base segment has no direction to offset from, so null is returned.
    if (CogoCongruence.equals(line1Pt1, line1Pt2, tol)) {
      return null;
    }
    Coordinate crd1 = null, crd2 = null;
    double preTol = Tolerance.getWorkTol(tol);
    crd1 = projectOffset(line1Pt1, line1Pt2, off1Start, off1End);
    // crd2 looks back from linePoint2 with negated offsets so both ends shift to the same side.
    // Example (0,0)-(10,0), offset 2, unit direction: crd1 (0,−2), crd2 (10,−2).
    crd2 = projectOffset(line1Pt2, line1Pt1, -off1Start, -off1End);

    // When the offset magnitudes differ, each end is placed again on the ellipse centred at its
    // line point with semi-axes |off1Start| on x and |off1End| on y; a failure there makes the
    // whole result null.
    if (Math.abs(Math.abs(off1Start) - Math.abs(off1End)) >= 1.e-16) {
      crd1 = projectCrd(crd1, line1Pt1, Math.abs(off1Start), Math.abs(off1End), tol);
      if (crd1 == null) return null;
      crd2 = projectCrd(crd2, line1Pt2, Math.abs(off1Start), Math.abs(off1End), tol);
      if (crd2 == null) return null;
    }
    if (crd1 == null || crd2 == null)
      return null;
    double aux = off2;
    // An off2 below the working tolerance is treated as zero so tiny values do not move the ends.
    aux = Math.abs(aux) < preTol ? 0.0 : aux;

    if (Math.abs(aux) >= 1.e-16) {
      // Each end moves by off2 away from the other end (a negative distance toward it),
      // lengthening the segment at both ends, or shortening it for negative off2. Example off2 1:
      // (−1,−2) and (11,−2). A failed move keeps the previous end.
      Coordinate aux1 = projectPt(crd1, crd2, -aux, 0.0);
      Coordinate aux2 = projectPt(crd2, crd1, -aux, 0.0);
      if (aux1 != null)
        crd1 = aux1;
      if (aux2 != null)
        crd2 = aux2;
    }

    ret = new Coordinate[2];
    ret[0] = crd1;
    ret[1] = crd2;
    return ret;
  }

  public final static Coordinate[] getPolyline(Coordinate ficStartCrd, Coordinate ficEndCrd,
                                               double offset1, double offset2,
                                               int lines, double tol){
    if (ficStartCrd == null || ficEndCrd == null)
      return null;
    Coordinate[] ret = null;
    // Non-positive lines, negligible offsets or coincident ends all give null.
    if (lines  <= 0)
      return ret;
    if (Math.abs(offset1) + Math.abs(offset2) < Tolerance.getWorkTol(tol))
      return null;
    if (CogoCongruence.equals(ficStartCrd, ficEndCrd, tol)) {
      return ret;
    }

    List _lst = new ArrayList();
    _lst.add(ficStartCrd);

    double aux = 0.0;
    for (int i = 0; i < lines; i ++) {
      aux = aux + offset1;
      Coordinate c = projectPt(ficStartCrd, ficEndCrd, aux, offset2);
      if (c != null)
        _lst.add(c);
    }
    return CoordinateLists.toArrayCoord(_lst);
  }

  public final static Coordinate getMinPt(Coordinate ficCoord1, Coordinate ficCoord2){
    if (ficCoord1 == null && ficCoord2 == null)
      return null;
    // With one point missing, a new Coordinate built from the other is the result.
    if (ficCoord1 != null && ficCoord2 == null)
      return new Coordinate(ficCoord1);
    if (ficCoord1 == null && ficCoord2 != null)
      return new Coordinate(ficCoord2);
    // Each axis and the tolerance come from the pair's getMin* results.
    return new Coordinate(ficCoord1.getMinX(ficCoord2), ficCoord1.getMinY(ficCoord2),
                          ficCoord1.getMinZ(ficCoord2), ficCoord1.getMinTol(ficCoord2));
  }

  public final static Coordinate getMaxPt(Coordinate ficCoord1, Coordinate ficCoord2){
    if (ficCoord1 == null && ficCoord2 == null)
      return null;
    if (ficCoord1 != null && ficCoord2 == null)
      return new Coordinate(ficCoord1);
    if (ficCoord1 == null && ficCoord2 != null)
      return new Coordinate(ficCoord2);
    // Each axis and the tolerance come from the pair's getMax* results.
    return new Coordinate(ficCoord1.getMaxX(ficCoord2), ficCoord1.getMaxY(ficCoord2),
                          ficCoord1.getMaxZ(ficCoord2), ficCoord1.getMaxTol(ficCoord2));
  }

  public final static Coordinate getMiddlePt(Coordinate ficStartCrd, Coordinate ficEndCrd) {
    if (ficStartCrd == null && ficEndCrd == null)
      return null;
    if (ficStartCrd != null && ficEndCrd == null)
      return new Coordinate(ficStartCrd);
    if (ficStartCrd == null && ficEndCrd != null)
      return new Coordinate(ficEndCrd);
    // Start plus half the step to the end, with Z from ZValues.getZ and the smaller tolerance.
    // Example (0,0) and (4,2): (2,1).
    return new Coordinate(ficStartCrd.getX() + ficStartCrd.DX(ficEndCrd) * 0.5,
                          ficStartCrd.getY() + ficStartCrd.DY(ficEndCrd) * 0.5,
                          ZValues.getZ(ficStartCrd, ficEndCrd),
                          ficStartCrd.getMinTol(ficEndCrd));
  }

  public final static Coordinate getMiddlePt(Arc geom) {
    if (geom == null || !geom.isValid())
      return null;
    // Null for an invalid arc; otherwise the arc's own central point is returned.
    return geom.getCentralPoint();
  }

  public final static Coordinate getMiddlePt(Coordinate center, Coordinate pt1, Coordinate pt2,
                                             double radius, boolean clockWise){
    // A radius at or below 1e-16 cannot place a point, so null is returned.
    if (pt1 == null || pt2 == null || center == null ||
        radius <= 1.e-16)
      return null;
    double mInitAng = Angles.getAngleDeg(center, pt1);
    double mEndAng = Angles.getAngleDeg(center, pt2);
    // The plain average of the end angles lies on one of two opposite bisectors; the tests flip it
    // by 180° when it falls on the wrong side for the direction. Example counterclockwise from 350
    // to 10: average 180 is below 350 and above 10, so it flips to the 0°/360° direction.
    // Clockwise flips when the average lies strictly between a start below the end.
    double mAngulo = (mInitAng+mEndAng)*0.5;
    if (clockWise){
      if (mAngulo > mInitAng && mAngulo < mEndAng ) {
        mAngulo = Angles.AMOD(mAngulo+180.0, 360.0); // wrong angle, invert
      }
    }
    else{
      if (mAngulo < mInitAng && mAngulo > mEndAng) {
        mAngulo = Angles.AMOD(mAngulo+180.0, 360.0); // wrong angle, invert
      }
    }
    mAngulo = Angles.APOS(mAngulo, 360.0);
    // The middle point is placed at radius from centre along the settled angle.
    return projectPt(center, radius, mAngulo);
  }

  public final static Coordinate getMiddlePt(Coordinate[] coordinates) {
    if ((coordinates == null) || (coordinates.length < 1))
      return null;
    double lSumDX = 0.0;
    double lSumDY = 0.0;
    // Sums are offsets from the first point, keeping magnitudes small; i = 0 adds nothing. Example
    // (0,0),(2,0),(4,6): sums 6 and 6 over 3, result (2,2). No Z is set.
    for (int i = 0; i < coordinates.length; i++) {
      lSumDX += coordinates[0].DX(coordinates[i]);
      lSumDY += coordinates[0].DY(coordinates[i]);
    }
    return new Coordinate(coordinates[0].getX() +
                          lSumDX / coordinates.length,
                          coordinates[0].getY() +
                          lSumDY / coordinates.length);
  }

  public final static Coordinate getGravityCentre(Coordinate[] coordinates, double tol) {
    if ((coordinates == null) || (coordinates.length < 1))
      return null;
    // One or two points give the midpoint of first and last; a single point gives itself.
    if (coordinates.length < 3) {
      return getMiddlePt(coordinates[0], coordinates[coordinates.length - 1]);
    }
    // Fewer than four points or an open ring (first and last apart beyond the working tolerance)
    // gives the plain vertex mean.
    if (coordinates.length < 4 ||
        !CogoCongruence.equals(coordinates[0], coordinates[coordinates.length - 1],
                               Tolerance.getWorkTol(tol))) {
      return getMiddlePt(coordinates);
    }

    double aux = 0.0;
    double aux2 = aux;
    double aux3 = aux2;
    double aux4 = aux3;
    // Fans triangles from coordinates[0]; lsa is twice the signed area of (c0, c[i−1], c[i]), and
    // the loop bound leaves out the closing duplicate. Example square
    // (0,0),(2,0),(2,2),(0,2),(0,0): two triangles with lsa 4 each, x sums 16 + 8 = 24.
    for (int i = 2; i < coordinates.length - 1; i++) {
      double lsa = coordinates[i].DX(coordinates[0]) *
                   coordinates[0].DY(coordinates[i - 1]) +
                   coordinates[0].DX(coordinates[i - 1]) *
                   coordinates[0].DY(coordinates[i]);
      aux2 = aux2 + lsa * (coordinates[i].getX() + coordinates[i - 1].getX());
      aux3 = aux3 + lsa * (coordinates[i].getY() + coordinates[i - 1].getY());
      aux = aux + lsa;
    }
    // A zero total area makes the weights meaningless, so the vertex mean is used.
    if (Math.abs(aux) < 1.e-16)
      return getMiddlePt(coordinates);

    // Each coordinate is (first vertex + area-weighted sum of the other two triangle vertices) /
    // 3; in the square example x = (24/8 + 0)/3 = 1, giving (1,1).
    aux4 = 1.0 / aux;
    aux2 = aux2 * aux4 + coordinates[0].getX();
    aux3 = aux3 * aux4 + coordinates[0].getY();
    return new Coordinate(aux2 * 0.3333333333333333,
                          aux3 * 0.3333333333333333);
  }

  public final static Coordinate []projectMinPosition(Coordinate point1, Coordinate point2, Coordinate point3,
                                                      Coordinate point4, double tol) {
    // Priority 1 asks for the closest pair.
    return projectPositionExtreme(point1, point2, point3,
                                  point4, 1, tol);
  }

  public final static Coordinate [] projectMaxPosition(Coordinate point1, Coordinate point2, Coordinate point3,
                                                       Coordinate point4, double tol) {
    // Priority 2 asks for the farthest pair.
    return projectPositionExtreme(point1, point2, point3,
                                  point4, 2, tol);
  }

  private final static Coordinate []projectPositionExtreme(Coordinate point1, Coordinate point2, Coordinate point3,
                                                           Coordinate point4, int priority, double tol) {
    Coordinate candidate1 = null, candidate2 = null, pointAux1 = null,
        pointAux2 = null, pointAux3 = null, pointAux4 = null;
    if (point1 == null || point2 == null || point3 == null ||
        point4 == null)
      return null;
    // point1-point2 and point3-point4 are two segments; the result is [point on the first, point
    // on the second]. A collapsed segment contributes its second point, and the other side is its
    // restricted projection onto the other segment.
    if (CogoCongruence.equals(point1, point2, Tolerance.getWorkTol(tol))) {
      if (CogoCongruence.equals(point3, point4, Tolerance.getWorkTol(tol))) { // point2 - point4
        candidate1 = point2;
        candidate2 = point4;
      }
      else {
        candidate1 = point2;
        candidate2 = CogoGeometry.projectCrd(point2, point4, point3, true, tol);
      }
    }
    else if (CogoCongruence.equals(point3, point4, Tolerance.getWorkTol(tol))) {
      candidate1 = CogoGeometry.projectCrd(point4, point2, point1, true, tol);
      candidate2 = point4;
    }
    else {
      // point4 and point3 are projected onto the first segment and the projection nearer to its
      // source point is kept, or farther for priority 2; ties keep point4's projection, and any
      // priority other than 2 acts as minimum.
      pointAux1 = CogoGeometry.projectCrd(point4, point2, point1, true, tol);
      pointAux2 = CogoGeometry.projectCrd(point3, point2, point1, true, tol);

      switch (priority) {
        case 2:
          pointAux2 = CogoDistance.dist(pointAux2, point3) > CogoDistance.dist(pointAux1, point4) ? pointAux2 : pointAux1;
          break;
        default:
          pointAux2 = CogoDistance.dist(pointAux2, point3) < CogoDistance.dist(pointAux1, point4) ? pointAux2 : pointAux1;
          break;
      }

      // The same choice for point2 and point1 projected onto the second segment.
      pointAux3 = CogoGeometry.projectCrd(point2, point4, point3, true, tol);
      pointAux4 = CogoGeometry.projectCrd(point1, point4, point3, true, tol);

      switch (priority) {
        case 2:
          pointAux4 = CogoDistance.dist(pointAux4, point1) > CogoDistance.dist(pointAux3, point2) ? pointAux4 : pointAux3;
          break;
        default:
          pointAux4 = CogoDistance.dist(pointAux4, point1) < CogoDistance.dist(pointAux3, point2) ? pointAux4 : pointAux3;
          break;
      }

      candidate1 = pointAux2;
      candidate2 = pointAux4;

      // Refinement: each candidate is projected onto the other segment; candidate2 is replaced
      // when candidate1's projection is the better distance for the priority, otherwise candidate1
      // is replaced.
      pointAux3 = CogoGeometry.projectCrd(candidate2, point2, point1, true, tol);
      pointAux4 = CogoGeometry.projectCrd(candidate1, point4, point3, true, tol);

      switch (priority) {
        case 2:
          if (CogoDistance.dist(pointAux4, candidate1) > CogoDistance.dist(pointAux3, candidate2)) {
            candidate2 = pointAux4;
          }
          else {
            candidate1 = pointAux3;
          }
          break;
        default:
          if (CogoDistance.dist(pointAux4, candidate1) < CogoDistance.dist(pointAux3, candidate2)) {
            candidate2 = pointAux4;
          }
          else {
            candidate1 = pointAux3;
          }
          break;
      }
    }
    return CoordinateLists.toArrayCoord(candidate1, candidate2);
  }
  /**
   * Calculates the mirror image of pt1 regarding ptMirror
   * @param pt1 the point for wich we get a mirror image
   * @param ptMirror the mirror reference point
   * @param azimuth1 the azimunt (cartesian: clockwise) of the pt1 - ptMirror line
   * @return the mirror image of pt1
   */
  public final static Coordinate projectMirrorPt(Coordinate pt1,
                                                 Coordinate ptMirror,
                                                 double azimuth1) {
    if (pt1 == null || ptMirror == null) {
      return null;
    }
    // azimuth1 is in radians; angle = π + 2·azimuth1 − φ, φ being the direction from ptMirror to
    // pt1, which reflects pt1 across the line through ptMirror at azimuth1 + 90° at the same
    // distance. Example ptMirror origin, pt1 (3,0), azimuth1 0: angle π, result (−3,0).
    double dist = CogoDistance.dist(pt1, ptMirror);
    double angle = Math.PI + azimuth1 -
                   (Math.atan2(ptMirror.DY(pt1), ptMirror.DX(pt1)) - azimuth1);
    // Z comes from ZValues.getZ of both points and the tolerance from pt1.
    return new Coordinate(ptMirror.getX() + Math.cos(angle) * dist,
                          ptMirror.getY() + Math.sin(angle) * dist,
                          ZValues.getZ(pt1, ptMirror),
                          pt1.getTol());

  }

}
