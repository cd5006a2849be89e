package il.co.elravio.amalim.data.outbox

import androidx.room.withTransaction

import il.co.elravio.amalim.data.db.AmalimDatabase

/** Runs [block] inside a Room transaction on this database. */
suspend fun <T> AmalimDatabase.withTransactionCompat(block: suspend () -> T): T = withTransaction(block)
