/*
 * Stores ticket users through the DAO. The data map is saved as Gson JSON, and the icon is saved
 * as a PNG under an avatars folder in fileDir, with the row keeping only a hasIcon flag. Saving
 * upserts the row and then writes the image under the id the DAO returned; reading maps rows back
 * and loads the PNG only when the flag is set. Deleting removes the row, then the user's
 * favorites, then the image file. Each file helper first creates the folder if it is missing.
 */
package de.rendavia.mticket.model.ticketuser

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.gson.reflect.TypeToken

import de.rendavia.mticket.buyticket.favorite.FavoriteRepository
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.common.LogCat

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.reflect.Type

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TicketUserRepositoryImpl @Inject constructor(
    private val fileDir: File,
    private val ticketUserDao: TicketUserDao,
    private val favoriteRepository: FavoriteRepository,
) : TicketUserRepository {

    private val avatarPath = "avatars${File.separator}"
    private val hashMapTypeToken: Type = object : TypeToken<HashMap<String, String>>() {}.type
    private val classTag = "TicketUserRepositoryImpl"

    override suspend fun insertOrUpdate(user: TicketUser) {
        // The avatar file is named from the id returned by upsert, not from user.id, so it matches
        // the stored row.
        val id = ticketUserDao.upsert(user.toEntity())
        // A null icon writes nothing, and any older file is left on disk; it is not read again
        // because hasIcon is now false.
        saveBitmapToStorage(id, user.decodedIcon)
    }

    override fun getAll(): Flow<List<TicketUser>> {
        return ticketUserDao.getAll().map { dbResult ->
            dbResult.map { it.toModel() }
        }
    }

    override suspend fun get(id: Long): TicketUser? {
        return ticketUserDao.get(id)?.toModel()
    }

    override suspend fun getByData(data: HashMap<String, String>): TicketUser? {
        // Strips the outer braces of the JSON object, so {"name":"x"} becomes "name":"x", and {}
        // becomes an empty string.
        val json = GsonUtils.getGson().toJson(data).run {
            substring(1, length - 1)
        }
        return ticketUserDao.getByData(json)?.toModel()
    }

    override suspend fun delete(user: TicketUser) {
        ticketUserDao.delete(user.id)
        favoriteRepository.deleteFavoriteWithTicketUserId(user.id)
        deleteImageFromStorage(user.id)
    }

    private fun TicketUser.toEntity(): TicketUserEntity {
        return TicketUserEntity(
            id = this.id,
            data = GsonUtils.getGson().toJson(this.data),
            hasIcon = this.decodedIcon != null,
        )
    }

    private fun TicketUserEntity.toModel(): TicketUser {
        return TicketUser(
            id = this.id,
            data = GsonUtils.getGson().fromJson(this.data, hashMapTypeToken) ?: emptyMap(),
            decodedIcon = when {
                // This can still be null if the file is missing or cannot be decoded.
                this.hasIcon -> loadBitmapFromStorage(this.id)
                else -> null
            },
        )
    }

    private fun loadBitmapFromStorage(userId: Long): Bitmap? {
        folderGuard()
        return try {
            FileInputStream(getAvatarDirectory() + "Avatar" + userId + ".png").use {
                BitmapFactory.decodeStream(it)
            }
        } catch (ex: FileNotFoundException) {
            LogCat.stackTrace(classTag, ex)
            null
        }
    }

    private fun saveBitmapToStorage(userId: Long, storeBitmap: Bitmap?): Boolean {
        folderGuard()
        try {
            // With a null bitmap, run is skipped and the method falls through to return false; the
            // return true inside leaves the whole method.
            storeBitmap?.run {
                FileOutputStream(getAvatarDirectory() + "Avatar" + userId + ".png").use { out ->
                    compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                return true
            }
        } catch (t: Throwable) {
            LogCat.stackTrace(classTag, t)
        }
        return false
    }

    private fun deleteImageFromStorage(userId: Long) {
        folderGuard()
        // list() returns null when the directory can't be read, and "== true" treats that as no
        // file.
        if (File(getAvatarDirectory()).list()?.contains("Avatar$userId" + ".png") == true) {
            File(getAvatarDirectory() + "Avatar" + userId + ".png").delete()
        }
    }

    /**
     * Ends with a separator, so names append directly, e.g. <fileDir>/avatars/Avatar7.png.
     */
    private fun getAvatarDirectory() = fileDir.absolutePath + File.separator + avatarPath

    private fun folderGuard() {
        val file = File(getAvatarDirectory())

        if (!file.exists()) {
            file.mkdirs()
        }
    }
}
