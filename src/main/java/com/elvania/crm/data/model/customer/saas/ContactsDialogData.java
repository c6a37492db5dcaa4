/*
 * Carries one contact entry for a dialog: an int type code, a data string, display and real names,
 * a contact id, a data source, a phone type and a customer flag. Values come in through one of
 * five constructors and can be changed with setters. The class only stores them and does no
 * checking.
 */
package com.elvania.crm.data.model.customer.saas;

public class ContactsDialogData
{
    /**
     * Public int codes; the class never compares dataType with them, so any int passed in is
     * stored as given.
     */
    public static final int OPTION_TYPE_CALL = 0;
    
    public static final int OPTION_TYPE_EMAIL = 2;

    private int dataType;

    private String data;

    private String name;

    private Long contactId;

    private boolean isCustomer;

    private Long dataSource;

    private int phoneType;
    
    private String realName;//联系人姓名

    public Long getDataSource() {
        return dataSource;
    }

    public void setDataSource(Long dataSource) {
        this.dataSource = dataSource;
    }

    public ContactsDialogData(int dataType, String data)
    {
        super();
        this.dataType = dataType;
        this.data = data;
    }
    
    /**
     * The primitive long dataSource is boxed into the Long field, so this constructor and the next
     * one never leave it null. The other three constructors do leave it null.
     */
    public ContactsDialogData(int dataType, String data, String name,long dataSource)
    {
        super();
        this.dataType = dataType;
        this.data = data;
        this.name = name;
        this.dataSource = dataSource;
    }
    
    public ContactsDialogData(int dataType, String data, String name, Long contactId,long dataSource)
    {
        super();
        this.dataType = dataType;
        this.data = data;
        this.name = name;
        this.contactId = contactId;
        this.dataSource = dataSource;
    }
    
    /**
     * Overload choice depends on the type of the last argument. A call ending in an int such as 5
     * lands here and sets phoneType, while 5L picks the previous constructor and sets dataSource
     * instead.
     */
    public ContactsDialogData(int dataType, String data, String name, Long contactId,int phoneType)
    {
        super();
        this.dataType = dataType;
        this.data = data;
        this.name = name;
        this.contactId = contactId;
        this.phoneType = phoneType;
    }
    public ContactsDialogData(int dataType, String data, String name, Long contactId,int phoneType,String realName)
    {
        super();
        this.dataType = dataType;
        this.data = data;
        this.name = name;
        this.contactId = contactId;
        this.phoneType = phoneType;
        this.realName = realName;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public int getDataType()
    {
        return dataType;
    }

    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Long getContactId()
    {
        return contactId;
    }

    public void setContactId(Long contactId)
    {
        this.contactId = contactId;
    }

    public boolean isCustomer()
    {
        return isCustomer;
    }

    /**
     * No constructor sets this flag, so it stays false until this setter is called.
     */
    public void setIsCustomer(boolean isCustomer)
    {
        this.isCustomer = isCustomer;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }
}
