package net.sydelor.androidsoccercenter.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the database of the app's old version, whose players and match records SplashActivity
 * imports on first start.
 */
class LegacyDataHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS player (name TEXT, number TEXT, position TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS record (matchDate INTEGER, opponentTeamName TEXT, ownScore INTEGER, opponentScore INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
