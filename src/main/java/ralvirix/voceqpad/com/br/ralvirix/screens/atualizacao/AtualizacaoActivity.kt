/*
 * Shows the update screen, whose single button sends the user to this app's store listing, found
 * by its package name.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.atualizacao

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import ralvirix.voceqpad.com.br.ralvirix.R

class AtualizacaoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_atualizacao)

        val buttonAtualizar = findViewById<Button>(R.id.button_atualizar)
        // Opens the app's store page; without the store app, its web page.
        buttonAtualizar.setOnClickListener{
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: Exception) {
                // startActivity throws when no app handles the market scheme, and this catch then
                // opens the browser link.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }


    }
}
