package tj.pclab24.app

import java.util.Locale

/**
 * Выбор домена из зашитого списка по признаку устройства — страна SIM, сеть и регион,
 * с приоритетом TJ. Определение идёт только в телефоне и ничего никуда не отправляет.
 */
internal object CountryChoice {

    /**
     * Null, empty or non-ISO values are skipped; if none of sim, network or region yields a code,
     * the result is TJ.
     */
    fun country(sim: String?, network: String?, region: String?, language: String?): String {
        // кандидаты в порядке надёжности признака; 2 буквы из списка ISO — кривые значения отсечены
        val candidates = listOf(sim, network, region).mapNotNull { raw ->
            val codes = (raw ?: "")
                .split(',').map { it.trim().uppercase() }
                .filter { it.length == 2 && it in Locale.getISOCountries() }
            when {
                "TJ" in codes -> "TJ"   // TJ выигрывает тут же, когда в списке с другими
                // Otherwise the first valid code wins, e.g. "ru, kz" gives RU.
                codes.isNotEmpty() -> codes.first()
                else -> null
            }
        }
        return candidates.firstOrNull()
            ?: "TJ"               // по умолчанию
    }

    /** Домен для выбранной страны; для незнакомой — основной */
    fun origin(country: String) = Domeny.countries[country] ?: Domeny.main
}
