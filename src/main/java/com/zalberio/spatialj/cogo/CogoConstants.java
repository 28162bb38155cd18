package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * CogoConstants contains all the constant used by the CoGo library.
 */
public abstract class CogoConstants implements Serializable {

    /**
     * ZERO & ZERO_DIVIDE values need to be set to very small values
     * such taht the program does not crash. They should also be zero
     * if this is possible.
     */
    // ZERO values used for filtering.
    public final static double WEED_TOL = 10e-11;

    /**
     * ZERO_TOL is exactly 0.0, so a comparison against it is an exact zero or sign test rather
     * than a tolerance band.
     */
    public final static double ZERO_TOL = 0.0000;
    /**
     * In Java 10e-9 means 1.0e-8; likewise WEED_TOL above is 1.0e-10.
     */
    public final static double COGO_TOL = 10e-9;

    // ZERO values used to prevent division by zero.
    public final static double ZERO_DIVIDE = 10e-17;

    // Max Mbr
    public final static double MAXMBR = 10e+99;
    
    // NULL values for indexes
    public final static double NULL_VALUE = Double.NaN;
    
    /**
     * -1 marks "no index". CoordGrid.getColumn/getRow return it for a null coordinate, and a
     * default GridCell carries it as its refIndex.
     */
    public final static int NULL_INDEX = -1;
    /**
     * Intersection index codes: 0 is shared by both elements, 1 and 2 by one of them.
     */
    public final static int INTR_INDEX12 = 0;
    public final static int INTR_INDEX1 = 1;
    public final static int INTR_INDEX2 = 2;

    public final static int DIST_MIN = 1;
    public final static int DIST_MAX = 2;    
    
    public final static int COGO_OVERLAP = 1;
    public final static int COGO_INSIDE = 2;
    public final static int COGO_OUTSIDE = 3;  
    public final static int COGO_VERTEX = 4;  
    public final static int COGO_BOUNDARY = 5;    
    
    // Angles 
    public final static int DirCOS = 0;
    public final static int DirSIN = 1;
    public final static int QUADRANT_0 = 0;
    public final static int QUADRANT_1 = 1;
    public final static int QUADRANT_2 = 2;
    public final static int QUADRANT_3 = 3;
    public final static int QUADRANT_4 = 4;
    public final static double CFULL_DEG = 360.000000;
    public final static double CHALF_DEG = 180.000000;
    public final static double PI = Math.PI;
    /**
     * Conversion example: (PI / 2) * RAD_DEG = 90.0, and 90 * DEG_RAD = PI / 2.
     */
    public final static double PI2 = 2*PI;
    public final static double RAD_DEG = 180/PI;
    public final static double DEG_RAD = PI/180;

    // Spline parameters
    
    // CurveSpline parameter
    public final static double SPLINE_TENSION = 1;             // Spline tension
    public final static double SPLINE_CURVE_STEP_FAC = 0.005;
    public static final int SPLINE_MAX_SEG_PTS = 30;           // Maximum number of points per segment
    public static final int SPLINE_PT_CUT = -1;                // Maximum number of segment points 
    public final static int SPLINE_AVG_STEP_FACTOR = 7;        // Average step pattern factor
    public final static double SPLINE_BAND_INCREASE = 1.1;     // Increase factor for the expansion band 
                                                        //used in spline lining 
    // Spline tangent constants
    public final static int SPLINE_NO_TANGENTS = 0 ;             // no tangents
    public final static int SPLINE_START_TANGENT = 1;            // start tangent
    public final static int SPLINE_END_TANGENT = 2;              // end tangent
    /**
     * 3 equals SPLINE_START_TANGENT | SPLINE_END_TANGENT (1 | 2).
     */
    public final static int SPLINE_START_AND_END_TANGENT = 3;    // start and end tangent
    
    // Arc parameters   
    public final static int EXPEND_ARC_FACTOR = 128;  // expend factor pi radiants
    public final static int EXPEND_ARC_FACTOR_MIN = 6;
    public final static int EXPEND_CIRCLE_FACTOR_MIN = 12;  // expend factor pi radiants
    
    // Spline parameter
    public final static int EXPEND_SPLINE_FACTOR = 64; // spline deflection expend factor
    public final static int EXPEND_SPLINE_FACTOR_MIN = 3;
    public final static int EXPEND_SPLINE_FACTOR_MAX = 128;
    
    public final static short EXPAND_UNKNOWN = 0;    
    public final static short EXPAND_FIX = 1;
    public final static short EXPAND_VARIABLE = 2;
    public final static short EXPAND_DYNAMIC = 3;
    public final static short EXPAND_DEFLECT = 4;
    public final static short EXPAND_ANGLE = 5;  
    /**
     * EXPAND_COUNT (6) is the number of codes 0..5 and equals EXPANSION_NAME.length.
     */
    public final static short EXPAND_COUNT = 6;    

    /**
     * Indexed by the EXPAND_* codes, so the order must stay UNKNOWN..ANGLE, matching 0..5. For
     * example, EXPANSION_NAME[EXPAND_DEFLECT] is "DEFLECT".
     */
    public final static String[] EXPANSION_NAME = new String[]{"UNKNOWN", 
                                                               "FIX",
                                                               "VARIABLE",
                                                               "DYNAMIC",
                                                               "DEFLECT",
                                                               "ANGLE"};    
    
    // Coordinate set parameters
    public final static int CRD_SET_SIZE = 4;
    /**
     * Slot positions inside one coordinate set of CRD_SET_SIZE (4) entries: t, x, y, z.
     */
    public final static int   CRD_SET_T = 0;
    public final static int   CRD_SET_X = 1;
    public final static int   CRD_SET_Y = 2;
    public final static int   CRD_SET_Z = 3;
    public final static int   CRD_DIM_XY = 2;
    public final static int   CRD_DIM_XYZ = 3;
    public final static int   CRD_DIM_XYT = 4;
    public final static int   CRD_DIM_XYZT = 5;   
    
    //z-axis
    public static final double ZNULL = -1000000;
    
    
    /**
     * Perform sinh using <code>Math.exp()</code>. 
     *
     * @param n  the argument of sinh.
     *
     * @return  sinh                                           [double]
     */
    public final static double sinh(double n) { 
      // sinh(0) = 0 and sinh(1) ≈ 1.1752. Math.exp overflows above about 709.78, so a larger |n|
      // yields +/-Infinity.
      return  ((Math.exp(n) - Math.exp(-n))*.5);
    }  

}
