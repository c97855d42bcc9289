package tj.pclab24.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.Toast
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import java.util.Locale

class MainActivity : Activity() {

    /** Домен, соответствующий стране устройства */
    private lateinit var origin: String

    /** Адрес для запуска с учётом пришедшего по ссылке пути */
    private lateinit var launchUrl: Uri

    /** Флаг: браузер запускается ровно один раз */
    private var started = false

    /** Связь с сервисом браузера: отпускаем её, когда активность уничтожается */
    private var connection: CustomTabsServiceConnection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tm = getSystemService(TELEPHONY_SERVICE) as? TelephonyManager
        val locale = resources.configuration.locales[0] ?: Locale.getDefault()
        val country = CountryChoice.country(
            runCatching { tm?.simCountryIso }.getOrNull(),
            runCatching { tm?.networkCountryIso }.getOrNull(),
            locale.country,              // регион системы: "TJ", "RU", ...
            locale.language,
        )
        origin = CountryChoice.origin(country)
        // Must run after origin is set, because resolveLaunchUrl reads it and an unset lateinit
        // throws.
        launchUrl = resolveLaunchUrl(intent)
        Log.i(TAG, "country=$country origin=$origin")

        // браузер с протоколом CustomTabs нужен для TWA. Его нет — обычный Custom Tab с
        // тем же адресом: ссылка всё равно откроется, пусть и с адресной строкой
        val pkg = CustomTabsClient.getPackageName(this, null) ?: return launchCustomTab()

        // если сервис не поднялся — не даём пустому экрану висеть вечно
        val bound = CustomTabsClient.bindCustomTabsService(this, pkg,
            object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                    // The callback can arrive after a fallback has already launched, or while the
                    // activity is closing.
                    if (started || isFinishing) return
                    client.warmup(0L)                                   // прогреваем движок на время создания сессии
                    val session = client.newSession(CustomTabsCallback())
                    if (session == null) launchCustomTab() else launchTrustedWebActivity(session)
                }
                // After a launch this does nothing, since started is already true.
                override fun onServiceDisconnected(name: ComponentName) = launchCustomTab()
            }.also { connection = it })
        if (!bound) launchCustomTab()
    }

    /** Если пришла https-ссылка с нашего домена — ведём на тот же путь, но уже домен страны. Иначе — /market */
    private fun resolveLaunchUrl(source: Intent?): Uri {
        val d = source?.data
        if (d != null &&
            d.scheme == "https" && d.host in Domeny.hosts &&
            d.port == -1 && d.userInfo == null
        ) return d.buildUpon().authority(Uri.parse(origin).host).build()
        // Anything else, including no data, opens the market page of the chosen domain.
        return Uri.parse("$origin/market")
    }

    private fun colorSchemeParams(): CustomTabColorSchemeParams {
        val bar = Color.parseColor("#141416")                           // цвет панелей браузера
        return CustomTabColorSchemeParams.Builder()
            .setToolbarColor(bar)
            .setNavigationBarColor(bar)
            .setNavigationBarDividerColor(bar)
            .build()
    }

    private fun launchTrustedWebActivity(session: CustomTabsSession) {
        if (started || isFinishing) return
        // Set before starting so a late service callback cannot launch a second time.
        started = true
        val intent = TrustedWebActivityIntentBuilder(launchUrl)
            .setAdditionalTrustedOrigins(Domeny.origins)       // оба домена считаются доверенными
            .setDefaultColorSchemeParams(colorSchemeParams())
            .build(session)
        // нет подходящей активности — переходим на обычный Custom Tab
        try {
            startActivity(intent.intent)
            finish()
        } catch (e: ActivityNotFoundException) {
            // Cleared so the guard in launchCustomTab lets the fallback run.
            started = false
            launchCustomTab()
        }
    }

    /** Обычный Custom Tab — резерв, когда протокол TWA недоступен */
    private fun launchCustomTab() {
        if (started || isFinishing) return
        started = true
        // No extra trusted origins here; only the colours are carried over.
        val intent = TrustedWebActivityIntentBuilder(launchUrl)
            .setDefaultColorSchemeParams(colorSchemeParams())
            .buildCustomTabsIntent()
        try {
            intent.launchUrl(this, launchUrl)
            finish()
        } catch (e: ActivityNotFoundException) {
            // Custom Tab не открылся — откроем системным, а если и его нет — скажем это словами
            try {
                startActivity(Intent(Intent.ACTION_VIEW, launchUrl))
                finish()
            } catch (e: ActivityNotFoundException) {
                // Each branch after the guard ends in finish, so the launcher does not stay open
                // on an empty screen.
                Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    override fun onDestroy() {
        connection?.let { unbindService(it) }
        super.onDestroy()
    }

    companion object { private const val TAG = "PCL703" }
}
