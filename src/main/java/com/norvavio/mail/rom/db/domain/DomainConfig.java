/*
 * Room entity for the config table. Each row pairs a receive and a send endpoint, each described
 * by protocol, address, port, flags and a template string, with a level that ranks rows of the
 * same domain.
 */
package com.norvavio.mail.rom.db.domain;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity (tableName = "config")
public class DomainConfig {

    public DomainConfig () {

    }

    // Plain primary key with no auto-generation, so the caller must set a distinct id; inserting
    // an id that already exists replaces that row.
    @PrimaryKey
    @ColumnInfo (name = "id")
    public long id;

    @ColumnInfo (name = "domain")
    public String domain;

    @ColumnInfo (name = "recv_protocol")
    public String recv_protocol;

    @ColumnInfo (name = "recv_address")
    public String recv_address;

    @ColumnInfo (name = "recv_port")
    public int recv_port;

    @ColumnInfo (name = "recv_flags")
    public int recv_flags;

    @ColumnInfo (name = "recv_template")
    public String recv_template;

    @ColumnInfo (name = "send_protocol")
    public String send_protocol;

    @ColumnInfo (name = "send_address")
    public String send_address;

    @ColumnInfo (name = "send_port")
    public int send_port;

    @ColumnInfo (name = "send_flags")
    public int send_flags;

    @ColumnInfo (name = "send_template")
    public String send_template;

    @ColumnInfo (name = "level")
    public int level;
}
