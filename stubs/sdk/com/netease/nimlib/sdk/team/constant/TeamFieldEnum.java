// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, VerifyType, Extension
}
