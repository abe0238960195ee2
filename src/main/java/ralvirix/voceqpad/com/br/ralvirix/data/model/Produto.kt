package ralvirix.voceqpad.com.br.ralvirix.data.model

/**
 * A plain class with no JSON keys, so two instances are equal only if they are the same object.
 */
class Produto(
        val produto: ProdutosItem,
        val categoria: String,
        val categoriaId: Int,
        val promocional: Boolean)
