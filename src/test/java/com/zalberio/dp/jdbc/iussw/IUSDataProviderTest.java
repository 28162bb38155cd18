package com.zalberio.dp.jdbc.iussw;

import com.zalberio.dp.jdbc.SpatialServerJobs;

/** The IUS provider's jobs on the stand-in's Informix dialect. */
class IUSDataProviderTest extends SpatialServerJobs {

    IUSDataProviderTest() {
        super("ius");
    }

    protected String keyColumn() {
        return "ID INT AUTO_INCREMENT PRIMARY KEY";
    }
}
