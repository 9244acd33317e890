package net.belteria.eos_common_plugin

import android.content.Context
import androidx.drawerlayout.widget.DrawerLayout
import net.belteria.eos_common_plugin.data.EosHomeItemTextData

/**
 * The host app's navigation drawer: its entries (made for a screen's drawer), background colour,
 * title and footer icon.
 */
open class EosSideBarHandler(
    val adapter: (Context, DrawerLayout) -> EosSideBarAdapter,
    val backgroundColor: Int?,
    val title: EosHomeItemTextData?,
    val footerIconName: String?
)
