/*
 * Holds one establishment record as decoded from JSON by Gson, where each annotation maps a
 * capitalised JSON key onto a Kotlin property. Nested JSON objects and arrays become other model
 * types, such as discount, opening hours, pickup modes, loyalty point models and service fee.
 * Because the class extends BaseResponse, it can be handled anywhere that type is expected.
 * Because it implements Serializable, every non-null nested value must also be Serializable, or
 * Java serialization fails at runtime.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse

/**
 * Several parameters have no default, so Kotlin generates no no-argument constructor. Gson then
 * builds instances without running the constructor, which means the defaults such as "", 0, false
 * or INSALATA take effect only when the object is created from Kotlin code. A parsed response that
 * lacks a key leaves that property null. The equals, hashCode and copy methods cover every
 * property, including the var ones such as id, aberto and categorias. Changing one of those vars
 * changes the hash, so an instance already placed in a hash-based collection may no longer be
 * found.
 */
data class Estabelecimento(
    @SerializedName("Desconto")
    val desconto: Desconto? = null,

    @SerializedName("Bandeiras")
    val bandeiras: Bandeiras?,

    @SerializedName("ListaBandeiras")
    val listaBandeiras: ArrayList<String>?,

    @SerializedName("Contato")
    val contato: Contato?,

    @SerializedName("TipoCardapio")
    val tipoCardapio: TipoCardapio?,

    @SerializedName("Imagem")
    val imagem: Imagem?,

    @SerializedName("UrlImagem") var urlImagem: String? = "",
    @SerializedName("UrlLogo") var urlLogo: String? = "",

    @SerializedName("HorarioFuncionamentoTexto")
    val horarioFuncionamentoTexto: List<HorarioFuncionamentoTexto>?,

    @SerializedName("HorarioFuncionamento")
    val horarioFuncionamento: HorarioFuncionamento?,

    @SerializedName("Categoria")
    val categoria: String? = "",

    @SerializedName("Localizacao")
    val localizacao: Localizacao?,

    @SerializedName("Endereco") val endereco: String?,

    @SerializedName("Categorias")
    var categorias: List<CategoriasItem>?,

    @SerializedName("Id")
    var id: Int? = 0,

    @SerializedName("EstabelecimentoId")
    val estabelecimentoId: Int? = 0,

    @SerializedName("EstimativaEntrega")
    val estimativa: String? = null,

    @SerializedName("Nome")
    val nome: String? = "",

    @SerializedName("Homologacao")
    val homologacao: Boolean? = false,

    @SerializedName("CpfNota")
    val cpfNota: Boolean? = false,

    @SerializedName("Aberto")
    var aberto: Boolean? = false,

    @SerializedName("ModalidadesRetirada")
    var modalidadesRetirada: List<ModalidadesRetiradaItem>?,

    @SerializedName("StatusEstabelecimento")
    val status: StatusEstabelecimento?,

    @SerializedName("Telefone")
    val telefone: String? = "",

    @SerializedName("NumeroWhatsapp")
    val numeroWhatsapp: String? = "",

    @SerializedName("NomeBanco")
    val nomeBanco: String? = "",

    @SerializedName("AgenciaBanco")
    val agenciaBanco: String? = "",

    @SerializedName("ContaBanco")
    val contaBanco: String? = "",

    @SerializedName("TitularBanco")
    val titularBanco: String? = "",

    @SerializedName("DocumentoBanco")
    val documentoBanco: String? = "",

    @SerializedName("FidelidadeModelosPontos")
    val fidelidadeModelosPontos: List<FidelidadeModeloPontos>?,

    @SerializedName("PontosUsuario")
    val pontosUsuario: Double? = 0.0,

    @SerializedName("DataMaximaEntradaFidelidade")
    val dataMaximaEntradaFidelidade: String? = "",

    @SerializedName("DiasParaExpiracao")
    val diasParaExpiracao: Int? = 0,

    @SerializedName("DataExpiracao")
    val dataExpiracao: String? = "",

    @SerializedName("ParaInativar")
    val paraInativar: Boolean? = false,

    @SerializedName("ParaExpirar")
    val paraExpirar: Boolean? = false,

    @SerializedName("CardapioCorredor")
    val cardapioCorredor: Boolean? = false,

    @SerializedName("TipoLayoutCardapio")
    val tipoLayoutCardapio: TipoLayoutCardapio? = TipoLayoutCardapio.INSALATA,

    @SerializedName("EstabelecimentoTaxaServico")
    val taxaServico: TaxaServico?,

    @SerializedName("ValorMinimoPedidoFreteGratis")
    val valorMinimoPedidoFreteGratis: Double? = 0.0,

    @SerializedName("PossuiEntregaGratis")
    val possuiEntregaGratis: Boolean? = false


    ) : BaseResponse(), Serializable
{

}
