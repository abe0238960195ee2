/*
 * Brand codes have gaps, so map through value, not ordinal: Elo has ordinal 4 but value 16.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

enum class BandeiraEnum(val value: Int) {
    DinersClub(2),
    Visa(3),
    MasterCard(4),
    AmericanExpress(5),
    Elo(16),
    Vr(27),
    Alelo(28),
    Ben(29),
    Sodexo(30),
    Hipercard(31),
    Flash(32),
}
