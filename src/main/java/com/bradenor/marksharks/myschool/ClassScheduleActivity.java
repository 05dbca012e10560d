/*
 * Shows the grade 10 online class schedule as a list, or as a two-column grid on tablets. onCreate
 * takes the school id, class JSON and user type from the intent. When opened from a notification,
 * it first runs LoginTask, whose onUserDetailsLoaded callback refills those three values. In
 * either case loadSectionDetails picks the section, fetchSchedule sends the request through
 * ScheduleTask, and onScheduleLoaded hands the JSON reply to parseSchedule, which builds
 * ScheduleItem rows for ScheduleAdapter. With no network only an alert is shown; with no matching
 * rows a snackbar offers to close the screen.
 */
package com.bradenor.marksharks.myschool;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.homework.util.AlertHelper;
import app.util.DpUtil;

import app.homework.remarks.BackButtonListener;
import app.homework.remarks.DashboardListener;
import app.homework.remarks.LiveClass;
import app.homework.remarks.LoginTask;
import app.homework.remarks.ScheduleAdapter;
import app.homework.remarks.ScheduleItem;
import app.homework.remarks.ScheduleListener;
import app.homework.remarks.ScheduleTask;

import com.google.android.material.snackbar.Snackbar;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.preference.Prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassScheduleActivity extends AppCompatActivity implements ScheduleListener, DashboardListener {
    /**
     * classDetailsJson first holds the full class list, then loadSectionDetails replaces it with
     * the matched class's section array.
     */
    public String schoolId, classDetailsJson;
    public String classId, sectionName;
    public RecyclerView scheduleList;
    /**
     * Ends up as the id of the last section listed for grade 10, and is sent as section_id.
     */
    public int sectionId;
    public String userType;
    public HashMap<String, String> requestParams = new HashMap<>();
    public ArrayList<ScheduleItem> scheduleItems;

    @Override
    public void onLoadFailed() {}

    @Override
    public void onScheduleFailed() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This static flag is set before the layout is inflated and is read again in fetchSchedule
        // to choose the layout manager. Tablets are locked to landscape.
        DpUtil.isTablet = getResources().getBoolean(R.bool.isTablet);
        if(DpUtil.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_class_schedule);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new BackButtonListener(this));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            schoolId = extras.getString("schoolId");
            classDetailsJson = extras.getString("section");
            userType = extras.getString("userType");
        }

        // Compared as an int in loadSectionDetails and as a string in parseSchedule.
        classId = "10";
        // checking if user online or not
        if(DpUtil.isOnline()) {
            // launching from notification
            if (getIntent().getBooleanExtra("OPENED_FROM_NOTIFICATION", false)) {
                Prefs prefs = Prefs.getInstance(this);
                HashMap<String, String> loginParams = new HashMap<>();
                loginParams.put("EMAIL", prefs.getUserProfile().getEmail());
                loginParams.put("PHONE_NUMBER", prefs.getUserProfile().getPhoneNumber());
                // From a notification the extras may be absent, so a login refills schoolId,
                // classDetailsJson and userType through onUserDetailsLoaded, which then loads the
                // sections.
                new LoginTask(this, loginParams).execute();
            }
            else {
                loadSectionDetails();
            }
        }
        else {
            // Offline branch: the alert is the only outcome, and no schedule request is made.
            Resources r = getResources();
            AlertHelper.showAlert(this, r.getString( R.string.ERR051 ), r.getString( R.string.alert_title ));
        }
    }

    /**
     * Both the intent path and the login path end here. The section loop overwrites sectionId and
     * sectionName each pass, so the last entry wins. For example, sections with ids 4 then 7 leave
     * sectionId at 7. The break stops at the first class whose id is 10.
     */
    public final void loadSectionDetails() {
        try {
            // Find the sections of the class
            JSONArray classDetailsArray = new JSONArray( classDetailsJson );
            for( int i = 0; i < classDetailsArray.length(); i++ ) {
                JSONObject classDetail = classDetailsArray.optJSONObject( i );
                if (Integer.parseInt( classId ) == classDetail.optInt( "class_id" )) {
                    JSONArray sections = classDetail.optJSONArray ( "class_sections" );
                    for( int j = 0; j < sections.length(); j++ ) {
                        JSONObject section = sections.optJSONObject( j );
                        sectionId = section.optInt( "section_id" );
                        sectionName = section.optString( "section_name" );
                    }
                    // From here on classDetailsJson holds only that class's sections, not the full
                    // class list.
                    classDetailsJson = sections.toString();
                    break;
                }
            }
        }
        catch( Exception e ) { e.printStackTrace(); }

        // This call sits outside the try, so the fetch runs even if parsing failed. In that case
        // section_id keeps its previous value, 0 by default.
        fetchSchedule();

    }


    // fetch respective data from the server
    public void fetchSchedule() {
        // scheduleList is first looked up here, and parseSchedule later sets its adapter, so this
        // method must run before any reply is parsed.
        scheduleList = findViewById(R.id.scheduleTable);

        // Constructing the request params
        Prefs prefs = Prefs.getInstance( this);

        requestParams.put( "userId", "" + prefs.getUserProfile().getId() );
        requestParams.put( "userType", userType );
        requestParams.put( "school_id", schoolId );
        requestParams.put( "class_id", classId );
        requestParams.put( "section_id", sectionId + "" );
        // Empty date bounds with limit 100 and offset 0 ask for the first page of at most 100
        // rows.
        requestParams.put( "from_date", "" );
        requestParams.put( "to_date", "" );
        requestParams.put( "limit", "100" );
        requestParams.put( "offset", "0" );

        LinearLayoutManager layoutManager;
        // GridLayoutManager extends LinearLayoutManager, so one variable holds either choice.
        if(DpUtil.isTablet){
            layoutManager = new GridLayoutManager(this, 2);
        }
        else{
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }
        scheduleList.setLayoutManager(layoutManager);
        scheduleList.setHasFixedSize(true);
        new ScheduleTask(this, requestParams).execute();
    }

    @Override
    public void onLiveClassesLoaded(ArrayList<LiveClass> liveClasses) {
    }

    @Override
    public void onUserDetailsLoaded(HashMap<String, String> usersData) {
        // Values come back under the USER_ keys and replace whatever the intent held.
        schoolId = usersData.get("USER_SCHOOLID");
        classDetailsJson = usersData.get("USER_CLASSDETAILS");
        userType = usersData.get("USER_TYPEID");
        // This leads to loadSectionDetails and then fetchSchedule, so on the notification path the
        // schedule is requested only after login details arrive.
        refreshSections(this);
    }


    @Override
    public void onScheduleLoaded(String response) {
        try {
            // Load user schedule
            parseSchedule(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that simply forwards to the instance's loadSectionDetails.
     */
    public static void refreshSections(ClassScheduleActivity activity) {
        activity.loadSectionDetails();
    }

    public final void parseSchedule(String response) {
        try {
            // A new list is made for every reply, so a reload never appends to old rows.
            scheduleItems = new ArrayList<>();
            // Parse the response as Array
            JSONArray responseArray = new JSONObject( response ).getJSONArray( "data" );
            // Parsing the schedule response
            for( int i = 0; i < responseArray.length(); i++ ) {
                ScheduleItem scheduleItem = new ScheduleItem();
                JSONObject data = responseArray.getJSONObject( i );
                // Rows are kept only when their class_id text is exactly "10".
                if (data.optString( "class_id" ).equals( classId )) {

                    scheduleItem.gradeLabel = "Grade " + data.optString( "class_id" );

                    // Parse and modify the effective dates
                    String startDate = data.optString( "start_date" );
                    String endDate = data.optString( "end_date" );
                    // Arguments to formatDate are the input pattern, the output pattern, then the
                    // text. "EEE" yields a short day name and "MMM d" a month abbreviation with
                    // the day number.
                    String day  = formatDate( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEE", startDate );
                    String date = formatDate( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM d", startDate );
                    // formatDate reads the payload in the device zone (the 'Z' is literal) and
                    // writes back the same wall-clock time. formatTime then reads that time as GMT
                    // and prints it in the device zone. On a device at GMT+5:30, a payload time of
                    // 09:00 therefore shows as 2:30 PM.
                    String startTime = formatDate( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy HH:mm:ss",  startDate );
                    String endTime = formatDate( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy HH:mm:ss",  endDate );
                    startTime = formatTime( startTime );
                    endTime = formatTime( endTime );

                    // Populate bean
                    try{
                            // For Indonesia, the lesson comes from country_lessons when present,
                            // otherwise from lesson. The lesson number is read from whichever
                            // object was chosen.
                            boolean isIndonesia = Prefs.getInstance(this).getCountry().equals("Indonesia");
                        String lessonName;
                        JSONObject customUserSelectedTopicsJsonObject;
                        if (isIndonesia) {


                            if (data.has("country_lessons")){
                                customUserSelectedTopicsJsonObject = data.getJSONObject("country_lessons");
                                lessonName = customUserSelectedTopicsJsonObject.optString("country_lesson_name");

                            }else {
                                customUserSelectedTopicsJsonObject = data.getJSONObject("lesson");
                                lessonName = customUserSelectedTopicsJsonObject.optString("lesson_name");
                            }


                        } else {
                            customUserSelectedTopicsJsonObject = data.getJSONObject("lesson");
                            lessonName = customUserSelectedTopicsJsonObject.optString("lesson_name");
                        }
                        scheduleItem.lessonName = lessonName;
                        scheduleItem.lessonNumber = "Lesson " + customUserSelectedTopicsJsonObject.optInt("lesson_num");
                        // The icon always comes from the "lesson" object, whatever the country.
                        JSONObject jsonObject = data.getJSONObject("lesson");
                    int subId = data.optInt("subject_id");
                    int lessNum = jsonObject.optInt ("lesson_num");

                    TypedArray resources = getResources().obtainTypedArray(R.array.lesson_icons);
                    TypedArray resources1 = getResources().obtainTypedArray(R.array.lesson_icons_maths);

                    int des;
                    // Subject ids 1, 3, 5 and 7 take icons from lesson_icons_maths; all others use
                    // lesson_icons. The index is lesson_num - 1, so subject 5 with lesson 3 reads
                    // index 2 of lesson_icons_maths. -1 is returned when that entry holds no
                    // resource.
                    if (subId == 1 || subId == 3 || subId == 5 || subId == 7) {
                        des = resources1.getResourceId(lessNum - 1, -1);

                    }else {
                        des = resources.getResourceId(lessNum - 1, -1);
                    }
                    // TypedArrays must be recycled once read.
                    resources.recycle();
                    resources1.recycle();
                        scheduleItem.iconResId = des;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // A missing classSection or class_section throws to the outer catch, which
                    // ends parsing with neither an adapter nor a snackbar shown.
                    JSONObject section = data.getJSONObject("classSection").getJSONObject("class_section");
                    // Replaces the earlier grade label with one that also names the section.
                    scheduleItem.gradeLabel = "Grade " + data.optString("class_id") + " - " + section.optString("section_name");
                    scheduleItem.subjectId = data.optInt("subject_id") + "";
                    scheduleItem.day = day;
                    scheduleItem.date = date;
                    scheduleItem.time = startTime + "-" + endTime;
                    scheduleItem.session = "Session " + data.optString("class_level");
                    scheduleItems.add(scheduleItem);
                }
            }
            // Check if there are any schedules
            if( scheduleItems.size() == 0 ) {
                // The snackbar stays until the user taps OK, which closes the screen.
                Snackbar snackbar = Snackbar.make( findViewById( R.id.rootLayout ),
                        "No schedule is added for online classes.", Snackbar.LENGTH_INDEFINITE );
                snackbar.setAction( "OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                snackbar.show();
                return;
            }

            // A new adapter is set on each parse, replacing any earlier rows.
            ScheduleAdapter scheduleAdapter = new ScheduleAdapter( this, scheduleItems );
            scheduleList.setAdapter( scheduleAdapter );


        }
        catch( Exception e ) { e.printStackTrace(); }
    }

    // Formating date to catch payload to display
    public String formatDate( String... date ) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat( date[0] );
            SimpleDateFormat outputFormat = new SimpleDateFormat( date[1] );
            return outputFormat.format( inputFormat.parse( date[2] ) );
        }
        catch( ParseException e ) { e.printStackTrace(); }
        return "";
    }

    /**
     * Parses "dd/MM/yyyy HH:mm:ss" as GMT and prints a 12-hour time in the device zone. Any
     * failure yields an empty string.
     */
    public String formatTime( String date ) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
            inputFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ));
            Date gmtDate = inputFormat.parse( date );
            SimpleDateFormat outputFormat = new SimpleDateFormat( "h:mm a" );
            return outputFormat.format( gmtDate );
        }
        catch( Exception e ) { e.printStackTrace(); }
        return "";
    }
}
