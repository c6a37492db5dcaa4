package com.netease.notification;

import java.io.Serializable;

public class Contract implements Serializable {
}
