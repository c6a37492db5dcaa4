/*
 * Holds one form field (a column) as a mutable bean: where it sits in the designer grid (row,
 * column and spans), its input type code, validation mode and bounds, default and current value,
 * and the option list used by choice types. Callers either pass all 27 values positionally to the
 * full constructor, or start from the empty constructor and fill fields through setters. Nothing
 * here checks ranges or whether fields agree with each other. equals, hashCode and toString each
 * cover every field declared in this class, so two items compare by content rather than by
 * identity.
 */
package com.elvania.crm.data.model.form;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.approval.CombboxValue;

import java.util.List;

/**
 * 表单数据项，即列
 */
@Deprecated
public class FormItem extends DbEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * A plain int: nothing in this class limits it to 0 or 1, and any other number is stored and
	 * compared as given.
	 */
	private int checkType;// 校验方式 0 正则表达式 1 手工设置
	private int colNum;// 表单设计器布局 列号
	private int colspan;// 布局 合并单元格数
	private String description;// 描述
	private String defaultValue;// 默认值
	/**
	 * The code list is documentation only, since the constructor and setter accept any int, so
	 * keeping values within 0 to 17 is up to callers.
	 */
	private int fieldType;// 本字段可以输入的数据类型// 范围：0=文本，1=日期，2=时间，3=整数， 4=货币，5=百分比，6=小数，7=普通浮点数，8=千分位浮点数，9=科学计数法浮点数，10=文件，11=图片，12=复选框，13=单行下拉框，14=多行下拉框，15=编号，16=单选按钮，17=数据字典
	/**
	 * The boxed ids (formId, id, maxLength, relId, sourceId) may be null, and equals and hashCode
	 * accept null, which hashes to 0. documentId and templateFormId are primitive, so they default
	 * to 0 and are never null.
	 */
	private Long formId; // 表单模板id
	private Long id;
	private int index;// 排序号
	private String label;// 名字
	private Long maxLength;
	/**
	 * Both bounds are kept as text and are never parsed or compared with value here, so applying
	 * them is up to the code that reads them.
	 */
	private String minValue;
	private String maxValue;
	private String name;// 控件名字（数据库字段）可在校验中获取且唯一
	/**
	 * These are int flags rather than booleans, and equals compares the exact numbers, so any two
	 * different values make two items unequal.
	 */
	private int readOnly;// 只读
	private int required;// 必填
	private int rowNum;// 布局 行号
	private int rowspan;// 布局 行宽
	private Long relId;
	private Long sourceId;
	private int statics;
	private String sourceStr;
	private String suffixDesc;
	private String value;// 字段值
	/**
	 * Options for the choice field types. The list reference given to the constructor or setter is
	 * stored as is and handed back by getValues, so a later edit to that list changes this item's
	 * equality and hash.
	 */
	private List<CombboxValue> values;
	private long documentId;
	private long templateFormId;

	public FormItem() {
	};

	/**
	 * Assigns each argument to the field of the same name in declaration order. Several
	 * neighbouring parameters share a type (minValue/maxValue, readOnly/required/rowNum/rowspan,
	 * documentId/templateFormId), so swapping two of them still compiles and silently stores the
	 * wrong values.
	 */
	public FormItem(int checkType, int colNum, int colspan, String description, String defaultValue, int fieldType, Long formId, Long id, int index,
			String label, Long maxLength, String minValue, String maxValue, String name, int readOnly, int required, int rowNum, int rowspan, Long relId,
			Long sourceId, int statics, String sourceStr, String suffixDesc, String value, List<CombboxValue> values, long documentId,
			long templateFormId) {
		super();
		this.checkType = checkType;
		this.colNum = colNum;
		this.colspan = colspan;
		this.description = description;
		this.defaultValue = defaultValue;
		this.fieldType = fieldType;
		this.formId = formId;
		this.id = id;
		this.index = index;
		this.label = label;
		this.maxLength = maxLength;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.name = name;
		this.readOnly = readOnly;
		this.required = required;
		this.rowNum = rowNum;
		this.rowspan = rowspan;
		this.relId = relId;
		this.sourceId = sourceId;
		this.statics = statics;
		this.sourceStr = sourceStr;
		this.suffixDesc = suffixDesc;
		this.value = value;
		this.values = values;
		this.documentId = documentId;
		this.templateFormId = templateFormId;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public int getColNum() {
		return colNum;
	}

	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(int readOnly) {
		this.readOnly = readOnly;
	}

	public int getRequired() {
		return required;
	}

	public void setRequired(int required) {
		this.required = required;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public Long getSourceId() {
		return sourceId;
	}

	public void setSourceId(Long sourceId) {
		this.sourceId = sourceId;
	}

	public int getStatics() {
		return statics;
	}

	public void setStatics(int statics) {
		this.statics = statics;
	}

	public List<CombboxValue> getValues() {
		return values;
	}

	public void setValues(List<CombboxValue> values) {
		this.values = values;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Long getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Long maxLength) {
		this.maxLength = maxLength;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public Long getRelId() {
		return relId;
	}

	public void setRelId(Long relId) {
		this.relId = relId;
	}

	public String getSourceStr() {
		return sourceStr;
	}

	public void setSourceStr(String sourceStr) {
		this.sourceStr = sourceStr;
	}

	public String getSuffixDesc() {
		return suffixDesc;
	}

	public void setSuffixDesc(String suffixDesc) {
		this.suffixDesc = suffixDesc;
	}

	public long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(long documentId) {
		this.documentId = documentId;
	}

	public long getTemplateFormId() {
		return templateFormId;
	}

	public void setTemplateFormId(long templateFormId) {
		this.templateFormId = templateFormId;
	}

	/**
	 * Requires exactly the same runtime class, so a subclass instance never equals a plain
	 * FormItem. Fields inherited from DbEntity take no part in the comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		FormItem formItem = (FormItem) o;

		// Primitive fields are compared first, before the null-safe object comparisons.
		if (checkType != formItem.checkType)
			return false;
		if (colNum != formItem.colNum)
			return false;
		if (colspan != formItem.colspan)
			return false;
		if (fieldType != formItem.fieldType)
			return false;
		if (index != formItem.index)
			return false;
		if (readOnly != formItem.readOnly)
			return false;
		if (required != formItem.required)
			return false;
		if (rowNum != formItem.rowNum)
			return false;
		if (rowspan != formItem.rowspan)
			return false;
		if (statics != formItem.statics)
			return false;
		if (documentId != formItem.documentId)
			return false;
		if (templateFormId != formItem.templateFormId)
			return false;
		// Null-safe pattern: two nulls match, null against non-null fails, and otherwise equals
		// decides. For the Long ids this compares values, which == on boxed Longs would not.
		if (description != null ? !description.equals(formItem.description) : formItem.description != null)
			return false;
		if (defaultValue != null ? !defaultValue.equals(formItem.defaultValue) : formItem.defaultValue != null)
			return false;
		if (formId != null ? !formId.equals(formItem.formId) : formItem.formId != null)
			return false;
		if (id != null ? !id.equals(formItem.id) : formItem.id != null)
			return false;
		if (label != null ? !label.equals(formItem.label) : formItem.label != null)
			return false;
		if (maxLength != null ? !maxLength.equals(formItem.maxLength) : formItem.maxLength != null)
			return false;
		if (minValue != null ? !minValue.equals(formItem.minValue) : formItem.minValue != null)
			return false;
		if (maxValue != null ? !maxValue.equals(formItem.maxValue) : formItem.maxValue != null)
			return false;
		if (name != null ? !name.equals(formItem.name) : formItem.name != null)
			return false;
		if (relId != null ? !relId.equals(formItem.relId) : formItem.relId != null)
			return false;
		if (sourceId != null ? !sourceId.equals(formItem.sourceId) : formItem.sourceId != null)
			return false;
		if (sourceStr != null ? !sourceStr.equals(formItem.sourceStr) : formItem.sourceStr != null)
			return false;
		if (suffixDesc != null ? !suffixDesc.equals(formItem.suffixDesc) : formItem.suffixDesc != null)
			return false;
		if (value != null ? !value.equals(formItem.value) : formItem.value != null)
			return false;
		// List.equals needs the same options in the same order, so reordering options makes
		// otherwise identical items unequal.
		return values != null ? values.equals(formItem.values) : formItem.values == null;

	}

	/**
	 * Folds the same 27 fields that equals compares into a running sum in base 31, so equal items
	 * always hash alike. Example: checkType 1 and colNum 2 give 31*1+2 = 33, then colspan 1 gives
	 * 31*33+1 = 1024. Overflow just wraps around.
	 */
	@Override
	public int hashCode() {
		int result = checkType;
		result = 31 * result + colNum;
		result = 31 * result + colspan;
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
		result = 31 * result + fieldType;
		result = 31 * result + (formId != null ? formId.hashCode() : 0);
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + index;
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (maxLength != null ? maxLength.hashCode() : 0);
		result = 31 * result + (minValue != null ? minValue.hashCode() : 0);
		result = 31 * result + (maxValue != null ? maxValue.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + readOnly;
		result = 31 * result + required;
		result = 31 * result + rowNum;
		result = 31 * result + rowspan;
		result = 31 * result + (relId != null ? relId.hashCode() : 0);
		result = 31 * result + (sourceId != null ? sourceId.hashCode() : 0);
		result = 31 * result + statics;
		result = 31 * result + (sourceStr != null ? sourceStr.hashCode() : 0);
		result = 31 * result + (suffixDesc != null ? suffixDesc.hashCode() : 0);
		result = 31 * result + (value != null ? value.hashCode() : 0);
		result = 31 * result + (values != null ? values.hashCode() : 0);
		// Reduces the 64-bit value to 32 bits by XOR-ing its high half into its low half, as
		// Long.hashCode does. For example, 4294967297 (2^32+1) becomes 4294967297 ^ 1 =
		// 4294967296, whose low 32 bits cast to 0.
		result = 31 * result + (int) (documentId ^ (documentId >>> 32));
		result = 31 * result + (int) (templateFormId ^ (templateFormId >>> 32));
		return result;
	}

	/**
	 * String fields are wrapped in single quotes, so a null prints as 'null' and looks the same as
	 * the text "null". The option list prints through its own toString.
	 */
	@Override
	public String toString() {
		return "FormItem{" + "checkType=" + checkType + ", colNum=" + colNum + ", colspan=" + colspan + ", description='" + description + '\''
				+ ", defaultValue='" + defaultValue + '\'' + ", fieldType=" + fieldType + ", formId=" + formId + ", id=" + id + ", index=" + index
				+ ", label='" + label + '\'' + ", maxLength=" + maxLength + ", minValue='" + minValue + '\'' + ", maxValue='" + maxValue + '\''
				+ ", name='" + name + '\'' + ", readOnly=" + readOnly + ", required=" + required + ", rowNum=" + rowNum + ", rowspan=" + rowspan
				+ ", relId=" + relId + ", sourceId=" + sourceId + ", statics=" + statics + ", sourceStr='" + sourceStr + '\'' + ", suffixDesc='"
				+ suffixDesc + '\'' + ", value='" + value + '\'' + ", values=" + values + ", documentId=" + documentId + ", templateFormId="
				+ templateFormId + '}';
	}
}
