package com.elvania.crm.activity.im;

import java.io.Serializable;

/**
 * The server's answer to a chat report (action_complaint_report): the id of the stored report.
 */
public class ComplaintSave implements Serializable {
    private Long id;
}
