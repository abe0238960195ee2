/*
 * Screen that collects a birth date and a CPF to complete the signed-in user's registration, then
 * hands over to the phone-number screen. The Next button validates both fields and passes the date
 * and the unmasked CPF to the presenter. The presenter reports back through the UserView
 * callbacks: showProgress around the request, sucessCompletarCadastro on success and
 * showSenakBarTop on failure. Success launches NumeroTelefoneActivity for a result, and only a
 * RESULT_OK reply under APP_REQUEST_CODE sends pending addresses and closes this screen with
 * RESULT_OK. A failed request and the toolbar Up button both sign the user out through
 * AutenticacaoHelper.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro.CompletarCadastro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.thetechnocafe.gurleensethi.liteutils.ValidationError
import com.thetechnocafe.gurleensethi.liteutils.validator
import kotlinx.android.synthetic.main.activity_completar_cadastro.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ValidacaoUtil

class CompletarCadastroActivity : BaseActivity(), CompletarCadastroContract.UserView {

    /**
     * Request code matched in onActivityResult to recognise the reply from NumeroTelefoneActivity.
     */
    private val APP_REQUEST_CODE = 652
    private var user: CadastroUsuarioRequest? = null
    private lateinit var uiUtil: UIUtil
    /**
     * Built on first access, which is the first valid Next tap; the ApiClient is initialised with
     * this activity before the presenter receives it.
     */
    private val presenter: CompletarCadastroContract.UserActionsListener<CompletarCadastroContract.UserView> by lazy {
        val apiClient: ApiClient = ApiClient()
        apiClient.init(this)
        CompletarCadastroPresenter(this, this, apiClient)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_completar_cadastro)

        initViews()

    }

    private fun initViews() {
        setSupportActionBar(toolbar_cadastro)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val foto = AutenticacaoHelper.obterFotoUsuario(this)
        uiUtil = UIUtil(this)
        // The stored photo is loaded into iv_perfil only when uiUtil.contextIsAvailable returns
        // true.
        if (uiUtil.contextIsAvailable(this)) {
            Glide.with(this).load(foto).apply(RequestOptions().fitCenter()).into(iv_perfil)
        }

        bt_proximo.setOnClickListener({
            if (validarCampos()) {
                user = AutenticacaoHelper.obterUsuario(this)


                val dataNascimento: String = edit_data.text
                // The CPF goes through unmaskString before it is passed to the presenter, so the
                // presenter and the stored user get the unmasked value.
                val cpf: String = uiUtil.unmaskString(edit_cpf.text)

                user?.dataNascimento = dataNascimento
                user?.cpf = cpf

                presenter.completarCadastro(dataNascimento, cpf)
            }

        })
    }


    /**
     * Both fields are checked on every call, so each invalid field gets its own error text and a
     * 700 ms shake at the same time; returns true only when neither check failed.
     */
    private fun validarCampos(): Boolean {
        var erro = false
        // Length 10 fits a full dd/mm/yyyy date such as 01/02/1990; a shorter entry raises
        // MINIMUM_LENGTH and an empty one raises NON_EMPTY.
        if (!edit_data.editText.validator().nonEmpty().minimumLength(10)
            .addErrorCallback {
                when (it) {
                    ValidationError.NON_EMPTY -> {
                        edit_data.setError("obrigatório")
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_data)
                    }
                    ValidationError.MINIMUM_LENGTH -> {
                        edit_data.setError("dd/mm/yyyy")
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_data)

                    }
                }
            }.validate()) {
            erro = true
        }
        if (edit_cpf.editText.text.toString() == "") {
            erro = true
            edit_cpf.setError("obrigatório")
            YoYo.with(Techniques.Shake).duration(700).playOn(edit_cpf)

        } else if (!ValidacaoUtil.isValidCpf(edit_cpf.editText, this)) {
            erro = true
            edit_cpf.setError("cpf inválido")
            YoYo.with(Techniques.Shake).duration(700).playOn(edit_cpf)

        }

        return !erro
    }

    override fun sucessCompletarCadastro() {
        showAccountKit()

    }

    override fun showProgress(show: Boolean) {
        if (show) {
            initLoadingExplosao(animation_view)
        } else {
            finishLoadingExplosao(animation_view)
        }
    }

    private fun showAccountKit() {
        val intent = Intent(this, NumeroTelefoneActivity::class.java)
        startActivityForResult(intent, APP_REQUEST_CODE)
    }

    /**
     * Any other result, such as the user backing out of the phone screen with RESULT_CANCELED,
     * leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            enviarEnderecosPendentes()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up navigation goes back and also calls AutenticacaoHelper.sair.
            onBackPressed()
            logout()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unlike the phone-number path, this result carries the activity's own intent, and pending
     * addresses are sent after finish() has been requested.
     */
    override fun sucessCadastro() {
        setResult(Activity.RESULT_OK, intent)
        finish()
        enviarEnderecosPendentes()
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            showSneakBarTop(main_cadastro, msg, R.color.success_color, R.drawable.icn_check_white)
        } else {
            // A failure message always signs the user out before the error bar is shown.
            logout()
            showSneakBarTop(main_cadastro, msg, R.color.erro, R.drawable.iconex)
        }
    }

    private fun logout() {
        AutenticacaoHelper.sair(this)
    }


}
