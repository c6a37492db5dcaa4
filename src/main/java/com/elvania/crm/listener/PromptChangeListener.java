package com.elvania.crm.listener;

/**
 * Told when a form field with a prompt (such as a duplicate check) changes.
 */
public interface PromptChangeListener {

    void onPrompt(String mappingName, String value);
}
