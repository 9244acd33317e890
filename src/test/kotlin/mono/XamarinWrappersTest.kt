/*
 * Checks the wrapper classes against the records kept by Runtime and TypeManager. registered(c)
 * filters Runtime.registrations() by Java class, and activated(o) filters
 * TypeManager.activations() by object identity. Each class is expected to register once under its
 * managed type name, and each construction is expected to record an activation only for the exact
 * instance built, with the signature and arguments of the constructor that was used.
 */
package mono

import com.belteria.companion.CompanionDepartureWidgetConfigureActivity
import com.ixvatro.VGNCompanion.VgnActivity
import crc64144314726006d633.CommonApplication
import crc643fb56b07dd565b31.VGNApplication
import de.rendavia.mticket.TickeosLibraryLoginEventListener
import mono.android.Runtime
import mono.android.TypeManager
import mono.android.app.ApplicationRegistration
import mono.de.rendavia.mticket.TickeosLibraryLoginEventListenerImplementor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XamarinWrappersTest {

    private fun registered(c: Class<*>) = Runtime.registrations().filter { it.javaType == c }
    private fun activated(o: Any) = TypeManager.activations().filter { it.instance === o }

    @Test
    fun activitiesRegisterOnceAndActivateOnlyTheirExactInstances() {
        val activity = VgnActivity(7)
        val again = VgnActivity()
        val widget = CompanionDepartureWidgetConfigureActivity()
        val subclassed = object : VgnActivity() {}

        val main = "VGNCompanion.Droid.MainActivity, VGNCompanion.Droid"
        // single fails if VgnActivity was registered more than once, even though several instances
        // exist.
        val reg = registered(VgnActivity::class.java).single()
        assertEquals(main to VgnActivity.__md_methods, reg.typeName to reg.methods)
        assertEquals("VGNCompanion.Droid.Widget.VGNDepartureWidgetConfigureActivity, VGNCompanion.Droid",
            registered(CompanionDepartureWidgetConfigureActivity::class.java).single().typeName)

        // The int constructor records the managed parameter type as its signature and 7 as its
        // only argument; the no-argument constructor records an empty signature.
        val withInt = activated(activity).single()
        assertEquals(listOf(main, "System.Int32, mscorlib", 7), listOf(withInt.typeName, withInt.signature, *withInt.args))
        assertEquals(listOf(main to ""), activated(again).map { it.typeName to it.signature })
        assertEquals(1, activated(widget).size)
        // The anonymous subclass records no activation, so activation depends on the exact wrapper
        // class and not on inheritance.
        assertTrue(activated(subclassed).isEmpty())
    }

    @Test
    fun listenerImplementorAndApplicationsRegisterWithTheRuntime() {
        val listener: TickeosLibraryLoginEventListener = TickeosLibraryLoginEventListenerImplementor()
        val name = "DE.Rendavia.Mticket.ITickeosLibraryLoginEventListenerImplementor, EOSBindingVGN.Droid"
        assertEquals(name, registered(TickeosLibraryLoginEventListenerImplementor::class.java).single().typeName)
        assertEquals(listOf(name to ""), activated(listener).map { it.typeName to it.signature })

        // The applications register only through this explicit call, and then each is registered
        // once; the type names are checked by prefix because more text follows the comma.
        ApplicationRegistration.registerApplications()
        assertTrue(registered(VGNApplication::class.java).single().typeName.startsWith("VGNCompanion.Droid.VGNApplication, VGNCompanion.Droid,"))
        assertTrue(registered(CommonApplication::class.java).single().typeName.startsWith("Com.Belteria.Common.Droid.CommonApplication, Belteria.Common.Droid,"))
    }
}
