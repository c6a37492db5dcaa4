package com.netease.notification;

import java.io.Serializable;

public class CustomerPool implements Serializable {
}
