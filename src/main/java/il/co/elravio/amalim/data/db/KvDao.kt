package il.co.elravio.amalim.data.db

import androidx.room.Dao

/** Access to the kv table; nothing reads or writes it yet. */
@Dao
interface KvDao
