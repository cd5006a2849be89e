/*
 * Room row for one product, with a derived set flag and display label.
 */
package il.co.elravio.amalim.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: String,
    val kind: String,
    val name: String,
    val grade: String?,
    val price: Long,
    val cost: Long?,
    val isActive: Boolean,
    val sortOrder: Int,
) {
    val isSet: Boolean get() = kind == "set"
    /**
     * A null or blank grade shows the name alone; otherwise it shows "name · grade".
     */
    val displayName: String get() = if (grade.isNullOrBlank()) name else "$name · $grade"
}
