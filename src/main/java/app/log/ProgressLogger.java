package app.log;

/** Counts the rows the CSV loads log, from the last begin(). */
public class ProgressLogger {
	public static int count;

	public static void begin() {
		count = 0;
	}

	public static void log() {
		count++;
	}
}
