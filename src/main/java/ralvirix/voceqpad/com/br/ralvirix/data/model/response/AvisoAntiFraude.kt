package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

/**
 * Classe de Model para Aviso de disponibilidade da maquina
 *
 * @property Id Int Id da maquina
 * @property Disponibilidade Boolean Disponibilidade da maquina
 */
data class AvisoAntiFraude(val Id: Int, val Disponibilidade: Boolean) : Serializable
