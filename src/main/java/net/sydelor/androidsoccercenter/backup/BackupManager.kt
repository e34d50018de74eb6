/*
 * Packs a team's data and stored files into a zip sent as a multipart upload, and restores a
 * downloaded zip into the local database under new ids. Export: generateFileParams writes
 * BackupData as JSON to data.dat in the team's folder under filesDir, zips that folder and wraps
 * the zip as a form part. Import: processFile saves the response body as restore.zip, unzips it
 * into a temp folder, then processDatabase reads data.dat and inserts team, players, matches,
 * attendees, goals and tactics in that order, mapping old ids to new ones. Dates travel as
 * formatted strings that export sets and import parses. Share codes with timestamps are kept as a
 * JSON list in AppPreference.
 */
package net.sydelor.androidsoccercenter.backup

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.google.gson.Gson

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import net.sydelor.androidsoccercenter.common.AppPreference
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.main.App

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

class BackupManager {
    companion object {
        /**
         * Shared instance used by callers; it is a var, so it can be reassigned.
         */
        var instance = BackupManager()
    }

    /**
     * Sent as a plain-text part alongside the file part.
     */
    fun generateShareCode(shareCode: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), shareCode)
    }

    /**
     * Writes data.dat before zipping, so the archive holds the current data next to the team's
     * other files. Returns a one-element list holding the zip part named dataFile.
     */
    fun generateFileParams(): List<MultipartBody.Part> {

        // mkdirs creates the team folder when it is absent, so the FileWriter below can create
        // data.dat inside it.
        val logoFileDirectory = File("${App.instance.filesDir}/${DataManager.instance.teamId}")
        if (!logoFileDirectory.exists()) {
            logoFileDirectory.mkdirs()
        }

        val dataFilePath = File("${App.instance.filesDir}/${DataManager.instance.teamId}/data.dat")

        val dataFileWriter = FileWriter(dataFilePath)
        // The loops below only add string forms of the dates; processDatabase parses the same
        // patterns back into Date fields.
        val backupData = BackupData()

        backupData.tactics.forEach {
            val modifyTimeSimpleDateFormat = SimpleDateFormat("yyyy.MM.dd, HH:mm:ss")
            it.modifyTimeString = modifyTimeSimpleDateFormat.format(it.modifyTime)
        }

        backupData.matches.forEach {
            val matchDateSimpleDateFormat = SimpleDateFormat("yyyy.MM.dd")
            it.dateString = matchDateSimpleDateFormat.format(it.date)
        }

        dataFileWriter.write(Gson().toJson(backupData))
        dataFileWriter.flush()
        dataFileWriter.close()

        // The zip sits beside the team folder, not inside it, so zipAll never packs the archive
        // into itself. Any older zip is deleted first.
        val backupFilePath = "${App.instance.filesDir}/${DataManager.instance.teamId}_backup.zip"
        if (File(backupFilePath).exists()) {
            File(backupFilePath).delete()
        }

        zipAll("${App.instance.filesDir}/${DataManager.instance.teamId}", backupFilePath)

        val parts = Lists.newArrayList<MultipartBody.Part>()
        parts.add(makeBody(File(backupFilePath), "dataFile"))
        return parts
    }

    /**
     * Expects location to hold data.dat and the extracted files. Returns the newly inserted team
     * id. Each row has its id zeroed before insert, and the id the DAO returns becomes its new
     * key.
     */
    private fun processDatabase(location: String): Long {

        val dataString = FileReader("$location/data.dat").use { it.readText() }
        val backupData = Gson().fromJson(dataString, BackupData::class.java)

        backupData.team.id = 0
        val teamId = AppDatabase.instance.teamDao().insert(backupData.team)

        // Maps old player ids to new ones. Matches, attendees, goals and tactics all look players
        // up here, so players must be inserted before them.
        val playerIdMap = Maps.newHashMap<Long, Long>()
        backupData.players.forEach {
            it.teamId = teamId
            val oldPlayerId = it.id
            it.id = 0
            val newPlayerId = AppDatabase.instance.playerDao().insert(it)
            playerIdMap[oldPlayerId] = newPlayerId
        }

        val matchIdMap = Maps.newHashMap<Long, Long>()
        backupData.matches.forEach {
            it.teamId = teamId
            val oldMatchId = it.id
            it.id = 0

            // An empty date string falls back to the current time instead of failing to parse.
            if (it.dateString.isNotEmpty()) {
                val matchDateSimpleDateFormat = SimpleDateFormat("yyyy.MM.dd")
                it.date = matchDateSimpleDateFormat.parse(it.dateString)
            } else {
                it.date = Date()
            }

            // A man-of-the-match id missing from the map, such as one for a player absent from the
            // backup, is left unchanged.
            val momPlayerId = playerIdMap[it.momPlayerId]
            if (momPlayerId != null) {
                it.momPlayerId = momPlayerId
            }

            val newMatchId = AppDatabase.instance.matchDao().insert(it)
            matchIdMap[oldMatchId] = newMatchId
        }

        // Rows whose player or match is missing from the maps are skipped; return@forEach moves on
        // to the next attendee.
        backupData.attendees.forEach {

            val playerId = playerIdMap[it.playerId] ?: return@forEach
            val matchId = matchIdMap[it.matchId] ?: return@forEach

            it.matchId = matchId
            it.playerId = playerId

            it.id = 0
            it.teamId = teamId
            AppDatabase.instance.attendeeDao().insert(it)
        }

        // A goal is dropped when its scorer or its match cannot be mapped.
        backupData.goals.forEach {
            val goalPlayerId = playerIdMap[it.goalPlayerId] ?: return@forEach
            val matchId = matchIdMap[it.matchId] ?: return@forEach

            // An assist id of 0 stands for no assist, and the goal is inserted with 0 kept.
            if (it.assistPlayerId == 0L) {
                it.matchId = matchId
                it.goalPlayerId = goalPlayerId
                it.assistPlayerId = 0
                it.id = 0
                it.teamId = teamId
                AppDatabase.instance.goalDao().insert(it)
            }

            // When the assist player is missing from the map, handling of this goal ends here.
            val assistPlayerId = playerIdMap[it.assistPlayerId] ?: return@forEach
            it.matchId = matchId
            it.goalPlayerId = goalPlayerId
            it.assistPlayerId = assistPlayerId
            it.id = 0
            it.teamId = teamId
            AppDatabase.instance.goalDao().insert(it)
        }

        backupData.tactics.forEach {
            it.teamId = teamId
            it.id = 0

            if (it.modifyTimeString.isNotEmpty()) {
                val modifyTimeSimpleDateFormat = SimpleDateFormat("yyyy.MM.dd, HH:mm:ss")
                it.modifyTime = modifyTimeSimpleDateFormat.parse(it.modifyTimeString)
            } else {
                it.modifyTime = Date()
            }

            // Positions in each formation refer to players. Known ids are remapped, and any others
            // keep their old value.
            it.formations.forEach {
                it.locations.forEach {
                    val playerId = playerIdMap[it.playerId]
                    if (playerId != null) {
                        it.playerId = playerId
                    }
                }
            }

            AppDatabase.instance.tacticDao().insert(it)
        }

        // Makes the extracted temp folder become the folder for the new team id, so files stored
        // by team id follow the restored team.
        File("${App.instance.filesDir}/${teamId}").delete()
        File("${App.instance.filesDir}/${teamId}").mkdirs()
        File(location).renameTo(File("${App.instance.filesDir}/$teamId"))

        return teamId
    }

    /**
     * Removes the team's rows from all six tables, then its folder and everything in it.
     */
    fun deleteTeam(teamId: Long) {
        AppDatabase.instance.teamDao().delete(teamId)
        AppDatabase.instance.playerDao().deleteByTeamId(teamId)
        AppDatabase.instance.matchDao().deleteByTeamId(teamId)
        AppDatabase.instance.goalDao().deleteByTeamId(teamId)
        AppDatabase.instance.attendeeDao().deleteByTeamId(teamId)
        AppDatabase.instance.tacticDao().deleteByTeamId(teamId)

        val logoDirectory = File("${App.instance.filesDir}/${teamId}")
        logoDirectory.deleteRecursively()
    }

    /**
     * The newest entry goes first at index 0. Because getBackupInfo has already dropped old
     * entries, every save also prunes the stored list.
     */
    fun addBackupInfo(shareCode: String) {
        val backupInfoList = getBackupInfo()
        backupInfoList.add(0, BackupInfo(shareCode, Date().time))
        AppPreference.backupInfo = Gson().toJson(backupInfoList)
    }

    /**
     * The cutoff is now minus seven days, compared in epoch milliseconds. An entry saved eight
     * days ago falls below it and is dropped, while one saved six days ago is kept.
     */
    fun getBackupInfo(): MutableList<BackupInfo> {

        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -7)

        val backupInfoList = Gson().fromJson(AppPreference.backupInfo, Array<BackupInfo>::class.java).toList()
        return backupInfoList.filter {
            it.time > calendar.time.time
        }.toMutableList()
    }

    /**
     * Streams the body into filesDir/fileName in 4096-byte chunks. Returns true once the stream
     * ends, or false after printing any exception. Both streams are closed in finally.
     */
    private fun writeDisk(fileName: String, body: ResponseBody): Boolean {
        val downloadFile = File("${App.instance.filesDir}/$fileName")
        if (downloadFile.exists()) {
            downloadFile.delete()
        }

        val tempFile = File("${App.instance.filesDir}/temp")
        if (tempFile.exists()) {
            tempFile.delete()
        }

        try {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val buffer = ByteArray(4096)

                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(downloadFile)

                while (true) {
                    val read: Int = inputStream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(buffer, 0, read)
                    fileSizeDownloaded += read.toLong()
                    calculateProgress(fileSize.toDouble(), fileSizeDownloaded.toDouble())
                    outputStream.flush()
                }
                return true
            } catch (e: Exception) {
                println(e.toString())
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
            return false
        } catch (e: Exception) {
            println(e.toString())
            return false
        }
    }

    /**
     * The file is sent under the given form field with its own name as the filename, for example
     * teamId_backup.zip.
     */
    private fun makeBody(file: File, name: String): MultipartBody.Part {
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        return MultipartBody.Part.createFormData(name, file.name, body)
    }

    /**
     * Creates the four subfolders up front, so they exist even when the archive has no entries for
     * them. Exceptions are printed and rethrown, so processFile fails as well.
     */
    private fun unzip(zipFile: String, location: String) {

        try {

            val f = File(location)

            if (!f.isDirectory) {
                f.mkdirs()
            }

            File("$location/draw").mkdirs()
            File("$location/screenshot").mkdirs()
            File("$location/logo").mkdirs()
            File("$location/photo").mkdirs()

            // The trailing separator keeps a sibling such as temp2 from matching the prefix temp.
            val locationPath = File(location).canonicalPath + File.separator

            ZipInputStream(FileInputStream(zipFile)).use { zin ->
                var ze: ZipEntry? = zin.nextEntry

                while (ze != null) {

                    val path = location + File.separator + ze.name

                    // skip entries that would be written outside the target directory
                    if (!File(path).canonicalPath.startsWith(locationPath)) {
                        ze = zin.nextEntry
                        continue
                    }

                    if (ze.isDirectory) {
                        val unzipFile = File(path)
                        if (!unzipFile.isDirectory) {
                            unzipFile.mkdirs()
                        }
                    } else {
                        // Passing false overwrites any existing file. Bytes are copied one at a
                        // time until read returns -1 at the end of the entry.
                        FileOutputStream(path, false).use { fout ->
                            var c: Int = zin.read()
                            while (c != -1) {
                                fout.write(c)
                                c = zin.read()
                            }
                            zin.closeEntry()
                        }
                    }
                    ze = zin.nextEntry
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Starts at the folder root with an empty parent path, so top-level entries get no folder
     * prefix.
     */
    private fun zipAll(directory: String, zipFile: String) {
        val dir = File(directory)

        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zipOut ->
            zipFiles(zipOut, dir, "")
        }
    }

    /**
     * Directory entries are named after the folder plus a separator. File entries are named
     * parentDirPath + separator + name, so data.dat at the top becomes "/data.dat" and a file in
     * logo becomes "logo/x.png". Each recursive call passes only the folder's own name as the
     * parent path.
     */
    private fun zipFiles(zipOut: ZipOutputStream, sourceFile: File, parentDirPath: String) {
        val data = ByteArray(2048)

        return sourceFile.listFiles().forEach { f ->
            if (f.isDirectory) {

                val entry = ZipEntry(f.name + File.separator)
                entry.time = f.lastModified()
                entry.size = f.length()

                zipOut.putNextEntry(entry)

                // call recursively to add files within this directory
                zipFiles(zipOut, f, f.name)
            } else {
                FileInputStream(f).use { fi ->
                    BufferedInputStream(fi).use { origin ->
                        val path = parentDirPath + File.separator + f.name

                        val entry = ZipEntry(path)
                        entry.time = f.lastModified()
                        entry.size = f.length()

                        zipOut.putNextEntry(entry)

                        // Copies in 2048-byte chunks until read returns -1.
                        while (true) {
                            val readBytes = origin.read(data)
                            if (readBytes == -1) {
                                break
                            } else {
                                zipOut.write(data, 0, readBytes)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the new team id from processDatabase.
     */
    fun processFile(fileResponse: ResponseBody): Long {

        // A failed download or unzip throws, so nothing is restored from a partial archive.
        if (!writeDisk("restore.zip", fileResponse)) throw IOException("Download failed")
        unzip("${App.instance.filesDir}/restore.zip", "${App.instance.filesDir}/temp")

        return processDatabase("${App.instance.filesDir}/temp")
    }

    /**
     * Gives a percentage; for example, 512 of 2048 bytes gives 25.0.
     */
    private fun calculateProgress(totalSize: Double, downloadSize: Double): Double {
        return downloadSize / totalSize * 100
    }
}
