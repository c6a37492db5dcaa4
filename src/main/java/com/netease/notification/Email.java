package com.netease.notification;

import java.io.Serializable;

public class Email implements Serializable {
}
