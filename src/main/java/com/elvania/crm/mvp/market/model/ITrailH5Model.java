package com.elvania.crm.mvp.market.model;

public interface ITrailH5Model {
}
