/*
 * Payment type codes in value; from 1 to 15, each code is one above its ordinal.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class TipoPagamentoEnum (val value: Int){
    PAYPAL(1),
    CREDITO(2),
    TICKET(3),
    ALELO(4),
    VR(5),
    VISACHECKOUT(6),
    PROMOCIONAL(7),
    VOCEQPAD(8),
    PROMOCIONALCUPOM(9),
    DEBITO(10),
    DINHEIRO(11),
    TRANSFERENCIABANCARIA(12),
    BEN(13),
    SODEXO(14),
    FIDELIDADE(15),
    /**
     * Codes skip 16 to 18, so PIX has ordinal 15 but value 19.
     */
    PIX(19),
    OLGA(20),
    CARTEIRA(21)
}
