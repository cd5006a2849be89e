package il.co.elravio.amalim.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A small key/value row. */
@Entity(tableName = "kv")
data class KvEntity(@PrimaryKey val key: String, val value: String)
