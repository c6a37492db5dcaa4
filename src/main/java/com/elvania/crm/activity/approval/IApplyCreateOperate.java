package com.elvania.crm.activity.approval;

import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.form.FormTemplate;
import com.elvania.crm.data.model.form.FormTemplateItem;

import java.util.List;

/**
 * The steps of writing an approval request (form content, then flow), as its screen offers them to
 * the step fragments.
 */
public interface IApplyCreateOperate {

    void onNextClick();

    void onPreviousClick();

    void onExitClick();

    void onSaveApply();

    long getTheId();

    boolean isEdit();

    boolean isVetoed();

    DocumentDetail getSourceDocumentDetail();

    List<FormTemplateItem> getFormItems();

    FormTemplate getFormTemplate();
}
