package il.co.elravio.amalim.core

/** Payment methods and the wire strings they are sent and received as. */
enum class PayMethod(val wire: String) {
    Cash("cash"),
    Card("card"),
    Bit("bit"),
    Check("check"),
    Credit("credit");

    companion object {
        /** The method whose wire string equals [value], or null. */
        fun fromWire(value: String?): PayMethod? = entries.firstOrNull { it.wire == value }
    }
}
