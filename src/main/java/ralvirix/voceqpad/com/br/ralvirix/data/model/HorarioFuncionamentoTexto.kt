package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * This is not a data class, so equality is by identity. Property names are capitalised and
 * serialise exactly as written.
 */
class HorarioFuncionamentoTexto(val Horario: String
                                , val Dia: String
                                , val Hora: String
                                , val Hoje: Boolean): Serializable
