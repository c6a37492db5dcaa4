package com.netease.notification;

import java.io.Serializable;

public class Opportunity implements Serializable {
}
