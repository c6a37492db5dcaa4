// Stand-in for the Tencent place-search SDK (lbssearch): the base of every answer.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    public int status;
    public String message;
}
