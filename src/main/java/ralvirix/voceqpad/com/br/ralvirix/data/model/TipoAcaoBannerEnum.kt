/*
 * Integer action codes in value, each one above its ordinal.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class TipoAcaoBannerEnum(val value: Int) {
    WebView(1),
    Fechar(2),
    Mobile(3)
}
