package com.velberia.email.receivetime.info;

import androidx.room.Dao;

import com.velberia.email.receivetime.info.PeriodicSyncInfo;

@Dao
public interface PeriodicSyncInfoDao {
    public abstract void insert(PeriodicSyncInfo info);

    public abstract void update(PeriodicSyncInfo info);

    PeriodicSyncInfo find(String date, String uuid);
}
