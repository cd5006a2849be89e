package il.co.elravio.amalim.data.outbox

/** Transient drain phase. */
enum class DrainPhase { Idle, Sending, Error }
