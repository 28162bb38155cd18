/*
 * Holds one serializable setting, a dimension count that defaults to 2.
 */
package com.zalberio.spatialj.soa.hgbinary;

import java.io.Serializable;

    class HgOptions implements Serializable
    {
        public int dimension=2;
        public HgOptions()
        {

        }
    }
