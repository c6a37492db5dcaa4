// Stand-in for Huawei push's RemoteMessage, the message type of the push service's callbacks; no push
// service delivers one here.
package com.huawei.hms.push;

public class RemoteMessage {
}
