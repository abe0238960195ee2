/*
 * Declares a one-method interface whose implementers supply tentarNovamente.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.contrato

interface TentarNovamentePedido {

    fun tentarNovamente()
}
