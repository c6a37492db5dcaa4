package com.elvania.crm.listener;

import android.os.Bundle;

/**
 * A screen that hands the employee picker its selection in a bundle and takes it back.
 */
public interface SelEmpSetAccessible {

    Bundle getEmpBundle();

    void setEmpBundle(Bundle bundle);
}
