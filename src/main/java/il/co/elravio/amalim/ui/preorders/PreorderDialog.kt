package il.co.elravio.amalim.ui.preorders

/** Which preorder dialog is open. */
enum class PreorderDialog { None, Deposit, Cancel }
