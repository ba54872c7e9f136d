// Stand-in for the AWS SDK's Region: the local cloud serves every region alike.
package com.amazonaws.regions;

public final class Region {
    private Region() {
    }

    public static Region getRegion(Regions region) {
        // Ignores its argument, unlike the SDK, which returns the named region.
        return new Region();
    }
}
