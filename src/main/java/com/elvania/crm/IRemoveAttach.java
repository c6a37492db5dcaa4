package com.elvania.crm;

/**
 * Told to remove the attachment at a position of an attachment list.
 */
public interface IRemoveAttach {

    void removeAttach(int position);
}
