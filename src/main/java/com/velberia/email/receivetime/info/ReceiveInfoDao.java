package com.velberia.email.receivetime.info;

import androidx.room.Dao;

import java.util.List;

@Dao
public interface ReceiveInfoDao {
    void deleteByUuid(String uuid);

    List getAll();

    List findByUuid(String uuid);

    void insertAll(List infos);
}
