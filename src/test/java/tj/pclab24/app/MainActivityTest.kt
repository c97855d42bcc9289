package tj.pclab24.app

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY
import androidx.browser.trusted.TrustedWebActivityIntentBuilder.EXTRA_ADDITIONAL_TRUSTED_ORIGINS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StandInBrowser

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is where a start without a shop link lands in these tests, none of which sets a
     * country.
     */
    private val market = Uri.parse("https://shop-main.example/market")

    @Test
    fun launcherStartOpensTheMarketAsATrustedWebActivity() {
        val activity = startMainActivity("twa")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StandInBrowser.PACKAGE, started.`package`)
        assertEquals(market, started.data)
        assertTrue(started.getBooleanExtra(EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false))
        // ArrayList equality is ordered, so the extra must list Domeny.origins in the same order.
        assertEquals(Domeny.origins, started.getStringArrayListExtra(EXTRA_ADDITIONAL_TRUSTED_ORIGINS))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theBrowserServiceIsUnboundWhenTheActivityIsDestroyed() {
        StandInBrowser.install("twa")
        // After destroy no connection is still bound and exactly one has been unbound, so the
        // connection made at start was released.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(0, application.boundServiceConnections.size)
        assertEquals(1, application.unboundServiceConnections.size)
    }

    @Test
    fun shopLinkKeepsItsPathOnTheCountrysDomainButALinkWithAPortOpensTheMarket() {
        fun opened(link: String) = shadowOf(startMainActivity("twa", link, sim = "tj")).nextStartedActivity.data
        // With SIM "tj" only the host changes to shop-tj, and the path, query "c=1" and fragment
        // "top" stay.
        assertEquals(Uri.parse("https://shop-tj.example/item/7?c=1#top"), opened("https://shop-main.example/item/7?c=1#top"))
        // The same path with port 8443 is not carried over, and the activity falls back to /market
        // on the chosen domain.
        assertEquals(Uri.parse("https://shop-tj.example/market"), opened("https://shop-main.example:8443/item/7"))
    }

    @Test
    fun withoutTheCustomTabsServiceACustomTabOpens() {
        val activity = startMainActivity("tab")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(market, started.data)
        // Kind "tab" offers no CustomTabs service, so the same market address opens without the
        // trusted flag.
        assertFalse(started.getBooleanExtra(EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNoBrowserTheMessageShowsAndTheActivityFinishes() {
        val activity = startMainActivity("none")
        // Kind "none" leaves no handler for web links, so nothing is started and the no_browser
        // string is shown as a toast.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.no_browser), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shopLinksReachMainActivityAndOtherLinksDoNot() {
        // No install runs here, so MainActivity's manifest filters stay and no browser package
        // exists, which is why only the shop domain resolves.
        fun handlers(link: String) = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0).map { it.activityInfo.name }
        assertEquals(listOf(MainActivity::class.java.name), handlers("https://shop-tj.example/item/7"))
        assertEquals(emptyList<String>(), handlers("https://other.example/item/7"))
    }
}
