package com.zalberio.dp;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.util.MIConnectionPoolManager;
import com.zalberio.util.ParamList;

/**
 * The further entry points of a data provider: initialisation from its configuration, a query
 * carrying the caller's application information, and the pool manager that resolves
 * "jdbc:mipool:" urls.
 */
public interface DataProviderEx
{
  public void init(ParamList configParams) throws Exception;

  public FeatureSet queryAll(TableDescHelper tableDescHelper, String[] columns, CoordSys psCoordSys, QueryParams qParams, Object applicationInfo) throws Exception;

  public void setConnectionPoolManager(MIConnectionPoolManager cpm);
}
