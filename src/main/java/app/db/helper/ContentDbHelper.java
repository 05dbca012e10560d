/*
 * Holds the course content database. onCreate builds empty subject, lesson, topic, assessment and
 * four screen tables. An upgrade from version 5 or lower rebuilds lesson, adds the screen tables,
 * and fills lessons, topics and screens from CSV files in the app assets. Each loader reads its
 * file line by line, splits each line on commas outside double quotes, keeps only rows with the
 * expected field count, stops at an eof line and inserts the rows in one transaction. A screen
 * table is chosen by a suffix appended to screen, and both the screen loader and updateScreenTitle
 * use that scheme.
 */
package app.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.ProgressLogger;

import com.bradenor.marksharks.db.bean.Screen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Helper to the database, manages versions and creation */
public class ContentDbHelper extends SQLiteOpenHelper {

	public ContentDbHelper(Context context) {
		// Uses the file name ms_system.db at version 7; the helper runs onCreate for a new file
		// and onUpgrade when the stored version is older.
		super(context, "ms_system.db", null, 7);
		this.appContext = context;

	}

	/**
	 * The CSV loaders open their asset files through this context's AssetManager.
	 */
	public Context appContext;

	/**
	 * Sets the title of one row in the screen table named by suffix, so suffix "_9" with screenid
	 * 42 updates screen_9 where id = 42; any exception is printed and ignored, and the updated row
	 * count is dropped, so the caller cannot tell whether a row changed.
	 */
	public void updateScreenTitle(SQLiteDatabase db, int screenid, String info,
			String suffix) {
		try {
			ContentValues values2 = new ContentValues();
			values2.put("title", info);
			db.update("screen" + suffix, values2,
					"id = " + screenid, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads csv/lesson.csv into lesson inside one transaction; a row that fails to parse is
	 * skipped on its own, while an I/O or SQLite error rolls back every row of the file.
	 */
	private void insertLesson(SQLiteDatabase db) {
		ProgressLogger.begin();
		try {
			db.beginTransaction();

			AssetManager am = appContext.getAssets();
			InputStream inputStream = am.open("csv/lesson.csv");
			InputStreamReader is = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(is);
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Splits on a comma only when an even number of double quotes follows it to the
				// end of the line, so a quoted field keeps its commas: 3,1,2,"Fractions, part
				// 1",0,x,1,icon,4,7 gives ten tokens, the fourth being "Fractions, part 1" with
				// its quotes.
				String[] tokens = line
						.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

				// Rows with any other field count are ignored unless the first field is eof; a
				// ten-field header row fails parseInt and is skipped by the catch below.
				if (tokens.length == 10) {
					// Read the data

					try {
						boolean completeStatus = false;
						ProgressLogger.log();
						int setLessonId = Integer.parseInt(tokens[0].trim());
						int setSubjectId = Integer.parseInt(tokens[1]
								.trim());
						int setLessonNum = Integer.parseInt(tokens[2]
								.trim());
						String setLessonName = tokens[3].trim().replace(
								"\"", "");
						int setCompleteStatus = Integer
								.parseInt(tokens[4].trim());
						String iconName = tokens[7].trim();
						int setVisibility = Integer.parseInt(tokens[8]
								.trim());
						int grade = Integer.parseInt(tokens[9].trim());
						// Field 6 sets active: any nonzero number gives true, while 0 or text that
						// is not a number gives false.
						try {
							completeStatus = Integer.parseInt(tokens[6]
									.trim()) != 0 ? true : false;
						} catch (Exception e) {
							completeStatus = false;
						}

						ContentValues initialValues = new ContentValues(10);
						ProgressLogger.log();
						initialValues.put("id", setLessonId);
						initialValues.put("subject_id", setSubjectId);
						initialValues.put("lesson_num", setLessonNum);
						initialValues.put("title", setLessonName);
						initialValues.put("complete", setCompleteStatus);
						initialValues.put("keywords", "");
						initialValues.put("active", completeStatus);
						initialValues.put("bg_image", iconName);
						// The lesson_order column is filled from field 8.
						initialValues.put("lesson_order", setVisibility);
						initialValues.put("grade", grade);

						db.insert("lesson", null, initialValues);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (tokens.length > 0
						&& tokens[0].trim().equalsIgnoreCase("eof")) {
					// an "eof" line ends the data
					break;
				}
			}

			reader.close();
			inputStream.close();

			// Reached only if the whole file was read; otherwise endTransaction in finally
			// discards every lesson inserted so far.
			db.setTransactionSuccessful();
		} catch (IOException e) {
			ProgressLogger.log();
		} catch (SQLiteException e) {
			ProgressLogger.log();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Loads csv/topic.csv into topic the same way, expecting six fields of which only the first
	 * four are read; complete starts at 0 and keywords empty, and errors are swallowed with
	 * nothing logged.
	 */
	private void insertTopic(SQLiteDatabase db) {
		try {
			db.beginTransaction();

			AssetManager am = appContext.getAssets();
			InputStream inputStream = am.open("csv/topic.csv");
			InputStreamReader is = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(is);
			String line = "";
			while ((line = reader.readLine()) != null) {
				String[] tokens = line
						.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

				if (tokens.length == 6) {
					// Read the data

					try {

						int id = Integer.parseInt(tokens[0].trim());
						int lessonId = Integer.parseInt(tokens[1].trim());
						int topicNum = Integer.parseInt(tokens[2].trim());
						String title = tokens[3].trim().replace("\"", "");

						ContentValues initialValues = new ContentValues(6);
						initialValues.put("id", id);
						initialValues.put("lesson_id", lessonId);
						initialValues.put("topic_num", topicNum);
						initialValues.put("title", title);
						initialValues.put("complete", 0);
						initialValues.put("keywords", "");

						db.insert("topic", null, initialValues);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (tokens.length > 0
						&& tokens[0].trim().equalsIgnoreCase("eof")) {
					// an "eof" line ends the data
					break;
				}
			}

			reader.close();
			inputStream.close();

			db.setTransactionSuccessful();
		} catch (IOException e) {
		} catch (SQLiteException e) {
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Loads csv/screen<suffix>.csv into screen<suffix>, so "_8" reads csv/screen_8.csv into
	 * screen_8; rows need seven fields, and field 4 is not read because is_next_screen_same is
	 * always set true.
	 */
	public void insertScreens(SQLiteDatabase db, String suffix) {
		try {
			db.beginTransaction();

			AssetManager am = appContext.getAssets();
			InputStream inputStream = am.open("csv/screen" + suffix + ".csv");
			InputStreamReader is = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(is);
			String line = "";
			while ((line = reader.readLine()) != null) {
				String[] tokens = line
						.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

				if (tokens.length == 7) {
					// Read the data

					try {
						Screen screen = new Screen();
						screen.setId(Integer.parseInt(tokens[0].trim()));
						screen.setTopicId(Integer.parseInt(tokens[1].trim()));
						screen.setScreenNum(Integer.parseInt(tokens[2].trim()));
						screen.setScreenType(tokens[3].trim());
						screen.setNextScreenSame(true);
						// Unlike lesson and topic titles, surrounding double quotes stay in the
						// screen title.
						screen.setTitle(tokens[5].trim());
						screen.setKeywords(Integer.parseInt(tokens[6].trim()));

						ContentValues initialValues = new ContentValues(7);

						initialValues.put("id", screen.getId());
						initialValues.put("topic_id", screen.getTopicId());
						initialValues.put("screen_num", screen.getScreenNum());
						initialValues.put("screen_type", screen.getScreenType());
						initialValues.put("is_next_screen_same",
								screen.isNextScreenSame());
						initialValues.put("title", screen.getTitle());
						initialValues.put("keywords", screen.hasKeywords());

						db.insert("screen" + suffix, null, initialValues);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (tokens.length > 0
						&& tokens[0].trim().equalsIgnoreCase("eof")) {
					// an "eof" line ends the data
					break;
				}
			}

			reader.close();
			inputStream.close();

			// Each call commits or rolls back only the rows of its own suffix.
			db.setTransactionSuccessful();
		} catch (IOException e) {
		} catch (SQLiteException e) {
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Only creates empty tables; the CSV loaders run from onUpgrade, not here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("create table IF NOT EXISTS subject(id integer primary key NOT NULL, subject_name text , enabled boolean);CREATE UNIQUE INDEX subject_column_id_idx ON subject (id) ;COMMIT;");
		db.execSQL("create table IF NOT EXISTS lesson(id integer primary key NOT NULL, subject_id integer NOT NULL,lesson_num integer ,title text,complete integer,keywords  text,active text,bg_image text,lesson_order integer ,grade integer, FOREIGN KEY(subject_id) REFERENCES subject(id));COMMIT;");
		db.execSQL("create table IF NOT EXISTS topic(id integer primary key NOT NULL, lesson_id integer NOT NULL,topic_num integer ,title text,complete integer,keywords  text, FOREIGN KEY(lesson_id) REFERENCES lesson(id));CREATE  UNIQUE INDEX topic_column_id_idx ON topic (id,lesson_id) ;COMMIT;");

		db.execSQL("create table IF NOT EXISTS screen_7(id integer primary key NOT NULL, topic_id integer NOT NULL,screen_num integer , screen_type text,is_next_screen_same boolean,title text,keywords  integer, FOREIGN KEY(topic_id) REFERENCES topic(id));CREATE UNIQUE INDEX screen_column_id_idx ON screen_7 (id,topic_id) ;COMMIT;");
		db.execSQL("create table IF NOT EXISTS screen_8(id integer primary key NOT NULL, topic_id integer NOT NULL,screen_num integer , screen_type text,is_next_screen_same boolean,title text,keywords  integer, FOREIGN KEY(topic_id) REFERENCES topic(id));CREATE UNIQUE INDEX screen_column_id_idx ON screen_8 (id,topic_id) ;COMMIT;");
		db.execSQL("create table IF NOT EXISTS screen_9(id integer primary key NOT NULL, topic_id integer NOT NULL,screen_num integer , screen_type text,is_next_screen_same boolean,title text,keywords  integer, FOREIGN KEY(topic_id) REFERENCES topic(id));CREATE UNIQUE INDEX screen_column_id_idx ON screen_9 (id,topic_id) ;COMMIT;");
		db.execSQL("create table IF NOT EXISTS screen_10(id integer primary key NOT NULL, topic_id integer NOT NULL,screen_num integer , screen_type text,is_next_screen_same boolean,title text,keywords  integer, FOREIGN KEY(topic_id) REFERENCES topic(id));CREATE UNIQUE INDEX screen_column_id_idx ON screen_10 (id,topic_id) ;COMMIT;");

		db.execSQL("create table IF NOT EXISTS assessment(id integer primary key NOT NULL, lesson_id integer NOT NULL,assessment_num integer , title text,complete integer,score integer,enable  boolean,type  integer);CREATE UNIQUE INDEX assessment_column_id_idx ON assessment (id) ;COMMIT;");

	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		// Only a database stored at version 5 or lower is rebuilt; moving from 6 to 7 changes
		// nothing.
		if (oldVersion <= 5) {
			// Dropping lesson before recreating it lets insertLesson start from an empty table, so
			// reloaded ids do not collide with old rows.
			db.execSQL("DROP TABLE lesson");
			
			db.execSQL("create table IF NOT EXISTS lesson(id integer primary key NOT NULL, subject_id integer NOT NULL,lesson_num integer ,title text,complete integer,keywords  text,active text,bg_image text,lesson_order integer ,grade integer, FOREIGN KEY(subject_id) REFERENCES subject(id));COMMIT;");
			
			db.execSQL("create table IF NOT EXISTS screen_7(id integer primary key NOT NULL, topic_id integer NOT NULL,screen_num integer , screen_type text,is_next_screen_same boolean,title text,keywords  integer, FOREIGN KEY(topic_id) REFERENCES topic(id));CREATE UNIQUE INDEX screen_column_id_idx ON screen_7 (id,topic_id) ;COMMIT;");
			db.execSQL("create table IF NOT EXISTS screen_8(id integer primary key NOT NULL, topic_id integer NOT NULL,screen_num integer , screen_type text,is_next_screen_same boolean,title text,keywords  integer, FOREIGN KEY(topic_id) REFERENCES topic(id));CREATE UNIQUE INDEX screen_column_id_idx ON screen_8 (id,topic_id) ;COMMIT;");
			db.execSQL("create table IF NOT EXISTS screen_9(id integer primary key NOT NULL, topic_id integer NOT NULL,screen_num integer , screen_type text,is_next_screen_same boolean,title text,keywords  integer, FOREIGN KEY(topic_id) REFERENCES topic(id));CREATE UNIQUE INDEX screen_column_id_idx ON screen_9 (id,topic_id) ;COMMIT;");
			db.execSQL("create table IF NOT EXISTS screen_10(id integer primary key NOT NULL, topic_id integer NOT NULL,screen_num integer , screen_type text,is_next_screen_same boolean,title text,keywords  integer, FOREIGN KEY(topic_id) REFERENCES topic(id));CREATE UNIQUE INDEX screen_column_id_idx ON screen_10 (id,topic_id) ;COMMIT;");
			// Lessons load first, then topics, then the four screen tables, each in its own
			// transaction, so a failed file leaves the files before it committed.
			insertLesson(db);
			insertTopic(db);
			insertScreens(db, "_7");
			insertScreens(db, "_8");
			insertScreens(db, "_9");
			insertScreens(db, "_10");
		}

	}
}
