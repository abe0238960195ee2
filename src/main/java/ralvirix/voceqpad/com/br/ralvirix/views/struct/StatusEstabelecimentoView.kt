/*
 * Maps each establishment status to the Android resources that display it: message text, optional
 * subtitle, icon, background color and status label.
 */
package ralvirix.voceqpad.com.br.ralvirix.views.struct

import ralvirix.voceqpad.com.br.ralvirix.R

enum class StatusEstabelecimentoView(val titulo: Int, val subTitulo: Int? = null, val icone: Int, val corFundo: Int, val status: Int) {
    /**
     * No entry sets a subtitle. This entry and FECHADO_TEMPORARIAMENTE share an icon and color and
     * differ only in their strings.
     */
    FECHADO(R.string.str_mensagem_fechado,subTitulo = null, icone = R.drawable.iconex,corFundo = R.color.erro, status = R.string.str_status_fechado),
    MANUTENCAO(R.string.str_mensagem_manutencao,subTitulo = null, icone = R.drawable.icn_manutencao,corFundo = R.color.manutencao, status = R.string.str_status_manutencao),
    SEM_COMUNICACAO(R.string.str_mensagem_sem_conexao,subTitulo = null, icone = R.drawable.icn_sem_conexao,corFundo = R.color.sem_conexao, status = R.string.str_status_sem_conexao),
    FECHADO_TEMPORARIAMENTE(R.string.str_mensagem_fechado_temporariamente, subTitulo = null, icone = R.drawable.iconex,corFundo = R.color.erro, status = R.string.str_status_fechado_temporariamente)
}
