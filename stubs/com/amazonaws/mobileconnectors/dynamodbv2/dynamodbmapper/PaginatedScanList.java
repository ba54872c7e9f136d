// Stand-in for the AWS SDK's PaginatedScanList: the scan results, all loaded at once.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.util.ArrayList;

public class PaginatedScanList<T> extends ArrayList<T> {
    PaginatedScanList() {
    }
}
