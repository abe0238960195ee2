/*
 * Gives GERAL and RAIO the fixed values 1 and 2, which differ from their ordinals.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class RegraDisclaimerEnum(val value: Int) {
    GERAL(1),
    RAIO(2)
}
