package com.netease.notification;

import java.io.Serializable;

public class Scheduled implements Serializable {
}
