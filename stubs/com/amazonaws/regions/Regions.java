// Stand-in for the AWS SDK's Regions enum: the region the code names.
package com.amazonaws.regions;

public enum Regions {
    EU_WEST_1
}
