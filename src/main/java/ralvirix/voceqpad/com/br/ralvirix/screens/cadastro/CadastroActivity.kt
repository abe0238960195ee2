/*
 * Runs one sign-up step: it loads a CadastroUsuarioRequest from the launching intent (or starts an
 * empty one), hands it to the presenter and fills the form through the CadastroContract view
 * callbacks. A date picker feeds the birth-date field, and an optional profile photo is chosen
 * through EasyImage once camera and storage permissions are granted. The photo is shown at once
 * and uploaded through the presenter. The Next button validates every field, copies the values
 * into the shared user object and calls presenter.cadastrarUser. The presenter then reports back
 * through callbacks such as sucessCadastro, showAccountKit and showProgress, and both success
 * paths finish the activity with RESULT_OK.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.thetechnocafe.gurleensethi.liteutils.ValidationError
import com.thetechnocafe.gurleensethi.liteutils.validator
import java.io.File
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_cadastro_passo_um.*
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ValidacaoUtil

class CadastroActivity : BaseActivity(), CadastroContract.UserView {
    /**
     * Request code for the phone-number screen. onActivityResult also receives photo-picker
     * results; EasyImage handles those, and only this code plus RESULT_OK ends the sign-up.
     */
    private val APP_REQUEST_CODE = 652
    // set when the user signed up through a social account, so no password fields are shown
    private var hideSenha = false
    /**
     * Assigned in onCreate before any listener can fire. The Next button overwrites its fields
     * with the form values before each cadastrarUser call.
     */
    lateinit var user: CadastroUsuarioRequest
    private lateinit var uiUtil: UIUtil

    /**
     * Built lazily on first access, which is the setUserInicial call in onCreate. ApiClient is
     * initialized with this activity before the presenter receives it, and the activity is passed
     * as two of the presenter's arguments.
     */
    private val presenter: CadastroContract.UserActionsListener<CadastroContract.UserView> by lazy {
        val apiClient = ApiClient()
        apiClient.init(this)
        CadastroPresenter(this, this, apiClient)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cadastro_passo_um)
        // Must run before any Nammu.askForPermission call. Grant results reach Nammu through
        // onRequestPermissionsResult.
        Nammu.init(this)
        uiUtil = UIUtil(this)
        // The "extra" key carries a serializable request when the caller already has user data;
        // without it the form starts from an empty request.
        if (intent.hasExtra("extra")) {
            this.user = intent.getSerializableExtra("extra") as CadastroUsuarioRequest
        } else {
            this.user = CadastroUsuarioRequest()
        }
        // The presenter gets the user before initViews wires the listeners.
        presenter.setUserInicial(this.user)
        initViews()
    }

    private fun initViews() {
        val toolbar: Toolbar = findViewById(R.id.toolbar_cadastro)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Today's date is the picker's starting selection.
        val c: Calendar = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)
        // Stops the keyboard from opening when the field gains focus, so focus only opens the date
        // dialog.
        edit_data.editText.showSoftInputOnFocus=false
        val dp = DatePickerDialog(
            this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                edit_data.editText.setText("${day.toString().padStart(2,'0')}/${(month+1).toString().padStart(2,'0')}/$year")
                // Clearing focus lets the next tap refocus the field and reopen the dialog through
                // the focus listener.
                edit_data.error = null
                edit_data.editText.clearFocus()
            }, mYear, mMonth, mDay)


        // Cancelling also clears focus, for the same reopen-on-tap reason.
        dp.setOnCancelListener {
            edit_data.editText.clearFocus()
        }

        dp.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // A tap on an unfocused field fires the focus listener, and a tap on a focused field fires
        // only this click listener, so both open the dialog. The negative button is relabelled
        // after show() because the dialog's buttons only exist once it has been created.
        edit_data.editText.setOnClickListener {
            dp.show()
            dp.getButton(DatePickerDialog.BUTTON_NEGATIVE).text = "Cancelar"
        }

        edit_data.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                dp.show()
                dp.getButton(DatePickerDialog.BUTTON_NEGATIVE).text = "Cancelar"

            }
        }


        // Moves focus to the surname field; returning false leaves the default IME handling in
        // place.
        edit_nome.editText.setOnEditorActionListener { v, actionId, event ->
            edit_sobre_nome.editText.requestFocus()
            return@setOnEditorActionListener false
        }

        bt_proximo.setOnClickListener {
            // Fields are copied only after all validation passes. The password fields are copied
            // even when hidden, and the CPF is stored without its mask.
            if (validarCampos()) {
                user.email = edit_email.text
                user.nome = edit_nome.text
                user.confirmaSenha = edit_confirme_senha.text
                user.senha = edit_senha.text
                user.dataNascimento = edit_data.text
                user.cpf = uiUtil.unmaskString(edit_cpf.text)
                user.sobreNome = edit_sobre_nome.text
                presenter.cadastrarUser(user)
            }
        }

        iv_perfil.setOnClickListener { openChoseImage() }
        fab_editar_foto.setOnClickListener { openChoseImage() }
    }

    /**
     * Requires both CAMERA and READ_EXTERNAL_STORAGE. If either one is missing, it requests both
     * through Nammu and opens the chooser only on grant; a refusal does nothing. The trailing 0 is
     * the type value EasyImage passes back to the pick callbacks.
     */
    private fun openChoseImage() {
        val cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val readExternalPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)

        if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED && readExternalPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openChooserWithGallery(
                this,
                "Escolha a origem",
                0
            )
        } else {
            Nammu.askForPermission(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                object : PermissionCallback {
                    override fun permissionGranted() {
                        EasyImage.openChooserWithGallery(
                            this@CadastroActivity,
                            "Escolha a origem",
                            0
                        )
                    }

                    override fun permissionRefused() {
                    }
                })
        }

    }

    /**
     * Prefills email, name and surname, and shows the stored photo path when there is one. A
     * non-empty Facebook id, Google user id or Google token sets hideSenha, which hides both
     * password fields and skips their checks in validarCampos.
     */
    override fun showDadosUser(usuario: CadastroUsuarioRequest) {
        edit_email.setText(usuario.email!!)
        edit_nome.setText(usuario.nome.toString())
        edit_sobre_nome.setText(usuario.sobreNome.toString())
        if (usuario.foto != null) {
            UIUtil(this).showImageFromPath(iv_perfil, usuario.foto)
        }

        if (!usuario.facebookId.isNullOrEmpty() || !usuario.googleUserId.isNullOrEmpty() || !usuario.googleToken.isNullOrEmpty()) {
            hideSenha = true
            edit_senha.visibility = View.GONE
            edit_confirme_senha.visibility = View.GONE
        }

    }

    /**
     * Delegates to the BaseActivity method sendIdTorroMex.
     */
    override fun sendIdToTorromex() {
        sendIdTorroMex()
    }

    /**
     * Each check runs on its own and only sets erro, so every failing field shows its error and
     * shakes in one pass instead of stopping at the first failure. For example, an empty name
     * alone makes the method return false, and only the name field shows "obrigatório".
     */
    private fun validarCampos(): Boolean {
        var erro = false

        // As the first check, this assignment sets the starting value of erro; every later check
        // can only set it to true.
        erro = !validator(edit_nome.editText)
            .nonEmpty()
            .addErrorCallback {
                if (it == ValidationError.NON_EMPTY) {
                    edit_nome.error = "obrigatório"
                    YoYo.with(Techniques.Shake).duration(700).playOn(edit_nome)
                }
            }
            .validate()

        if (!validator(edit_sobre_nome.editText)
                .nonEmpty()
                .addErrorCallback {
                    if (it == ValidationError.NON_EMPTY) {
                        edit_sobre_nome.error = "obrigatório"
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_sobre_nome)
                    }
                }
                .validate()
        ){
            erro = true
        }

        // The email field is checked only with the email() rule.
        if (!validator(edit_email.editText)
                .email()
                .addErrorCallback {
                    if (it == ValidationError.EMAIL) {
                        edit_email.error = "E-mail inválido"
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_email)
                    }
                }
                .validate()
        ) {
            erro = true
        }

        if (!validator(edit_data.editText)
                .nonEmpty()
                .minimumLength(10)
                .addErrorCallback {
                    when (it) {
                        ValidationError.NON_EMPTY -> {
                            edit_data.error = "obrigatório"
                            YoYo.with(Techniques.Shake).duration(700).playOn(edit_data)
                        }
                        ValidationError.MINIMUM_LENGTH -> {
                            edit_data.error = "dd/mm/yyyy"
                            YoYo.with(Techniques.Shake).duration(700).playOn(edit_data)
                        }
                    }
                }
                .validate()
        ) {
            erro = true
        }

        // The CPF check receives the EditText itself; a failure is marked by hand here.
        if (!ValidacaoUtil.isValidCpf(edit_cpf.editText,this)) {
            edit_cpf.error="cpf inválido"
            YoYo.with(Techniques.Shake).duration(700).playOn(edit_cpf)
            erro = true
        }

        // Password rules apply only when the fields are visible. Each field needs at least 6
        // characters.
        if (!hideSenha) {
            if (!validator(edit_senha.editText)
                    .nonEmpty()
                    .minimumLength(6)
                    .addErrorCallback {
                        when (it) {
                            ValidationError.NON_EMPTY -> {
                                edit_senha.error = "obrigatório"
                                YoYo.with(Techniques.Shake).duration(700).playOn(edit_senha)
                            }
                            ValidationError.MINIMUM_LENGTH -> {
                                edit_senha.error = "mínimo 6 dígitos"
                                YoYo.with(Techniques.Shake).duration(700).playOn(edit_senha)
                            }
                        }
                    }
                    .validate()
            ) {
                erro = true
            }

            if (!validator(edit_confirme_senha.editText)
                    .nonEmpty()
                    .minimumLength(6)
                    .addErrorCallback {
                        when (it) {
                            ValidationError.NON_EMPTY -> {
                                edit_confirme_senha.error = "obrigatório"
                                YoYo.with(Techniques.Shake).duration(700).playOn(edit_confirme_senha)
                            }
                            ValidationError.MINIMUM_LENGTH -> {
                                edit_confirme_senha.error = "mínimo 6 dígitos"
                                YoYo.with(Techniques.Shake).duration(700).playOn(edit_confirme_senha)
                            }
                        }
                    }
                    .validate()
            ) {
                erro = true
            }
            // A mismatch marks only the password field and plays no shake animation.
            if(edit_senha.text != edit_confirme_senha.text){
                edit_senha.error="senha não confere"
                erro = true
            }


        }
        return !erro
    }

    /**
     * The success flag picks the sucesso colour with the check icon, otherwise the erro colour
     * with iconex.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) showSneakBarTop(main_cadastro, msg, R.color.sucesso, R.drawable.icn_check_white)
        else showSneakBarTop(main_cadastro, msg, R.color.erro, R.drawable.iconex)
    }

    /**
     * Logs the method to analytics as a success, then opens the phone-number screen for a result
     * under APP_REQUEST_CODE.
     */
    override fun showAccountKit(method: String) {
        logAnalytics_login(method, true)

        val intent = Intent(this, NumeroTelefoneActivity::class.java)
        startActivityForResult(intent, APP_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is required for Nammu's PermissionCallback to fire.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow goes through onBackPressed, so it also returns RESULT_CANCELED.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to EasyImage first, and it reacts only to its own picker
        // requests.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                System.out.print("erro")
            }

            // Only the first picked file is used: it is displayed and then passed to
            // presenter.uploadImage.
            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource?, type: Int) {
                UIUtil(this@CadastroActivity).showImageFromFile(iv_perfil, imageFiles.first())
                presenter.uploadImage(imageFiles.first())
            }
        })
        // A successful phone-number step sends pending addresses and closes with RESULT_OK.
        if (requestCode == APP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            enviarEnderecosPendentes()
            setResult(Activity.RESULT_OK)
            finish()

        }
    }

    /**
     * setResult comes before finish so the caller gets RESULT_OK. finish() does not stop this
     * method, so enviarEnderecosPendentes still runs afterwards.
     */
    override fun sucessCadastro() {
        setResult(Activity.RESULT_OK, intent)
        finish()
        enviarEnderecosPendentes()
    }

    override fun onBackPressed() {
        // Returns the launching intent together with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The presenter is told first, while the activity is still intact.
        presenter.onDestroy()
        super.onDestroy()
        finish()
    }

    override fun showProgress(show: Boolean) {
        // true starts the loading animation on animation_view, and false ends it.
        if (show) initLoadingExplosao(animation_view) else addFinishLoading(animation_view)
    }


}
