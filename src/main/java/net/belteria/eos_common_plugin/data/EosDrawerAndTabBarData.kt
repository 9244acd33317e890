package net.belteria.eos_common_plugin.data

/**
 * The host app's navigation as the Dart side sends it: its drawer and its tab bar, each optional.
 */
data class EosDrawerAndTabBarData(
    val eosDrawerData: EosDrawerData?,
    val eosTabBarData: EosTabbarData?
) {
    companion object {
        fun fromMap(map: Map<String, Any>): EosDrawerAndTabBarData {
            TODO("issue 9: read the drawer and tab-bar data the Dart side sends")
        }
    }
}

data class EosDrawerData(
    val sideBarDataList: List<EosHomeItemTextData>?,
    val backgroundSidebarColor: Number?,
    val titleSideBar: EosHomeItemTextData?,
    val footerIconName: String?
)

data class EosTabbarData(val entries: List<EosHomeItemTextData>?)

data class EosHomeItemTextData(val text: String?)
