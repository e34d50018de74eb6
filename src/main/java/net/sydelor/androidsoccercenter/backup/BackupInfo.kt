/*
 * Holds a backup's share code and time, formatted elsewhere as milliseconds.
 */
package net.sydelor.androidsoccercenter.backup

class BackupInfo(val shareCode: String, val time: Long)
