/*
 * Each constant carries a brand string. Several brands have two constants with different strings,
 * such as AMEX and AMEXMUNDI, and TICKET's string contains a space.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class BandeirasEnum(val value: String) {
    MASTER("MasterCard"),
    VISA("Visa"),
    DINERS("DinersClub"),
    DINERSMUNDI("Diners"),
    AMEX("AmericanExpress"),
    AMEXMUNDI("Amex"),
    ELO("Elo"),
    ALELO("Alelo"),
    TICKET("Ticket Restaurante"),
    VR("Vr"),
    HIPERCARD("Hipercard"),
    SODEXO("Sodexo"),
    FLASH("Flash")
}
