/*
 * Only sets its layout and reads no extras, so everything it shows comes from activity_manutencao.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.manutencao

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralvirix.voceqpad.com.br.ralvirix.R

/**
 * Shown when the chosen restaurant is in maintenance (StatusEstabelecimento.MANUTENCAO); back
 * returns to the list.
 */
class ManutencaoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manutencao)
    }
}
