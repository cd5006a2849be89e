/*
 * Numbers and amounts set inside Hebrew text.
 */
package il.co.elravio.amalim.ui.components

/**
 * [text] wrapped in a left-to-right isolate (LRI … PDI), so a number, sign or percent keeps its
 * order inside right-to-left text.
 */
fun ltr(text: String): String = "\u2066$text\u2069"
