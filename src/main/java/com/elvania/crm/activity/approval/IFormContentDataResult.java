package com.elvania.crm.activity.approval;

/**
 * Receives what a form field's picker screen handed back (request code, result code, the data).
 */
public interface IFormContentDataResult {

    void onDataResult(int requestCode, int resultCode, Object result);
}
