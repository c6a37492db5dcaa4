package com.netease.notification;

import java.io.Serializable;

public class Announcement implements Serializable {
}
