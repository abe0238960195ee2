/*
 * Shows a welcome screen for one establishment passed in the launching Intent, loading its logo
 * and company images and offering a button that opens the product QR code screen for it.
 * startIntent packs the Estabelecimento as a serializable extra under the ESTABELECIMENTO key, and
 * the lazy property reads it back on first use. onCreate builds the layout and drawer before setup
 * wires the views. onResume reloads the signed-in user and refreshes the drawer each time the
 * screen comes back to the front.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurante_checkin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.circularimageview.CircularImageView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.screens.base.NavigationBaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class RestauranteCheckinActivity : NavigationBaseActivity() {

    private var user: CadastroUsuarioRequest? = null
    /**
     * Read lazily because the intent is only usable once the activity exists; a missing extra, or
     * one of another type, gives null through the safe cast.
     */
    private val estabelecimento by lazy {
        intent.getSerializableExtra(ESTABELECIMENTO) as? Estabelecimento
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurante_checkin)
        initDrawer(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.text_titulo).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.view_logo).visibility = View.VISIBLE
        setup()
    }

    override fun onResume() {
        super.onResume()
        user = AutenticacaoHelper.obterUsuario(this)
        refreshDrawer()
    }

    private fun setup() {
        val uiUtil = UIUtil(this)
        val context: Context = this
        // When the context check fails, only the image loads are skipped; the welcome text and the
        // button are still set up below.
        if (uiUtil.contextIsAvailable(context)) {
            Glide.with(this)
                .load(estabelecimento?.imagem?.logo)
                .apply(RequestOptions().fitCenter())
                .into(findViewById<CircularImageView>(R.id.img_logo))

            Glide.with(this)
                .load(estabelecimento?.imagem?.empresa)
                .apply(RequestOptions().fitCenter())
                .into(findViewById<ImageView>(R.id.img_empresa))
        }
        // The name comes straight from the extra; with no establishment the interpolation prints
        // the text "null".
        findViewById<TextView>(R.id.text_nome).text = "Bem-Vindo à ${estabelecimento?.nome}!"
        findViewById<Button>(R.id.bt_comprar).setOnClickListener {
            // Needs the establishment extra to be present, which startIntent always supplies.
            startActivity(QRCodeProdutoActivity.startIntent(this, estabelecimento!!))
        }
    }

    companion object {

        const val ESTABELECIMENTO = "ESTABELECIMENTO"

        fun startIntent(context: Context, estabelecimento: Estabelecimento): Intent {
            return Intent(context, RestauranteCheckinActivity::class.java).apply {
                putExtra(ESTABELECIMENTO, estabelecimento)
            }
        }

    }
}
