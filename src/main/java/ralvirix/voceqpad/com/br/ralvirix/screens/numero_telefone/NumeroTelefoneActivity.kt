/*
 * Screen where the user picks a country code and types a phone number, then submits it to get a
 * verification code. The CountryCodePicker checks the number as it is typed and enables the OK
 * button only while it is valid. A click builds a compact number string and passes it to the
 * presenter, which calls back showProgress, showSenakBarTop or one of the two showVerificarCodigo
 * methods. Either verification screen is started for a result, and a RESULT_OK from it is passed
 * up so this screen closes too.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView
import com.hbb20.CountryCodePicker

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo.VerificacaoCodigoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo_whats.VerificacaoCodigoWhatsActivity

class NumeroTelefoneActivity : BaseActivity(),CountryCodePicker.OnCountryChangeListener, NumeroTelefoneContract.UserView{

    /**
     * Built on first access, which is the first OK click, with an ApiClient initialised against
     * this activity.
     */
    private val presenter: NumeroTelefoneContract.UserActionsListener<NumeroTelefoneContract.UserView> by lazy {
        val apiClient = ApiClient()
        apiClient.init(this)
        NumeroTelefonePresenter(this,this, apiClient)
    }

    /**
     * One request code serves both verification screens, so onActivityResult handles a result from
     * either the same way.
     */
    private val APP_REQUEST_CODE = 652

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_numero_telefone)


        val toolbarNumber = findViewById<Toolbar>(R.id.toolbar_number);
        setSupportActionBar(toolbarNumber);

        supportActionBar?.setTitle("");
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The button starts disabled until the picker reports a valid number.
        habilitarBotao(false)

        setupCCP()
        setup()
    }

    private fun habilitarBotao(enabled: Boolean) {
        // A disabled button is also drawn at half opacity.
        findViewById<Button>(R.id.button_ok).alpha= if (enabled) 1.0f else 0.5f
        findViewById<Button>(R.id.button_ok).isEnabled= enabled
    }

    private fun setupCCP() {
        findViewById<CountryCodePicker>(R.id.country_code_picker).setOnCountryChangeListener(this)
        // Registering the EditText lets the picker check the typed digits against the selected
        // country and fire the validity listener below.
        findViewById<CountryCodePicker>(R.id.country_code_picker).registerCarrierNumberEditText(findViewById(R.id.text_number))
        findViewById<CountryCodePicker>(R.id.country_code_picker).setPhoneNumberValidityChangeListener {
            if(it){
                habilitarBotao(true)
            }else{
                habilitarBotao(false)
            }
        }
    }

    private fun setup() {
        findViewById<Button>(R.id.button_ok).setOnClickListener {
            verificarCodigo()
        }
    }

    override fun onCountrySelected() {
        var code = findViewById<CountryCodePicker>(R.id.country_code_picker).selectedCountryCode
    }

    private fun verificarCodigo(){
        var tel = "+"+findViewById<CountryCodePicker>(R.id.country_code_picker).selectedCountryCode + findViewById<EditText>(R.id.text_number).text
        // Spaces and hyphens are stripped before sending; for example code 55 with text "11
        // 98765-4321" gives "+5511987654321".
        tel=tel.replace(" ","").replace("-","")
        presenter.enviarTelefone(tel)
    }

    override fun showVerificarCodigo() {
        // Unlike the submitted value, the number passed on keeps a space after the country code
        // and the field text as typed, e.g. "+55 11 98765-4321".
        var tel = "+"+findViewById<CountryCodePicker>(R.id.country_code_picker).selectedCountryCode +" "+findViewById<EditText>(R.id.text_number).text
        val i = Intent(this, VerificacaoCodigoActivity::class.java)
        i.putExtra("TELEFONE" ,tel)
        startActivityForResult(i, APP_REQUEST_CODE);
    }

    override fun showVerificarCodigoWhats() {
        var tel = "+"+findViewById<CountryCodePicker>(R.id.country_code_picker).selectedCountryCode +" "+findViewById<EditText>(R.id.text_number).text
        val i = Intent(this, VerificacaoCodigoWhatsActivity::class.java)
        i.putExtra("TELEFONE" ,tel)
        startActivityForResult(i, APP_REQUEST_CODE);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if(sucess){
            showSneakBarTop(findViewById<RelativeLayout>(R.id.main_telefone),msg,R.color.sucesso,R.drawable.icn_check_white)
        }else{
            showSneakBarTop(findViewById<RelativeLayout>(R.id.main_telefone),msg,R.color.erro,R.drawable.iconex)
        }
    }

    override fun showProgress(show: Boolean) {
        if(show){
            initLoadingExplosao(findViewById<LottieAnimationView>(R.id.animation_view))
        }else{
            addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from a verification screen is forwarded; any other result
        // leaves the user here to try again.
        if (requestCode == APP_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
