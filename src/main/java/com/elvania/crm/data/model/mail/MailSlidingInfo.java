/*
 * One drawer group. The constructor fixes its icon, name, child flag and type, while its id,
 * unread count and children are filled in afterwards through setters.
 */
package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the mail drawer: icon, name, folder id and unread count; groups 7 and 8 hold the
 * user's folders and tags as children.
 */
public class MailSlidingInfo implements Serializable {

    private int imageResource;
    private String name;
    private boolean childFlag;
    private int type;
    /**
     * Null until setId is called; setId takes a primitive long, so once set it can't be put back
     * to null.
     */
    private Long id;
    /**
     * Starts at 0, so a group whose count is never set shows no unread mails.
     */
    private int unReadCount;
    /**
     * Null for groups that never get children; setChildList keeps the caller's list itself.
     */
    private List<MailBox> childList;

    public MailSlidingInfo(int imageResource, String name, boolean childFlag, int type) {
        this.imageResource = imageResource;
        this.name = name;
        this.childFlag = childFlag;
        this.type = type;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getName() {
        return name;
    }

    public boolean isChildFlag() {
        return childFlag;
    }

    public int getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public List<MailBox> getChildList() {
        return childList;
    }

    public void setChildList(List<MailBox> childList) {
        this.childList = childList;
    }
}
