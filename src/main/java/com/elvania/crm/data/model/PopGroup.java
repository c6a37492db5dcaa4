/*
 * Named group of a pop-up list owning a list of children; the list stays null until setPopChilds
 * is called, even when the name-only constructor is used.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of a pop-up list with its children.
 */
public class PopGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private List<PopChild> popChilds;

    public PopGroup() {
    }
    
    public PopGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PopChild> getPopChilds() {
        return popChilds;
    }

    public void setPopChilds(List<PopChild> popChilds) {
        this.popChilds = popChilds;
    }
}
