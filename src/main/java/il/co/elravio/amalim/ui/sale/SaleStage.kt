/*
 * Stages SaleScreen switches on; back goes from Cart to Pick and from Pay to Cart.
 */
package il.co.elravio.amalim.ui.sale

enum class SaleStage { Pick, Cart, Pay, Done }
