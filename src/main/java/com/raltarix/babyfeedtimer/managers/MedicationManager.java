/*
 * Stores the user's medication list as one JSON string in private SharedPreferences, and works out
 * when each medication's next dose is due. Every public operation reloads the whole collection,
 * changes it and writes the whole collection back. Local edits stamp the collection's updated time
 * and start a SyncManager sync. mergeFromJson uses that stamp to decide whether an incoming copy
 * replaces the stored one. getScheduledDoses joins recent database log entries with the stored
 * medications and hands each to computeNextDue, which uses either a fixed hour interval or a daily
 * clock-time schedule.
 */
package com.raltarix.babyfeedtimer.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import app.analytics.SyncManager;
import app.util.CrashLogger;

import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationManager {

    /**
     * Serializable value object that is also round-tripped through JSON. The id is a random UUID
     * set at creation and is kept by the JSON constructor, so a medication keeps the same identity
     * across saves and syncs.
     */
    public static class Medication implements Serializable
    {
        public Medication(String name, Float doseInterval, ArrayList doseSchedule, String doseAmount)
        {
            this.id = UUID.randomUUID().toString();
            this.name = name;
            this.doseInterval = doseInterval;
            this.doseSchedule = doseSchedule;
            this.doseAmount = doseAmount;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);

            // Optional keys are simply left out of the JSON, and the JSON constructor treats a
            // missing key as absent.
            if(doseAmount != null)
            {
                jsonObject.put("doseAmount", doseAmount);
            }

            JSONArray doseSched = new JSONArray();
            if(doseSchedule != null) {
                for(Date item: (ArrayList<Date>)doseSchedule)
                {
                    // Schedule times are stored as epoch milliseconds. Only their hour and minute
                    // are used later by computeNextDue.
                    doseSched.put(item.getTime());
                }

                jsonObject.put("doseSchedule", doseSched);
            }
            jsonObject.put("name", name);
            // An interval of 0 or less is left out, and the JSON constructor reads that back as
            // 0f, which means "use the schedule".
            if(doseInterval > 0)
            {
                jsonObject.put("doseInterval", doseInterval);
            }


            return jsonObject;
        }

        public Medication(JSONObject jsonObject) throws JSONException {
            id = jsonObject.getString("id");
            name = jsonObject.getString("name");

            if(jsonObject.has("doseInterval"))
            {
                // The double from JSON is narrowed to the float field. For example, a stored 1.5
                // reads back as 1.5f.
                doseInterval = BigDecimal.valueOf(jsonObject.getDouble("doseInterval")).floatValue();
            }
            else
            {
                doseInterval= 0f;
            }

            // Without this key doseSchedule stays null, and computeNextDue and addMedication both
            // check for that.
            if(jsonObject.has("doseSchedule")) {
                JSONArray doseSched = jsonObject.getJSONArray("doseSchedule");
                if(doseSched != null)
                {
                    doseSchedule = new ArrayList();
                    for(int i = 0; i < doseSched.length(); i++)
                    {
                        Date item = new Date(doseSched.getLong(i));
                        doseSchedule.add(item);
                    }
                }
            }

            if(jsonObject.has("doseAmount"))
            {
                doseAmount = jsonObject.getString("doseAmount");
            }
        }

        public String id;
        public String name;
        public ArrayList doseSchedule;
        public Float doseInterval;
        public String doseAmount;

    }

    /**
     * Pairs a medication with the next due time found for it. This is an inner class, so it can
     * only be created from a MedicationManager instance, as getScheduledDoses does.
     */
    public class ScheduledMedication
    {
        public ScheduledMedication(Date time, Medication medication)
        {
            this.time = time;
            this.medication = medication;
        }
        public Date time;
        public Medication medication;
    }

    /**
     * The unit that is persisted and synced. The updated timestamp applies to the whole list, not
     * to single medications.
     */
    public class MedicationCollection
    {
        Date updated;
        ArrayList medications;

        public MedicationCollection(Date updated, ArrayList medications)
        {
            this.updated = updated;
            this.medications = medications;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("updated", updated.getTime());

            JSONArray meds = new JSONArray();
            for(Medication med: (ArrayList<Medication>)medications)
            {
                meds.put(med.toJson());
            }

            jsonObject.put("medications", meds);

            return jsonObject;
        }

        public MedicationCollection(JSONObject jsonObject) throws JSONException {
            // Both "updated" and "medications" are required. If either is missing, a JSONException
            // is thrown and the callers catch it.
            updated = new Date(jsonObject.getLong("updated"));
            JSONArray medList = jsonObject.getJSONArray("medications");
            medications = new ArrayList();
            if(medList != null)
            {
                for(int i = 0; i < medList.length(); i++)
                {
                    Medication med = new Medication(medList.getJSONObject(i));
                    medications.add(med);
                }
            }
        }
    }



    private Context context;
    public MedicationManager(Context c)
    {
        context = c;
    }

    /**
     * Missing or unparsable data gives an empty collection dated at epoch 0, so any incoming
     * collection in mergeFromJson counts as newer.
     */
    private MedicationCollection loadCollection()
    {
        SharedPreferences pref = this.context.getSharedPreferences("Medications", Context.MODE_PRIVATE);

        MedicationCollection medication = null;
        if (pref.contains("Medications"))
        {
            try {

                JSONObject medicationJson = new JSONObject(pref.getString("Medications", ""));
                medication = new MedicationCollection(medicationJson);

                // Medications are returned sorted by name on every load, so callers see
                // alphabetical order no matter what order they were added or synced in.
                Collections.sort(medication.medications, new Comparator<Medication>() {
                    public int compare(Medication med1, Medication med2) {
                        return compareByName(med1, med2);
                    }

                    public int compareByName(Medication med1, Medication med2)
                    {
                        return med1.name.compareTo(med2.name);
                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if(medication == null)
        {
            medication = new MedicationCollection(new Date(0), new ArrayList());
        }

        return medication;
    }

    /**
     * apply() writes in the background. On a JSONException nothing is written, and the previously
     * stored JSON stays in place.
     */
    private void saveCollection(MedicationCollection collection)
    {
        SharedPreferences pref = this.context.getSharedPreferences("Medications", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        String medicationsJSON = null;
        try {
            medicationsJSON = collection.toJson().toString();
            prefEditor.putString("Medications", medicationsJSON);

            prefEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addMedication(Medication med)
    {
        // The schedule is sorted in place so its first two entries are the earliest times.
        // computeNextDue uses those two entries to derive its margin.
        if(med.doseSchedule != null) {
            Collections.sort(med.doseSchedule, new Comparator<Date>() {
                public int compare(Date date1, Date date2) {
                    return compareDates(date1, date2);
                }

                public int compareDates(Date date1, Date date2) {
                    return date1.compareTo(date2);
                }
            });
        }


        MedicationCollection collection = loadCollection();
        collection.medications.add(med);
        // Stamping the time here makes this local copy win in a later mergeFromJson against older
        // remote data.
        collection.updated = new Date();

        saveCollection(collection);

        SyncManager manager = new SyncManager(context);
        manager.startAsyncSync();

    }

    /**
     * Returns null if serialisation fails.
     */
    public String toJson()
    {
        MedicationCollection collection = loadCollection();
        String json = null;
        try {
            JSONObject jsonVal = collection.toJson();
            json = jsonVal.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns a list of ScheduledMedication sorted by due time, at most one per medication. It is
     * empty when no log entries match.
     */
    public ArrayList getScheduledDoses(ChildRecord childRecord)
    {
        ArrayList scheduled = new ArrayList();

        FeedDatabase database = FeedDatabase.getInstance(this.context);
        // Reads this child's entries from the last 2 days whose logType is 256. Each entry names
        // the medication it refers to through medicineID.
        Cursor cursor = database.queryLogsWithinDays(childRecord.id,"logType = 256", 2);
        if(cursor.getCount() > 0)
        {
            Calendar timeForReminder = Calendar.getInstance();
            // Doses that came due up to 30 minutes ago are kept. For example, at 12:00 a dose due
            // at 11:45 is kept, but one due at 11:20 is dropped.
            timeForReminder.add(Calendar.MINUTE, -30);

            Date timeForReminderDate = timeForReminder.getTime();

            ArrayList scheduledIDs = new ArrayList();

            while(cursor.moveToNext())
            {
                LogEntry entry = new LogEntry(cursor);

                // Each lookup reloads the collection from preferences. An entry whose medication
                // has since been removed is skipped.
                Medication med = findMedication(entry.medicineID);
                if(med != null)
                {
                    Date nextDose = computeNextDue(med, entry.entryDate);
                    if(nextDose != null)
                    {
                        if(nextDose.getTime() > timeForReminderDate.getTime())
                        {
                            // Only the first qualifying entry the cursor returns for a medication
                            // is used. Later entries for the same medication are ignored.
                            if(!scheduledIDs.contains(med.id))
                            {//Only add the medication if not already added
                                ScheduledMedication medication = new ScheduledMedication(nextDose, med);
                                scheduled.add(medication);

                                scheduledIDs.add(med.id);
                            }
                        }
                    }
                }
            }
        }
        cursor.close();

        Collections.sort(scheduled, new Comparator<ScheduledMedication>() {
            public int compare(ScheduledMedication med1, ScheduledMedication med2) {
                return compareScheduled(med1, med2);
            }

            public int compareScheduled(ScheduledMedication med1, ScheduledMedication med2)
            {
                return med1.time.compareTo(med2.time);
            }
        });

        return scheduled;
    }

    /**
     * Returns null when there is neither a positive interval nor a schedule. getScheduledDoses
     * then skips the medication.
     */
    private Date computeNextDue(Medication medication, Date lastMedTaken)
    {
        Date nextDue = null;
        if(medication.doseInterval > 0)
        {
            long lastMedTime = lastMedTaken.getTime();
            // A fixed interval in hours is simply added to the time of the last dose. For example,
            // 6.0 hours after 08:00 gives 14:00.
            nextDue = new Date(lastMedTime + (long)(medication.doseInterval * 60 * 60 * 1000));
        }
        else if(medication.doseSchedule != null && medication.doseSchedule.size() > 0)
        {
            Calendar now = new GregorianCalendar();
            now.setTime(lastMedTaken);

            int thisHour = now.get(Calendar.HOUR_OF_DAY);
            int thisMin = now.get(Calendar.MINUTE);

            //Default to 20 minutes
            int intervalTime = 20;

            // The margin is a quarter of the hour and minute gap between the first two schedule
            // times. For example, 08:00 and 20:00 give 720 / 4 = 180 minutes. A dose taken within
            // this margin before a slot skips that slot.
            if(medication.doseSchedule.size() >= 2)
            {
                Calendar secondDose = new GregorianCalendar();

                Date firstScheduled = (Date)medication.doseSchedule.get(0);
                now.setTime(firstScheduled);

                Date secondScheduled = (Date)medication.doseSchedule.get(1);
                secondDose.setTime(secondScheduled);

                int minuteDiff = Math.abs(now.get(Calendar.MINUTE) - secondDose.get(Calendar.MINUTE));
                int hourDiff = Math.abs(now.get(Calendar.HOUR_OF_DAY) - secondDose.get(Calendar.HOUR_OF_DAY));

                long minBetweenDoses = (minuteDiff + (hourDiff*60)) / 4;

                if(minBetweenDoses > 0)
                    intervalTime = (int)minBetweenDoses;
            }


            int min = Integer.MAX_VALUE;
            for(Date schedTime : (ArrayList<Date>)medication.doseSchedule)
            {
                now.setTime(schedTime);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);

                int totalMin = hour * 60 + minute;

                // Counts the minutes from the last dose to this slot, less the margin. If the
                // result is not positive, the slot is moved to the next day. For example, with a
                // last dose at 07:50 and a margin of 180, the 08:00 slot gives 480 - 470 - 180 =
                // -170, and then 17*60 - 50 + 480 - 180 = 1270.
                int minDiff = totalMin - (thisHour * 60 + thisMin) - intervalTime;

                if(minDiff <= 0) {//Time in schedule has already passed
                    minDiff = ((24 - thisHour) * 60 - thisMin) + totalMin - intervalTime;
                }

                if(minDiff <= 0)
                { //Time in schedule is set too early (midnight, 1am, 2am), calculate against the next day time
                    minDiff = (totalMin + ((48 - thisHour) * 60 - thisMin)) - intervalTime;
                }


                // Keeps the smallest positive candidate. In the example above, the 20:00 slot
                // gives 1200 - 470 - 180 = 550, which beats 1270.
                if(minDiff < min)
                {
                    if(minDiff > 0)
                    {
                        min = minDiff;
                    }
                }
            }

            // Adds the margin back. For example, 550 + 180 = 730 minutes after 07:50 lands exactly
            // on 20:00.
            nextDue = new Date(lastMedTaken.getTime() + (min + intervalTime)*60*1000);



        }

        return nextDue;
    }

    /**
     * Linear search by id over a freshly loaded collection. Returns null when no medication has
     * that id.
     */
    public Medication findMedication(String id)
    {
        Medication found = null;
        MedicationCollection collection = loadCollection();
        for(Medication med : (ArrayList<Medication>)collection.medications)
        {
            if(med.id.equals(id))
            {
                found = med;
                break;
            }
        }

        return found;
    }

    public void removeMedication(Medication medication)
    {
        MedicationCollection collection = loadCollection();
        int index = 0;
        for(Medication med : (ArrayList<Medication>)collection.medications)
        {
            if(med.id.equals(medication.id))
            {
                // The loop breaks straight after the removal, so the for-each iterator is never
                // advanced over the changed list. Only the first medication with the matching id
                // is removed.
                collection.medications.remove(index);
                break;
            }
            index++;
        }

        // The stamp and the sync happen even when no medication matched.
        collection.updated = new Date();

        saveCollection(collection);

        SyncManager manager = new SyncManager(context);
        manager.startAsyncSync();
    }

    /**
     * Only deletes the stored key. There is no sync or timestamp, so the next load gives the empty
     * epoch-0 collection and the next mergeFromJson accepts any incoming data.
     */
    public void clearMedications()
    {
        SharedPreferences pref = this.context.getSharedPreferences("Medications", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.remove("Medications");
        prefEditor.apply();
    }

    /**
     * Replaces the whole stored list rather than merging single medications. Invalid JSON is
     * caught, and nothing is saved.
     */
    public void mergeFromJson(String medicationsCollectionJSON)
    {
        try {
            JSONObject medicationJSON = new JSONObject(medicationsCollectionJSON);
            MedicationCollection newCollection = new MedicationCollection(medicationJSON);


            MedicationCollection existingCollection = loadCollection();
            Calendar futureDate = Calendar.getInstance();
            futureDate.add(Calendar.YEAR, 1);

            Date futureDateTime = futureDate.getTime();

            // The incoming copy wins if it is newer, or if the stored stamp is more than a year in
            // the future, which is treated as a bad clock value. A tie keeps the stored copy.
            if(newCollection.updated.getTime() > existingCollection.updated.getTime() || existingCollection.updated.getTime() > futureDateTime.getTime() )
            {
                CrashLogger.log("Newer medications collection, saving");

                // An incoming stamp more than a year ahead is reset to now, so it cannot block
                // every later update.
                if(newCollection.updated.getTime() > futureDateTime.getTime())
                {
                    CrashLogger.log("Changing medication updated date as is not correct");
                    newCollection.updated = new Date();
                }
                saveCollection(newCollection);


            }
            else
            {

                CrashLogger.log("Medications collection older or same, not saving");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the old entry by id and saves, then addMedication reloads, appends the new entry,
     * sorts its schedule, stamps the time and syncs. If no id matches, this just adds the new
     * entry.
     */
    public void replaceMedication(MedicationManager.Medication newEntry)
    {
        MedicationCollection collection = loadCollection();
        int removeIndex = 0;
        for (MedicationManager.Medication medication : (ArrayList<MedicationManager.Medication>) collection.medications) {
            if (medication.id.equals(newEntry.id)) {
                collection.medications.remove(removeIndex);
                break;
            }

            removeIndex++;
        }
        saveCollection(collection);

        addMedication(newEntry);

    }

    /**
     * Returns a fresh, name-sorted list each time. Changing it does not change what is stored.
     */
    public ArrayList getMedications()
    {
        MedicationCollection collection = loadCollection();
        return collection.medications;
    }


}
