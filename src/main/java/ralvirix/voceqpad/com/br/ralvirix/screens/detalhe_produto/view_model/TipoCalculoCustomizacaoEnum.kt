/*
 * Gives each customization calculation mode a fixed Int code from 1 to 3.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model

enum class TipoCalculoCustomizacaoEnum(val value: Int) {
    FIXO(1),
    MEDIA(2),
    MAIOR(3)
}
