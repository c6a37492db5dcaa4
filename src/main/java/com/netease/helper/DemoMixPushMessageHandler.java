package com.netease.helper;

/**
 * The handler of tapped vendor push notices that MainApplication registers with NIMPushClient. It
 * adds nothing to the SDK's own handling, which opens the notification entrance (the main screen).
 */
public class DemoMixPushMessageHandler {
}
