package com.elvania.crm.storage.dao;

import java.util.List;

/**
 * The operations every table's DAO offers.
 */
public interface DbBaseDao<T, ID> {

    int saveData(T data);

    int deleteData(ID[] ids);

    int updateData(T data);

    T getData(ID id);

    List<T> getAllData();
}
