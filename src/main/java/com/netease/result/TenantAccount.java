package com.netease.result;

import java.io.Serializable;

public class TenantAccount implements Serializable {
}
