/*
 * Callback interface with one no-argument method that signals a successful operation.
 */
package com.elvania.crm.util;

/**
 * 一个操作（删除、转移等）成功后的回调
 */
public interface OperationListener {

    void successful();
}
