package il.co.elravio.amalim.ui.components

/** Color tone of a component such as [Banner]. */
enum class ButtonTone { Primary, Secondary, Success, Danger }
