package com.netease.notification;

import java.io.Serializable;

public class Contacter implements Serializable {
}
