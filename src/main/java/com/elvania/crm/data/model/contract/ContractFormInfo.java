package com.elvania.crm.data.model.contract;

import java.io.Serializable;

/**
 * 合同表单请求的结果
 */
public class ContractFormInfo implements Serializable {
}
