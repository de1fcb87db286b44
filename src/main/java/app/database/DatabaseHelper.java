/*
 * Creates the SQLite database radio.db through OrmLite, with one table each for the
 * current-playlist, favourite and history station beans, and rebuilds them when the version
 * changes.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.bean.CurrentPlayListBean;
import app.bean.FavoriteStationBean;
import app.bean.StationHistoryBean;
import app.util.Logger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: one table for each @DatabaseTable bean.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "radio.db";
    /**
     * Raising this makes the next open call onUpgrade, which drops and recreates every table and
     * loses the rows stored in them.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // If one table fails, the later ones are not attempted and the error is only logged.
            TableUtils.createTable(connectionSource, CurrentPlayListBean.class);
            TableUtils.createTable(connectionSource, FavoriteStationBean.class);
            TableUtils.createTable(connectionSource, StationHistoryBean.class);
        } catch (SQLException e) {
            Logger.error("Can't create the database: " + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that does not exist yet does not stop the
            // other drops.
            TableUtils.dropTable(connectionSource, CurrentPlayListBean.class, true);
            TableUtils.dropTable(connectionSource, FavoriteStationBean.class, true);
            TableUtils.dropTable(connectionSource, StationHistoryBean.class, true);
            // Recreates the three tables empty.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Logger.error("Can't upgrade the database: " + e);
        }
    }
}
