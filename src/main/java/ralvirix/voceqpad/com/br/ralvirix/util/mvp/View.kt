package ralvirix.voceqpad.com.br.ralvirix.util.mvp

/**
 * MVP - view interface
 */
interface View
