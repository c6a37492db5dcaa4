package com.netease.result;

import java.io.Serializable;

public class TenantGroup implements Serializable {
}
