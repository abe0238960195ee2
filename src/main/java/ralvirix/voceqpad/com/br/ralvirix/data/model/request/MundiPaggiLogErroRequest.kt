package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class MundiPaggiLogErroRequest(var Dados: String, var TipoErro: Int): Serializable
