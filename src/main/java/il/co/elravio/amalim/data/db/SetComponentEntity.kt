/*
 * Room row giving a component's quantity in a set; each set-component pair appears once.
 */
package il.co.elravio.amalim.data.db

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "set_components",
    primaryKeys = ["setId", "componentId"],
    indices = [Index("componentId")],
)
data class SetComponentEntity(
    val setId: String,
    val componentId: String,
    val qty: Int,
)
