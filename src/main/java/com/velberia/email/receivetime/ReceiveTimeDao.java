package com.velberia.email.receivetime;

import androidx.room.Dao;

import java.util.List;

@Dao
public interface ReceiveTimeDao {
    void insertAll(List receiveTimes);

    List getAll();
}
