/*
 * Turns the untyped nested maps from the Dart side into these data classes. A missing key becomes
 * null, and a value of another type throws ClassCastException.
 */
package net.belteria.eos_common_plugin.data

/**
 * The host app's navigation as the Dart side sends it: its drawer and its tab bar, each optional.
 */
data class EosDrawerAndTabBarData(
    val eosDrawerData: EosDrawerData?,
    val eosTabBarData: EosTabbarData?
) {
    companion object {
        /** Reads the map the Dart side sends; its keys are the names of the fields. */
        fun fromMap(map: Map<String, Any>): EosDrawerAndTabBarData {
            val drawer = map["eosDrawerData"] as Map<*, *>?
            val tabBar = map["eosTabBarData"] as Map<*, *>?
            return EosDrawerAndTabBarData(
                drawer?.let {
                    // The colour is kept as Number rather than Int, because numbers in such maps
                    // may arrive as Integer or Long.
                    EosDrawerData(
                        items(it["sideBarDataList"]),
                        it["backgroundSidebarColor"] as Number?,
                        item(it["titleSideBar"]),
                        it["footerIconName"] as String?
                    )
                },
                tabBar?.let { EosTabbarData(items(it["entries"])) }
            )
        }

        private fun item(map: Any?): EosHomeItemTextData? =
            (map as Map<*, *>?)?.let { EosHomeItemTextData(it["text"] as String?) }

        /**
         * Every list element must be a map; a null element throws through the !!.
         */
        private fun items(list: Any?): List<EosHomeItemTextData>? = (list as List<*>?)?.map { item(it)!! }
    }
}

/**
 * Any of these is null when its key was missing from the map.
 */
data class EosDrawerData(
    val sideBarDataList: List<EosHomeItemTextData>?,
    val backgroundSidebarColor: Number?,
    val titleSideBar: EosHomeItemTextData?,
    val footerIconName: String?
)

data class EosTabbarData(val entries: List<EosHomeItemTextData>?)

data class EosHomeItemTextData(val text: String?)
