package com.netease.notification;

import java.io.Serializable;

public class Leads implements Serializable {
}
