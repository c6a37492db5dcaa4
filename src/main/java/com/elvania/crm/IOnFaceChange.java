package com.elvania.crm;

/**
 * Told when the emoji panel under an input is hidden or shown.
 */
public interface IOnFaceChange {

    void hideFace();

    void showFace();
}
