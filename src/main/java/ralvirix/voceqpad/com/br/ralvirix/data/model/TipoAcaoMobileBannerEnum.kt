/*
 * Two action codes in value, each one above its ordinal.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class TipoAcaoMobileBannerEnum(val value: Int) {
    Cupom(1),
    Cardapio(2)
}
