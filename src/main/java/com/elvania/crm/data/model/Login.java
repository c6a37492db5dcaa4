/*
 * Models one account's sign-in record as an ORMLite row in the login table, with LoginDaoImpl
 * named as its DAO. Only the fields marked @DatabaseField are columns. services, isExperience,
 * isRegister, isChargeUser and isExpired carry no such mark, so they live only on the in-memory or
 * serialized object and read back as null, false or 0 after a database load. setPassword and
 * getPassword pass the value through AES256Encryption, so the field itself holds the encrypted
 * text that ORMLite writes. getAreaCode and getPhoneNumber derive their answers from userName
 * rather than from a stored column.
 */
package com.elvania.crm.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.storage.dao.LoginDaoImpl;
import com.elvania.crm.util.AES256Encryption;
import com.elvania.crm.util.StringUtils;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "login", daoClass = LoginDaoImpl.class)
public class Login extends DbEntity implements Serializable {
	private static final long serialVersionUID = 2723219822604684637L;
	
	public static final int NORMAL = 0;
    public static final int EXPERIENCE = 1;
	
    @DatabaseField
	private String code;
	/**
	 * Kept in the form the login sends (AES256Encryption), so the plain password is never stored.
	 */
	@DatabaseField
	private String password;
	@DatabaseField
	private Long userId;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String displayName;
	@DatabaseField
	private Long updateTime;
	@DatabaseField
	private int tmpUser;
	@DatabaseField
	private String isActivated;
	@DatabaseField
	private int charge;
	/**
	 * user表中的主键
	 */
	@DatabaseField
	private long dbUserId;
	
	/**
	 * 用户所在的企业或企业号
	 */
	private List<Tenant> services;
	/***是否体验状态*/
	private boolean isExperience;
	//注册状态
	private boolean isRegister;
	//收费状态
	private String isChargeUser;
	//过期状态
	private int isExpired;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * Reads the area code from userName. A name that has length, passes StringUtils.checkMobile
	 * and starts with 852 or +852 gives Hong Kong +852. Any other name, including null or a
	 * non-mobile one, gives mainland China +86. For example "+85291234567", if checkMobile accepts
	 * it, yields (香港, +852).
	 */
	public PhoneAreaCode getAreaCode() {
        if (StringUtils.hasLength(userName) && StringUtils.checkMobile(userName)) {
            if (userName.startsWith("852") || userName.startsWith("+852")) {
                return new PhoneAreaCode("香港", "+852");
            } else {
                return new PhoneAreaCode("中国", "+86");
            }
        } else {
            return new PhoneAreaCode("中国", "+86");
        }
    }
	/**
	 * Strips a leading country code from userName and returns the rest, or an empty string when
	 * userName is empty or fails StringUtils.checkMobile. Each prefix has its own cut length: 852
	 * drops 3 characters, +852 drops 4, 86 drops 2 and +86 drops 3. For example "+8613800000000"
	 * becomes "13800000000", and a name with none of these prefixes is returned whole.
	 */
	public String getPhoneNumber() {
        if (!StringUtils.hasLength(userName) || !StringUtils.checkMobile(userName)) {
            return "";
        }
        if (userName.startsWith("852")) {
            return userName.substring(3, userName.length());
        } else if (userName.startsWith("+852")) {
            return userName.substring(4, userName.length());
        } else if (userName.startsWith("86")) {
            return userName.substring(2, userName.length());
        } else if (userName.startsWith("+86")) {
            return userName.substring(3, userName.length());
        } else {
            return userName;
        }
    }

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	public List<Tenant> getServices() {
		return services;
	}


	public void setServices(List<Tenant> services) {
		this.services = services;
	}

	/**
	 * Decrypts the stored text on every call. A null field gives null, and any exception from
	 * decryption also gives null, so callers cannot tell a missing password from one that failed
	 * to decrypt.
	 */
	public String getPassword() {
		try {
			return password == null ? null : AES256Encryption.decrypt(password);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Encrypts before storing. If encryption throws, the field is set to null and the previous
	 * password is lost rather than kept.
	 */
	public void setPassword(String password) {
		try {
			this.password = password == null ? null : AES256Encryption.encrypt(password);
		} catch (Exception e) {
			this.password = null;
		}
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public int getTmpUser() {
		return tmpUser;
	}

	public void setTmpUser(int tmpUser) {
		this.tmpUser = tmpUser;
	}

	public String getIsActivated() {
		return isActivated;
	}

	public void setIsActivated(String isActivated) {
		this.isActivated = isActivated;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public long getDbUserId() {
		return dbUserId;
	}

	public void setDbUserId(long dbUserId) {
		this.dbUserId = dbUserId;
	}

	public boolean isExperience() {
		return isExperience;
	}

	public void setExperience(boolean isExperience) {
		this.isExperience = isExperience;
	}

	public boolean isRegister() {
		return isRegister;
	}

	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}
	public String getIsChargeUser() {
		return isChargeUser;
	}

	public int getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(int isExpired) {
		this.isExpired = isExpired;
	}

	public void setIsChargeUser(String isChargeUser) {
		this.isChargeUser = isChargeUser;
	}

	/**
	 * Compares the persisted columns plus services, isExperience and isRegister; isChargeUser and
	 * isExpired take no part. The password is compared in its stored encrypted form, not
	 * decrypted.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Login login = (Login) o;

		if (tmpUser != login.tmpUser)
			return false;
		if (charge != login.charge)
			return false;
		if (dbUserId != login.dbUserId)
			return false;
		if (isExperience != login.isExperience)
			return false;
		if (isRegister != login.isRegister)
			return false;
		if (code != null ? !code.equals(login.code) : login.code != null)
			return false;
		if (password != null ? !password.equals(login.password) : login.password != null)
			return false;
		if (userId != null ? !userId.equals(login.userId) : login.userId != null)
			return false;
		if (userName != null ? !userName.equals(login.userName) : login.userName != null)
			return false;
		if (displayName != null ? !displayName.equals(login.displayName) : login.displayName != null)
			return false;
		if (updateTime != null ? !updateTime.equals(login.updateTime) : login.updateTime != null)
			return false;
		if (isActivated != null ? !isActivated.equals(login.isActivated) : login.isActivated != null)
			return false;
		return services != null ? services.equals(login.services) : login.services == null;

	}

	/**
	 * Mixes the same fields that equals compares, multiplying by 31 at each step, so two objects
	 * equal under equals always hash the same.
	 */
	@Override
	public int hashCode() {
		int result = code != null ? code.hashCode() : 0;
		result = 31 * result + (password != null ? password.hashCode() : 0);
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		result = 31 * result + (userName != null ? userName.hashCode() : 0);
		result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
		result = 31 * result + (updateTime != null ? updateTime.hashCode() : 0);
		result = 31 * result + tmpUser;
		result = 31 * result + (isActivated != null ? isActivated.hashCode() : 0);
		result = 31 * result + charge;
		// Folds the 64-bit dbUserId into an int by XOR-ing its high and low halves, which gives
		// the same result as Long.hashCode; a value below 2^32, such as 5, contributes just 5.
		result = 31 * result + (int) (dbUserId ^ (dbUserId >>> 32));
		result = 31 * result + (services != null ? services.hashCode() : 0);
		result = 31 * result + (isExperience ? 1 : 0);
		result = 31 * result + (isRegister ? 1 : 0);
		return result;
	}

	/**
	 * Prints the password field as stored, that is the encrypted text rather than the decrypted
	 * one, and leaves out isChargeUser and isExpired.
	 */
	@Override
	public String toString() {
		return "Login{" + "code='" + code + '\'' + ", password='" + password + '\'' + ", userId=" + userId + ", userName='" + userName + '\''
				+ ", displayName='" + displayName + '\'' + ", updateTime=" + updateTime + ", tmpUser=" + tmpUser + ", isActivated='" + isActivated
				+ '\'' + ", charge=" + charge + ", dbUserId=" + dbUserId + ", services=" + services + ", isExperience=" + isExperience
				+ ", isRegister=" + isRegister + '}';
	}
}
