package tj.pclab24.app

/**
 * Зашитые домены магазина.
 */
internal object Domeny {
    const val main = "https://shop-main.example"
    /**
     * Hosts accepted for incoming links; keep them matching the entries in origins.
     */
    val hosts = setOf("shop-main.example", "shop-tj.example")
    val origins = listOf("https://shop-main.example", "https://shop-tj.example")

    /** Какой домен открывать по решению CountryChoice */
    val countries = mapOf("TJ" to "https://shop-tj.example")
}
