package il.co.elravio.amalim.data.outbox

/** Drain phase plus the last observed error and the time of the last successful drain. */
data class DrainStatus(val phase: DrainPhase = DrainPhase.Idle, val lastError: String? = null, val lastOkAt: Long? = null)
