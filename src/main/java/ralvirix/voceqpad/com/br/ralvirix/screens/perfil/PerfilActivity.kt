/*
 * Shows and edits the signed-in user's profile. On create it builds the views, then asks the
 * lazily created presenter to load the user, which comes back through showUsuario to fill the
 * form. Text watchers on name, surname and phone rerun validarAlteracao, which enables save only
 * when a field differs from the loaded user or a photo was picked, and none of those three fields
 * is empty. Saving sends either a profile update or, while the password panel is open, a password
 * change, both keyed by the loaded user's email. Photo picking runs through a camera and storage
 * permission check, EasyImage and onActivityResult, which hands the file to the presenter and
 * sends it.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.perfil

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import kotlinx.android.synthetic.main.activity_perfil.*
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.MaskEditUtil
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class PerfilActivity : BaseActivity(), PerfilContract.UserView {

    /**
     * Request code for the phone-number screen; onActivityResult checks it to close this screen
     * once that screen returns OK.
     */
    private val APP_REQUEST_CODE = 652

    /**
     * Set in onImagesPicked; while non-null, validarAlteracao counts it as a change, so save can
     * be enabled with unchanged text fields.
     */
    private var iavatarFile: File? = null

    /**
     * Null until showUsuario runs; validarAlteracao compares the fields against it, and the save
     * click returns early while it or its email is null.
     */
    private var usuarioAtual : ObterUsuarioResponse ?= null

    /**
     * Refreshed by validarAlteracao on each text change, so the save click sends the values from
     * the last change.
     */
    private var nome = ""
    private var sobrenome = ""
    /**
     * Holds the unmasked phone digits.
     */
    private var telefone = ""
    private var email = ""
    private var senha = ""

    private var novaSenha = ""
    private var confirmarNovaSenha = ""

    /**
     * Set only from the loaded user's birth date in showUsuario; that value, not later edits to
     * the date field, is what atualizarSenha receives.
     */
    private var dataDeNascimento = ""

    /**
     * True while the password panel is visible; it picks which presenter call the save button
     * makes.
     */
    private var passwordTrigger = false


    /**
     * Created on first access, which is the loadUsuario call in onCreate; the ApiClient is
     * initialised with this activity before the presenter gets it.
     */
    private val presenter: PerfilContract.UserActionsListener<PerfilContract.UserView> by lazy {
        val apiClient = ApiClient()
        apiClient.init(this)
        PerfilPresenter(this, this, apiClient)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfil)
        // Views and listeners are set up before loading so that showUsuario has fields to fill.
        initViews()
        presenter.loadUsuario()
    }

    private fun initViews() {

        setSupportActionBar(toolbar_perfil)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        fab_editar_perfil.setOnClickListener { verificaPermissao() }

        // Starts disabled; only validarAlteracao and the password toggle in showUsuario enable it.
        button_salvar.isEnabled = false

        textview_editar_telefone.setOnClickListener { showAccountKit() }

        edittext_telefone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validarAlteracao()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        edittext_nome.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validarAlteracao()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        edittext_sobrenome.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validarAlteracao()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })


        // The masks format text as it is typed; validarAlteracao unmasks the phone again before
        // comparing it.
        edittext_nascimento.addTextChangedListener(
            MaskEditUtil.mask(
                edittext_nascimento,
                "##/##/####"
            )
        )

        edittext_telefone.addTextChangedListener(
            MaskEditUtil.mask(
                edittext_telefone, "(##)#####-####"
            )
        )

        button_salvar.setOnClickListener {
            // The email identifies the user for both presenter calls; the cached user's name is
            // updated locally and in AutenticacaoHelper before either request.
            val email = usuarioAtual?.email ?: return@setOnClickListener
            usuarioAtual?.nome = nome
            AutenticacaoHelper.atualizarNomeUsuario(this, nome)
            if(!passwordTrigger){
                // Nothing is saved while no user with an email is loaded; the button only enables
                // after text changes that follow showUsuario.
                presenter.atualizarUsuario(nome, sobrenome, email)
            }else{
                // Password fields are read only at click time, not tracked by watchers; if the
                // confirmation differs from the new password, the click sends nothing.
                senha = edittext_senha_atual.text.toString()
                novaSenha = edittext_nova_senha.text.toString()
                confirmarNovaSenha = edittext_confirmar_senha.text.toString()
                if(confirmarNovaSenha == novaSenha){
                    presenter.atualizarSenha(nome, sobrenome, senha, novaSenha, dataDeNascimento, email)
                }
            }
        }

    }

    private fun showAccountKit() {
        // The result comes back in onActivityResult under APP_REQUEST_CODE.
        val intent: Intent = Intent(this, NumeroTelefoneActivity::class.java)
        startActivityForResult(intent, APP_REQUEST_CODE)

    }


    /**
     * Example: loaded name Ana changed to Anna, with surname and phone filled, enables save;
     * clearing the surname then disables it whatever else changed.
     */
    private fun validarAlteracao() {
        nome = edittext_nome.text.toString()
        sobrenome = edittext_sobrenome.text.toString()
        telefone = MaskEditUtil.unmask(edittext_telefone.text.toString())

        // With usuarioAtual still null, every comparison counts as a change.
        var buttonSalvar  =  nome.equals(usuarioAtual?.nome).not() ||
                sobrenome.equals(usuarioAtual?.sobrenome).not() ||
                telefone.equals(usuarioAtual?.telefone).not() || !(iavatarFile == null)

        if(nome.isEmpty() || sobrenome.isEmpty() || telefone.isEmpty()){
            buttonSalvar = false
        }

        button_salvar.isEnabled = buttonSalvar
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through onBackPressed, so it also returns RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showShimmer(show: Boolean) {
        if (show) {
            shimmer_perfil.startShimmerAnimation()
            shimmer_perfil.visibility = View.VISIBLE
        } else {
            shimmer_perfil.stopShimmerAnimation()
            shimmer_perfil.visibility = View.GONE
        }
    }

    override fun showUsuario(usuario: ObterUsuarioResponse) {
        // Assigned before the setText calls, because those fire the text watchers and
        // validarAlteracao compares against this user.
        usuarioAtual = usuario

        edittext_nome.setText(usuario.nome)
        edittext_sobrenome.setText(usuario.sobrenome)
        edittext_email.setText(usuario.email)

        if(usuario.cpf != null){
            edittext_cpf.setText(usuario.cpf)
        }
        if(usuario.telefone != null){
            // The +55 prefix is removed before the phone mask formats the rest.
            edittext_telefone.setText(usuario.telefone!!.replace("+55",""))
        }
        usuario.dataNascimento?.let {
            dataDeNascimento = it
            edittext_nascimento.setText(it)
        }

        // Only type 1 gets the password toggle; types 2 and 3 hide the panel, and any other value
        // leaves label and panel as the layout has them.
        when(usuario.tipoLogin){
            1 -> {
                txt_info_login.text = "Alterar Senha"
                txt_info_login.setOnClickListener {
                    if(!passwordTrigger){
                        ll_passwords.visibility = View.VISIBLE
                        passwordTrigger = true
                    }else{
                        ll_passwords.visibility = View.GONE
                        passwordTrigger = false
                    }
                    // Opening the panel enables save and closing it disables it, overriding
                    // validarAlteracao's result until the next text change.
                    button_salvar.isEnabled = passwordTrigger
                }
            }
            2 ->{
                txt_info_login.text = "Logou pelo Facebook"
                ll_passwords.visibility = View.GONE
            }
            3 ->{
                ll_passwords.visibility = View.GONE
                txt_info_login.text = "Logou pelo Gmail"
            }
        }

        // The avatar comes from the photo stored by AutenticacaoHelper, not from the response;
        // Glide loads it only while UIUtil reports the context available.
        val foto = AutenticacaoHelper.obterFotoUsuario(this)
        if (UIUtil(this).contextIsAvailable(this)) {
            Glide.with(this).load(foto)
                .apply(RequestOptions().fitCenter())
                .into(imageview_avatar)
        }
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            initLoadingExplosao(animation_view)
        } else {
            addFinishLoading(animation_view)
        }
    }

    private fun verificaPermissao() {
        val hasCameraPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val hasReadPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Camera and read-storage must both be granted to open the chooser directly; if either is
        // missing, both are requested through Nammu.
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasReadPermission == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openChooserWithGallery(this, "Escolha a origem", 0)
        } else {
            Nammu.askForPermission(
                this, arrayOf(
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                object : PermissionCallback {
                    override fun permissionGranted() {
                        EasyImage.openChooserWithGallery(
                            this@PerfilActivity,
                            "Escolha a origem",
                            0
                        )
                    }

                    // A refusal leaves the screen unchanged, with no message.
                    override fun permissionRefused() {


                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to EasyImage first, including the phone screen's, which the
        // request-code check below handles.
        EasyImage.handleActivityResult(
            requestCode,
            resultCode,
            data,
            this,
            object : DefaultCallback() {
                override fun onImagePickerError(
                    e: Exception?,
                    source: EasyImage.ImageSource?,
                    type: Int
                ) {
                    Log.i("LOG", e?.message + " : " + source)
                }

                override fun onImagesPicked(
                    imageFiles: List<File>,
                    source: EasyImage.ImageSource?,
                    type: Int
                ) {

                    // Only the first picked file is kept.
                    iavatarFile = imageFiles.first()

                    // setFileImage comes before enviarFoto, so the presenter holds this file when
                    // asked to send it.
                    presenter?.setFileImage(iavatarFile!!)

                    if (UIUtil(this@PerfilActivity).contextIsAvailable(this@PerfilActivity)) {

                        Glide.with(this@PerfilActivity).load(iavatarFile)
                            .apply(RequestOptions().fitCenter())
                            .into(imageview_avatar)
                    }

                    presenter?.enviarFoto()

                    // Rerun so the new photo can enable save.
                    validarAlteracao()

                }
            })

        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            // Forwards the result so Nammu can resolve the request made in verificaPermissao; any
            // exception it throws is swallowed.
            Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } catch (e: Exception) {

        }
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        // Success and error differ only in the colour and icon of the same top bar on main_perfil.
        if (sucess) {
            showSneakBarTop(main_perfil, msg, R.color.sucesso, R.drawable.icn_check_white)
        } else {
            showSneakBarTop(main_perfil, msg, R.color.erro, R.drawable.iconex)
        }
    }


    override fun finishPerfil() {
        // The caller gets RESULT_OK from here, while back navigation returns RESULT_CANCELED with
        // the launching intent.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, intent)
        super.onBackPressed()
    }
}
