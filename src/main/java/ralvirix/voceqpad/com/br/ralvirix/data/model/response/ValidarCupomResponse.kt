package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

data class ValidarCupomResponse (
        val Produtos: ArrayList<Int>,
        val Categorias: ArrayList<Int>
): BaseResponse(), Serializable
