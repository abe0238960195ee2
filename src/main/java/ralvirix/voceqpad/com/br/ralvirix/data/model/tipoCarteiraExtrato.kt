/*
 * Wallet statement entry types, each holding a fixed integer code from 1 to 7 in value.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class tipoCarteiraExtrato(val value: Int) {
    Consumo(1),
    Acumulo(2),
    Beneficio(3),
    Estorno(4),
    Inatividade(5),
    RemocaoEmpresa(6),
    Expirado(7),
}
