package com.elvania.crm.data.model.customer.saas;

import java.util.List;
import com.elvania.crm.data.model.task.Tag;

import java.io.Serializable;

/** The filter template of a list: its filterable items and the tags. */
public class CustomerFilterData implements Serializable {

    private List<CustomItem> items;
    private List<Tag> tags;

    public List<CustomItem> getItems() {
        return items;
    }

    public void setItems(List<CustomItem> items) {
        this.items = items;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
