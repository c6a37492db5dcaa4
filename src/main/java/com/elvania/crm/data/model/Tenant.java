/*
 * Stores one account's link to a company as an ORMLite row in the tenant table, with TenantDaoImpl
 * named as its DAO and dbid as the key. Besides the user's id, name and display name within that
 * company, it carries the company's settings. These are an access URL, a service type and name, an
 * experience status, messaging endpoints and a port, an image server, a web app URL and version,
 * an app key, and the service start time, end time and remaining days. appFlag and userFlag have
 * no @DatabaseField mark, so they exist only in memory or in serialized copies and read back as 0
 * from the database. Login keeps a list of these objects in its services field.
 */
package com.elvania.crm.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.storage.dao.TenantDaoImpl;

import java.io.Serializable;

/**
 * 关联本地版信息（一个账号可以存在在多个企业里面）
 * 用dbid作为主键
 */
@DatabaseTable(tableName = "tenant", daoClass = TenantDaoImpl.class)
public class Tenant implements Serializable {
    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class shape,
     * so serialized copies still load after fields are added.
     */
    private static final long serialVersionUID = 8565426392333195490L;

    /**
     * With id = true, dbid is the primary key, and ORMLite takes its value as given rather than
     * generating one, so it must be set before a row is created. canBeNull = false keeps a null
     * key out of the table.
     */
    @DatabaseField(id = true, unique = true, canBeNull = false)
	private Long dbid;

	@DatabaseField
	private int isadmin;

	@DatabaseField
	private String accessUrl;

	/**
	 * servicestype is boxed, so an unset value reads as null, while int fields such as isadmin and
	 * experienceStatus read as 0.
	 */
	@DatabaseField
	private Long servicestype;

	@DatabaseField
	private String servicesname;

	@DatabaseField
	private int experienceStatus;

	@DatabaseField
	private Long companyId;

	@DatabaseField
	private Long userId;

	@DatabaseField
	private String userName;

	@DatabaseField
	private String displayName;

	/**
	 * A port that is never set stays 0.
	 */
	@DatabaseField
	private int imOFPort;

	@DatabaseField
	private String imSynUrl;

	@DatabaseField
	private String imageServer;

	@DatabaseField
	private String openfireUrl;

	/**
	 * Start and end times are stored as plain strings and never parsed here, so their format is
	 * whatever the source supplies.
	 */
	@DatabaseField
	private String startTime;

	@DatabaseField
	private String endTime;

	/**
	 * Stored as given; nothing here derives it from startTime and endTime.
	 */
	@DatabaseField
	private int serviceDaysAvailable;

	@DatabaseField
	private String nimAppKey;

	@DatabaseField
	private String webappUrl;

	@DatabaseField
	private String webappVer;


	//企业状态
	private int appFlag;
	//用户状态
	private int userFlag;

	public Long getDbid() {
		return dbid;
	}

	public void setDbid(Long dbid) {
		this.dbid = dbid;
	}

	public int getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}

	public String getAccessUrl() {
		return accessUrl;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	public Long getServicestype() {
		return servicestype;
	}

	public void setServicestype(Long servicestype) {
		this.servicestype = servicestype;
	}

	public String getServicesname() {
		return servicesname;
	}

	public void setServicesname(String servicesname) {
		this.servicesname = servicesname;
	}

	public int getExperienceStatus() {
		return experienceStatus;
	}

	public void setExperienceStatus(int experienceStatus) {
		this.experienceStatus = experienceStatus;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getImOFPort() {
		return imOFPort;
	}

	public void setImOFPort(int imOFPort) {
		this.imOFPort = imOFPort;
	}

	public String getImSynUrl() {
		return imSynUrl;
	}

	public void setImSynUrl(String imSynUrl) {
		this.imSynUrl = imSynUrl;
	}

	public String getImageServer() {
		return imageServer;
	}

	public void setImageServer(String imageServer) {
		this.imageServer = imageServer;
	}

	public String getOpenfireUrl() {
		return openfireUrl;
	}

	public void setOpenfireUrl(String openfireUrl) {
		this.openfireUrl = openfireUrl;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getServiceDaysAvailable() {
		return serviceDaysAvailable;
	}

	public void setServiceDaysAvailable(int serviceDaysAvailable) {
		this.serviceDaysAvailable = serviceDaysAvailable;
	}

	public String getNimAppKey() {
		return nimAppKey;
	}

	public void setNimAppKey(String nimAppKey) {
		this.nimAppKey = nimAppKey;
	}

	public String getWebappUrl() {
		return webappUrl;
	}

	public void setWebappUrl(String webappUrl) {
		this.webappUrl = webappUrl;
	}

	public String getWebappVer() {
		return webappVer;
	}

	public void setWebappVer(String webappVer) {
		this.webappVer = webappVer;
	}

	/**
	 * appFlag is not a column, so a Tenant loaded from the database reports 0 until setAppFlag is
	 * called.
	 */
	public int getAppFlag() {
		return appFlag;
	}

	public void setAppFlag(int appFlag) {
		this.appFlag = appFlag;
	}

	/**
	 * Likewise not persisted, so it reads 0 after a database load.
	 */
	public int getUserFlag() {
		return userFlag;
	}

	public void setUserFlag(int userFlag) {
		this.userFlag = userFlag;
	}

	/**
	 * Compares every persisted column, primitives first, then each object field, with null
	 * counting as equal only to null. appFlag and userFlag are left out, so tenants that differ
	 * only in those flags are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Tenant tenant = (Tenant) o;

		if (isadmin != tenant.isadmin)
			return false;
		if (experienceStatus != tenant.experienceStatus)
			return false;
		if (imOFPort != tenant.imOFPort)
			return false;
		if (serviceDaysAvailable != tenant.serviceDaysAvailable)
			return false;
		// The Long ids are compared with equals, not ==, because boxed values outside -128 to 127
		// are separate objects and == would compare their identity.
		if (dbid != null ? !dbid.equals(tenant.dbid) : tenant.dbid != null)
			return false;
		if (accessUrl != null ? !accessUrl.equals(tenant.accessUrl) : tenant.accessUrl != null)
			return false;
		if (servicestype != null ? !servicestype.equals(tenant.servicestype) : tenant.servicestype != null)
			return false;
		if (servicesname != null ? !servicesname.equals(tenant.servicesname) : tenant.servicesname != null)
			return false;
		if (companyId != null ? !companyId.equals(tenant.companyId) : tenant.companyId != null)
			return false;
		if (userId != null ? !userId.equals(tenant.userId) : tenant.userId != null)
			return false;
		if (userName != null ? !userName.equals(tenant.userName) : tenant.userName != null)
			return false;
		if (displayName != null ? !displayName.equals(tenant.displayName) : tenant.displayName != null)
			return false;
		if (imSynUrl != null ? !imSynUrl.equals(tenant.imSynUrl) : tenant.imSynUrl != null)
			return false;
		if (imageServer != null ? !imageServer.equals(tenant.imageServer) : tenant.imageServer != null)
			return false;
		if (openfireUrl != null ? !openfireUrl.equals(tenant.openfireUrl) : tenant.openfireUrl != null)
			return false;
		if (startTime != null ? !startTime.equals(tenant.startTime) : tenant.startTime != null)
			return false;
		if (endTime != null ? !endTime.equals(tenant.endTime) : tenant.endTime != null)
			return false;
		if (nimAppKey != null ? !nimAppKey.equals(tenant.nimAppKey) : tenant.nimAppKey != null)
			return false;
		if (webappUrl != null ? !webappUrl.equals(tenant.webappUrl) : tenant.webappUrl != null)
			return false;
		return webappVer != null ? webappVer.equals(tenant.webappVer) : tenant.webappVer == null;

	}

	/**
	 * Mixes the same columns that equals compares, in field order, multiplying by 31 at each step,
	 * so equal tenants hash alike.
	 */
	@Override
	public int hashCode() {
		// Null fields and zero ints each add 0, so a freshly constructed Tenant hashes to 0.
		int result = dbid != null ? dbid.hashCode() : 0;
		result = 31 * result + isadmin;
		result = 31 * result + (accessUrl != null ? accessUrl.hashCode() : 0);
		result = 31 * result + (servicestype != null ? servicestype.hashCode() : 0);
		result = 31 * result + (servicesname != null ? servicesname.hashCode() : 0);
		result = 31 * result + experienceStatus;
		result = 31 * result + (companyId != null ? companyId.hashCode() : 0);
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		result = 31 * result + (userName != null ? userName.hashCode() : 0);
		result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
		result = 31 * result + imOFPort;
		result = 31 * result + (imSynUrl != null ? imSynUrl.hashCode() : 0);
		result = 31 * result + (imageServer != null ? imageServer.hashCode() : 0);
		result = 31 * result + (openfireUrl != null ? openfireUrl.hashCode() : 0);
		result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
		result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
		result = 31 * result + serviceDaysAvailable;
		result = 31 * result + (nimAppKey != null ? nimAppKey.hashCode() : 0);
		result = 31 * result + (webappUrl != null ? webappUrl.hashCode() : 0);
		result = 31 * result + (webappVer != null ? webappVer.hashCode() : 0);
		return result;
	}

	/**
	 * Lists every persisted column but leaves out appFlag and userFlag.
	 */
	@Override
	public String toString() {
		return "Tenant{" + "dbid=" + dbid + ", isadmin=" + isadmin + ", accessUrl='" + accessUrl + '\'' + ", servicestype=" + servicestype
				+ ", servicesname='" + servicesname + '\'' + ", experienceStatus=" + experienceStatus + ", companyId=" + companyId + ", userId="
				+ userId + ", userName='" + userName + '\'' + ", displayName='" + displayName + '\'' + ", imOFPort=" + imOFPort + ", imSynUrl='"
				+ imSynUrl + '\'' + ", imageServer='" + imageServer + '\'' + ", openfireUrl='" + openfireUrl + '\'' + ", startTime='" + startTime
				+ '\'' + ", endTime='" + endTime + '\'' + ", serviceDaysAvailable=" + serviceDaysAvailable + ", nimAppKey='" + nimAppKey + '\''
				+ ", webappUrl='" + webappUrl + '\'' + ", webappVer='" + webappVer + '\'' + '}';
	}
}
