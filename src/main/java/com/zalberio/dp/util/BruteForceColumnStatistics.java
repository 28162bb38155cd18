/*
 * Computes the count, minimum, maximum and mean of one numeric column in a single pass over a
 * queryAll result, all inside the constructor. The getters only read the stored totals. The
 * feature set is disposed in a finally block, so it is released even when the column is missing or
 * a read fails.
 */
package com.zalberio.dp.util;

import com.zalberio.dp.Attribute;
import com.zalberio.dp.ColumnStatistics;
import com.zalberio.dp.DataProvider;
import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableDescHelper;

/**
 * Statistics of one column, computed by reading every value of it through the provider's
 * queryAll. Null values are not counted.
 */
public class BruteForceColumnStatistics implements ColumnStatistics
{
  private int m_count = 0;
  private double m_min = Double.NaN;
  private double m_max = Double.NaN;
  private double m_sum = 0;

  public BruteForceColumnStatistics(DataProvider provider, TableDescHelper tableDescHelper,
                                    String column, QueryParams qParams) throws Exception
  {
    // Only the one column is requested; a null qParams falls back to the shared default query
    // parameters.
    FeatureSet fs = provider.queryAll(tableDescHelper, new String[] {column}, null,
                                      (qParams == null) ? QueryParams.m_defaultQP : qParams);
    try
    {
      int index = fs.getTableInfo().getColumnIndex(column);
      if (index == -1)
      {
        throw new Exception("Column <" + column + "> not found");
      }
      Feature feature;
      while ((feature = fs.getNextFeature()) != null)
      {
        Attribute attr = feature.getAttribute(index);
        if (attr.isNull())
        {
          continue;
        }
        double value = attr.getDouble();
        // The first counted value seeds min and max, so the initial NaN never reaches Math.min or
        // Math.max; for example, values 4, 1 and 7 give min 1 and max 7.
        m_min = (m_count == 0) ? value : Math.min(m_min, value);
        m_max = (m_count == 0) ? value : Math.max(m_max, value);
        m_sum += value;
        m_count++;
      }
    }
    finally
    {
      fs.dispose();
    }
  }

  public int getCount()
  {
    return m_count;
  }

  public double getMinimum()
  {
    return m_min;
  }

  public double getMaximum()
  {
    return m_max;
  }

  /**
   * Returns NaN when there are no values.
   */
  public double getMean()
  {
    // With no values this is 0.0 / 0, which is NaN in double arithmetic; for 4, 1 and 7 it is 12 /
    // 3 = 4.
    return m_sum / m_count;
  }
}
