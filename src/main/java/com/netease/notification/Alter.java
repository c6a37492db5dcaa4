package com.netease.notification;

import java.io.Serializable;

public class Alter implements Serializable {
}
