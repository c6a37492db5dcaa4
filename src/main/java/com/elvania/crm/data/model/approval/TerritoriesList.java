/*
 * Wraps a list of Territories. The no-argument constructor leaves the list null; the other stores
 * the reference it is given.
 */
package com.elvania.crm.data.model.approval;

import java.util.List;

public class TerritoriesList {

    private List<Territories> territories;

    public List<Territories> getTerritories() {
        return territories;
    }

    public TerritoriesList() {
    }

    public TerritoriesList(List<Territories> territories) {
        this.territories = territories;
    }
}
