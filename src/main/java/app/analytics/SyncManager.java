/*
 * Queues local changes to children and log entries in a private SQLite table and reconciles them
 * with a remote sync server over HTTP JSON. performSync first takes a server lock, which returns a
 * secret and account settings. It then downloads remote changes, paging through them on a first
 * sync, and filters them or resolves conflicts against the local queue. It applies them to
 * FeedDatabase, uploads and deletes the queued records, and stores the server's syncDate as
 * lastSync, with both databases inside transactions. Public on* hooks enqueue records and start an
 * async sync, while account creation, login, email change and password reset run on AsyncTasks and
 * turn result codes into dialogs. The static syncInProgress flag stops overlapping syncs: entry
 * points set it and performSync clears it on each return.
 */
package app.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.managers.MedicationManager;
import com.raltarix.babyfeedtimer.managers.NotificationAlertManager;
import com.raltarix.babyfeedtimer.models.SyncBackgroundWorker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.base.FeedPrefs;
import app.util.CrashLogger;
import app.util.DimensionUtils;

import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;
import sysavex.db.SyncQueueRecord;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

/**
 * Every instance shares the static queue helper and the syncInProgress flag, but each instance
 * opens its own FeedDatabase with syncEnabled switched off before use.
 */
public class SyncManager {
	/**
	 * Reassigned by every constructor, but getInstance hands back the same cached helper each
	 * time, so all instances write to one queue database.
	 */
	private static SyncDbHelper m_dbHelper;
	/**
	 * Percentage of local logs queued by queueAllLocalLogs; for example 50 of 200 logs queued
	 * gives (50 / 200f) * 100 = 25.
	 */
	private int m_syncProgress = 0;
	private final Context m_context;
	/**
	 * Cached copy of the "sync_account_status" preference, which setAccountStatus writes to both
	 * places. The code uses 0 for no account or sync disabled, 1 after a successful login or
	 * registration, 2 once local data is queued for the initial upload, and 3 after a completed
	 * sync.
	 */
	private int m_accountStatus;
	/**
	 * Filled from the lock response in performSync and sent with both the download request and the
	 * upload body of the same sync.
	 */
	private String m_syncSecret;
	/**
	 * Static, so the guard spans every SyncManager instance in the process.
	 */
	public static boolean syncInProgress = false;
    private FeedDatabase m_logDatabase;

	/**
	 * The account status is read from preferences only here; afterwards it changes only through
	 * setAccountStatus on this instance.
	 */
	public SyncManager(Context context){
	    m_context = context;
		m_dbHelper = SyncDbHelper.getInstance(context);
        m_logDatabase = new FeedDatabase(context, false);
        m_logDatabase.syncEnabled = false;
		m_accountStatus = PreferenceManager.getDefaultSharedPreferences(context).getInt("sync_account_status", 0);

	}

	/**
	 * Owns the "SyncRecords" database, whose single SyncRecord table is the outgoing change queue.
	 * Rows are added by insertQueueRecord, read oldest first by queryQueue, and deleted once
	 * serialised for upload or when a conflict drops them.
	 */
	private static class SyncDbHelper extends SQLiteOpenHelper {
		private static SyncDbHelper instance;

		@Override
		public void onCreate(SQLiteDatabase db) {
            // Columns carry no declared types, so SQLite stores whatever insertQueueRecord
            // supplies, such as dates as epoch milliseconds and text for notes. A new column needs
            // adding here, in onUpgrade, in insertQueueRecord and in the upload JSON.
            String sql = "CREATE TABLE if not exists SyncRecord (_id integer PRIMARY KEY autoincrement," +
                    "syncEditDate," +
                    "syncType," +
                    "childSyncId," +
                    "syncId," +
                    "amount," +
                    "breast," +
                    "diaper," +
                    "duration," +
                    "endDate," +
                    "startDate," +
                    "exported," +
                    "logType," +
                    "milkType," +
                    "notes," +
                    "dob," +
                    "gender," +
                    "name," +
                    "title," +
                    "liked," +
                    "height," +
                    "weight," +
                    "durationRight," +
                    "useEstimate," +
                    "timeBetween," +
					"details," +
					"medicineID," +
					"temperature," +
                    "lastBreast);";
            CrashLogger.log("SyncManager: " + sql);
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The cases deliberately fall through with no break. Upgrading from version 1 adds
			// useEstimate and timeBetween and then also the three version-3 columns, while
			// upgrading from 2 adds only the latter three. A future version step belongs as a new
			// case placed before default.
			switch (oldVersion){
				case 1:
					db.execSQL("ALTER TABLE SyncRecord ADD COLUMN useEstimate ;");
					db.execSQL("ALTER TABLE SyncRecord ADD COLUMN timeBetween ;");
				case 2:
                    db.execSQL("ALTER TABLE SyncRecord ADD COLUMN details ;");
					db.execSQL("ALTER TABLE SyncRecord ADD COLUMN medicineID ;");
					db.execSQL("ALTER TABLE SyncRecord ADD COLUMN temperature ;");
				default:
					return;
			}
		}

		private SyncDbHelper(Context context) {
			// Version 3 matches the last onUpgrade step; raising it without a matching case leaves
			// existing installs without the new columns.
			super(context, "SyncRecords", null, 3);
		}

		/**
		 * Caches a helper built on the application context, so the static field does not hold on
		 * to the Activity or Service that first asked for it.
		 */
		public static SyncDbHelper getInstance(Context context) {
			if (instance == null) {
				instance = new SyncDbHelper(context.getApplicationContext());
			}
			return instance;
		}
	}

	/**
	 * The base URL comes from the "sync_server" preference and the path is appended as is, so
	 * callers must URL-encode any query values first. No request is sent here: it goes out when
	 * the caller first asks for the response code or input stream.
	 */
	private HttpURLConnection openGetConnection(String path) throws IOException {
		URL url = new URL(PreferenceManager.getDefaultSharedPreferences(m_context).getString("sync_server", "https://syncserver1.example/") + path);
        // Only the path is logged, the query carries the password and sync secret
        CrashLogger.log("SyncManager: "+" GET: "+url.getPath());
		// The connection is wrapped by Firebase Performance monitoring; callers still treat it as
		// a plain HttpURLConnection.
		HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

		connection.setDoOutput(false);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestMethod("GET");

		return connection;
	}

	/**
	 * Reads the whole body as UTF-8 lines joined by newlines and parses it as a JSON array.
	 * getInputStream throws IOException on error statuses, so callers check the response code
	 * first, and a body that is an object rather than an array throws JSONException.
	 */
	private JSONArray readJsonArray(HttpURLConnection conn) throws IOException, JSONException {

		StringBuilder sb = new StringBuilder();	
		BufferedReader br = new BufferedReader(new InputStreamReader( conn.getInputStream(), "utf-8"));
		
		String line = null;
				
		// Read Server Response
		while((line = br.readLine()) != null)
			sb.append(line + "\n");
		
		br.close();
		String output = sb.toString();
        return new JSONArray(output);
	}

    /**
     * Same reading as readJsonArray but expects a JSON object, as returned by the lock, account,
     * upload and paged sync responses.
     */
    private JSONObject readJsonObject(HttpURLConnection conn) throws IOException, JSONException {

        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader( conn.getInputStream(), "utf-8"));

        String line = null;

        // Read Server Response
        while((line = br.readLine()) != null)
            sb.append(line + "\n");

        br.close();
        String output = sb.toString();
        return new JSONObject(output);
    }
	
	/**
	 * Unlike openGetConnection, the body is written and flushed straight away, so the request is
	 * already on its way when this returns. The caller only reads the status and body.
	 * OutputStreamWriter uses the platform default charset, which is UTF-8 on Android.
	 */
	private HttpURLConnection openPostConnection(String path, JSONObject json) throws IOException
	{
		// Create connection
		URL url = new URL(PreferenceManager.getDefaultSharedPreferences(m_context).getString("sync_server", "https://syncserver1.example/") + path);
        CrashLogger.log("SyncManager: "+" POST: "+url.toString());
		HttpURLConnection connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestMethod("POST");
		
		// Send request
		OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
		writer.write(json.toString());
		writer.flush();
		
		return connection;
	}
		
	/**
	 * Applied to remote changes whenever the account status is not 3. The first pass collects the
	 * syncIds of every type-1 entry removal. The second pass keeps only records whose syncId is
	 * not in that set, so a removal and every add for the same id both vanish. For example [add A,
	 * remove A, add B] becomes [add B]. Records without a syncId are skipped in both passes and
	 * logged only in the first.
	 */
	private ArrayList filterDeletedLogs(JSONArray ress) throws JSONException
	{
		// cycle through the logs and remove any deleted ones
		ArrayList nDeleteList = new ArrayList(); // list of id's of items which have been removed
		for (int i=0; i<ress.length(); i++)
		{
			JSONObject res = ress.getJSONObject(i);
			// A record missing syncType throws JSONException, which aborts the whole page and
			// makes performSync return -1.
			int syncType = res.getInt("syncType");
            if (!res.has("syncId")) {
                CrashLogger.log("sync id missing from _actionDeletes:"+res.toString(2));
                continue;
            }
			String syncId = res.getString("syncId");

			// Only type 1 affects the result; the other listed types, and any unlisted ones, pass
			// through unchanged.
			switch(syncType){
				case 5: // updateChild()
				case 0: // addEntry();
					break;
				case 1: // remove entry
					nDeleteList.add(syncId);
					break;
				case 3: // addChild
					break;
				case 4: // removeChild
					break;
				case 2: // updateFeedLog
					break;
			}
		}

		ArrayList nResults = new ArrayList();
		// remove them from our remote log list
		HashSet exclude = new HashSet(nDeleteList);
		for (int i=0; i<ress.length(); i++)
		{
			JSONObject res = ress.getJSONObject(i);

            if (!res.has("syncId")) {
                continue;
            }
			String nId = res.getString("syncId");
			if (!exclude.contains(nId))
            	nResults.add(res);	
		}
		return nResults;
    }
    
	/**
	 * Dispatches each remote record by syncType in the order the server sent them: 5 updates a
	 * child, 0 stores a log, 1 removes a log, 3 adds a child, 4 deletes a child, and 2 is only
	 * logged. A log can only link to a child that was added earlier in the list or already exists
	 * locally. Once every record is handled, feed reminders and each child's medication reminders
	 * are rescheduled, because the underlying data may have changed.
	 */
	private void applyRemoteChanges(ArrayList ress) throws JSONException
	{
		int i, syncType;
		Date startDate, endDate;
		JSONObject curEntry, json;
		LogEntry lEntry;
		ChildRecord cRecord;
        // Maps childSyncId to ChildRecord for the length of one call (one page), so a page with
        // many logs for one child looks that child up in the database once.
        Hashtable childRecords = new Hashtable();

		for (i=0; i<ress.size(); i++)
		{
			curEntry = (JSONObject)ress.get(i);
            syncType = curEntry.getInt("syncType");

            switch (syncType) {
				// Updates only a child that already exists locally; an unknown syncId is ignored.
				// name, dob and gender are required and throw if absent, while the estimate
				// settings in "data" change only when present.
				case 5:{
					String pID = curEntry.getString("syncId");
					cRecord = m_logDatabase.getChildBySyncId(pID);
					if (cRecord != null)
					{
                        cRecord.name = curEntry.getString("name");
                        // parseDate returns null for text it cannot parse, so a malformed dob is
                        // stored as null rather than failing the sync.
                        cRecord.dob = parseDate(curEntry.getString("dob"));
                        cRecord.gender = curEntry.getInt("gender");

                        json = null;
                        if (curEntry.has("data"))
                            json = curEntry.getJSONObject("data");
                        if (json != null)
                        {
                            if (json.has("useEstimate"))
                                cRecord.useEstimate = json.getInt("useEstimate");
                            if (json.has("timeBetween"))
                                cRecord.timeBetween = json.getInt("timeBetween");
                        }

                        m_logDatabase.saveChild(cRecord); // save it straight back
                    }
					break;
				}
				case 0:{
					// Missing start or end dates become null, and other missing numeric fields
					// below default to 0.
					startDate = curEntry.has("startDate") ? parseDate(curEntry.getString("startDate")) : null;
					endDate = curEntry.has("endDate") ? parseDate(curEntry.getString("endDate")) : null;
					lEntry = new LogEntry();
					// Any missing required field, such as logType or syncId, is logged with the
					// whole record and rethrown. That ends performSync with -1 and rolls back both
					// transactions.
					try {
						lEntry.entryDate = startDate;
						lEntry.duration = curEntry.has("duration") ? curEntry.getInt("duration") : 0;
						lEntry.logType = curEntry.getInt("logType");
						lEntry.breast = curEntry.has("breast") ? curEntry.getInt("breast") : 0;
						lEntry.endDate = endDate;
						lEntry.amount = curEntry.has("amount") ? (float) curEntry.getDouble("amount") : 0;
						lEntry.notes = curEntry.has("notes") ? curEntry.getString("notes") : null;
						lEntry.milkType = curEntry.has("milkType") ? curEntry.getInt("milkType") : 0;
						lEntry.diaper = curEntry.has("diaper") ? curEntry.getInt("diaper") : 0;
						// The top-level "name" is only a fallback: when a "data" object is present
						// its title replaces it, even with null. For example name "Bottle" with
						// data {} leaves the title null.
						lEntry.title = curEntry.has("name") ? curEntry.getString("name") : null;
						lEntry.syncId = curEntry.getString("syncId");
						json = null; // now check if we have additional fields
						if (curEntry.has("data"))
							json = curEntry.getJSONObject("data");
						if (json != null) {
							lEntry.title = json.has("title") ? json.getString("title") : null;
							lEntry.liked = json.has("liked") ? json.getInt("liked") : 0;
							lEntry.durationRight = json.has("durationRight") ? json.getInt("durationRight") : 0;
							lEntry.lastBreast = json.has("lastBreast") ? json.getInt("lastBreast") : 0;
							lEntry.weight = json.has("weight") ? (float) json.getDouble("weight") : 0f;
							lEntry.height = json.has("height") ? (float) json.getDouble("height") : 0f;
							lEntry.details = json.has("details") ? json.getString("details") : null;
							lEntry.medicineID = json.has("medicineID") ? json.getString("medicineID") : null;
							lEntry.temperature = json.has("temperature") ? (float) json.getDouble("temperature") : 0;
						}
					} catch (JSONException e){
                        CrashLogger.log("SyncManager: "+" Problem parsing JSON "+curEntry.toString(2));
                        CrashLogger.log(e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        throw e;
                    }

                    // Now find the child record to relate it to
                    if (curEntry.has("childSyncId"))
					{
                        cRecord = (ChildRecord) childRecords.get(curEntry.getString("childSyncId"));
                        if (cRecord == null) {
                            cRecord = m_logDatabase.getChildBySyncId(curEntry.getString("childSyncId"));
                            if (cRecord == null) {
                                CrashLogger.log("SyncManager: "+"ERROR: No child entry found to associate with log " + curEntry.getString("syncId"));
                                // Skips only this record; the loop carries on with the next remote
                                // change.
                                continue;
                            } else {
                                childRecords.put(curEntry.getString("childSyncId"), cRecord);
                            }
                        }
						// Remote logs refer to children by syncId, but the local entry is linked
						// by the child's local numeric id.
						lEntry.owningChild = cRecord.id;
						m_logDatabase.storeEntry(lEntry);
					}
					break;
				}
				case 1:{
                    // Removes the local entry with this syncId if one exists; an id that is
                    // unknown locally is ignored.
                    lEntry = m_logDatabase.getEntryBySyncId(curEntry.getString("syncId"));
                    if (lEntry != null)
                        m_logDatabase.removeEntry(lEntry, false);
				    break;
                }
				// Builds a new ChildRecord on every add, keeping the server's syncId so later
				// logs, updates and removals can find it.
				case 3:{ // Add Child
					cRecord = new ChildRecord();
					cRecord.name = curEntry.getString("name");	
					cRecord.dob = parseDate(curEntry.getString("dob"));
					cRecord.gender = curEntry.getInt("gender");
					cRecord.syncId = curEntry.getString("syncId");
					json = null;
	                if (curEntry.has("data"))
	                    json = curEntry.getJSONObject("data");
		            if (json != null)
		            {
		                if (json.has("useEstimate"))
		                    cRecord.useEstimate = json.getInt("useEstimate");
		                if (json.has("timeBetween"))
	                	    cRecord.timeBetween = json.getInt("timeBetween");
		            }

					m_logDatabase.saveChild(cRecord); // save it straight back
					break;
                }
				// Looks the child up by syncId and hands the result straight to deleteChild.
				case 4:
					cRecord = m_logDatabase.getChildBySyncId(curEntry.getString("syncId"));
					m_logDatabase.deleteChild(cRecord);
					break;
				// Feed log updates (type 2) are never applied locally, only logged.
				case 2:
                    CrashLogger.log("SyncManager: "+" Incorrectly told to do an update to feed log");
				break;
            }
		}
		// Runs once per page, after all of that page's records are applied, so reminders reflect
		// the merged data.
		m_logDatabase.scheduleFeedReminders();
		NotificationAlertManager notificationAlertManager = new NotificationAlertManager(m_context);
		ChildRecord[] childRecs = m_logDatabase.getAllChildren();
		for (int a=0; a<childRecs.length; a++) {
			notificationAlertManager.scheduleMedicationReminders(childRecs[a]);
		}
    }

	// append trial, purchase, medication and sleep timer state to the provided URL
	private String buildSyncUrl(String url) throws UnsupportedEncodingException {
		UpgradeManager premiumManager = UpgradeManager.getInstance(m_context);
		Date nDate = premiumManager.getTrialStartDate();
		if (nDate != null)
			url += "&trialStarted=" + formatDate(nDate);
		CountDownLatch finishBuy = new CountDownLatch(1);
		// A one-element array lets the anonymous callback record the result, because captured
		// locals must be effectively final.
		final boolean[] isFull = {false};
		premiumManager.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
			@Override
			public void onReceived(CustomerInfo customerInfo) {
				if (premiumManager.isProductPurchased2("sysavex_premium", customerInfo))
					isFull[0] = true;
				finishBuy.countDown();
			}

			@Override
			public void onError(PurchasesError purchasesError) {
				CrashLogger.log("SyncManager: " + " ERROR: " + purchasesError.getMessage());
				finishBuy.countDown();
			}
		});
		try {
			// The boolean from await is ignored: after 500 ms the method carries on with whatever
			// isFull holds, which is false unless the callback already ran.
			finishBuy.await(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			CrashLogger.log("SyncManager: " + " ERROR: " + e.getLocalizedMessage());
		}
		if (isFull[0]) url += "&fullVersion=true";
		MedicationManager medicationManager = new MedicationManager(m_context);
		url += "&medication=" + URLEncoder.encode(medicationManager.toJson(), "utf-8");
		SleepTimerManager sleepTimerManager = new SleepTimerManager(m_context);
		url += "&sleepTimerManager=" + URLEncoder.encode(sleepTimerManager.getStateJson(), "utf-8");
		return url;
	}

	/**
	 * Adds a model-and-serial device string, a fixed app version string and the OS release to
	 * every uploaded record's "data" object.
	 */
	private void addDeviceInfo(JSONObject toJson) throws JSONException {
		String deviceId = Build.MODEL + "-" + Build.SERIAL;
		String androidVersion = android.os.Build.VERSION.RELEASE;
		toJson.put("userString", deviceId);
		toJson.put("appVersion", "7.2.4");

		toJson.put("androidVersion", androidVersion);
	}

	/**
	 * A child without a syncId gets a random UUID, saved to the local database before queueing.
	 * That way the queue row, the server and any later update or removal all use the same id.
	 * Queued as type 3.
	 */
	private void enqueueChildAdd(ChildRecord cRecord)
	{
		if (cRecord.syncId == null) {
			cRecord.syncId = UUID.randomUUID().toString(); // identifies the child to the server
			m_logDatabase.saveChild(cRecord); // save it back to maintain the syncId
		}
		SyncQueueRecord nRecord = new SyncQueueRecord(cRecord);
        nRecord.syncType = 3; // child add
        insertQueueRecord(nRecord);
    }
    
	/**
	 * Rules for queueing a log: the log gets a UUID if its syncId is null or empty and is saved
	 * back first. Its owning child must already have a syncId, or a RuntimeException is thrown.
	 * That is why queueAllLocalLogs queues every child before any log.
	 */
	private void enqueueLogAdd(LogEntry lEntry)
	{
		// Ensure each log has it's own syncId so that we can resolve conflicts
		if (lEntry.syncId == null || lEntry.syncId.length() == 0){
			lEntry.syncId = UUID.randomUUID().toString(); // Create uuid for the log entry to allow resolving sync conflicts
			m_logDatabase.saveEntry(lEntry); // save it back to maintain the syncId
		}
		ChildRecord cRecord = m_logDatabase.getChild(lEntry.owningChild);
		if (cRecord.syncId == null || cRecord.syncId.length() == 0){
		    throw new RuntimeException("syncId missing for _addEntry");
		}

		SyncQueueRecord nRecord = new SyncQueueRecord(lEntry, cRecord);
        nRecord.syncType = 0; // entry add
        insertQueueRecord(nRecord);
    }

	/**
	 * Returns the server's HTTP status, or -2 on a JSON or I/O failure; the response body is never
	 * read.
	 */
	private int changeEmail(String email) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		String accountId = prefs.getString("sync_account", null);
		String password = prefs.getString("sync_password", "");

		try {
			JSONObject newAcc = new JSONObject();
			newAcc.put("id", accountId);
			newAcc.put("password", password);
			newAcc.put("email", email);
			HttpURLConnection connection = openPostConnection("account/changeEmail", newAcc);
			return connection.getResponseCode();

		} catch (JSONException e1) {
			CrashLogger.log(e1.getMessage());
			FirebaseCrashlytics.getInstance().recordException(e1);
		} catch (IOException e1) {
			CrashLogger.log(e1.getMessage());
			FirebaseCrashlytics.getInstance().recordException(e1);
		}
		return -2;
	}

	/**
	 * Credentials are saved before the request, so they stay stored even when login fails. On 200,
	 * the account id is stored and every local child is deleted. lastSync is then removed, so the
	 * following performSync requests the paged full download and, with status 1, filters it
	 * through filterDeletedLogs. The current child is reset and medications are cleared before
	 * that sync runs, and its result is returned. Any other status is returned unchanged for
	 * LoginTask to show.
	 */
	private int loginToAccount(String username, String password) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("sync_username", username);
		edit.putString("sync_password", password);
		edit.commit();
		try {

			HttpURLConnection connection = openGetConnection("account?password=" 
					+ URLEncoder.encode(password,"UTF-8")
					+ "&username="
					+ URLEncoder.encode(username,"UTF-8"));

            // The GET is actually sent here, and the status decides between completing the login
            // and returning the code.
            int resCode = connection.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK)
			{
				setAccountStatus(1);
				JSONObject json = readJsonObject(connection);

				edit.putString("sync_account", json.getString("_id"));
				edit.commit();

				// Delete any child records you might have and reset the sync history marker
				{
					ChildRecord[] cRecords = m_logDatabase.getAllChildren();
					for (ChildRecord cRecord : cRecords) {
						m_logDatabase.deleteChild(cRecord);
					}
				}

				edit.remove("lastSync");
				edit.commit();

				// reset active child
				FeedPrefs feedPrefs = new FeedPrefs(m_context);
				feedPrefs.setCurrentChild(0L);
        		MedicationManager medicationManager = new MedicationManager(m_context);
				medicationManager.clearMedications();

                return performSync();
            }
            return resCode;
        }	catch (ConnectException e){
            CrashLogger.log("SyncManager: "+" Exception creating account");
            CrashLogger.log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return -2;
        }catch (Exception e) {
            CrashLogger.log("SyncManager: "+" Exception creating account");
            CrashLogger.log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

		return -1;
	}

	/**
	 * The purchase check can add fullVersion to the request body, waiting up to 500 ms as
	 * buildSyncUrl does. A test POST with testrun=true must return 200 before the real account is
	 * created; otherwise its status, such as 403 or 429, goes back to CreateAccountTask. After
	 * creation, all local data is queued, the status is set to 2 and up to three syncs are tried.
	 * If the final creation status is not 200, the method returns -1.
	 */
	private int registerAccount(String username, String password, boolean newsletter)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("sync_username", username);
		edit.putString("sync_password", password);
		edit.apply();

		JSONObject json = new JSONObject();
		try {			
			json.put("username", username);
			json.put("password", password);
			json.put("clientLevel", 710);
			json.put("newsletter", newsletter);

			UpgradeManager premiumManager = UpgradeManager.getInstance(m_context);
			CountDownLatch finishBuy = new CountDownLatch(1);
			premiumManager.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
				@Override
				public void onReceived(CustomerInfo customerInfo) {
                    if (premiumManager.isProductPurchased2("sysavex_premium", customerInfo)) {
                        try {
							json.put("fullVersion", true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
					finishBuy.countDown();
				}

				@Override
				public void onError(PurchasesError purchasesError) {
					CrashLogger.log("SyncManager: " + " ERROR: " + purchasesError.getMessage());
					finishBuy.countDown();
				}
			});
			try {
				finishBuy.await(500, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
				CrashLogger.log("SyncManager: " + " ERROR: " + e.getLocalizedMessage());
			}

			HttpURLConnection connectionTest = openPostConnection("account?testrun=true", json); // test to ensure that the username validates before saving
			int resCode = connectionTest.getResponseCode();
			if (resCode != HttpURLConnection.HTTP_OK) {
				CrashLogger.log("SyncManager: "+connectionTest.getResponseMessage());
				return resCode;
			}

			HttpURLConnection connection = openPostConnection("account", json);
			// The body is read before the status is checked, and readJsonObject throws on an error
			// status, so a failed creation normally ends in the generic catch and returns -1.
			JSONObject res = readJsonObject(connection);

			edit.putString("sync_account", res.getString("_id"));		
			edit.commit();

			resCode = connection.getResponseCode();

			if (resCode == HttpURLConnection.HTTP_OK)
			{
				// Status 1 lets performSync run; it moves to 2 only after every child and log is
				// in the queue, so the first sync sends "initial".
				setAccountStatus(1);
				// Queue all local children and logs for the initial upload
				queueAllLocalLogs();

				setAccountStatus(2);

				// Retries only while the result is -1. For example -1, -1, 0 returns 0 after the
				// third call, and a status such as 401 stops the loop at once and is returned.
				int i = -1;
				int count = 0; // try at most 3 times
				while (i == -1 && count < 3) {
					count += 1;
					i = performSync();
				}
				return i;
			}
        }	catch (ConnectException e){
            CrashLogger.log("SyncManager: "+" Exception creating account"+e.getMessage());
            CrashLogger.log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return -2;
        }catch (Exception e) {
            CrashLogger.log("SyncManager: "+" Exception creating account"+e.getMessage());
            CrashLogger.log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }		
		return -1;
	}

	/**
	 * Parses the server's UTC timestamp format with milliseconds and a literal "Z". A new
	 * formatter is built on each call because SimpleDateFormat is not thread-safe. Returns null
	 * for null input or unparseable text.
	 */
	private Date parseDate(String nDate)
	{
		if (nDate == null) return null;
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));        
		Date startDate = null;
		try	{
			startDate = sdf.parse(nDate);
		} catch (ParseException e) {
			CrashLogger.log(e.getMessage());
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return startDate;	
	}

    /**
     * Deletes by the local _id. Inside performSync this runs within the queue transaction, so a
     * failed upload brings the row back.
     */
    private void deleteQueuedRecord(SyncQueueRecord nRec )
    {
        String table = "SyncRecord";
        String where = "_id=?";
        String [] whereArgs = {String.valueOf(nRec.id)};
        m_dbHelper.getWritableDatabase().delete(table, where, whereArgs);
    }

    /**
     * Oldest edits first, at most 1000 rows. With 1500 queued, one sync uploads the oldest 1000
     * and leaves 500 for the next, and getPendingCount reports 1000.
     */
    private Cursor queryQueue()
    {
        String table = "SyncRecord";
        String [] whereArgs = null;
        String where = null;
        String groupby = null;
        String having = null;
        String order = "syncEditDate ASC";
        String limitStr = String.valueOf(1000); // Lets not process too much at once
        SQLiteDatabase db = m_dbHelper.getWritableDatabase();
        return db.query(table, null, where, whereArgs, groupby, having, order, limitStr);
    }

    /**
     * Returns the first row with this syncId, or null. With no ORDER BY, which row comes back when
     * several share an id is not fixed by this query.
     */
    private SyncQueueRecord findQueuedBySyncId(String syncId) {
        String[] whereArgs = new String[]{String.valueOf(syncId)};
        Cursor cr = m_dbHelper.getWritableDatabase().query("SyncRecord", null, "syncId=?", whereArgs, null, null, null, "1");
        SyncQueueRecord nRecord = null;
        if (cr.moveToFirst()) {
            nRecord = new SyncQueueRecord(cr);
        }
        cr.close();
        return nRecord;
    }

// Obtain the sync lock, apply remote changes and upload local changes
    private void applyAccountSettings(JSONObject json) throws JSONException
    {
        UpgradeManager premiumManager = UpgradeManager.getInstance(m_context);
        if (json.has("trialStarted"))
            premiumManager.setTrialStartDate(parseDate(json.getString("trialStarted")));
        premiumManager.setPurchasedViaSync(json.getBoolean("fullVersion"));
        if (json.has("medication"))
            new MedicationManager(m_context).mergeFromJson(json.getString("medication"));
        if (json.has("sleepTimerManager"))
            new SleepTimerManager(m_context).restoreState(json.getString("sleepTimerManager"));
    }

    /**
     * Returns 0 on success. It returns -1 for a missing account, network or parse failures, a
     * failed download or a failed upload. When the lock request fails it returns that HTTP status,
     * such as 401, 404, 410 or 426, which SyncTask turns into dialogs. Everything after the
     * download request runs inside transactions on both databases. They commit only once the
     * server has accepted the upload and returned a syncDate, so applied remote changes and
     * deleted queue rows roll back together.
     */
    private int performSync()
    {
    	// Every return clears syncInProgress, which performBlockingSync or startAsyncSync set.
    	if (m_accountStatus < 1) {
    		syncInProgress = false;
    		return -1;
    	}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		String accountId = prefs.getString("sync_account", null);
		if (accountId == null || accountId.equals(""))
		{
			setAccountStatus(0);
			syncInProgress = false;
			return -1;
		}
		
		CrashLogger.log("SyncManager: "+" About to start sync");
		// -----------------------------------------
		// Get our local information for sync process
		// -----------------------------------------
		String username = prefs.getString("sync_username", "");
		String password = prefs.getString("sync_password", "");
        HttpURLConnection connection;
        String syncDate = "";
        ArrayList remoteChanges;
        JSONArray results;
        JSONObject resObj;
        // True only when there is no stored lastSync, which is the first sync after registration
        // or login; the server then answers with paged objects instead of a plain array.
        Boolean limitedResults = false;
        try {
        	// -----------------------------------------
            // Obtain sync lock
            // -----------------------------------------
            CrashLogger.log("SyncManager: "+" Obtain the sync lock for account '"+accountId+"', username '"+username+"'");
            // Takes the lock before any local transaction starts, so a refused lock leaves both
            // databases untouched.
            connection = openGetConnection("account/"+accountId+"/lock?password="
            		+ URLEncoder.encode(password,"UTF-8")
            		+ "&clientLevel=710");
            int resCode = connection.getResponseCode();
            if (resCode != HttpURLConnection.HTTP_OK) {
                CrashLogger.log("SyncManager: "+" Failed to obtain sync lock "+connection.getResponseMessage());
                syncInProgress = false;
                return resCode;
            }
            resObj = readJsonObject(connection);
            applyAccountSettings(resObj);
            // The secret is required; without it the JSONException path returns -1.
            m_syncSecret = resObj.getString("secret");

            CrashLogger.log("SyncManager: "+" lock obtained");

            // -----------------------------------------
            // Obtain remote changes
            // -----------------------------------------
            String syncPath = "sync?accountID=" + accountId + "&secret=" + m_syncSecret;
            String lastSync = prefs.getString("lastSync", null);
            if (lastSync != null) {
                syncPath += "&lastSync=" + lastSync;
            } else {
                syncPath += "&limit=true";
                limitedResults = true;
            }
            // The download request also carries trial, purchase, medication and sleep timer state
            // from buildSyncUrl.
            connection = openGetConnection(buildSyncUrl(syncPath));
            resCode = connection.getResponseCode();
            if (resCode != HttpURLConnection.HTTP_OK) {
                CrashLogger.log("SyncManager: "+" Failed to get remote changes, errorCode: " + resCode);
                syncInProgress = false;
                return -1;
            }
        } catch (IOException  e) {
            CrashLogger.log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            syncInProgress = false;
            return -1;
        } catch (JSONException e) {
            CrashLogger.log(e.getMessage());
            syncInProgress = false;
            return -1;
        }

		// Holds the record count of the last page processed; the finally block broadcasts REFRESH
		// only when it is above 0. For example pages of 200 and then 0 records leave 0.
		int rowCount = 0;
		try {
			// -----------------------------------------
			// Begin Transaction on sync and FeedLog Database
			// -----------------------------------------
			CrashLogger.log("SyncManager: "+" Transaction started");
            // Both transactions begin together, and the finally block ends both whatever the
            // outcome.
            m_dbHelper.getWritableDatabase().beginTransaction();
            m_logDatabase.beginTransaction();

			// -----------------------------------------
			// Phase 1 - apply the remote changes, page by page when the results are limited
			// -----------------------------------------
			Boolean gotMoreResults = true;
			// Each pass reads the page from the current connection. A "next" value becomes a path
			// under the sync server base for the following request. Without paging, the loop runs
			// once over a plain array. A non-200 page throws, returning -1 and rolling back the
			// pages already applied.
			while (gotMoreResults) {
				gotMoreResults = false;
				String nextUrl;
				if (limitedResults) {
				    resObj = readJsonObject(connection);

					if (resObj.has("next")) {
					    gotMoreResults = true;
						nextUrl = resObj.getString("next");
                    } else {
					    nextUrl = null;
                    }
					results = resObj.getJSONArray("logs");
                } else {
                    nextUrl = null;
                    results = readJsonArray(connection);
                }

                rowCount = results.length();
				CrashLogger.log("SyncManager: "+rowCount +" Remote changes to process");

				if (results.length() > 0)
				{
					// Once the account has synced before (status 3), remote changes are weighed
					// against queued local ones. Otherwise the queue holds only the initial upload
					// or nothing, and only remove/add pairs are stripped.
					if (getAccountStatus() == 3)
						remoteChanges = resolveConflicts(results);
					else
						remoteChanges = filterDeletedLogs(results);
						
					if (remoteChanges.size() > 0)
						applyRemoteChanges(remoteChanges);
						
					CrashLogger.log("SyncManager: "+remoteChanges.size() +" Remote changes to process after cleanup");
				}

				if (gotMoreResults) {
					connection = openGetConnection(nextUrl);
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("Pagination Error - Unable to retrieve all results for url "+nextUrl);
					}
				}
			}
		// -----------------------------------------
		// Phase 2 - Post updates to server and complete sync
		// -----------------------------------------

			ArrayList allEntries = new ArrayList();

			SyncQueueRecord sRecord;
			// Each queued row is serialised and then deleted within the open transaction. If the
			// upload fails, the rollback restores the rows for the next attempt.
			Cursor cr = queryQueue();
			while (cr.moveToNext())
			{
				sRecord = new SyncQueueRecord(cr);

				JSONObject data = new JSONObject();
				JSONObject json = new JSONObject();

				json.put("amount", sRecord.amount);
				json.put("breast", sRecord.breast);
				json.put("diaper", sRecord.diaper);
				json.put("duration", sRecord.duration);
				// formatDate returns null for a missing date, and org.json's put with a null value
				// removes the key, so absent dates are simply left out of the upload.
				json.put("endDate", formatDate(sRecord.endDate));
				json.put("startDate", formatDate(sRecord.startDate));
				json.put("exported", sRecord.exported);
				json.put("logType", sRecord.logType);
				json.put("milkType", sRecord.milkType);
				json.put("notes", sRecord.notes);
				json.put("syncEditDate", formatDate(sRecord.syncEditDate));
				json.put("syncId", sRecord.syncId);
				json.put("syncType", sRecord.syncType);
				json.put("childSyncId", sRecord.childSyncId); // Add extra information needed to fill in new record

				json.put("dob", formatDate(sRecord.dob));
				json.put("gender", sRecord.gender);
				json.put("name", sRecord.name);

				data.put("title", sRecord.title);
				data.put("liked", sRecord.liked);
				data.put("height", sRecord.height);
				data.put("weight", sRecord.weight);
				data.put("durationRight", sRecord.durationRight);
				data.put("lastBreast", sRecord.lastBreast);
				data.put("useEstimate", sRecord.useEstimate);
				data.put("timeBetween", sRecord.timeBetween);
				data.put("details", sRecord.details);
				data.put("medicineID", sRecord.medicineID);
				data.put("temperature", sRecord.temperature);

				// Device details go into the per-record "data" object, alongside fields the server
				// stores without top-level columns.
				addDeviceInfo(data);
				json.put("data", data);

				allEntries.add(json);
				deleteQueuedRecord(sRecord); // just delete the record
			}
			cr.close();

			CrashLogger.log("SyncManager: "+" Sending " + allEntries.size() + " local changes to cloud");
			boolean initialSync = false;
			JSONObject jsonSync = new JSONObject();
			jsonSync.put("accountID", accountId);
			jsonSync.put("syncLogs", new JSONArray(allEntries));
			jsonSync.put("secret", m_syncSecret);

			// Status 2 means this is the first upload after registration; the flag also triggers
			// the current-child reset after success.
			if (m_accountStatus == 2){ // First Sync after procedure
				initialSync = true;
				jsonSync.put("initial", true);
			}

			connection = openPostConnection("sync", jsonSync);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
				CrashLogger.log("SyncManager: "+" Failed to upload local changes and complete sync "
						+ connection.getResponseMessage());
				CrashLogger.log("SyncManager: "+" Sync failed");
				syncInProgress = false;
				return -1;
			}

			JSONObject jsonObj = readJsonObject(connection);
		    // The server's syncDate becomes lastSync, the point from which the next sync asks for
		    // changes.
		    syncDate = jsonObj.getString("syncDate") ;

		    CrashLogger.log("SyncManager: "+" sync upload successful");
		    CrashLogger.log("SyncManager: "+" Transaction marked as successful");

			// Both transactions are only marked here; they commit when the finally block ends
			// them.
			m_dbHelper.getWritableDatabase().setTransactionSuccessful();
			m_logDatabase.markTransactionSuccessful();

			// Mark sync date
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("lastSync", syncDate);
			edit.commit();

			// After the initial upload the current child is reset to 0, and getOrSelectChild in
			// the finally block then picks one.
			if (initialSync)
			{
				FeedPrefs feedPrefs = new FeedPrefs(m_context);
				feedPrefs.setCurrentChild(0L);
			}

			CrashLogger.log("SyncManager: "+" Sync completed successfully");
			// Status 3 switches later syncs to resolveConflicts and allows scheduleBackgroundSync.
			setAccountStatus(3);
        } catch (RuntimeException e) {
            CrashLogger.log("SyncManager: "+" Something went really wrong during the sync: "+e.getMessage());
            CrashLogger.log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            syncInProgress = false;
            return -1;
        } catch (Exception e) {
            CrashLogger.log("SyncManager: "+" Something went wrong during the sync: "+e.getMessage());
            CrashLogger.log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            syncInProgress = false;
            return -1;
		} finally {
    		CrashLogger.log("SyncManager: "+" Transaction ended");
			m_dbHelper.getWritableDatabase().endTransaction(); 
			m_logDatabase.endTransaction();
            m_logDatabase.getOrSelectChild();

            if (rowCount > 0) {
                Intent nIntent = new Intent("REFRESH");
                LocalBroadcastManager.getInstance(m_context).sendBroadcast(nIntent);
            }

			syncInProgress = false;
		}
        // Reached only when the try block finished without returning.
        syncInProgress = false;
        return 0; // 0 if successful, -1 if not successful
    }

// Queue the initial upload
	private void queueAllLocalLogs()
	{
        ChildRecord[] cRecords = m_logDatabase.getAllChildren();
        ChildRecord cRecord;

	  	for (int i = 0 ; i < cRecords.length; i++)
    	{
            cRecord = cRecords[i];

			enqueueChildAdd( cRecord);
            CrashLogger.log("SyncManager: "+" AddingChild to sync Log: " + cRecord.name);
    	}
		
		int processed = 0;

		Cursor cr = m_logDatabase.fetchAllLogs();
		int total = cr.getCount();

		while (cr.moveToNext())
		{
			processed += 1;
			LogEntry lEntry = new LogEntry(cr);
			enqueueLogAdd(lEntry);
			// Float division keeps the fraction: 3 of 8 gives 0.375 * 100 = 37.5, truncated to 37.
			m_syncProgress = (int) ((processed / (float) total) * 100);
		}
		cr.close();

		m_syncProgress = 100;

	}
	
	/**
	 * Compares each remote record with a queued local change that has the same syncId. With no
	 * local match the remote record is applied. When both are the same removal (type 1 or type 4),
	 * the local row is dropped and the remote record is skipped. Otherwise the newer syncEditDate
	 * wins: a remote edit at 2000 ms against a local one at 1500 ms drops the local row and
	 * applies the remote one. An equal or older remote edit is skipped, and the local row goes up
	 * in phase 2.
	 */
	private ArrayList<JSONObject> resolveConflicts(JSONArray ress) throws JSONException
	{
		ArrayList<JSONObject> nResults = new ArrayList<>(); // results to include in final sync processing.		
		int size = ress.length();		
		for (int i=0; i<size; i++)
		{
			JSONObject res = ress.getJSONObject(i);

			// Only the most recent change to an entry is applied, matching deletes drop the local one
			SyncQueueRecord conflict = findQueuedBySyncId(res.getString("syncId"));
			if (conflict != null){
				CrashLogger.log("SyncManager: "+" Local conflicting sync log found: "+conflict.toString());
				if (res.getInt("syncType") == conflict.syncType && (conflict.syncType == 1 || conflict.syncType == 4))
				{
                    deleteQueuedRecord(conflict);
				}else
				{
					Date cDate = parseDate(res.getString("syncEditDate"));
					if ((cDate.getTime() - conflict.syncEditDate.getTime()) > 0)
					{
						// delete internal change
						deleteQueuedRecord(conflict);
						nResults.add(res);
					}
				}
			}else
				nResults.add(res);
		}		
		return nResults;
	}

	/**
	 * Uses the stored username; returns the HTTP status or -2 on an I/O failure. PasswordResetTask
	 * treats anything other than 200 or -2 as an unknown address.
	 */
	private int resetPassword()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		String username = prefs.getString("sync_username", "");
		try {

			HttpURLConnection connection = openGetConnection("account/resetpassword?username=" 
					+ URLEncoder.encode(username,"UTF-8"));		
			
			return connection.getResponseCode();
		} catch (IOException e) {
			CrashLogger.log(e.getMessage());
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return -2;
	}

    /**
     * Dates are stored as epoch milliseconds. Null start, end and dob dates, details and
     * medicineID are left out, so those columns stay NULL. syncEditDate must be set, because
     * getTime is called on it unconditionally. SQLiteDatabase.insert returns the new row id, or -1
     * if the insert fails.
     */
    private long insertQueueRecord(SyncQueueRecord sRecord )
    {
    	ContentValues initialValues = new ContentValues();

   		initialValues.put("syncEditDate", sRecord.syncEditDate.getTime());
		initialValues.put("syncType", sRecord.syncType);
        initialValues.put("childSyncId", sRecord.childSyncId);
        initialValues.put("syncId", sRecord.syncId);
        initialValues.put("amount", sRecord.amount);
        initialValues.put("breast", sRecord.breast);
        initialValues.put("diaper", sRecord.diaper);
        initialValues.put("duration", sRecord.duration);
        if (sRecord.endDate != null)
        	initialValues.put("endDate", sRecord.endDate.getTime());
        if (sRecord.startDate != null)
        	initialValues.put("startDate", sRecord.startDate.getTime());
        initialValues.put("exported", sRecord.exported);
        initialValues.put("logType", sRecord.logType);
        initialValues.put("milkType", sRecord.milkType);
        initialValues.put("notes", sRecord.notes);

        if (sRecord.dob != null)
        	initialValues.put("dob", sRecord.dob.getTime());
        initialValues.put("gender", sRecord.gender);
        initialValues.put("name", sRecord.name);

        initialValues.put("title", sRecord.title);
        initialValues.put("liked", sRecord.liked);
		initialValues.put("height", sRecord.height);
		initialValues.put("weight", sRecord.weight);
        initialValues.put("durationRight", sRecord.durationRight);
        initialValues.put("lastBreast", sRecord.lastBreast);
        initialValues.put("useEstimate", sRecord.useEstimate);
        initialValues.put("timeBetween", sRecord.timeBetween);
		if (sRecord.details != null)
			initialValues.put("details", sRecord.details);
		if (sRecord.medicineID != null)
			initialValues.put("medicineID", sRecord.medicineID);
		initialValues.put("temperature", sRecord.temperature);

		String table = "SyncRecord";
		return m_dbHelper.getWritableDatabase().insert(table, null, initialValues);
	}
	
	/**
	 * commit writes the preference synchronously before the cached field changes, so a new
	 * SyncManager built straight afterwards reads the same status.
	 */
	private void setAccountStatus(int status)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("sync_account_status", status);
		edit.commit();
		m_accountStatus = status;
	}

	/**
	 * Produces the same UTC format that parseDate reads, which both the server timestamps and
	 * lastSync use.
	 */
	private String formatDate(Date nDate)
	{
		if (nDate == null) return null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));        
		return df.format(nDate);
	}

// public methods used to access the private SyncDB
    public void onChildAdded(ChildRecord newChild){
        if (m_accountStatus == 0) return;
        enqueueChildAdd(newChild);
        startAsyncSync();
    }

    public void onLogAdded(LogEntry newEntry){
        if (m_accountStatus == 0) return;
        enqueueLogAdd(newEntry);
        startAsyncSync();
    }

// Background asynchronous tasks
    public void loginAsync(String email, String password){
	    if (syncInProgress) return;
	    syncInProgress = true;
	    if (email != null && password != null)
	        new LoginTask().execute(email, password);
    }

    /**
     * Same guard as loginAsync, but the task runs on the thread pool executor and
     * CreateAccountTask clears the flag.
     */
    public void createAccountAsync(String email, String password, boolean newsletter){
	    if (syncInProgress) return;
	    syncInProgress = true;
	    if (email != null && password != null)
			new CreateAccountTask(email, password, newsletter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

    /**
     * A child that never received a syncId was never known to the server, so there is nothing to
     * remove remotely.
     */
    public void onChildRemoved(ChildRecord oChild){
        if (m_accountStatus == 0) return;
		if (oChild.syncId == null) return;
        SyncQueueRecord nRecord = new SyncQueueRecord( oChild);
        nRecord.syncType = 4; // Child Remove

    	insertQueueRecord(nRecord);
        startAsyncSync();
    }

    /**
     * isBatch queues the removal without starting a sync, so a caller deleting many entries can
     * trigger a single sync afterwards.
     */
    public void onLogDeleted(LogEntry oEntry, boolean isBatch){
        if (m_accountStatus == 0) return;
		if (oEntry.syncId == null) return; // No sync has ever occurred therefore nothing to do.
		SyncQueueRecord nRecord = new SyncQueueRecord( oEntry, null);
        nRecord.syncType = 1; // Entry Remove
        insertQueueRecord(nRecord);
        if (!isBatch)
            startAsyncSync();
    }

    /**
     * lastSync holds the server's UTC syncDate text; it is shown in the device's default date and
     * time format.
     */
    public String getLastSyncText() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        String lastSync = prefs.getString("lastSync", null);
        if (lastSync == null) return "Not Synced Yet";
        Date nDate = parseDate(lastSync);
        return DateFormat.getDateTimeInstance().format(nDate);
    }

    public String getSyncUsername(){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        return prefs.getString("sync_username", "");
    }

    /**
     * Counts through queryQueue, so the value is capped at 1000.
     */
    public int getPendingCount() {
        Cursor cr = queryQueue();
        int rtnCount = cr.getCount();
        cr.close();
        return rtnCount;
    }

/**
 * Runs the sync on the calling thread. If a sync is already in progress it returns 0 straight away
 * without syncing.
 */
public int performBlockingSync() {
    if (syncInProgress) return 0;
    syncInProgress = true;
    CrashLogger.log("SyncManager: "+" Performing blocking sync");
	return performSync();
}

    /**
     * The result dialogs shown by SyncTask need this to be called from an Activity-backed
     * SyncManager.
     */
    public void startAsyncSync() {
        if (syncInProgress) return;
        syncInProgress = true;
        CrashLogger.log("SyncManager: "+"Performing async sync");
        new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * doInBackground runs performSync off the main thread, and onPostExecute shows any dialog on
     * the UI thread.
     */
    private class SyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPostExecute(Integer nResult) {
            showSyncResult(nResult);
        }

        protected Integer doInBackground(Void... unused){
            return runSync();
        }

        protected Integer runSync(Void... unused) {
            return performSync();
        }

        /**
         * Each dialog branch casts m_context to Activity, so these codes must only reach a
         * SyncManager built with an Activity; the cast is checked on every branch except 0 and -1.
         */
        protected void showSyncResult(Integer nResult) {
            syncInProgress = false;
            // The new password is stored and used by the next sync's lock request. "Disable Sync"
            // sets the status to 0, which stops the change hooks from queuing.
            if (nResult == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                // password incorrect for username, lets allow user to change them.
                CrashLogger.log("SyncManager: "+" Password incorrect for sync account");
                if (!((Activity) m_context).isFinishing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                    LinearLayout nlayout = new LinearLayout(m_context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    lp.setMargins(DimensionUtils.dpToPx(40, m_context), DimensionUtils.dpToPx(10, m_context),
                            DimensionUtils.dpToPx(40, m_context), DimensionUtils.dpToPx(10, m_context));

                    final EditText input = new EditText(m_context);
                    Drawable nDrawable = m_context.getDrawable(R.drawable.button_square);
                    input.setBackground(nDrawable);

                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    input.setHint("Enter new password here");
                    input.setPadding(DimensionUtils.dpToPx(12, m_context), DimensionUtils.dpToPx(6, m_context),
                            DimensionUtils.dpToPx(12, m_context), DimensionUtils.dpToPx(6, m_context));
                    input.setHintTextColor( Color.LTGRAY );
                    nlayout.addView(input, lp);

                    builder.setTitle("Password Incorrect")
                            .setMessage("The password for your account has been changed.\n\nPlease enter your new password below to continue syncing.")
                            .setView(nlayout)
                            .setPositiveButton("Update Password", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String newPass = input.getText().toString().trim();
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putString("sync_password", newPass);
                                    edit.commit();
                                }
                            }).setNeutralButton("Update Later", null)
                            .setNegativeButton("Disable Sync", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // disable sync
                                    setAccountStatus(0);
                                }
                            });
                    AlertDialog alert1 = builder.create();
                    alert1.show();
                }

            } else if (nResult == HttpURLConnection.HTTP_GONE) {
                //  if account deleted then allow user to create a new account.
                setAccountStatus(0);
                CrashLogger.log("SyncManager: "+" Sync account has been purged");
                if (!((Activity) m_context).isFinishing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                    builder.setTitle("Account Purged")
                            .setMessage("Your Sync. account has been purged due to inactivity.\nPlease create a new account to enable sync.")
                            .setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (nResult == HttpURLConnection.HTTP_NOT_FOUND) {
                //  if account deleted then allow user to create a new account.
                setAccountStatus(0);
                CrashLogger.log("SyncManager: "+" Sync account has been purged");
                if (!((Activity) m_context).isFinishing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                    builder.setTitle("Account Purged")
                            .setMessage("Your Sync. account has been purged due to inactivity.\nPlease create a new account to enable sync.")
                            .setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (nResult == 426) {
                //  if our client is out of date
                if (!((Activity) m_context).isFinishing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                    builder.setTitle("App needs updating")
                            .setMessage("You need to update your App to the latest version to continue syncing.")
                            .setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Result codes from registerAccount: -2 network failure, -1 failed creation or initial upload,
     * 403 email already registered, 429 creation suspended, 426 outdated client. A 0 from a
     * successful sync shows nothing.
     */
    private class CreateAccountTask extends AsyncTask<String, Void, Integer> {
	    String username, password;
	    boolean newsletter;

	    CreateAccountTask(String nusername, String npassword, boolean nnewsletter){
	        username = nusername;
	        password = npassword;
	        newsletter = nnewsletter;
        }

        protected Integer doInBackground(String... urls) {
            return createAccountInBackground(urls);
        }

        protected Integer createAccountInBackground(String... urls) {
            return registerAccount(username, password, newsletter);
        }

        protected void onPostExecute(Integer nResult) {
            showCreateAccountResult(nResult);
        }

        /**
         * syncInProgress is cleared on the UI thread once registerAccount has finished, whatever
         * its result.
         */
        protected void showCreateAccountResult(Integer nResult) {
            syncInProgress = false;
            if (nResult == -2)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Sync Service Error!")
                        .setMessage("Sorry, either the Sync service is currently down for maintenance or your network connection is having problems. \n\nPlease try again later.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }else if (nResult == -1)
            {
                CrashLogger.log("SyncManager: "+" Initial Upload Failed");
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Initial Upload Failed")
                        .setMessage("There may be a problem with your wifi or mobile connection.\n" +
                                "The upload will continue to be tried in the background.\n" +
                                "Please check in 'My Account' before connecting additional devices.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }else if (nResult == HttpURLConnection.HTTP_FORBIDDEN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Email address already registered")
                        .setMessage("The email address entered already has an account registered.\nTo connect to this account please use the 'Login to Account' option.\n\nWould you like a password reminder sent to the accounts email address?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestPasswordResetAsync();
                            }
                        })
                        .setNegativeButton("NO", null);
                AlertDialog alert = builder.create();
                alert.show();
            }else if (nResult == 429) {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Account Not Created")
                        .setMessage("Creation of new accounts has been temporarily suspended whilst maintenance is performed on our server.\nPlease try again later.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }else if (nResult == 426) {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("App needs updating")
                        .setMessage("You need to update your App to the latest version to create an account and start syncing.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * loginAsync passes the email and password as the first and second credentials.
     */
    private class LoginTask extends AsyncTask<String, Void, Integer> {
        protected void onPostExecute(Integer nResult) {
            showLoginResult(nResult);
        }

        protected Integer doInBackground(String... credentials) {
            return loginInBackground(credentials);
        }

        protected Integer loginInBackground(String... credentials) {
            String username = credentials[0];
            String password = credentials[1];
            return loginToAccount(username, password);
        }

        /**
         * Every failure dialog also resets the account status to 0, undoing the status 1 that
         * loginToAccount may have set. Success (0) and other codes show nothing.
         */
        protected void showLoginResult(Integer nResult) {
            syncInProgress = false;
            if (nResult == -2)
            {
                // Network related failure
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Sync Service Error!")
                        .setMessage("Sorry, either the Sync service is currently down for maintenance or your network connection is having problems. \n\nPlease try again later.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
                setAccountStatus(0);
            }else if (nResult == HttpURLConnection.HTTP_NOT_FOUND)
            {
                // account not found with that username/password, alert user and allow them to recreate
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Account Not Found")
                        .setMessage("Check that the email address entered is correct.\n\nTo create a new account please use the 'Create New Account' option.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
                setAccountStatus(0);
            }else if (nResult == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                // password incorrect for username, lets allow user to change them.
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Password Incorrect")
                        .setMessage("Check that the password entered is correct.\n\nAlternatively you can request a password reset sent to the account's email address.")
                        .setNeutralButton("Reset Password", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestPasswordResetAsync();
                            }
                        })
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
                setAccountStatus(0);
            }else if (nResult == -1){
                // This is something we didn't expect
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Unknown Error!")
                        .setMessage("Something unexpected went wrong!\n\nIf it continues to fail please contact us for assistance at:\nsupport@synchelp.example")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
                setAccountStatus(0);
            }
        }
    }

	/**
	 * A missing syncId is only reported to Crashlytics; the update is still queued as type 5.
	 */
	public void onChildUpdated(ChildRecord cRecord) {
        if (m_accountStatus == 0) return;

		if (cRecord.syncId == null){
            FirebaseCrashlytics.getInstance().recordException(new Exception("syncId missing for updateChild"));
		}

        SyncQueueRecord nRecord = new SyncQueueRecord(cRecord);
		nRecord.syncType = 5; // Child Update

		insertQueueRecord(nRecord);
		startAsyncSync();
	}

    /**
     * The callback runs on the UI thread after the result is shown, for every result including
     * failures.
     */
    public void changeEmailAsync(String email, final Runnable callback){
        new ChangeEmailTask(email, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ChangeEmailTask extends AsyncTask<Void, Void, Integer> {
        String email;
        Runnable callback;

        ChangeEmailTask(String _email, Runnable _callback){
            email = _email;
            callback = _callback;
        }

        protected void onPostExecute(Integer nResult) {
            showChangeEmailResult(nResult);
        }

        protected Integer doInBackground(Void... unused) {
            return changeEmailInBackground(unused);
        }

        protected Integer changeEmailInBackground(Void... props)
        {
            return changeEmail(email);
        }

        protected void showChangeEmailResult(Integer nResult)
        {
            // Only a 200 changes the stored username, so a later sync or password reset uses the
            // new address.
            if (nResult == HttpURLConnection.HTTP_OK)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Email Address Updated")
                        .setMessage("Any new devices should login with your new email address, existing connected devices will remain connected to your account.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("sync_username", email);
                edit.apply();
            }
            else if (nResult == -2)
            {
                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                    builder.setTitle("Sync Service Error!")
                            .setMessage("Sorry, either the Sync service is currently down for maintenance or your network connection is having problems. \n\nPlease try again later.")
                            .setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
            }
            else if (nResult == HttpURLConnection.HTTP_FORBIDDEN)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Email Address in use")
                        .setMessage("The email address entered already has an account registered.\n\nPlease enter an email address not in use or login into your other account instead.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
            if (callback != null) callback.run();
        }

    }

    public int getAccountStatus(){
        return m_accountStatus;
    }

    /**
     * Runs resetPassword on the thread pool and shows the outcome in a dialog.
     */
    public void requestPasswordResetAsync(){
	    new PasswordResetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class PasswordResetTask extends AsyncTask<Void, Void, Integer> {
        protected void onPostExecute(Integer nResult) {
            showPasswordResetResult(nResult);
        }

        protected Integer doInBackground(Void... unused) {
                return resetPasswordInBackground(unused);
            }

        protected Integer resetPasswordInBackground(Void... props)
        {
            return resetPassword();
        }

        /**
         * Runs on the UI thread; the success message reads the username from preferences through
         * getSyncUsername.
         */
        protected void showPasswordResetResult(Integer nResult)
        {
            if (nResult == HttpURLConnection.HTTP_OK)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Password Reset Sent")
                        .setMessage("An email has been sent to "+getSyncUsername()+" with a link to reset your password.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            } else if (nResult == -2)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Sync Service Error!")
                        .setMessage("Sorry, either the Sync service is currently down for maintenance or your network connection is having problems. \n\nPlease try again later.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle("Email Address not found")
                        .setMessage("Check that the email address entered is correct.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Registers only after a successful sync (status 3). KEEP leaves any existing "BackgroundSync"
     * work in place, so a new interval has no effect while that work is scheduled. WorkManager
     * also raises intervals below its 15-minute minimum.
     */
    public void scheduleBackgroundSync(int syncIntervalMins) {
        if (getAccountStatus() != 3) return; // Only when successfully syncing
        CrashLogger.log("SyncManager: "+" Registering for background sync");

        PeriodicWorkRequest.Builder builder =
                new PeriodicWorkRequest.Builder(SyncBackgroundWorker.class, syncIntervalMins, TimeUnit.MINUTES);

        PeriodicWorkRequest request = builder
                .build();

        WorkManager instance = WorkManager.getInstance(m_context);
        instance.enqueueUniquePeriodicWork("BackgroundSync", ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
