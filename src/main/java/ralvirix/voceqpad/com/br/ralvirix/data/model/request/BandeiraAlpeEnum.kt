/*
 * Card brand codes 1 to 6; the same names in BandeiraEnum carry different values.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

enum class BandeiraAlpeEnum(val value: Int) {
    Visa(1),
    MasterCard(2),
    AmericanExpress(3),
    DinersClub(4),
    Elo(5),
    Hipercard(6)
}
