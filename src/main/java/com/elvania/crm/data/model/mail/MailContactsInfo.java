/*
 * Carries three contact lists in one serializable object. Each list is read and replaced whole
 * through its own getter and setter, and nothing ties the three lists together.
 */
package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mail contacts: recent, internal (employees) and customer contacts.
 */
public class MailContactsInfo implements Serializable {

    /**
     * Getters hand back the stored list itself, not a copy, so a caller's edits show here too;
     * each list stays null until its setter is called.
     */
    private ArrayList<MailContact> contacts;
    private ArrayList<MailContact> internalContacts;
    private ArrayList<MailContact> custContacts;

    public ArrayList<MailContact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<MailContact> contacts) {
        this.contacts = contacts;
    }

    public ArrayList<MailContact> getInternalContacts() {
        return internalContacts;
    }

    public void setInternalContacts(ArrayList<MailContact> internalContacts) {
        this.internalContacts = internalContacts;
    }

    public ArrayList<MailContact> getCustContacts() {
        return custContacts;
    }

    public void setCustContacts(ArrayList<MailContact> custContacts) {
        this.custContacts = custContacts;
    }
}
