package ralvirix.voceqpad.com.br.ralvirix.data.model

/**
 * Compare against value, not ordinal: Privacidade has ordinal 0 but value 1.
 */
enum class PoliticaEnum(val value: Int) {
    Privacidade(1),
    Cookie(2)
}
