/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.elvania.crm.mvp.market.bean;

import java.io.Serializable;

public class ModifyStateInfo implements Serializable {
}
