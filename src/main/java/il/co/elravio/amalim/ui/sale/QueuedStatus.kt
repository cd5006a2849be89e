/*
 * Three states an item can be in: pending, sent or failed.
 */
package il.co.elravio.amalim.ui.sale

enum class QueuedStatus { Pending, Sent, Failed }
