package com.zalberio.dp.jdbc.orasw;

import com.zalberio.dp.jdbc.SpatialServerJobs;

/** The SWO provider's jobs on the stand-in's Oracle dialect with the hg_/st_ extension. */
class SWODataProviderTest extends SpatialServerJobs {

    SWODataProviderTest() {
        super("swo");
    }
}
