package il.co.elravio.amalim.core

import java.security.SecureRandom

/**
 * ULID generator: 26-char Crockford-base32, time-sortable. Format: 10 chars
 * timestamp (48-bit ms) + 16 chars randomness (80-bit).
 *
 * **Monotonic**: when [next] is called with a time not after the last
 * timestamp, the last timestamp is reused and the 80-bit random is not
 * re-drawn but incremented, so ULIDs compare in generation order.
 */
object Ulid {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ" // Crockford base32, no I L O U
    private val random = SecureRandom()

    private val lock = Any()
    private var lastTimestamp: Long = -1L
    private val lastRandom = ByteArray(10)

    fun next(nowMillis: Long = System.currentTimeMillis()): String {
        val rand = ByteArray(10)
        val stamped = synchronized(lock) {
            // Reuses lastTimestamp, not nowMillis, so ids stay ordered even if the clock goes backwards.
            if (nowMillis <= lastTimestamp) {
                // Same/regressed millisecond → monotonic: increment the last
                // random as a 80-bit big-endian number instead of redrawing.
                var carry = true
                for (i in 9 downTo 0) {
                    val v = (lastRandom[i].toInt() and 0xff) + 1
                    lastRandom[i] = (v and 0xff).toByte()
                    if (v <= 0xff) { carry = false; break }
                }
                // Carry out of the top byte means all 80 bits wrapped to zero. The timestamp moves
                // one millisecond ahead of the real clock instead.
                if (carry) {
                    // 80-bit overflow — advance the clock and draw fresh.
                    lastTimestamp += 1
                    random.nextBytes(lastRandom)
                }
            } else {
                lastTimestamp = nowMillis
                random.nextBytes(lastRandom)
            }
            System.arraycopy(lastRandom, 0, rand, 0, 10)
            // Returns the stored timestamp, which can exceed nowMillis after an overflow or a
            // clock regression.
            lastTimestamp
        }
        val out = CharArray(26)
        // 10 chars × 5 bits = 48-bit timestamp, MSB first
        var t = stamped
        // 10 chars hold 50 bits, so the first char carries only the top 3 timestamp bits plus 2
        // zero bits when the timestamp fits in 48 bits.
        for (i in 9 downTo 0) { out[i] = ALPHABET[(t and 0x1F).toInt()]; t = t ushr 5 }
        // 16 chars of 5 bits = 80-bit randomness; bitCount tracks the
        // not-yet-consumed low bits of the accumulator.
        var bits = 0L
        var bitCount = 0
        var pos = 10
        for (b in rand) {
            // Bits above bitCount shift out harmlessly, because only the low bitCount bits are
            // ever read. 80 bits split into exactly 16 chars, leaving none over.
            bits = (bits shl 8) or (b.toLong() and 0xFF)
            bitCount += 8
            while (bitCount >= 5 && pos < 26) {
                out[pos++] = ALPHABET[((bits ushr (bitCount - 5)) and 0x1F).toInt()]
                bitCount -= 5
            }
        }
        return String(out)
    }

    /** Timestamp (ms) embedded in an existing ULID. */
    fun timestampOf(ulid: String): Long {
        // Only the length and the first 10 chars are checked. Lowercase or the random part are not
        // validated.
        require(ulid.length == 26) { "not a ULID" }
        var ts = 0L
        for (i in 0 until 10) {
            val idx = ALPHABET.indexOf(ulid[i])
            require(idx >= 0) { "not a ULID" }
            ts = (ts shl 5) or idx.toLong()
        }
        return ts
    }
}
