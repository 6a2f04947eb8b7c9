// Stand-in for the NearX cloud-config SDK's config row (an SDK core that no registry serves): one row of a
// database-type config, its fields by index.
package com.oplus.nearx.cloudconfig.bean

data class CoreEntity(
    val id: Long = 0,
    val data1: String = "", val data2: String = "", val data3: String = "", val data4: String = "",
    val data5: String = "", val data6: String = "", val data7: String = "", val data8: String = "",
    val data9: String = "", val data10: String = "", val data11: String = "", val data12: String = "",
    val data13: String = "", val data14: String = "", val data15: String = "", val data16: String = "",
    val data17: String = "", val data18: String = "", val data19: String = "", val data20: String = ""
)
