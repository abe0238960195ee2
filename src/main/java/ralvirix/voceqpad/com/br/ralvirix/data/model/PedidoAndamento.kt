/*
 * Maps a JSON record onto PedidoAndamento. Several property names differ from their keys:
 * PedidoPronto becomes estaPronto, TempoLimite becomes paymentLimitTime, DataCriacaoComanda
 * becomes commandCreateDate and Comprovante becomes receipt.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, it compares and copies by value. estaPronto is the only var, so it is the one
 * field that can change after parsing.
 */
data class PedidoAndamento (
    @SerializedName(value = "Logo") val logo: String,
    @SerializedName(value = "NumeroChamada") val numeroChamada: Int,
    @SerializedName(value = "ComandaId") val comandaId: Long,
    @SerializedName(value = "ModalidadeRetiradaId") val modalidadeRetiradaId: Int,
    @SerializedName(value = "TipoPagamento") val tipoPagamento: Int? = 0,
    @SerializedName(value = "PedidoPronto") var estaPronto: Boolean? = false,
    @SerializedName(value = "TempoLimite") val paymentLimitTime: Int? = 0,
    @SerializedName(value = "DataCriacaoComanda") val commandCreateDate: String,
    @SerializedName(value = "Comprovante") val receipt: Boolean
) : Serializable {}
