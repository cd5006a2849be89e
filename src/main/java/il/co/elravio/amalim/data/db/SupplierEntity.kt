package il.co.elravio.amalim.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Supplier reference: name + phone. */
@Entity(tableName = "suppliers")
data class SupplierEntity(
    @PrimaryKey val id: String,
    val name: String,
    val phone: String?,
    val isActive: Boolean,
)
