/*
 * Holds one server reply as a result code, a typed payload and an error message, with value
 * equality over all three fields.
 */
package com.elvania.crm.retrofit2;

public class HttpResult<T> {

	private int resultCode;
	private T data;
	private String errorMsg;

	public HttpResult(int resultCode, T data, String errorMsg) {
		this.resultCode = resultCode;
		this.data = data;
		this.errorMsg = errorMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Success means only that the result code equals the SUCCESS_OK value; errorMsg and data are
	 * not consulted.
	 */
	public boolean isSuccess(){
		return BusinessStatusCodeEnum.SUCCESS_OK.getValue()==this.resultCode;
	}

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HttpResult<?> that = (HttpResult<?>)o;

		if (resultCode != that.resultCode) return false;
		if (data != null ? !data.equals(that.data) : that.data != null) return false;
		return errorMsg != null ? errorMsg.equals(that.errorMsg) : that.errorMsg == null;

	}

	/**
	 * Folds the fields with the usual 31 multiplier, counting null as 0, so it stays consistent
	 * with equals; code 2 with null data and a null message gives 2*31*31 = 1922.
	 */
	@Override public int hashCode() {
		int result = resultCode;
		result = 31 * result + (data != null ? data.hashCode() : 0);
		result = 31 * result + (errorMsg != null ? errorMsg.hashCode() : 0);
		return result;
	}

	@Override public String toString() {
		return "HttpResult{" + "resultCode=" + resultCode + ", data=" + data + ", errorMsg='" + errorMsg + '\'' + '}';
	}
}
