package com.zalberio.dp.nwgrid;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.DataProvider;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.TableInfo;
import com.zalberio.dp.util.FeatureImpl;
import com.zalberio.dp.util.GridTableInfoImpl;
import com.zalberio.dp.util.MIRasterIP;
import com.zalberio.dp.util.RasterDataProvider;
import com.zalberio.dp.util.RasterFeatureSet;
import com.zalberio.dp.util.TableDescHelperImpl;
import com.zalberio.dp.util.dh;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;
import com.zalberio.util.RasterUtil;
import com.sun.jimi.core.filters.ReplicatingScaleFilter;

import java.awt.Dimension;
import java.awt.image.FilteredImageSource;

/**
 * A DataProvider for NW grid files.
 */
public class NWGridDataProvider extends RasterDataProvider
// NWGridDataProvider is a GridRaster reader   
{
    
  private DataProvider provider = null;
  private CoordSys coordSys = null;
  /**
   * The provider exposes exactly one column, holding the value of a single grid cell.
   */
  private static String[] DEFAULT_COLUMN_NAMES = {"GridCellValue"};
  private static int[] DEFAULT_COLUMN_TYPES = {6};
  
    
  // Default constructor
  public NWGridDataProvider()
  {
	super();
  }

  /**
   * Builds the table info for the grid named by the helper.
   * The name is kept as the one used by RasterDataProvider.
   * @param helper TableDescHelper
   * @param largeArray boolean
   * @return TableInfo
   * @throws Exception
   */
  protected TableInfo a( TableDescHelper helper, boolean largeArray ) throws Exception
  {
    // Works from the grid name alone. getOnlyCoordSys and getOnlyInflectionTable each open and
    // close the grid separately, so no NWGridTable or cell buffers are created.
    String tablename = helper.getTableName();
    // setup basic tableInfo to return
    // create a coordSys using a toggled api coordSys
    return new GridTableInfoImpl( ((TableDescHelperImpl)helper).getParamList(),
                                  RasterUtil.toggleCoordSys(NWGridTable.getOnlyCoordSys(tablename)),
                                  DEFAULT_COLUMN_NAMES,
                                  DEFAULT_COLUMN_TYPES,
                                  1,
                                  null,
                                  largeArray,
                                  NWGridTable.getOnlyInflectionTable(tablename) );
  }

  /**
   * Builds a GridTableInfoImpl with the table bounds.
   * @param helper TableDescHelper
   * @param largeArray boolean
   * @param nwTable NWGridTable
   * @return TableInfo
   * @throws Exception
   */
  private TableInfo buildTableInfo( TableDescHelper helper,
                                    boolean largeArray,
                                    NWGridTable nwTable )
                                    throws Exception
   {
      String tableName = helper.getTableName();

      // nwTable is null when queryAll was given QueryParams with the raster flag off. The info
      // then comes from the grid name through a().
      if (nwTable != null)
         return new GridTableInfoImpl(((TableDescHelperImpl) helper).getParamList(),
                                      RasterUtil.toggleCoordSys(nwTable.getCoordSys()),
                                      DEFAULT_COLUMN_NAMES,
                                      DEFAULT_COLUMN_TYPES, 1, null, largeArray,
                                      nwTable.getInflectionTable());
      else
         return a(helper, largeArray);
   }
  
  /**
   * Builds a GridTableInfoImpl with the table bounds and sets the
   * column type for Point Query.
   * @param helper TableDescHelper
   * @param largeArray boolean
   * @param nwTable NWGridTable
   * @param attr Attribute[]
   * @return TableInfo
   * @throws Exception
   */
  private TableInfo buildPointTableInfo( TableDescHelper helper,
          boolean largeArray,
          NWGridTable nwTable,
          Attribute[] attr
         ) throws Exception
  {
    String tableName = helper.getTableName();

    // This is the helper's own ParamList. The put below changes it for every later user of the
    // helper.
    ParamList theParamList =((TableDescHelperImpl) helper).getParamList();
    
    if (nwTable != null)
    {
    // attr[0] must be non-null. queryAtPoint only calls this after checking that.
    theParamList.put("columntype",attr[0].getType());
    
    int[] columnTypes = {attr[0].getType()};
    
    // Falls back to "gridcellvalue" when the parameters carry no "columnname".
    String[] columnNames = {theParamList.getString("columnname","gridcellvalue")};
    
    return new GridTableInfoImpl(theParamList,
    RasterUtil.toggleCoordSys(nwTable.getCoordSys()),
    columnNames,
    columnTypes, 1, null, largeArray,
    nwTable.getInflectionTable());
    }
    else
    	return a(helper, largeArray);
    
  }

  /**
   * Will construct a FeatureSet of only one tile if the QueryParams
   * is null or if the getRaster flag of the QueryParams is true.
   * @param helper TableDescHelper
   * @param tileOnly String[]
   * @param api CoordSys
   * @param qParam QueryParams
   * @return FeatureSet
   */
  public FeatureSet queryAll( TableDescHelper helper,
                              String[] tileOnly,
                              CoordSys api,
                              QueryParams qParam )
                              throws Exception
  {
    FeatureImpl feat = null;
    MIRasterIP rasImgProd = null;
    NWGridTable nwTable = null;

    // check for the null QueryParams or the raster flag
    if ((qParam == null) || qParam.getRaster())
    {
      // Width and height of -1 make the table cover the whole grid: columns by rows, starting at
      // 0,0.
      String tableName = helper.getTableName();
      
      // create the NWGridTable having tile coords sized to the image
      // NWGridTable then used for imageProducer source for MIRasterIP
      nwTable = new NWGridTable(0, 0, -1, -1, tableName);

      // gets a handle to the MIRasterIP which is used to generate new images
      // on the fly from the NWGridTable as the image producer
      rasImgProd = new MIRasterIP(0d,0d,nwTable);
      // The flag passed to buildTableInfo below is true only when this raster feature exists.
      feat = new FeatureImpl(null, null, null, null, null, rasImgProd);
    }

    // create new RasterFeatureSet, including a feat if one was built
    return new RasterFeatureSet(buildTableInfo(helper, (feat != null), nwTable), null, feat);
  }

  /**
   * Builds a FeatureSet holding the value of the grid cell in which the
   * DoublePoint lies.
   * @param helper TableDescHelper
   * @param tileOnly String[]
   * @param api CoordSys
   * @param dPoint DoublePoint
   * @param dPointAPI CoordSys
   * @param qParam QueryParams
   * @return FeatureSet
   */
  public FeatureSet queryAtPoint( TableDescHelper helper,
                                  String[] tileOnly,
                                  CoordSys api,
                                  DoublePoint dPoint,
                                  CoordSys dPointAPI,
                                  QueryParams qParam )
                                  throws Exception
  {

	FeatureImpl feat = null;
   
     // create the NWGridTable for the named grid
     String tableName = helper.getTableName();
     // Opens the full table even though only one cell is read.
     NWGridTable nwTable = new NWGridTable(tableName);

     //transform the incoming coords to the nwTable's basic coordsys
     CoordSys nwBaseApi = nwTable.getBasicCoordSys();
     // getCellValue expects points in the grid's basic coordsys, so the caller's point is
     // converted from its own coordsys first.
     CoordTransform nwCT = new CoordTransform(dPointAPI,nwBaseApi);

     DoublePoint nwPoint = new DoublePoint();
     nwCT.forward(dPoint,nwPoint);

     Attribute[] colValues = new Attribute[1];
     // Null means the point was outside the grid, no class matched, or the read failed. An
     // Attribute of "null" marks a no-data cell and still produces a feature.
     colValues[0] = nwTable.getCellValue(nwPoint);
	
     if (colValues[0] != null)
     {
		feat = new FeatureImpl(null, null, colValues, null, null, null);
	}
     else  // null column value, no feature
     {
        // No cell value, so an empty feature set is built from the grid name alone.
        return new RasterFeatureSet(a(helper, false), null, null);
     }

     // create new dh, including a feat and a special null row provider
     return new dh(buildPointTableInfo(helper, false, nwTable, colValues), null, feat);
}

  /**
   * Returns a FeatureSet given a DoubleRect range.
   * @param helper TableDescHelper
   * @param tileOnly String[]
   * @param api CoordSys
   * @param dRangeIn DoubleRect
   * @param qParam QueryParams
   */
  public FeatureSet queryInRect( TableDescHelper helper,
                                 String[] tileOnly,
                                 CoordSys api,
                                 DoubleRect dRangeIn,
                                 QueryParams qParam )
                                 throws Exception
  {
    String nwTableName = helper.getTableName();
    FeatureImpl feat = null;
    MIRasterIP rasImgProd = null;

    // Read separately from the table below, so the grid is opened one more time.
    CoordSys nwCoordSystem = NWGridTable.getOnlyCoordSys(nwTableName);

    NWGridTable nwTable = new NWGridTable(nwTableName);
    // The Dimension is the full grid size, columns by rows.
    super.a(api, dRangeIn, nwCoordSystem, new Dimension(nwTable.columns,nwTable.rows));
    // When this is false, nothing is drawn and an empty feature set is returned.
    if(super.a())
    {

      // These four values are used as left, top, width and height. requestRect clips them to the
      // grid, and ignores them if left or top lies beyond it.
      nwTable.requestRect(super.d,
                          super.e,
                          super.f,
                          super.g);


      // Scales the clipped grid image to the given width and height by replicating pixels.
      FilteredImageSource source = new FilteredImageSource(nwTable,
          new ReplicatingScaleFilter((int)super.b,(int)super.c));
      
      // gets a handle to the MIRasterIP which is used to generate new images
      // on the fly from the NWGridTable as the image producer
      rasImgProd = new MIRasterIP(super.h,super.i,source);
      feat = new FeatureImpl(null, null, null, null, null, rasImgProd);
    }
    else
    {
       // Empty result with no table bounds from the open table.
       return new RasterFeatureSet(a(helper, false), null, null);
    }

    // create new RasterFeatureSet, including a feat and a table descriptor
    return new RasterFeatureSet(buildTableInfo(helper, (feat != null), nwTable), null, feat);
  }

  
  /**
   * Returns a boolean indicating whether this is a valid grid name.
   * @param nwTableName String
   */
  public boolean rasterInit(String nwTableName)
  {
	try
	{
  	  // Opening and describing the grid is the validity test.
  	  new NWGridTable(nwTableName);
  	  
  	  return true;
	}
	catch (Exception e)
	{
		// Any failure to open or describe the grid means the name is not accepted.
		return false;
	}
  }

}
