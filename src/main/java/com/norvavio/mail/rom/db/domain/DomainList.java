/*
 * Room entity for domain_list, holding a domain name, which is its non-null primary key, and an
 * integer num.
 */
package com.norvavio.mail.rom.db.domain;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity (tableName = "domain_list")
public class DomainList {

    public DomainList () {

    }

    @PrimaryKey@NonNull
    @ColumnInfo (name = "domain")
    public String domain;

    @ColumnInfo (name = "num")
    public int num;
}
