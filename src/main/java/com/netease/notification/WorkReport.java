package com.netease.notification;

import java.io.Serializable;

public class WorkReport implements Serializable {
}
