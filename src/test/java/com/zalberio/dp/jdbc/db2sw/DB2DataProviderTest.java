package com.zalberio.dp.jdbc.db2sw;

import com.zalberio.dp.jdbc.SpatialServerJobs;

/** The DB2 provider's jobs on the stand-in's DB2 dialect. */
class DB2DataProviderTest extends SpatialServerJobs {

    DB2DataProviderTest() {
        super("db2");
    }
}
