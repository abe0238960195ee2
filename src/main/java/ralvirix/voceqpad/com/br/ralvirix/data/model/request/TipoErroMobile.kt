/*
 * Gives each listed error kind its own integer code, numbered 1 through 6 in declaration order.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

enum class TipoErroMobile(val value: Int) {
    CadastroUsuarioMundiPagg(1),
    CadastroCartaoMundiPagg(2),
    CadastroCartaoAlpe(3),
    ErroObterTaxa(4),
    OBTERCOMANDAKILO(5),
    INTEGRARKILO(6)
}
