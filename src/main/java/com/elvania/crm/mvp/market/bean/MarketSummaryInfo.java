/*
 * Models a market summary reply as an integer result code plus a data block holding one entity of
 * summary figures and a list of field descriptors. Each class in the tree implements Serializable,
 * so a whole summary can be written out with Java serialization as long as its lists can be too.
 * All figures and flags are kept as strings, so callers parse or compare text instead of reading
 * numbers or booleans. The nested classes only hold values; none checks or converts anything.
 */
package com.elvania.crm.mvp.market.bean;

import java.io.Serializable;
import java.util.List;

public class MarketSummaryInfo implements Serializable {
	private int resultCode;
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean dataBean) {
		this.data = dataBean;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Either part may be null when it was never set; getItems returns the stored list itself, not
	 * a copy.
	 */
	public static class DataBean implements Serializable {
		private EntityBean entity;
		private List<ItemsBean> items;

		public EntityBean getEntity() {
			return entity;
		}

		public void setEntity(EntityBean entityBean) {
			this.entity = entityBean;
		}

		public List<ItemsBean> getItems() {
			return items;
		}

		public void setItems(List<ItemsBean> items) {
			this.items = items;
		}

		/**
		 * Field names, including the capitalised and Chinese ones, are kept exactly as written; a
		 * serializer that maps by field name needs incoming keys to match them character for
		 * character.
		 */
		public static class EntityBean implements Serializable {
			private String ActualNum;
			private String Cost;
			private String EarnRate;
			private String InvitedNum;
			private String Participants;
			private String PaymentCollection;
			/**
			 * The setters for the three Chinese-named fields take English-named parameters, but
			 * they still store into the Chinese-named fields.
			 */
			private String 线索;
			private String 商机;
			private String 销售合同;

			public String getActualNum() {
				return ActualNum;
			}

			public void setActualNum(String actualNum) {
				this.ActualNum = actualNum;
			}

			public String getCost() {
				return Cost;
			}

			public void setCost(String cost) {
				this.Cost = cost;
			}

			public String getEarnRate() {
				return EarnRate;
			}

			public void setEarnRate(String earnRate) {
				this.EarnRate = earnRate;
			}

			public String getInvitedNum() {
				return InvitedNum;
			}

			public void setInvitedNum(String invitedNum) {
				this.InvitedNum = invitedNum;
			}

			public String getParticipants() {
				return Participants;
			}

			public void setParticipants(String participants) {
				this.Participants = participants;
			}

			public String getPaymentCollection() {
				return PaymentCollection;
			}

			public void setPaymentCollection(String paymentCollection) {
				this.PaymentCollection = paymentCollection;
			}

			public String get线索() {
				return 线索;
			}

			public void set线索(String clue) {
				this.线索 = clue;
			}

			public String get商机() {
				return 商机;
			}

			public void set商机(String businessOpport) {
				this.商机 = businessOpport;
			}

			public String get销售合同() {
				return 销售合同;
			}

			public void set销售合同(String salesContract) {
				this.销售合同 = salesContract;
			}
		}

		/**
		 * Describes one displayed field: hide and isEditable are strings rather than booleans, so
		 * callers must compare their text.
		 */
		public static class ItemsBean implements Serializable {
			private String ftype;
			private String hide;
			private String isEditable;
			private String label;
			private String mappingName;
			private String value;

			public String getFtype() {
				return ftype;
			}

			public void setFtype(String ftype) {
				this.ftype = ftype;
			}

			public String getHide() {
				return hide;
			}

			public void setHide(String hide) {
				this.hide = hide;
			}

			public String getIsEditable() {
				return isEditable;
			}

			public void setIsEditable(String isEditable) {
				this.isEditable = isEditable;
			}

			public String getLabel() {
				return label;
			}

			public void setLabel(String label) {
				this.label = label;
			}

			public String getMappingName() {
				return mappingName;
			}

			public void setMappingName(String mappingName) {
				this.mappingName = mappingName;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}
		}
	}
}
