/*
 * Address type codes in value, each one above its ordinal.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class TipoEnderecoEnum(val value: Int) {
    CASA(1),
    TRABALHO(2),
    FAVORITO(3),
    RECENTE(4)
}
