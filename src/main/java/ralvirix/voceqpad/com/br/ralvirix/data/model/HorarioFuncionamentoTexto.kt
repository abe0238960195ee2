package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * This is not a data class, so equality is by identity. Each SerializedName gives the
 * capitalised JSON key.
 */
class HorarioFuncionamentoTexto(@SerializedName("Horario") val horario: String
                                , @SerializedName("Dia") val dia: String
                                , @SerializedName("Hora") val hora: String
                                , @SerializedName("Hoje") val hoje: Boolean): Serializable
