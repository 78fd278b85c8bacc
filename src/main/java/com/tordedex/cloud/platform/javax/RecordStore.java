/*
 * Persists numbered byte records for a named store in an app-private directory "rms_<name>", one
 * file "r<id>" per record plus a "config" file. openRecordStore builds an instance and either
 * creates that config or loads the saved timestamp, record count and per-record lengths from it.
 * The other methods change the record files and keep the in-memory count and length list in step
 * with them. Config is written only when a store is created and by closeRecordStore, so it
 * reflects later adds, sets and deletes only once closeRecordStore runs.
 */
package com.tordedex.cloud.platform.javax;

import android.app.Activity;
import android.util.Log;

import com.tordedex.cloud.platform.CocosMethods;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RecordStore {
    private String recordName = "";
    private File mFile = null;
    /**
     * Byte length of each record at index id minus 1; filled from config on open and changed by
     * add, set and delete.
     */
    private Vector<Integer> size = new Vector<Integer>();
    /**
     * Number of records, which are stored as ids 1 to recordNum.
     */
    private int recordNum = 0;
    private int curId;
    /**
     * Milliseconds since the epoch of the last add, set or delete; written first in config.
     */
    private long lastModifiedTime = 0;

    /**
     * Instances come only from openRecordStore, which sets the directory and the starting state.
     */
    private RecordStore() {

    }

    public String getName() {
        return recordName;
    }

    public static String[] listRecordStores() {
        return null;
    }

    /**
     * Deletes each entry in the store directory first, since File.delete removes a directory only
     * when it is empty.
     */
    public static void deleteRecordStore(String recordStoreName) {
        int i = 0;
        File file = CocosMethods.activity.getDir("rms_" + recordStoreName, Activity.MODE_PRIVATE);
        if (file.exists()) {
            String[] tree = file.list();
            for (i = 0; i < tree.length; i++) {
                (new File(file, tree[i])).delete();
            }
            file.delete();
        }
    }

    public int getNextRecordID() {
        // Ids run from 1 to recordNum without gaps (deleteRecord shifts later files down), so the
        // next free id follows the last one: 1 for an empty store.
        return recordNum + 1;
    }

    public int getNumRecords() {
        return recordNum;
    }

    /**
     * Rewrites config as a long timestamp, an int count and one int length per entry of size. The
     * data is buffered in memory so the file gets a single write, and FileOutputStream truncates
     * the old contents. Nothing is written if config is missing.
     */
    public void closeRecordStore() {
        File fConfig = new File(mFile, "config");
        FileOutputStream fos = null;
        // 写入 byte[] 对象
        try {
            if (fConfig.exists()) {
                fos = new FileOutputStream(fConfig);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dou = new DataOutputStream(baos);
                dou.writeLong(lastModifiedTime);
                dou.writeInt(recordNum);
                for (int i = 0; i < size.size(); i++) {
                    dou.writeInt(size.elementAt(i).intValue());
                }
                fos.write(baos.toByteArray());
                fos.close();
                baos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps ids contiguous: with recordNum 3, deleting id 2 removes r2, renames r3 to r2, drops
     * size index 1 and leaves recordNum 2.
     */
    public void deleteRecord(int recordId) {
        File f;
        new File(mFile, "r" + Integer.toString(recordId)).delete();

        for (int i = recordId + 1; i <= recordNum; i++) {
            f = new File(mFile, "r" + Integer.toString(i - 1));
            (new File(mFile, "r" + Integer.toString(i))).renameTo(f);
        }

        if (recordId >= 1 && recordId <= size.size()) {
            size.remove(recordId - 1);
        }

        lastModifiedTime = System.currentTimeMillis();
        recordNum--;
    }

    public int addRecord(byte[] b, int off, int len, int recordId) {
        if ((off < 0) || (off > b.length) || (len < 0) || (len > b.length)) {
            throw new IndexOutOfBoundsException();
        }
        // The returned value is the new count. The caller supplies the id, and the length is
        // appended to size, so getRecordSize stays aligned only if ids are added in ascending
        // order. A failed write takes the count back and is thrown to the caller.
        recordNum++;
        File f = new File(mFile, "r" + Integer.toString(recordId));
        try {
            // createNewFile has no effect on an existing file; the stream below then truncates it,
            // so a reused id is overwritten.
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(b, off, len);
            fos.close();

            // Recorded only after the write succeeds, so a failed write leaves the length list
            // unchanged.
            size.add(len);

            lastModifiedTime = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e("addRecord", e.toString());
            recordNum--;
            throw new RuntimeException(e);
        }

        return recordNum;
    }

    /**
     * Reads the whole file, using available() as its length. Returns null when r<id> is absent,
     * and logs rather than throws on read errors.
     */
    public byte[] getRecord(int recordId) {
        FileInputStream fis;
        byte[] buf = null;
        File f = new File(mFile, "r" + Integer.toString(recordId));
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                buf = new byte[fis.available()];
                fis.read(buf);
                fis.close();
            } catch (FileNotFoundException ex) {
                Log.e("getRecord", ex.toString());
            } catch (IOException ex2) {
                Log.e("getRecord", ex2.toString());
            }
        }

        return buf;
    }

    /**
     * Copies the record into buf at offset with a single read of at most buf.length minus offset
     * bytes, and returns what read reports. For example, a 10-byte buf with offset 4 takes up to 6
     * bytes. Ids outside 1 to recordNum, or a missing file, give 0.
     */
    public int getRecord(int recordId, byte[] buf, int offset) {
        int ret = 0;

        if (recordId < 1 || recordId > recordNum) {
            return 0;
        }

        File f = new File(mFile, "r" + Integer.toString(recordId));
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                ret = fis.read(buf, offset, buf.length - offset);
                fis.close();
            } catch (FileNotFoundException ex) {
                Log.e("getRecord", ex.toString());
            } catch (IOException ex2) {
                Log.e("getRecord", ex2.toString());
            }
        }

        return ret;
    }

    /**
     * Answers from the in-memory length list rather than the file; ids outside 1 to the list size
     * give 0.
     */
    public int getRecordSize(int recordId) {
        int num = size.size();

        if (recordId < 1 || recordId > num) {
            return 0;
        }
        return size.elementAt(recordId - 1).intValue();
    }

    /**
     * Total bytes over all records, summed from the length list: lengths 3 and 5 give 8.
     */
    public int getSize() {
        int sum = 0;

        if (size == null)
            throw new NullPointerException();

        for (int i = 0, num = size.size(); i < num; i++) {
            sum += size.elementAt(i).intValue();
        }

        return sum;
    }

    /**
     * Replaces the contents of an existing record. A missing file raises FileNotFoundException,
     * which the catch below prints, so the call returns without writing anything.
     */
    public void setRecord(int recordId, byte[] buf, int offset, int numBytes) {
        if ((offset < 0) || (offset > buf.length) || (numBytes < 0) || (numBytes > buf.length)) {
            throw new IndexOutOfBoundsException();
        }

        try {
            File f = new File(mFile, "r" + Integer.toString(recordId));
            if (!f.exists()) {
                throw new FileNotFoundException();
            }

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(buf, offset, numBytes);
            fos.close();
            System.out.println("numBytes:" + numBytes + "|" + recordId);
            // Ids below 1 skip the length update, since they have no list index.
            if (recordId > 0) {
                size.set(recordId - 1, numBytes);
            }
            lastModifiedTime = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * getDir creates the directory when needed, so an empty listing means a new store. In that
     * case the method either writes a fresh config or, when creation isn't wanted, removes the
     * directory and throws NullPointerException. A non-empty directory is loaded from config if
     * that file is present.
     */
    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) {
        RecordStore recordStore = new RecordStore();

        recordStore.mFile = CocosMethods.activity.getDir("rms_" + recordStoreName, Activity.MODE_PRIVATE);

        if (recordStore.mFile.list().length == 0) {
            if (createIfNecessary) {
                File fConfig = new File(recordStore.mFile, "config");
                recordStore.recordName = recordStoreName;
                recordStore.recordNum = 0;
                recordStore.curId = -1;

                recordStore.lastModifiedTime = System.currentTimeMillis();

                try {
                    fConfig.createNewFile();
                    FileOutputStream fos = new FileOutputStream(fConfig);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dou = new DataOutputStream(baos);
                    dou.writeLong(recordStore.lastModifiedTime);
                    dou.writeInt(recordStore.recordNum);
                    dou.writeInt(0);
                    fos.write(baos.toByteArray());
                    fos.close();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                recordStore.mFile.delete();
                Log.w("openRecordStore", "the RecordStore named" + recordStoreName + "doesn't exist");
                throw new NullPointerException();
            }
        } else {
            recordStore.recordName = recordStoreName;
            recordStore.curId = 0;

            File fConfig = new File(recordStore.mFile, "config");
            if (fConfig.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(fConfig);
                    // config is read whole, then parsed in the order closeRecordStore writes it:
                    // timestamp, count, then one length per record.
                    byte[] arrByte = new byte[fis.available()];
                    fis.read(arrByte);
                    fis.close();
                    ByteArrayInputStream bais = new ByteArrayInputStream(arrByte);
                    DataInputStream dis = new DataInputStream(bais);

                    recordStore.lastModifiedTime = dis.readLong();
                    recordStore.recordNum = dis.readInt();
                    for (int i = 0; i < recordStore.recordNum; i++) {
                        recordStore.size.addElement(dis.readInt());
                    }

                    bais.close();
                } catch (FileNotFoundException ex) {
                    Log.e("OpenRecordStore", ex.toString());
                } catch (IOException ex2) {
                    Log.e("OpenRecordStore", ex2.toString());
                    // A config cut short keeps only the records whose sizes it still holds.
                    recordStore.recordNum = recordStore.size.size();
                }
            }
        }
        return recordStore;
    }

}
