package tj.pclab24.app

import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import androidx.browser.customtabs.TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY
import androidx.browser.trusted.TrustedWebActivityIntentBuilder.EXTRA_ADDITIONAL_TRUSTED_ORIGINS
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StandInBrowser

/** The host's part: the phone's countries, the stand-in browser, and MainActivity started as Android starts it. */
fun startMainActivity(browser: String, link: String? = null, sim: String? = null,
                      network: String? = null, region: String? = null): MainActivity {
    val telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java))
    // A null argument leaves the shadow's own value unchanged.
    sim?.let { telephony.setSimCountryIso(it) }
    network?.let { telephony.setNetworkCountryIso(it) }
    // The leading plus merges language and region into the current qualifiers, so region "RU"
    // gives "+en-rRU".
    region?.let { RuntimeEnvironment.setQualifiers("+en-r$it") }
    // This must come before the build, since it also removes MainActivity's own filters.
    StandInBrowser.install(browser)
    val intent = if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** The start (see README): not named as a test, so only `-Dtest=Start` runs it. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // Unset properties read as null, so browser defaults to "twa" and the other values are
        // skipped, as with -Dbrowser=none -Dsim=kz.
        val p = { name: String -> System.getProperty(name) }
        val activity = startMainActivity(p("browser") ?: "twa", p("link"), p("sim"), p("network"), p("region"))
        // Nothing is printed here when no activity was started, as with browser "none".
        shadowOf(activity).nextStartedActivity?.let {
            println("started: action=${it.action} data=${it.data} package=${it.`package`} " +
                "twa=${it.getBooleanExtra(EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false)} " +
                "origins=${it.getStringArrayListExtra(EXTRA_ADDITIONAL_TRUSTED_ORIGINS)}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        println("finished: ${activity.isFinishing}")
    }
}
