package com.netease.notification;

import java.io.Serializable;

public class MicroMarketing implements Serializable {
}
