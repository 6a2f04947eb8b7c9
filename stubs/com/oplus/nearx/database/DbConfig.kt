// Stand-in for the NearX database SDK's database description (an SDK core that no registry serves): file name,
// version and the entity classes that have a table.
package com.oplus.nearx.database

class DbConfig(val dbName: String, val dbVersion: Int, val entities: Array<Class<*>>)
