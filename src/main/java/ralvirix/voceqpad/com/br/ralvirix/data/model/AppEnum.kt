/*
 * Gives app variants integer ids. The ids skip numbers and are not in ascending order (41 comes
 * before 37), so use value rather than ordinal.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class AppEnum(val value: Int) {
    Voceqpad(1),
    Ralvirix(2),
    Rappi(3),
    PuroSuco(4),
    Giraffas(5),
    Pimpollina(6),
    ItsFit(11),
    ComerBem(41),
    LaGuapa(37),
    Joyjuice(49),
    FestivalSopas(92),
    NewsLanchonete(123)
}
