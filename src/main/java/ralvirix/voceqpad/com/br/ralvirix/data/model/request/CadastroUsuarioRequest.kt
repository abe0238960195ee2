/*
 * Carries sign-up data sent to the server as JSON, each annotated property written under the
 * capitalized key in its @SerializedName. Every property is mutable and nullable with a default,
 * so an instance can be built empty and filled in field by field. The Facebook and Google
 * identifiers and the photo default to null, while the other strings default to empty.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CadastroUsuarioRequest(
        @SerializedName("SobreNome")
        var sobreNome: String? = "",

        @SerializedName("Email")
        var email: String? = "",

        @SerializedName("Senha")
        var senha: String? = "",

        @SerializedName("DataNascimento")
        var dataNascimento: String? = "",

        @SerializedName("ConfirmaSenha")
        var confirmaSenha: String? = "",

        @SerializedName("Nome")
        var nome: String? = "",

        @SerializedName("Cpf")
        var cpf: String? = "",

        @SerializedName("FacebookUsuarioId")
        var facebookId: String? = null,

        @SerializedName("FacebookToken")
        var tokenFace: String? = null,

        @SerializedName("GoogleToken")
        var googleToken: String? = "",

        @SerializedName("GoogleUsuarioId")
        var googleUserId: String? = null,

        @SerializedName("Foto")
        var foto: String? = null,

        var telefone: String? = "",
        @SerializedName("FotoId") var fotoId: String? = "",
        var usuarioId: Long? = 0

): Serializable {
    /**
     * Replaces only the generated toString; equals, hashCode and copy still cover every
     * constructor property. The text lists each field except telefone, fotoId and usuarioId.
     */
    override fun toString(): String {
        return "CadastroUsuarioRequest(sobreNome=$sobreNome, " +
                "email='$email', " +
                "senha='$senha', " +
                "dataNascimento='$dataNascimento', " +
                "confirmaSenha='$confirmaSenha', " +
                "nome=$nome, " +
                "cpf='$cpf', " +
                "facebookId=$facebookId, " +
                "tokenFace=$tokenFace, " +
                "googleToken=$googleToken, " +
                "googleUserId=$googleUserId," +
                " foto=$foto)"
    }
}
