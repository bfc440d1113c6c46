/*
 * Keeps an in-memory list of history records and mirrors it to a private preferences file as one
 * string. loadHistory replaces the list with the stored string through parseHistory. increment
 * changes or adds one record and then rewrites the whole stored string through saveHistory and
 * serializeHistory, so the stored copy matches memory after every change.
 */
package com.galvino.numbers;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Singleton that counts plays per (pattern, value) pair and stores them in SharedPreferences as
 * "pattern/value/count;" records. attach must run before increment or loadHistory, because both use
 * the context.
 */
public class HistoryManager {
    class HistoryEntry {
        /**
         * count starts at 1 because a record made by increment() stands for its first occurrence.
         */
        private int pattern = 0, value = 0, count = 1;

        public HistoryEntry(int pat, int val) {
            pattern = pat;
            value = val;
        }

        /**
         * Accepts exactly three slash-separated integers. "3/17/4" gives pattern 3, value 17 and
         * count 4, while "3/17", "3//4" or "3/x/4" throws ParseException.
         */
        public HistoryEntry(String str) throws ParseException {
            String[] values = str.split("/");
            int[] intValues = {0, 0, 0};
            boolean hasFailed = values.length != 3;
            if (!hasFailed) {
                for (int i = 0; i < values.length; i++) {
                    if (values[i] != "") {
                        try {
                            intValues[i] = Integer.parseInt(values[i]);
                            continue;
                        } catch (Exception e) {
                        }
                    }
                    hasFailed = true;
                }
            }
            if (hasFailed) {
                throw new ParseException("Wrong string format", 0);
            }
            pattern = intValues[0];
            value = intValues[1];
            count = intValues[2];
        }

        public int getPattern() {
            return pattern;
        }

        public int getCount() {
            return count;
        }

        public int getValue() {
            return value;
        }

        public void increment() {
            count++;
        }

        public String serialize() {
            return Integer.toString(pattern) + "/" + Integer.toString(value) + "/" +
                    Integer.toString(count);
        }
    }

    /**
     * Created eagerly, so getInstance never returns null. The list stays empty until loadHistory
     * or increment runs.
     */
    private static HistoryManager instance = new HistoryManager();
    private ArrayList<HistoryEntry> entries = new ArrayList<>();

    private Context context;

    private HistoryManager() {
    }


    public static HistoryManager getInstance() {
        return instance;
    }

    private void saveHistory() {
        // The editor's clear drops every other key in this file, so the history string is its only
        // content. apply writes in the background.
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_id_history), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.putString(context.getString(R.string.history_tag), serializeHistory());
        editor.apply();
    }


    private void initialize() {
    }

    /**
     * Linear search that returns 0 for a pair never recorded, consistent with new records starting
     * at 1.
     */
    public int getCount(int pat, int val) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) != null && entries.get(i).pattern == pat && entries.get(i).value == val) {
                return entries.get(i).getCount();
            }
        }
        return 0;
    }

    /**
     * A new pair is added with count 1, so two calls for (3, 17) leave one record with count 2.
     * Every call saves the whole history.
     */
    public void increment(int pat, int val) {
        boolean newEntry = true;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) != null && entries.get(i).getPattern() == pat &&
                    entries.get(i).getValue() == val) {
                newEntry = false;
                entries.get(i).increment();
                break;
            }
        }
        if (newEntry) {
            entries.add(new HistoryEntry(pat, val));
        }
        saveHistory();
    }

    public HistoryManager attach(Context c) {
        context = c;
        initialize();
        return this;
    }

    /**
     * A missing key yields "", which parseHistory turns into an empty list.
     */
    public void loadHistory() {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                context.getString(R.string.preference_file_id_history), context.MODE_PRIVATE);
        this.parseHistory(sharedPref.getString(context.getString(R.string.history_tag), ""));
    }

    /**
     * Replaces the current list rather than merging. "3/17/4;5/2/1;" gives two entries, since
     * split drops the trailing empty piece.
     */
    public void parseHistory(String data) {
        String[] values = data.split(";");
        entries.clear();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != "") {
                try {
                    HistoryEntry he = new HistoryEntry(values[i]);
                    entries.add(he);
                } catch (ParseException e) {
                    // malformed entries are skipped
                }
            }
        }
    }

    /**
     * Each record ends with ';', the separator parseHistory splits on.
     */
    public String serializeHistory() {
        String result = "";
        for (int i = 0; i < entries.size(); i++) {
            result += entries.get(i).serialize() + ";";
        }
        return result;
    }
}
