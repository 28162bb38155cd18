/*
 * Bundles five mutable package-private integer counters, each starting at zero, with no methods.
 */
package com.zalberio.spatialj.soa.sdo;

class SdoCounterState {

    int count = 0;
    int offset = 0;
    int index = 0;
    int size = 0;
    int flags = 0;

    public SdoCounterState() {}
}
