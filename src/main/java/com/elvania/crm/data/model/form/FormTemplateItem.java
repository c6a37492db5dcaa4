/*
 * Describes one field of a form template as a serializable bean: its place in the layout grid,
 * input type code, validation flags and bounds, default and shown values, option source and list,
 * and the ids linking it to a template, a document and a related business record. The class
 * declares no constructor, so the implicit no-argument one is used. Instances start with numbers
 * at 0 and references at null, and are filled through setters with no validation or cross-field
 * checks. equals and hashCode both cover all thirty instance fields, so two items are equal only
 * when every field matches.
 */
package com.elvania.crm.data.model.form;

import com.elvania.crm.data.model.approval.CombboxValue;

import java.io.Serializable;
import java.util.List;

public class FormTemplateItem implements Serializable {

    /**
     * Serialization stream id. A stream written under a different value fails to deserialize into
     * this class with an InvalidClassException, so the value must stay fixed while stored or
     * transmitted instances exist.
     */
    private static final long serialVersionUID = 1L;

    // 是否是绑定项 1：是
    public static final int IS_BUNDLE_ITEM = 1;

    // 表单绑定项 属性
    private int colNo; // 字段显示位于第几列
    /**
     * The layout numbers (colNo, colSpan, rowNo, rowSpan) are plain ints with no bounds check, and
     * read 0 until set.
     */
    private int colSpan; // 字段跨列数
    private String defaultValue; // 默认值
    private String fieldName; // 字段名
    /**
     * The type list is documentation only, since setFieldType accepts any int.
     */
    private int fieldType;// 字段类型 范围：0=文本，1=日期，2=时间，3=整数， 4=货币，5=百分比，6=小数，7=普通浮点数，8=千分位浮点数，9=科学计数法浮点数，10=文件，11=图片， 12=复选框，13=单行下拉框，14=多行下拉框，15=编号，16=单选按钮，17=数据字典
    /**
     * Every id in this class is a primitive long, so an id that was never set reads 0, and callers
     * cannot tell "absent" apart from a real id of 0.
     */
    private long id;
    /**
     * These flags are ints, not booleans. Nothing here checks them, and equals compares their
     * exact numbers.
     */
    private int isDelete;// 是否删除
    private int isReadonly;// 是否只读
    private int isRequire;// 是否必填
    private String label; // 字段名称
    /**
     * A primitive long, so it is 0 until set, and 0 is indistinguishable from an explicit limit of
     * 0.
     */
    private long maxLength; // 最大长度
    /**
     * Both bounds are kept as text and never parsed here, so applying them to showValue is left to
     * the caller.
     */
    private String minValue; // 最小值
    private String maxValue; // 最大值
    private String placeholder; // 提示
    private long relId; // 对应业务关联id
    private int rowNo; // 字段显示位于第几行
    private int rowSpan; // 字段跨行数
    /**
     * Kept separately from defaultValue. Neither field is filled from the other inside this class.
     */
    private String showValue;// 字段值
    private long sourceId; // 数据源id（数据来源）
    /**
     * Stored independently of values, and nothing here keeps the text and the list in agreement,
     * so callers that change one must update the other themselves.
     */
    private String sourceText; // 选项值
    private String suffixLabel; // 后缀标签
    private int tabIndex; // 排序号
    private long templateId; // 表单模板id
    private int validatetype; // 校验方式 0 正则表达式 1 手工设置
    /**
     * The list reference is stored and returned as is, so edits made through any holder of it
     * change this item's equality and hash.
     */
    private List<CombboxValue> values; // 选项集合
    private int statics; // 是否固定字段
    private long documentId; // 单据ID
    private long templateFormId; // 表单模版ID
    /**
     * Only 0 and 1 are described, but any int is accepted and compared exactly.
     */
    private int isAprvRelCal; // 是否参与提成计算(0:不参与 1:参与)
    private int relFieldType; // 审批中关联字段的类型

    public int getColNo() {
        return colNo;
    }

    public void setColNo(int colNo) {
        this.colNo = colNo;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsReadonly() {
        return isReadonly;
    }

    public void setIsReadonly(int isReadonly) {
        this.isReadonly = isReadonly;
    }

    public int getIsRequire() {
        return isRequire;
    }

    public void setIsRequire(int isRequire) {
        this.isRequire = isRequire;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(long maxLength) {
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

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public long getRelId() {
        return relId;
    }

    public void setRelId(long relId) {
        this.relId = relId;
    }

    public int getRowNo() {
        return rowNo;
    }

    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getSuffixLabel() {
        return suffixLabel;
    }

    public void setSuffixLabel(String suffixLabel) {
        this.suffixLabel = suffixLabel;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public int getValidatetype() {
        return validatetype;
    }

    public void setValidatetype(int validatetype) {
        this.validatetype = validatetype;
    }

    public List<CombboxValue> getValues() {
        return values;
    }

    public void setValues(List<CombboxValue> values) {
        this.values = values;
    }

    public int getStatics() {
        return statics;
    }

    public void setStatics(int statics) {
        this.statics = statics;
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

    public int getIsAprvRelCal() {
        return isAprvRelCal;
    }

    public void setIsAprvRelCal(int isAprvRelCal) {
        this.isAprvRelCal = isAprvRelCal;
    }

    public int getRelFieldType() {
        return relFieldType;
    }

    public void setRelFieldType(int relFieldType) {
        this.relFieldType = relFieldType;
    }

    /**
     * Requires exactly the same runtime class, so a subclass instance never equals a
     * FormTemplateItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FormTemplateItem that = (FormTemplateItem) o;

        // All twenty primitive fields are compared first with ==, which for the long ids compares
        // values directly, with no boxing involved.
        if (colNo != that.colNo) return false;
        if (colSpan != that.colSpan) return false;
        if (fieldType != that.fieldType) return false;
        if (id != that.id) return false;
        if (isDelete != that.isDelete) return false;
        if (isReadonly != that.isReadonly) return false;
        if (isRequire != that.isRequire) return false;
        if (maxLength != that.maxLength) return false;
        if (relId != that.relId) return false;
        if (rowNo != that.rowNo) return false;
        if (rowSpan != that.rowSpan) return false;
        if (sourceId != that.sourceId) return false;
        if (tabIndex != that.tabIndex) return false;
        if (templateId != that.templateId) return false;
        if (validatetype != that.validatetype) return false;
        if (statics != that.statics) return false;
        if (documentId != that.documentId) return false;
        if (templateFormId != that.templateFormId) return false;
        if (isAprvRelCal != that.isAprvRelCal) return false;
        if (relFieldType != that.relFieldType) return false;
        // Null-safe pattern: two nulls match, null against non-null fails, and otherwise
        // String.equals decides.
        if (defaultValue != null ? !defaultValue.equals(that.defaultValue) : that.defaultValue != null)
            return false;
        if (fieldName != null ? !fieldName.equals(that.fieldName) : that.fieldName != null) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (minValue != null ? !minValue.equals(that.minValue) : that.minValue != null) return false;
        if (maxValue != null ? !maxValue.equals(that.maxValue) : that.maxValue != null) return false;
        if (placeholder != null ? !placeholder.equals(that.placeholder) : that.placeholder != null)
            return false;
        if (showValue != null ? !showValue.equals(that.showValue) : that.showValue != null) return false;
        if (sourceText != null ? !sourceText.equals(that.sourceText) : that.sourceText != null) return false;
        if (suffixLabel != null ? !suffixLabel.equals(that.suffixLabel) : that.suffixLabel != null)
            return false;
        // List.equals needs the same options in the same order, so the same choices listed in a
        // different order make two items unequal.
        return values != null ? values.equals(that.values) : that.values == null;

    }

    /**
     * Mixes exactly the fields that equals compares, so equal items always share a hash. Example:
     * colNo 1 and colSpan 2 give 31*1+2 = 33, and a null defaultValue then adds 0, giving 31*33 =
     * 1023. Overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int result = colNo;
        result = 31 * result + colSpan;
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        result = 31 * result + (fieldName != null ? fieldName.hashCode() : 0);
        result = 31 * result + fieldType;
        // Folds the 64-bit value into an int as Long.hashCode does. For example, 4294967297
        // (2^32+1) XOR-ed with its high half 1 gives 4294967296, whose low 32 bits cast to 0, so
        // it hashes the same as id 0.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + isDelete;
        result = 31 * result + isReadonly;
        result = 31 * result + isRequire;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (int) (maxLength ^ (maxLength >>> 32));
        result = 31 * result + (minValue != null ? minValue.hashCode() : 0);
        result = 31 * result + (maxValue != null ? maxValue.hashCode() : 0);
        result = 31 * result + (placeholder != null ? placeholder.hashCode() : 0);
        result = 31 * result + (int) (relId ^ (relId >>> 32));
        result = 31 * result + rowNo;
        result = 31 * result + rowSpan;
        result = 31 * result + (showValue != null ? showValue.hashCode() : 0);
        result = 31 * result + (int) (sourceId ^ (sourceId >>> 32));
        result = 31 * result + (sourceText != null ? sourceText.hashCode() : 0);
        result = 31 * result + (suffixLabel != null ? suffixLabel.hashCode() : 0);
        result = 31 * result + tabIndex;
        result = 31 * result + (int) (templateId ^ (templateId >>> 32));
        result = 31 * result + validatetype;
        result = 31 * result + (values != null ? values.hashCode() : 0);
        result = 31 * result + statics;
        result = 31 * result + (int) (documentId ^ (documentId >>> 32));
        result = 31 * result + (int) (templateFormId ^ (templateFormId >>> 32));
        result = 31 * result + isAprvRelCal;
        result = 31 * result + relFieldType;
        return result;
    }

    /**
     * String fields are wrapped in single quotes, so a null prints as 'null', the same as the
     * literal text; the option list prints through its own toString.
     */
    @Override
    public String toString() {
        return "FormTemplateItem{" + "colNo=" + colNo + ", colSpan=" + colSpan + ", defaultValue='" + defaultValue
                + '\'' + ", fieldName='" + fieldName + '\'' + ", fieldType=" + fieldType + ", id=" + id
                + ", isDelete=" + isDelete + ", isReadonly=" + isReadonly + ", isRequire=" + isRequire + ", label='"
                + label + '\'' + ", maxLength=" + maxLength + ", minValue='" + minValue + '\'' + ", maxValue='"
                + maxValue + '\'' + ", placeholder='" + placeholder + '\'' + ", relId=" + relId + ", rowNo=" + rowNo
                + ", rowSpan=" + rowSpan + ", showValue='" + showValue + '\'' + ", sourceId=" + sourceId
                + ", sourceText='" + sourceText + '\'' + ", suffixLabel='" + suffixLabel + '\'' + ", tabIndex="
                + tabIndex + ", templateId=" + templateId + ", validatetype=" + validatetype + ", values=" + values
                + ", statics=" + statics + ", documentId=" + documentId + ", templateFormId=" + templateFormId
                + ", isAprvRelCal=" + isAprvRelCal + ", relFieldType=" + relFieldType + '}';
    }

    /**
     * A static accessor for the constant, so the value can be read without an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
