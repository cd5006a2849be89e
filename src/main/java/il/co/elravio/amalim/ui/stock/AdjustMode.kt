/*
 * Selects the adjustment mode kept in AdjustForm.mode, which defaults to NewCount.
 */
package il.co.elravio.amalim.ui.stock

enum class AdjustMode { NewCount, Delta }
