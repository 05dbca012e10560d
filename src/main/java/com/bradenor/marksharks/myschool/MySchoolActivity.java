/*
 * Shows a school dashboard of cards for online class, quiz, attendance, schedule and homework, and
 * routes each tap by the logged-in user's role. onCreate binds the views, makes this activity the
 * click handler for each card layout and its title, and starts a LoginTask with the stored email
 * and phone number. onUserDetailsLoaded and onLoadFailed then set which cards show and their
 * wording, and onUserDetailsLoaded fills userDetails. onClick reads userDetails, where USER_TYPEID
 * "1" picks the teacher path, and either opens another activity or starts a background task handed
 * this activity. Each handler catches and prints its own exceptions, so a failure leaves the
 * screen as it was.
 */
package com.bradenor.marksharks.myschool;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.common.util.MessageUtils;
import app.homework.quiz.tasks.SchoolQuizTask;
import app.homework.listeners.LoginListener;
import app.homework.remarks.ClassPicker;
import app.homework.remarks.DashboardListener;
import app.homework.remarks.LiveClassesTask;
import app.homework.remarks.LoginTask;
import app.homework.remarks.LiveClass;
import app.homework.remarks.BackButtonListener;
import app.homework.remarks.Subject;

import com.bradenor.marksharks.activity.SchoolQuizActivity;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.preference.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, login and dashboard listener, so the tasks and pickers it creates
 * are given this instance to call back into.
 */
public class MySchoolActivity
  extends AppCompatActivity
  implements View.OnClickListener, LoginListener, DashboardListener
{
  /**
   * View references are bound in onCreate and stay null until then, so the callbacks below rely on
   * onCreate having run first.
   */
  public Toolbar toolbar;
  public LinearLayout onlineClassLayout;
  public LinearLayout schoolQuizLayout;
  public LinearLayout attendanceLayout;
  public LinearLayout scheduleLayout;
  public LinearLayout homeworkLayout;
  public TextView onlineClassText;
  public TextView schoolQuizText;
  public TextView attendanceText;
  public TextView attendanceMessageText;
  public TextView scheduleText;
  public TextView homeworkText;
  public TextView schoolQuizDescText;
  public CardView onlineClassCard;
  public CardView schoolQuizCard;
  public CardView attendanceCard;
  public CardView scheduleCard;
  public Prefs prefs;
  /**
   * Starts empty and is replaced by reference in onUserDetailsLoaded. Until then every lookup
   * returns null.
   */
  public HashMap<String, String> userDetails = new HashMap();
  /**
   * Reused across taps and refilled by the student online-class path before being passed to
   * LiveClassesTask.
   */
  public ArrayList<Subject> subjects = new ArrayList();
  
  /**
   * Asks PackageManager for the package info with no flags. An absent package makes the lookup
   * throw NameNotFoundException, which turns into false. The online-class path uses the result to
   * choose between a deep link and a store page.
   */
  public final boolean isPackageInstalled(String packageName, PackageManager packageManager)
  {
    try
    {
      packageManager.getPackageInfo(packageName, 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      return false;
    }
  }
  
  // the user has no school account: only the quiz card stays visible
  @Override
  public void onLoadFailed()
  {
    // The homework card is not touched here.
    try
    {
      this.attendanceCard.setVisibility(View.GONE);
      this.onlineClassCard.setVisibility(View.GONE);
      this.schoolQuizCard.setVisibility(View.VISIBLE);
      this.scheduleCard.setVisibility(View.GONE);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  public void onUserDetailsLoaded(HashMap<String, String> userDetails)
  {
    try
    {
      // Later taps read this map directly, so any key the login result lacks makes the matching
      // card action fail inside its own catch.
      this.userDetails = userDetails;
      this.attendanceCard.setVisibility(View.VISIBLE);
      this.onlineClassCard.setVisibility(View.VISIBLE);
      this.schoolQuizCard.setVisibility(View.VISIBLE);
      this.scheduleCard.setVisibility(View.VISIBLE);
      // user type "1" is a teacher
      if (((String)this.userDetails.get("USER_TYPEID")).equals("1"))
      {
        this.attendanceMessageText.setText("Keep track of attendance by viewing which of your students attended class and for how long.");
        this.onlineClassText.setText("Start Class");
        this.schoolQuizDescText.setText("View detailed student performance reports.");
        this.schoolQuizText.setText("Quiz");
      }
      else
      {
        this.attendanceMessageText.setText("Keep track of your daily attendance by viewing when you attended classes and for how long.");
        this.onlineClassText.setText("Join Class");
        this.schoolQuizDescText.setText("Access upcoming and past assessments here.");
        this.schoolQuizText.setText("View Quiz");
      }
      // Joins name and code with a hyphen, so school name "Green Valley" and code "GV01" give
      // "Green Valley-GV01". A missing key is concatenated as the text "null".
      this.toolbar.setSubtitle((String)this.userDetails.get("USER_SCHOOLNAME") + "-" + (String)this.userDetails.get("USER_SCHOOLCODE"));
      // The class and subject details are saved before the school id is parsed. If USER_SCHOOLID
      // is missing or not numeric, parseInt throws after these writes and after the card changes
      // above, and the exception is only printed.
      this.prefs.setClassDetails((String)this.userDetails.get("USER_CLASSDETAILS"));
      this.prefs.setSubjectDetails((String)this.userDetails.get("USER_SUBJECTDETAILS"));
      this.prefs.setSchoolId(Integer.parseInt((String)this.userDetails.get("USER_SCHOOLID")));
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  public void onSchoolQuizResponse(boolean success, String response)
  {
    // An unsuccessful reply is ignored, with no message to the user. A successful one forwards the
    // raw response text unparsed.
    if (success)
    {
      try
      {
        Intent localIntent = new Intent(this, SchoolQuizActivity.class);
        localIntent.putExtra("RESPONSE", response);
        localIntent.putExtra("SCHOOL_NAME", (String)this.userDetails.get("USER_SCHOOLNAME"));
        startActivity(localIntent);
        return;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  @Override
  public void onLiveClassesLoaded(ArrayList<LiveClass> liveClasses)
  {
    try
    {
      // A new ClassPicker is built for each result and given the current userDetails, so what it
      // shows depends on the login having succeeded.
      new ClassPicker(this).showLiveClasses(liveClasses, this.userDetails);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  public void onClick(View view)
  {
    // Each card's layout and its title share a case pair, so tapping either runs the same action.
    // The variable is reused as a loop counter afterwards, which is harmless because the switch
    // has already read it.
    int i1 = view.getId();
    switch (i1)
    {
    default: 
      return;
    case R.id.txt_onlineclass: 
    case R.id.ll_onlineclass: 
      try
      {
        // Before login details arrive, the USER_TYPEID lookup is null, and calling equals on it
        // throws. The catch below swallows that, so the tap does nothing.
        if (((String)this.userDetails.get("USER_TYPEID")).equals("1"))
        {
          // The teacher payload carries role name, profile id and full name, and the meeting id
          // and password from userDetails. The school, class, section and subject fields are fixed
          // placeholders of 0 or an empty string.
          JSONObject payload = new JSONObject();
          payload.accumulate("from", "EduLearnApp");
          payload.accumulate("user_typename", this.userDetails.get("USER_TYPENAME"));
          payload.accumulate("school_id", Integer.valueOf(0));
          payload.accumulate("school_name", "");
          payload.accumulate("class_id", Integer.valueOf(0));
          payload.accumulate("class_name", "");
          payload.accumulate("section_id", Integer.valueOf(0));
          payload.accumulate("section_name", "");
          payload.accumulate("subject_id", Integer.valueOf(0));
          payload.accumulate("subject_name", "");
          // The full name is first and last name joined by one space, for example "Asha" and "Rao"
          // give "Asha Rao".
          payload.accumulate("user_id", Prefs.getInstance(this).getUserProfile().getId());
          payload.accumulate("user_name", Prefs.getInstance(this).getUserProfile().getFirstName() + " " + Prefs.getInstance(this).getUserProfile().getLastName());
          payload.accumulate("zoom_id", this.userDetails.get("USER_ZOOMID"));
          payload.accumulate("zoom_pass", this.userDetails.get("USER_ZOOMPASS"));
          Intent localIntent;
          if (isPackageInstalled("com.bradenor.marksharksplus", getPackageManager()))
          {
            localIntent = new Intent(Intent.ACTION_VIEW);
            // The JSON is URL-encoded as the data query parameter, so quotes and braces survive
            // inside the URI.
            localIntent.setData(Uri.parse("eduapp://www.edulearn.example/edulearnlive?data=" + Uri.encode(payload.toString())));
            // Only the companion app may receive the meeting credentials.
            localIntent.setPackage("com.bradenor.marksharksplus");
            startActivity(localIntent);
            return;
          }
          // If the companion package is absent, the same encoded payload goes into the store
          // link's referrer parameter. Any app that handles ACTION_VIEW for that URL may open it.
          localIntent = new Intent(Intent.ACTION_VIEW);
          localIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bradenor.marksharksplus&hl=en&referrer=" + Uri.encode(payload.toString())));
          startActivity(localIntent);
          return;
        }
        // The student path builds the request from the school id and, if found, the class and
        // section.
        HashMap localHashMap = new HashMap();
        localHashMap.put("school_id", "" + (String)this.userDetails.get("USER_SCHOOLID"));
        JSONArray classDetails = new JSONArray((String)this.userDetails.get("USER_CLASSDETAILS"));
        i1 = 0;
        while (i1 < classDetails.length())
        {
          JSONObject localJSONObject = classDetails.optJSONObject(i1);
          // Compares each class entry's class_id with 10 and stops at the first match. With
          // entries for classes 9 and 10, the second one is used.
          if (Integer.parseInt("10") == localJSONObject.optInt("class_id"))
          {
            localHashMap.put("class_id", "" + localJSONObject.optInt("class_id"));
            // Only the first section of the matched class is sent. If class_sections is absent,
            // optJSONArray returns null and the chained call throws into the catch. If no class
            // matches, the map holds only school_id.
            localHashMap.put("section_id", "" + localJSONObject.optJSONArray("class_sections").optJSONObject(0).optInt("section_id"));
            break;
          }
          i1 += 1;
        }
        // Clearing first stops a second tap from appending duplicate subjects.
        this.subjects.clear();
        JSONArray subjectDetails = new JSONArray((String)this.userDetails.get("USER_SUBJECTDETAILS"));
        i1 = 0;
        while (i1 < subjectDetails.length())
        {
          JSONObject localJSONObject = subjectDetails.optJSONObject(i1);
          Subject localSubject = new Subject();
          // optInt and optString fill defaults of 0 and an empty string for missing fields rather
          // than throwing.
          localSubject.setId(localJSONObject.optInt("subject_id"));
          localSubject.setName(localJSONObject.optString("subject_name"));
          this.subjects.add(localSubject);
          i1 += 1;
        }
        // The request map and the subject list are handed to LiveClassesTask. onLiveClassesLoaded
        // is this class's handler for a list of live classes.
        new LiveClassesTask(this, localHashMap, this.subjects).execute(new JSONObject[0]);
        return;
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
        return;
      }
    case R.id.txt_schoolquiz: 
    case R.id.ll_schoolquiz: 
      try
      {
        if (((String)this.userDetails.get("USER_TYPEID")).equals("1"))
        {
          // Teachers open the quiz screen directly with their token, profile id and username, and
          // no network call is made here.
          Intent localIntent = new Intent(this, TeacherSchoolQuizActivity.class);
          localIntent.putExtra("TOKEN", (String)this.userDetails.get("USER_TOKEN"));
          localIntent.putExtra("USER_ID", "" + this.prefs.getUserProfile().getId());
          localIntent.putExtra("USERNAME", (String)this.userDetails.get("USERNAME"));
          startActivity(localIntent);
          return;
        }
        // Students send their stored profile and this app's package id through SchoolQuizTask.
        // onSchoolQuizResponse is the handler here for a quiz reply.
        HashMap localHashMap = new HashMap();
        localHashMap.put("FIRST_NAME", this.prefs.getUserProfile().getFirstName());
        localHashMap.put("LAST_NAME", this.prefs.getUserProfile().getLastName());
        localHashMap.put("EMAIL", this.prefs.getUserProfile().getEmail());
        localHashMap.put("PASSWORD", "<PASSWORD>");
        localHashMap.put("PHONE_NUMBER", this.prefs.getUserProfile().getPhoneNumber());
        localHashMap.put("USER_NAME", this.prefs.getUserProfile().getEmail());
        localHashMap.put("ID", "" + this.prefs.getUserProfile().getId());
        localHashMap.put("PACKAGE_NAME", "com.bradenor.marksharks.cbse.g10");
        new SchoolQuizTask(this, localHashMap).execute(new JSONObject[0]);
        return;
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
        return;
      }
    case R.id.txt_attendance: 
    case R.id.ll_attendance: 
      try
      {
        if (((String)this.userDetails.get("USER_TYPEID")).equals("1"))
        {
          // Teachers first pick from their class details. Students go straight to their own
          // attendance using userDetails.
          new ClassPicker(this).showClassSelection(2, (String)this.userDetails.get("USER_CLASSDETAILS"), this.userDetails);
          return;
        }
        new ClassPicker(this).showStudentAttendance(this.userDetails);
        return;
      }
      catch (Exception localException3)
      {
        localException3.printStackTrace();
        return;
      }
    case R.id.txt_homework: 
    case R.id.ll_homework: 
      try
      {
        // homework is only open to users registered with grade 10
        JSONArray localJSONArray = new JSONArray((String)this.userDetails.get("USER_CLASSDETAILS"));
        // This uses the same class_id 10 scan as the student online-class path, but it only
        // records whether a match exists.
        boolean isRegistered = false;
        i1 = 0;
        while (i1 < localJSONArray.length())
        {
          JSONObject classDetail = localJSONArray.optJSONObject(i1);
          if (Integer.parseInt("10") == classDetail.optInt("class_id"))
          {
            isRegistered = true;
            break;
          }
          i1 += 1;
        }
        if (isRegistered)
        {
          Intent localIntent;
          if (((String)this.userDetails.get("USER_TYPEID")).equals("1"))
          {
            // Only the teacher intent carries the class details as "section". The student screen
            // gets the school, user id and role.
            localIntent = new Intent(this, HomeWorkTeacherActivity.class);
            localIntent.putExtra("schoolId", (String)this.userDetails.get("USER_SCHOOLID"));
            localIntent.putExtra("userId", this.prefs.getUserId());
            localIntent.putExtra("section", (String)this.userDetails.get("USER_CLASSDETAILS"));
            localIntent.putExtra("userType", (String)this.userDetails.get("USER_TYPEID"));
          }
          else
          {
            localIntent = new Intent(this, HomeWorkStudentsActivity.class);
            localIntent.putExtra("schoolId", (String)this.userDetails.get("USER_SCHOOLID"));
            localIntent.putExtra("userId", this.prefs.getUserId());
            localIntent.putExtra("userType", (String)this.userDetails.get("USER_TYPEID"));
          }
          startActivity(localIntent);
          return;
        }
        // Shown when USER_CLASSDETAILS parses but has no class_id 10 entry. If the JSON cannot be
        // parsed, the exception goes to the catch instead and no message appears.
        MessageUtils.showMessage(this, "You are not registered with this grade", Toast.LENGTH_LONG, true);
        return;
      }
      catch (Exception localException4)
      {
        localException4.printStackTrace();
        return;
      }
    case R.id.ll_Schedule: 
    case R.id.txt_Schedule: 
      try
      {
        // The schedule card has no role branch. Both roles get the same extras, including the raw
        // class details JSON.
        Intent localIntent = new Intent(this, ClassScheduleActivity.class);
        localIntent.putExtra("schoolId", (String)this.userDetails.get("USER_SCHOOLID"));
        localIntent.putExtra("userId", this.prefs.getUserId());
        localIntent.putExtra("section", (String)this.userDetails.get("USER_CLASSDETAILS"));
        localIntent.putExtra("userType", (String)this.userDetails.get("USER_TYPEID"));
        startActivity(localIntent);
        return;
      }
      catch (Exception localException5)
      {
        localException5.printStackTrace();
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_myschool);
    HashMap localHashMap;
    // The views are bound in their own try, so a failure here still lets the second block attempt
    // login. Any view after the failing lookup keeps a null reference and gets no click listener.
    try
    {
      this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
      this.onlineClassLayout = ((LinearLayout)findViewById(R.id.ll_onlineclass));
      this.schoolQuizLayout = ((LinearLayout)findViewById(R.id.ll_schoolquiz));
      this.attendanceLayout = ((LinearLayout)findViewById(R.id.ll_attendance));
      this.homeworkLayout = ((LinearLayout)findViewById(R.id.ll_homework));
      this.onlineClassText = ((TextView)findViewById(R.id.txt_onlineclass));
      this.schoolQuizText = ((TextView)findViewById(R.id.txt_schoolquiz));
      this.attendanceText = ((TextView)findViewById(R.id.txt_attendance));
      this.attendanceMessageText = ((TextView)findViewById(R.id.txt_attendancemsg));
      this.homeworkText = ((TextView)findViewById(R.id.txt_homework));
      this.onlineClassCard = ((CardView)findViewById(R.id.cv_onlineclass));
      this.schoolQuizCard = ((CardView)findViewById(R.id.cv_schoolquiz));
      this.attendanceCard = ((CardView)findViewById(R.id.cv_attendance));
      this.scheduleLayout = ((LinearLayout)findViewById(R.id.ll_Schedule));
      this.scheduleCard = ((CardView)findViewById(R.id.cv_schedule));
      this.scheduleText = ((TextView)findViewById(R.id.txt_Schedule));
      TextView onlineClassMessageText = (TextView)findViewById(R.id.txt_onlineclassmsg);
      CardView homeworkCard = (CardView)findViewById(R.id.cv_homework);
      this.schoolQuizDescText = ((TextView)findViewById(R.id.txt_schoolquizdesc));
      this.scheduleLayout.setOnClickListener(this);
      this.scheduleText.setOnClickListener(this);
      this.onlineClassLayout.setOnClickListener(this);
      this.schoolQuizLayout.setOnClickListener(this);
      this.attendanceLayout.setOnClickListener(this);
      this.onlineClassText.setOnClickListener(this);
      this.schoolQuizText.setOnClickListener(this);
      this.attendanceText.setOnClickListener(this);
      this.homeworkText.setOnClickListener(this);
      this.homeworkLayout.setOnClickListener(this);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    try
    {
      // The preferences and the LoginTask come after the toolbar setup in this try. If the toolbar
      // is null or the action bar calls throw, prefs stays null and no login is started.
      setSupportActionBar(this.toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      // The title is rendered from HTML so the plus sign appears as a superscript.
      getSupportActionBar().setTitle(Html.fromHtml("EduLearn<sup>+</sup>"));
      this.toolbar.setNavigationOnClickListener(new BackButtonListener(this));
      this.prefs = Prefs.getInstance(this);
      // The login request carries only the stored email and phone number.
      localHashMap = new HashMap();
      localHashMap.put("EMAIL", this.prefs.getUserProfile().getEmail());
      localHashMap.put("PHONE_NUMBER", this.prefs.getUserProfile().getPhoneNumber());
      // This activity implements DashboardListener, and the cards stay as the layout defines them
      // until onUserDetailsLoaded or onLoadFailed changes them.
      new LoginTask(this, localHashMap).execute(new JSONObject[0]);
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
  }
}
