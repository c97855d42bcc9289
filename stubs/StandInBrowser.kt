/*
 * Stand-in browser, not a real one, for the tests and the start under Robolectric: a package that
 * opens http and https links and, for kind "twa", offers the CustomTabs service, whose binder
 * accepts warmup and newSession; "tab" has links only, "none" no browser. Nothing else resolves
 * web links: the shop's domains are not verified here, so, as on Android 12+, the app's own
 * filters are taken out.
 */
package stubs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.support.customtabs.ICustomTabsService
import androidx.browser.customtabs.CustomTabsService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tj.pclab24.app.MainActivity
import java.lang.reflect.Proxy

object StandInBrowser {
    const val PACKAGE = "org.standin.browser"

    fun install(kind: String) {
        val app = RuntimeEnvironment.getApplication()
        val pm = shadowOf(app.packageManager)
        pm.clearIntentFilterForActivity(ComponentName(app, MainActivity::class.java))
        shadowOf(app).checkActivities(true)
        if (kind == "none") return
        val activity = ComponentName(PACKAGE, "$PACKAGE.Browser")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
        if (kind != "twa") return
        val service = ComponentName(PACKAGE, "$PACKAGE.CustomTabs")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val binder = Binder()
        val answers = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICustomTabsService::class.java)) { _, method, _ ->
            when (method.name) {
                "asBinder" -> binder
                "warmup", "newSession" -> true
                else -> null
            }
        }
        binder.attachInterface(answers as ICustomTabsService, ICustomTabsService.DESCRIPTOR)
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder)
    }
}
