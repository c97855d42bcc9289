/*
 * Checks CountryChoice. The country function picks an upper-case code from a list argument, then
 * from the SIM, network and region values, and falls back to TJ. The origin function maps TJ to
 * the shop-tj address and other codes to Domeny.main.
 */
package tj.pclab24.app

import org.junit.Assert.assertEquals
import org.junit.Test

class CountryChoiceTest {

    @Test
    fun tjWinsInsideAListAndOtherwiseTheFirstValidCodeWins() {
        assertEquals("TJ", CountryChoice.country("ru, tj", null, null, null))
        // The list outranks the later "tj": "xx" is rejected, so "ru" wins.
        assertEquals("RU", CountryChoice.country("xx,ru, kz", "tj", null, null))
    }

    @Test
    fun invalidValuesAreSkippedInTheOrderSimNetworkRegion() {
        assertEquals("KZ", CountryChoice.country(null, "kz", "RU", "ru"))
        assertEquals("RU", CountryChoice.country("", "zz", "RU", "ru"))
        assertEquals("UZ", CountryChoice.country("rus", "uz", "RU", "ru"))
    }

    @Test
    fun nothingValidGivesTj() {
        assertEquals("TJ", CountryChoice.country(null, "", "XX", "en"))
    }

    @Test
    fun originIsShopTjForTjAndTheMainDomainOtherwise() {
        assertEquals("https://shop-tj.example", CountryChoice.origin("TJ"))
        assertEquals(Domeny.main, CountryChoice.origin("RU"))
    }
}
