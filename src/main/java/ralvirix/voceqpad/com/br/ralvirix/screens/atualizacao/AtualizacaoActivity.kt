package ralvirix.voceqpad.com.br.ralvirix.screens.atualizacao

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import ralvirix.voceqpad.com.br.ralvirix.R

class AtualizacaoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_atualizacao)

        val buttonAtualizar = findViewById<Button>(R.id.button_atualizar)
        // Empty handler, so tapping the button does nothing.
        buttonAtualizar.setOnClickListener{
        }


    }
}
