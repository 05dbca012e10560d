/*
 * Opens the local activity database through SQLiteOpenHelper and, when the file is first created,
 * builds three tables: per-lesson progress counters, notes and bookmarks, where each note and
 * bookmark row has a server id that defaults to -1 and a server status.
 */
package app.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivityDbHelper extends SQLiteOpenHelper {
	public ActivityDbHelper(Context context) {
		// Schema version 5. Raising it makes Android call onUpgrade, which leaves the tables as
		// they are.
		super(context, "activity.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// screens_visited and last_visited are text columns with a default of 0.
		db.execSQL("create table progress ( lessonId text, topicId text, total_screens text,screens_visited text default 0,last_visited text default 0)");
		db.execSQL("create table table_notes( id integer primary key autoincrement, screenid text,file text,lesson text,info text,lessonId text,subId text,date text,serverid integer default -1,server_status integer)");
		db.execSQL("create table table_bookmark( id integer primary key autoincrement, screenid int,bookmark text,lesson text,info text,node text,lessonId text,subId text,date text,serverid integer default -1,server_status integer)");

	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
	}
}
