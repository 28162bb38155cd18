package com.zalberio.dp;

import com.zalberio.util.ParamList;

/**
 * What a query returns and how its search area is applied. The settings are kept in a ParamList
 * under the keys the feature sets read: "GetGeometry", "GetPrimaryKey", "GetRendition",
 * "getlabelrendition" and "SearchMethod" (1 MBR, 2 centroid, 3 partial, 4 entire), and "GetRaster"
 * for raster providers.
 */
public class QueryParams
{
  /**
   * Used when a query is given no QueryParams: everything fetched, search method 1.
   */
  public static final QueryParams m_defaultQP = new QueryParams();

  private ParamList m_params = new ParamList();

  public QueryParams()
  {
    this(true, true, true, true, 1, true);
  }

  public QueryParams(boolean getGeometry, boolean getPrimaryKey, boolean getRendition,
                     boolean getLabelRendition, int searchMethod, boolean getRaster)
  {
    m_params.put("GetGeometry", getGeometry);
    m_params.put("GetPrimaryKey", getPrimaryKey);
    m_params.put("GetRendition", getRendition);
    m_params.put("getlabelrendition", getLabelRendition);
    m_params.put("SearchMethod", searchMethod);
    m_params.put("GetRaster", getRaster);
  }

  /**
   * Returns the settings; further query settings such as "queryconstraint" may be put into it.
   */
  public ParamList getParamList()
  {
    return m_params;
  }

  public boolean getPrimaryKey()
  {
    return m_params.getBoolean("GetPrimaryKey", true);
  }

  public boolean getRaster()
  {
    return m_params.getBoolean("GetRaster", true);
  }
}
