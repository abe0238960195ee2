/*
 * Runs the login screen: email and password in a bottom sheet, Facebook, or Google, with each set
 * of collected credentials passed to a presenter that does the remote work. onCreate reads
 * optional logout flags from the launching intent, wires the views and both social clients, and
 * then signs out of any flagged provider. Results come back through the LoginContract.UserView
 * callbacks: progress, top snackbars, a jump to registration, and finishScreen, which picks the
 * next screen from the stored user record. Screen results all return through onActivityResult,
 * which routes them by request code.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.DialogPlusBuilder
import com.orhanobut.dialogplus.ViewHolder
import com.thetechnocafe.gurleensethi.liteutils.ValidationError
import com.thetechnocafe.gurleensethi.liteutils.validator
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro.CadastroActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro.CompletarCadastro.CompletarCadastroActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.views.CustomEditText

class LoginActivity : BaseActivity(), LoginContract.UserView {


    /**
     * Request codes for the three screens started for a result; onActivityResult needs them
     * distinct, and any code matching none of its branches is passed to the Facebook callback
     * manager.
     */
    private val REGISTER_CODE_REQUEST: Int = 650
    private val APP_REQUEST_CODE = 652
    private val RC_SIGN_IN = 1000
    /**
     * Assigned in confLoginFacebook during onCreate; the fallback branch of onActivityResult reads
     * it, so it must be set before any result arrives.
     */
    private lateinit var callbackManager: CallbackManager
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Holds the email login sheet so onBackPressed and closeProgress can reach it; replaced each
     * time showDialogEntrar runs.
     */
    private var dialogPlus: DialogPlus? = null
    /**
     * Set only in esqueciSenha, so passwordChangeLabel must not run before a forgot-password
     * submit has captured it.
     */
    private lateinit var labelText: TextView
    private var textviewRecuperarSenha: TextView? = null
    /**
     * Both flags come from intent extras in onCreate and are acted on once by verificarSeDeslogar.
     */
    private var logoutFacebook: Boolean = false
    private var logoutGoogle: Boolean = false
    /**
     * Created lazily on first access, after the ApiClient has been initialised with this activity;
     * the activity is passed to the presenter twice along with that client.
     */
    private val presenter: LoginContract.UserActionsListener<LoginContract.UserView> by lazy {
        val apiClient = ApiClient()
        apiClient.init(this)
        LoginPresenter(this, this, apiClient)
    }

    companion object {
        /**
         * Intent extra keys read in onCreate; a caller sets either to true to have that provider
         * signed out when this screen opens.
         */
        val LOGOUT_GOOGLE = "LOGOUT_GOOGLE"
        val LOGOUT_FACEBOOK = "LOGOUT_FACEBOOK"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Only read when extras exist, and missing keys default to false, so the non-null
        // assertions follow from this outer check.
        if (intent.extras != null) {
            logoutGoogle = intent?.extras?.getBoolean(LOGOUT_GOOGLE, false)!!
            logoutFacebook = intent?.extras?.getBoolean(LOGOUT_FACEBOOK, false)!!
        }

        initViews()
        confLoginGoogle()
        confLoginFacebook()
        // Must come after confLoginGoogle, because the Google sign-out uses the client that method
        // creates.
        verificarSeDeslogar()
    }

    private fun initViews() {

        findViewById<TextView>(R.id.bt_termo).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://institucional.example/termoscondicoes.html")))
        }

        // Both close controls, like the back key with no sheet showing, return RESULT_OK with the
        // launching intent carrying btnFechar set to true, then finish.
        findViewById<ImageButton>(R.id.imageview_fechar).setOnClickListener {
            intent.putExtra("btnFechar", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<ImageView>(R.id.imgview_fechar).setOnClickListener {
            intent.putExtra("btnFechar", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<Button>(R.id.bt_entrar_email).setOnClickListener {
            showDialogEntrar()
        }
    }

    private fun confLoginFacebook() {
        callbackManager = CallbackManager.Factory.create()

        // The callback is registered on every tap before logInWithReadPermissions; the SDK reports
        // the outcome through callbackManager, which onActivityResult feeds.
        findViewById<Button>(R.id.bt_entrar_facebook).setOnClickListener {
            val manager = LoginManager.getInstance()
            manager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    showProgress(true)
                    // After a successful login the profile is fetched with a Graph "me" request
                    // using the new access token; loginFace runs only when a current Profile is
                    // available.
                    val request: GraphRequest = GraphRequest.newMeRequest(
                        result.accessToken
                    ) { `object`, response ->
                        val currentProfile: Profile? = Profile.getCurrentProfile()
                        if (currentProfile != null) {

                            // Email falls back to an empty string when the response is null or has
                            // no email field.
                            val email = if (`object`!=null && `object`.has("email"))
                                `object`.getString("email") else ""

                            loginFace(
                                CadastroUsuarioRequest(
                                    sobreNome = currentProfile.lastName ?: "",
                                    email = email,
                                    nome = currentProfile.firstName ?: "",
                                    facebookId = currentProfile.id,
                                    tokenFace = result.accessToken.token,
                                    foto = currentProfile.getProfilePictureUri(300, 300).toString()
                                ))
                        }
                    }
                    // The fields parameter limits the Graph response to id, names and email, the
                    // last being read in the callback above.
                    val parameters = Bundle()
                    parameters.putString("fields", "id, first_name, last_name, email")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                    Log.d("FacebookCancel", "Cancel")
                }

                override fun onError(error: FacebookException) {
                    val message = error.message
                    if (message != null)
                        Log.d("FacebookException", message)
                }
            })
            // Asks for the public_profile and email read permissions that the Graph request
            // depends on.
            manager.logInWithReadPermissions(this, arrayListOf("public_profile", "email"))
        }
    }

    internal fun loginFace(cadastroUsuarioRequest: CadastroUsuarioRequest) {
        presenter.loginFacebook(cadastroUsuarioRequest)
    }

    private fun confLoginGoogle() {
        // DEFAULT_SIGN_IN plus requestEmail makes the account email available; handleSignInResult
        // reads it from the account this client returns.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        findViewById<Button>(R.id.bt_entrar_google).setOnClickListener {
            val signInIntent = mGoogleSignInClient?.signInIntent
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    override fun sendIdToTorromex() {
        sendIdTorroMex()
    }

    private fun verificarSeDeslogar() {
        if (logoutGoogle){
            // signOut runs asynchronously; the empty listener means the screen does not wait for
            // it.
            mGoogleSignInClient?.signOut()?.addOnCompleteListener(this) {}
        }
        if (logoutFacebook){
            LoginManager.getInstance()?.logOut()
        }
    }

    override fun goCadastroUsuario(cadastroUsuarioRequest: CadastroUsuarioRequest) {
        val intent = Intent(this, CadastroActivity::class.java)
        // The collected data goes to the registration screen as a Serializable under "extra"; its
        // result returns under REGISTER_CODE_REQUEST.
        intent.putExtra("extra", cadastroUsuarioRequest as Serializable)
        startActivityForResult(intent, REGISTER_CODE_REQUEST)
    }

    private fun showDialogEntrar() {
        val dialog: DialogPlusBuilder = DialogPlus.newDialog(this)
        dialog.setContentHolder(ViewHolder(R.layout.view_login))
        // The later setCancelable(true) replaces this before create, so the sheet ends up
        // cancelable.
        dialog.setCancelable(false)
        dialog.setGravity(Gravity.BOTTOM)
        dialog.setOnClickListener { dialog, view ->
            if (view.id == R.id.bt_esqueci_senha) {
                dialog.dismiss()
                // This sheet is dismissed first and the forgot-password sheet opened 500 ms later,
                // so the two bottom sheets are not shown together; the back button there reverses
                // this the same way.
                Handler().postDelayed({ showEsqueciSenhaDialog() }, 500)
            } else if (view.id == R.id.bt_cadastrar) {
                dialog.dismiss()
                startActivityForResult(Intent(this, CadastroActivity::class.java), REGISTER_CODE_REQUEST)
            } else if (view.id == R.id.bt_logar) {
                // The sheet stays open during login; closeProgress later finds its animation view
                // through dialogPlus.
                efetuarLogin(dialog.holderView, dialog)
            }
        }

        dialog.setCancelable(true)
        dialog.setContentHeight(
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)

        dialog.setOverlayBackgroundResource(android.R.color.transparent)
        // create builds the content views, so the editor listeners below can only be attached
        // after this call.
        dialogPlus = dialog.create()

        (dialogPlus?.findViewById(br.com.voceqpad.pokeyou.R.id.edit_email) as CustomEditText).editText.setOnEditorActionListener { v, actionId, event ->
            findViewById<CustomEditText>(br.com.voceqpad.pokeyou.R.id.edit_senha).requestFocus()
            // Moves focus to the password field; returning false still lets the default editor
            // action run.
            false
        }

        (dialogPlus?.findViewById(br.com.voceqpad.pokeyou.R.id.edit_senha) as CustomEditText).editText.setOnEditorActionListener { v, actionId, event ->
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The password field's action key hides the keyboard, and false again leaves the
            // default action in place.
            im.hideSoftInputFromWindow(v?.windowToken, 0)
            false
        }
        dialogPlus?.show()
    }

    override fun passwordChangeLabel() {
        // Writes into the label that esqueciSenha captured from the forgot-password sheet.
        labelText.text = "Enviamos uma nova senha para o seu email."
    }

    private fun efetuarLogin(view: View?, dialog: DialogPlus) {

        val edtEmail = view!!.findViewById<CustomEditText>(br.com.voceqpad.pokeyou.R.id.edit_email)
        val edtSenha = view.findViewById<CustomEditText>(br.com.voceqpad.pokeyou.R.id.edit_senha)

        // Both validators run before either result is checked, so an invalid email and an empty
        // password each show their error and shake at once.
        val isEmailValid =
            edtEmail.editText.validator().email().addErrorCallback {
                    if (it == ValidationError.EMAIL) {
                        edtEmail.setError("E-mail inválido")
                        YoYo.with(
                            Techniques.Shake
                        ).duration(700).playOn(edtEmail)
                    }
                }
                .validate()

        val isPasswordValid = edtSenha.editText.validator().nonEmpty()
            .addErrorCallback {
                if (it == ValidationError.NON_EMPTY) {
                    edtSenha.setError("Senha inválida")
                    YoYo.with(
                        Techniques.Shake
                    ).duration(700).playOn(edtSenha)
                }
            }
            .validate()

        // Login starts only when both checks pass, beginning the loading animation inside the
        // sheet before calling the presenter.
        if (isPasswordValid and isEmailValid) {
            initLoadingExplosao(view.findViewById(br.com.voceqpad.pokeyou.R.id.animation_view))
            presenter.login(edtEmail.editText.text.toString(), edtSenha.editText.text.toString())
        }
    }

    private fun showEsqueciSenhaDialog() {
        val dialog = DialogPlus.newDialog(this)
        dialog.setContentHolder(ViewHolder(R.layout.view_esqueci_senha))
        dialog.setCancelable(false)
        dialog.setGravity(Gravity.BOTTOM)

        dialog.setOnClickListener { dialog, view ->
            if (view.id == R.id.bt_voltar) {
                dialog.dismiss()
                Handler().postDelayed({ showDialogEntrar() }, 500)
            } else if (view.id == R.id.bt_enviar) {
                esqueciSenha(dialog.holderView, dialog)
            }
        }

        dialog.setCancelable(true)
        dialog.setContentHeight(
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setOverlayBackgroundResource(android.R.color.transparent)
        dialog.create().show()
    }

    private fun esqueciSenha(holderView: View?, dialog: DialogPlus) {
        val edtEmail = holderView!!.findViewById<CustomEditText>(br.com.voceqpad.pokeyou.R.id.edit_email)
        // Both text views are captured from the current forgot-password sheet so the presenter
        // callbacks passwordChangeLabel and showMsgRecuperarSenhaSucesso can update it later.
        labelText = holderView.findViewById<TextView>(R.id.text_newpass)
        textviewRecuperarSenha = holderView.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_descricao)

        var isEmailValid = false
        isEmailValid =
            edtEmail.editText.validator().email()
                .addErrorCallback {
                    if (it == ValidationError.EMAIL) {
                        edtEmail.setError("E-mail inválido")
                        YoYo.with(
                            Techniques.Shake
                        ).duration(700).playOn(edtEmail)
                    }
                    isEmailValid = false
                }
                .validate()

        // Only an address that passed the email check is sent to the presenter's password
        // recovery.
        if (isEmailValid) {
            presenter.recuperarSenha(edtEmail.editText.text.toString())
        }
    }

    override fun closeProgress() {
        // Stops the loading animation inside the email login sheet, unlike showProgress, which
        // drives the one in the main layout.
        val animationView = dialogPlus?.findViewById(br.com.voceqpad.pokeyou.R.id.animation_view) as LottieAnimationView
        addFinishLoading(animationView)
    }

    override fun showMsgRecuperarSenhaSucesso() {
        textviewRecuperarSenha?.text = "Enviamos uma nova senha para \no seu e-mail."
    }

    /**
     * Success shows the check icon on the success color, and anything else the error color and
     * icon, both anchored to the main_login layout.
     */
    override fun showSenakBarTop(msg : String, sucess : Boolean) {
        if (sucess) {
            showSneakBarTop(findViewById<View>(R.id.main_login) as RelativeLayout,
                msg, R.color.sucesso, R.drawable.icn_check_white)
        } else {
            showSneakBarTop(findViewById<View>(R.id.main_login) as RelativeLayout,
                msg, R.color.erro, R.drawable.iconex)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A Google result other than RESULT_OK fails this test, matches neither of the next two
        // codes, and so reaches the Facebook callback manager.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else if (requestCode == REGISTER_CODE_REQUEST) {
            // A successful registration also closes this screen; any other registration result
            // leaves it open.
            if (resultCode == Activity.RESULT_OK) {
                finish()
                return
            }
        } else if (requestCode == APP_REQUEST_CODE) {
            // The phone-number screen closes this one whatever result it returns.
            finish()
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleSignInResult(task: Task<GoogleSignInAccount>?) {
        // getResult throws ApiException for a failed sign-in, and nothing here catches it.
        val signInAccount = task?.getResult(
            ApiException::class.java
        )
        if (signInAccount != null) {
            // Google account fields fill the same request type the Facebook path uses, with
            // Google's token and user id in place of the Facebook ones.
            val request: CadastroUsuarioRequest = CadastroUsuarioRequest(
                sobreNome = signInAccount.familyName,
                email = signInAccount.email!!,
                nome = signInAccount.givenName,
                googleToken = signInAccount.idToken,
                googleUserId = signInAccount.id,
                foto = signInAccount.photoUrl?.toString()
            )
            presenter.loginGoogle(request)
        }
    }

    /**
     * Opens the phone-number screen under APP_REQUEST_CODE, whose return makes onActivityResult
     * finish this screen.
     */
    fun showAccountKit() {
        val intent = Intent(this, NumeroTelefoneActivity::class.java)
        startActivityForResult(intent, APP_REQUEST_CODE)
    }

    /**
     * Both branches use the main layout's animation view, starting the loading animation or ending
     * it.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            val animationView = findViewById<LottieAnimationView>(R.id.animation_view)
            initLoadingExplosao(animationView)
        } else {
            val animationView = findViewById<LottieAnimationView>(R.id.animation_view)
            addFinishLoading(animationView)
        }
    }

    /**
     * Pending addresses are sent first in every case, then the stored user decides: atualizarDados
     * leads to completing the profile, otherwise statusCadastro 2 leads to the phone-number
     * screen, and anything else logs the login with its method and finishes. For example,
     * atualizarDados false and statusCadastro 2 opens the phone-number screen.
     */
    override fun finishScreen(method: String) {
        val cliente = AutenticacaoHelper.obterUsuarioCadastro(this)
        enviarEnderecosPendentes()
        if (cliente.atualizarDados) {
            goCompletarCadastro()
        } else if (cliente != null && cliente.statusCadastro == 2) {
            showAccountKit()
        } else {
            logAnalytics_login(method, false)
            finish()
        }
    }

    override fun onDestroy() {
        // The presenter is released before super.onDestroy; since it is lazy, this line creates it
        // if nothing used it earlier.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes the email sheet if it is showing; only otherwise does it return the
        // close result as the close buttons do.
        if (dialogPlus != null && dialogPlus!!.isShowing) {
            dialogPlus?.dismiss()
        } else {
            intent.putExtra("btnFechar", true)
            setResult(Activity.RESULT_OK, intent)
            super.onBackPressed()
        }
    }

    /**
     * finish after starting the profile screen, so going back from it does not return to login.
     */
    private fun goCompletarCadastro() {
        val intent = Intent(this, CompletarCadastroActivity::class.java)
        startActivity(intent)
        finish()
    }
}
