/*
 * Maps Brazilian state names to their two-letter abbreviations. It also holds two View property
 * names for translation animations.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

class ConstantsUtil {
    companion object {
        /**
         * These strings match View's translationX and translationY property names, as used by
         * ObjectAnimator.
         */
        const val ANIMATION_Y = "translationY"
        const val ANIMATION_X = "translationX"
        fun stateConstants(state: String): String {

            // The map is rebuilt on every call.
            val states = HashMap<String, String>()
            states["Acre"] = "AC"
            states["Alagoas"] = "AL"
            states["Amapá"] = "AP"
            states["Amazonas"] = "AM"
            states["Bahia"] = "BA"
            states["Ceará"] = "CE"
            states["Distrito Federal"] = "DF"
            states["Espírito Santo"] = "ES"
            states["Goiás"] = "GO"
            states["Maranhão"] = "MA"
            states["Mato Grosso"] = "MT"
            states["Mato Grosso do Sul"] = "MS"
            states["Minas Gerais"] = "MG"
            states["Pará"] = "PA"
            states["Paraíba"] = "PB"
            states["Paraná"] = "PR"
            states["Pernambuco"] = "PE"
            states["Piauí"] = "PI"
            states["Rio de Janeiro"] = "RJ"
            states["Rio Grande do Norte"] = "RN"
            states["Rio Grande do Sul"] = "RS"
            states["Rondônia"] = "RO"
            states["Roraima"] = "RR"
            states["Santa Catarina"] = "SC"
            states["São Paulo"] = "SP"
            states["Sergipe"] = "SE"
            states["Tocantins"] = "TO"
            // The match is exact, including case and accents: "Bahia" gives "BA", while "bahia" or
            // any unknown name is returned unchanged.
            return states.get(state) ?: state
        }
    }
}
