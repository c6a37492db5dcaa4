// Stand-in for Huawei Mobile Services' HuaweiApiClient: the app only declares a field of this type.
package com.huawei.hms.api;

public class HuaweiApiClient {
}
