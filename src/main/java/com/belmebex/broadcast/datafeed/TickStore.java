/*
 * Keeps per-symbol tick lines for one data source in memory and on disk, with one file per day
 * named by year, month and day and carrying the source as its extension. LoadData fills the
 * in-memory map from the newest daily files, and addDataToTreeMap adds lines as they arrive.
 * addDataToFile(sourceName) rewrites today's file from the map, while addDataToFile(date, data)
 * appends single lines. The store is its own comparator, ordering map keys and file names as plain
 * strings, and its own filename filter, picking this source's files. storePath, the open writer
 * and the current file name are shared by both write paths.
 */
package com.belmebex.broadcast.datafeed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class TickStore implements Comparator, FilenameFilter {

    private String sourceName = null;
    private String storePath = null;
    private String currentFileName = null;
    private FileWriter currentFile = null;
    /**
     * Keys are upper-cased symbols kept in string order by compare. Each value is a list of
     * comma-separated lines that begin with a numeric date.
     */
    private TreeMap<String, List> tickData = null;
    private String FILEHEADER = "Date,Open,High,Low,Current,Volume";

    public TickStore(String source, String path) {
        sourceName = source;
        // The source name becomes a subdirectory of the given path. Later methods add a trailing
        // separator before building file names.
        storePath = path + File.separator + source;
        tickData = new TreeMap<String, List>(this);
    }

    public void LoadData(int numberOfFiles) throws Exception {

        // For these two source names nothing is loaded, and no directory or file is created.
        if (sourceName.trim().equalsIgnoreCase("BSEAU") || sourceName.trim().equalsIgnoreCase("NSEAU")) {
            return;
        }

        BufferedReader fRead = null;

        if (!storePath.endsWith(File.separator)) {
            storePath += File.separator;
        }

        File f = new File(storePath);

        // A missing directory is created and the method returns, since there are no files to load
        // yet. If it cannot be created, TickStoreException is thrown.
        if (!f.exists()) {
            if (f.mkdirs() == false) {
                throw new TickStoreException("Unable to create " + storePath);
            }

            return;
        }

        // Make sure today's file exists, starting with the header
        Calendar date = new GregorianCalendar();
        // formatString pads month and day to two digits, so month 3 and day 9 give 03 and 09 after
        // the four-digit year.
        File file = new File(storePath
                + date.get(Calendar.YEAR)
                + formatString(date.get(Calendar.MONTH) + 1)
                + formatString(date.get(Calendar.DAY_OF_MONTH)) + "." + sourceName);
        if (!file.exists()) {
            file.createNewFile();
            //need to write the file header
            RandomAccessFile checkFile = new RandomAccessFile(file, "rw");
            String tmp = FILEHEADER + "\r\n";
            checkFile.write(tmp.getBytes());
            checkFile.close();
        }

        // Lists only names whose extension after the first dot matches the source name, ignoring
        // case (see accept). The result is null if the directory cannot be read.
        String fileList[] = f.list(this);

        if (fileList == null) {
            return;
        }

        // Sort the file list.
        Arrays.sort(fileList, 0, fileList.length, this);

        // Loads only the last numberOfFiles files: with 5 files and numberOfFiles 3, i runs from 2
        // to 4. A larger count loads all files, and zero or a negative count loads none.
        for (int i = Math.max(0, fileList.length - numberOfFiles); i < fileList.length; i++) {
            try {
                // If we can't open a file, simply ignore and
                // continue to the next file.
                fRead = new BufferedReader(new FileReader(new File(storePath + fileList[i])));

                String line = null;
                // Each line is split at its first comma: the text before it becomes the key and
                // the rest, which starts with the date, is stored.
                while ((line = fRead.readLine()) != null) {
                    int pos = 0;

                    if (line.equalsIgnoreCase(FILEHEADER)) {
                        continue;
                    }

                    if ((pos = line.indexOf(",")) == -1) {
                        continue;
                    }

                    String key = line.substring(0, pos);
                    addDataToTreeMap(key, line.substring(pos + 1));
                }

                fRead.close();
            } catch (Exception err) {
                if (fRead != null) {
                    fRead.close();
                }
            }
        }
    }

    /**
     * Adds one line under the upper-cased key, creating the list on first use, so abc and ABC
     * share one list. Null or blank data is ignored.
     */
    public void addDataToTreeMap(String key, String data) {
        List<String> value = null;
        String upperKey = key.toUpperCase();
        if (data == null || data.trim().length() <= 0) {
            return;
        }

        if (!tickData.containsKey(upperKey)) {
            value = new ArrayList<String>(2000);
            tickData.put(upperKey, value);
            value.add(data);
        } else {
            value = tickData.get(upperKey);
            value.add(data);
        }
    }

    /**
     * Rewrites today's file for the given source from each key's lines that start with today's
     * date. Keys are written in string order and lines by their numeric date prefix. If the map is
     * empty the method returns before opening anything, so an existing file is left as it is.
     */
    public void addDataToFile(String sourceName) throws Exception {
        if (!storePath.endsWith(File.separator)) {
            storePath += File.separator;
        }

        File file = new File(storePath);

        if (!file.exists()) {
            if (file.mkdirs() == false) {
                throw new TickStoreException("Unable to create " + storePath);
            }
        }
        Calendar cDate = new GregorianCalendar();

        String date = cDate.get(Calendar.YEAR) + formatString(cDate.get(Calendar.MONTH) + 1) + formatString(cDate.get(Calendar.DAY_OF_MONTH));

        if (tickData == null || tickData.size() <= 0) {

            return;
        }
        
        // The writer is reopened on every save. The FileWriter here does not append, so the
        // header starts the file again.
        if (currentFile != null) {
            currentFile.close();
            currentFile = null;
        }
        currentFileName = storePath + date + "." + sourceName;

        File f = new File(currentFileName);
        if (f.exists()) {
            currentFile = new FileWriter(f);
            String tmp = FILEHEADER + "\r\n";
            currentFile.write(tmp);
        } else {
            f.createNewFile();
            currentFile = new FileWriter(f);
            String tmp = FILEHEADER + "\r\n";
            currentFile.write(tmp);
        }

        TreeMap<String, List> dummTickData = null;
        // The map is copied under its own lock so the loop below does not run over a map being
        // changed. The lists are still shared, so the sort below also reorders them in the live
        // map.
        synchronized (tickData) {
            dummTickData = (TreeMap) tickData.clone();
        }
        Iterator<String> iterator = dummTickData.keySet().iterator();
        int idx = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            StringBuffer buffer = new StringBuffer();
            List<String> tickerData = dummTickData.get(key);
            // The sort is stable, so lines whose dates cannot be parsed keep their order among
            // themselves.
            Collections.sort(tickerData, new TickDateComparator());
            int index = 0;
            int pos = -1;
            if (tickerData.size() <= 0) {
                continue;
            }
            
            while (index < tickerData.size()) {
                String dataLine = tickerData.get(index++);

                // Only today's lines are written; older days loaded from disk stay in their own
                // files.
                if (!dataLine.startsWith(date)) {
                    continue;
                }

                if ((pos = dataLine.indexOf(",")) == -1) {
                    continue;
                }

                // The key removed on load is put back as the first column, so the file has the
                // form LoadData reads.
                String line = key + "," + dataLine + "\r\n";

                buffer.append(line);
            }
            currentFile.write(buffer.toString());
        }
        currentFile.flush();

    }

    /**
     * Appends one line to the file for the given date, switching files when the date changes. An
     * existing file is opened for appending without a new header, and a new file gets the header
     * first. Each line is flushed at once, and blank data is ignored.
     */
    public void addDataToFile(String date, String data) throws Exception {
        if (data == null || data.trim().length() <= 0) {
            return;
        }

        if (currentFile == null || currentFileName == null || !currentFileName.endsWith(date + "." + sourceName)) {

            // Need to change the file for writing data.
            if (currentFile != null) {
                currentFile.close();
            }

            currentFileName = storePath + date + "." + sourceName;
            File f = new File(currentFileName);
            if (f.exists()) {
                currentFile = new FileWriter(f, true);
            } else {
                f.createNewFile();
                currentFile = new FileWriter(f, true);
                String tmp = FILEHEADER + "\r\n";
                currentFile.write(tmp);
            }
        }

        data += "\r\n";
        currentFile.write(data);
        currentFile.flush();
    }

    /**
     * Returns a new list of the key's lines whose date text, before the first comma, lies between
     * startDate and endDate inclusive by string comparison. A null bound is open, and an unknown
     * key gives null rather than an empty list.
     */
    public List getData(String key, String startDate, String endDate) {
        List<String> value;

        if ((value = tickData.get(key.toUpperCase())) == null) {
            return null;
        }

        List<String> tmpData = new ArrayList<String>();

        for (int i = 0; i < value.size(); i++) {
            String line = value.get(i);
            int pos = 0;

            if ((pos = line.indexOf(",")) != -1) {
                String tmp = line.substring(0, pos);

                if (startDate != null && ((tmp.compareTo(startDate)) < 0)) {
                    continue;
                }

                if (endDate != null && ((tmp.compareTo(endDate)) > 0)) {
                    continue;
                }

                tmpData.add(line);
            }
        }

        return tmpData;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives 07 while 12 stays 12.
     */
    private String formatString(int no) {
        if (no < 10 && no > -1) {
            return "0" + no;
        } else {
            return "" + no;
        }
    }

    /**
     * Closes the open writer, if there is one; errors while closing are ignored.
     */
    public void shutDown() {
        try {
            if (currentFile != null) {
                currentFile.close();
            }
        } catch (Exception err) {
        }
    }

    /**
     * Plain string order, used both for the tick map keys and for sorting file names. Both
     * arguments must be Strings.
     */
    public int compare(Object key1, Object key2) {
        return ((String) key1).compareTo((String) key2);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public boolean accept(File dir, String name) {
        int pos = 0;
        if ((pos = name.indexOf(".")) == -1) {
            return false;
        }

        //File name extensions are the name of the source
        if (name.substring(pos + 1).equalsIgnoreCase(sourceName)) {
            return true;
        }
        return false;
    }
}
