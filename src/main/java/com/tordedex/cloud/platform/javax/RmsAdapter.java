/*
 * Wraps a named RecordStore as a key/value store in which each record id holds one entry, written
 * with a DataOutputStream as a key string followed by a string, an int, or a length-prefixed byte
 * array. Every data method opens the store through openDb, does one read or write, and closes it
 * through closeDb. The stateOpen flag tracks whether the store is open, so those helpers neither
 * reopen nor double-close it. Readers skip the stored key and decode whatever value type the
 * caller asks for, so a record has to be read with the getter that matches the put that wrote it.
 * Each put and get also saves its key in searchKey, which matches later compares against a
 * record's key.
 */
package com.tordedex.cloud.platform.javax;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Android模拟J2ME的RMS
 *
 */
public class RmsAdapter {

    /**
     * Name passed to RecordStore when opening and deleting; a null name keeps openDb from opening
     * anything.
     */
    private String dbName;
    /**
     * Handle from the last successful open; it is not cleared on close, so a non-null value does
     * not mean the store is open right now.
     */
    private RecordStore db;
    /**
     * Key from the most recent put or get call, read by matches; it is null until the first such
     * call, and matches returns false while it is.
     */
    private String searchKey = null;
    /**
     * Set only after a successful open and cleared only after a successful close; openDb and
     * closeDb decide what to do from it.
     */
    private boolean stateOpen = false;

    public RmsAdapter(String dbName) {
        this.dbName = dbName;
    }


    /**
     * Opens only when a name is set and the store is not already open; a failed open is swallowed
     * in openDB, and db keeps its previous value.
     */
    private void openDb() {
        if (this.dbName != null && !stateOpen) {
            this.openDB();
        }
    }

    /**
     * Because it closes whenever stateOpen is true, a store opened directly with openDB is closed
     * by the next data method call.
     */
    private void closeDb() {
        if (stateOpen) {
            this.closeDB();
        }
    }

    /**
     * 打开DB数据库
     */
    public void openDB() {
        // A failure leaves stateOpen false, so the next openDb call tries again.
        try {
            db = RecordStore.openRecordStore(dbName, true);
            stateOpen = true;
        } catch (Exception ex) {
        }
    }

    /**
     * 关闭DB数据库
     */
    public void closeDB() {
        // If db is still null the call throws and the exception is swallowed, leaving stateOpen
        // unchanged.
        try {
            db.closeRecordStore();
            stateOpen = false;
        } catch (Exception ex) {
        }
    }

    /**
     * 获取record的数量
     *
     * @return
     */
    public int getNumRecords() {
        openDb();
        // -1 is returned when the count cannot be read, for example when no open has succeeded and
        // db is null.
        int numRecords = -1;
        try {
            numRecords = db.getNumRecords();
        } catch (Exception ex) {
        }
        closeDb();
        return numRecords;
    }

    /**
     * 获取这个record store使用的bytes数量
     *
     * @return
     */
    public int getUsedSize() {
        openDb();
        int size = -1;
        try {
            size = db.getSize();
        } catch (Exception ex) {
        }
        closeDb();
        return size;
    }

    /**
     * 获取这个record store还有多少可用的bytes（不支持，始终返回-1）
     *
     * @return
     */
    public int getSizeAvailable() {
        // The store is opened and closed but never queried, so every call returns -1.
        openDb();
        int size = -1;
        closeDb();
        return size;
    }

    /**
     * 获取当前的数据库名称
     *
     * @return
     */
    public String getDbName() {
        // Reads the name from the held handle without opening the store; if no open has ever
        // succeeded, db is null, and the exception this throws is caught, so null is returned.
        String dbName = null;
        try {
            dbName = db.getName();
        } catch (Exception ex) {
        }
        return dbName;
    }

    /**
     * 获取所有数据库名称
     *
     * @return
     */
    public static String[] getAllDbNames() {
        return RecordStore.listRecordStores();
    }

    /**
     * 删除数据库
     *
     * @param dbName
     */
    public static void deleteDB(String dbName) {
        try {
            // Any failure is swallowed silently, so callers get no signal that the delete did not
            // happen.
            RecordStore.deleteRecordStore(dbName);
        } catch (Exception ex) {
        }
    }


    /**
     * 添加字符串参数
     *
     * @param key
     * @param value
     * @param recordId
     */
    public void put(String key, String value, int recordId) {
        openDb();
        this.searchKey = key;
        // The entry is encoded in memory first, then written under recordId; the finally block
        // closes the store whether or not the write succeeds.
        if ((value != null) && (db != null)) {
            try {
                try {
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(byteOutputStream);
                    // Example: put("k", "ab", 1) gives 00 01 6B 00 02 61 62, because writeUTF puts
                    // a two-byte length before each string, seven bytes in all; a string longer
                    // than 65535 encoded bytes throws, and the exception is rethrown as a
                    // RuntimeException.
                    out.writeUTF(key);
                    out.writeUTF(value);
                    byte[] bytes = byteOutputStream.toByteArray();

                    // A null or zero-length record counts as no entry and is added under recordId;
                    // anything else is overwritten in place.
                    byte[] existing = db.getRecord(recordId);
                    if (existing == null || existing.length == 0) {
                        db.addRecord(bytes, 0, bytes.length, recordId);
                    } else {
                        db.setRecord(recordId, bytes, 0, bytes.length);
                    }
                    out.close();
                } catch (Exception ex) {
                    // Stream and store errors are printed and thrown on, so a failed put does not
                    // return as if the value were saved.
                    ex.printStackTrace();
                    throw new RuntimeException(ex);
                }
            } finally {
                closeDb();
            }
        } else {
            // Thrown for a null value or an unopened store, after the store is closed.
            closeDb();
            throw new NullPointerException();
        }
    }

    /**
     * 添加byte数组参数
     *
     * @param key
     * @param value
     * @param recordId
     */
    public void put(String key, byte[] value, int recordId) {
        openDb();
        this.searchKey = key;
        if ((value != null) && (db != null)) {
            try {
                try {
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(byteOutputStream);
                    out.writeUTF(key);
                    // The four-byte length prefix lets getByteArray size its result; for example,
                    // key "k" with 3 bytes of data takes 3 + 4 + 3 = 10 bytes.
                    out.writeInt(value.length);
                    out.write(value, 0, value.length);
                    byte[] bytes = byteOutputStream.toByteArray();

                    byte[] existing = db.getRecord(recordId);
                    if (existing == null || existing.length == 0) {
                        db.addRecord(bytes, 0, bytes.length, recordId);
                    } else {
                        db.setRecord(recordId, bytes, 0, bytes.length);
                    }
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new RuntimeException(ex);
                }
            } finally {
                closeDb();
            }
        } else {
            closeDb();
            throw new NullPointerException();
        }
    }

    /**
     * 添加Int参数
     *
     * @param key
     * @param value
     * @param recordId
     */
    public void put(String key, int value, int recordId) {
        openDb();
        this.searchKey = key;
        // There is no value to null-check here, so an unopened store is the only case that leads
        // to the NullPointerException.
        if (db != null) {
            try {
                try {
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(byteOutputStream);
                    out.writeUTF(key);
                    // writeInt stores four big-endian bytes, which getDefaultInt reads back with
                    // readInt.
                    out.writeInt(value);
                    byte[] bytes = byteOutputStream.toByteArray();

                    byte[] existing = db.getRecord(recordId);
                    if (existing == null || existing.length == 0) {
                        db.addRecord(bytes, 0, bytes.length, recordId);
                    } else {
                        db.setRecord(recordId, bytes, 0, bytes.length);
                    }
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new RuntimeException(ex);
                }
            } finally {
                closeDb();
            }
        } else {
            closeDb();
            throw new NullPointerException();
        }
    }

    /**
     * 获取字符串参数
     *
     * @param key
     * @param recordId
     * @return
     */
    public String getString(String key, int recordId) {
        openDb();
        this.searchKey = key;
        if (db != null) {
            String str = null;
            byte[] bytes;
            try {
                try {
                    // The record is read only when the store is non-empty; an empty store, or any
                    // read or decode error (printed and swallowed), returns null.
                    if (db.getNumRecords() > 0) {
                        bytes = db.getRecord(recordId);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                        // Discards the stored key without comparing it to the key argument, so the
                        // value is returned whatever key the record holds.
                        in.readUTF();
                        str = in.readUTF();
                        in.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
            }
            closeDb();
            return str;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * 获取的byte数组参数
     *
     * @param key
     * @param recordId
     * @return
     */
    public byte[] getByteArray(String key, int recordId) {
        openDb();
        this.searchKey = key;
        if (db != null) {
            byte[] bytes = null;
            try {
                try {
                    if (db.getNumRecords() > 0) {
                        bytes = db.getRecord(recordId);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                        in.readUTF();
                        // The stored length prefix decides the result size; if the record holds
                        // fewer bytes than that, the loop stops at end of stream and the remaining
                        // bytes stay zero.
                        int size = in.readInt();
                        bytes = new byte[size];
                        for (int i = 0; i < bytes.length; ) {
                            // read may return fewer bytes than requested, so the loop continues
                            // until the buffer is full or the stream ends.
                            int read = in.read(bytes, i, bytes.length - i);
                            if (read == -1)
                                break;
                            i += read;
                        }
                        in.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
            }
            closeDb();
            return bytes;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * 获取byte数组参数
     *
     * @param key
     * @param offset
     * @param size
     * @param recordId
     * @return
     */
    public byte[] getByteArray(String key, int offset, int size, int recordId) {
        openDb();
        this.searchKey = key;
        if (db != null) {
            byte[] bytes = null;
            try {
                try {
                    if (db.getNumRecords() > 0) {
                        bytes = db.getRecord(recordId);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                        in.readUTF();
                        in.readInt();
                        // Skips the key and length prefix, then offset bytes of the payload, so
                        // offset and size count within the stored bytes only; for example, a
                        // 10-byte payload read with offset 8 and size 4 gives the last 2 bytes
                        // followed by 2 zero bytes.
                        in.skip(offset);

                        bytes = new byte[size];
                        for (int i = 0; i < bytes.length; ) {
                            int read = in.read(bytes, i, bytes.length - i);
                            if (read == -1)
                                break;
                            i += read;
                        }
                        in.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
            }
            closeDb();
            return bytes;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * 获取int参数，如果没有则返回默认值
     *
     * @param key
     * @param defaultValue
     * @param recordId
     * @return
     */
    public int getDefaultInt(String key, int defaultValue, int recordId) {
        openDb();
        this.searchKey = key;
        if (db != null) {
            // The default is kept when the store is empty or when the read fails before readInt
            // returns.
            int value = defaultValue;
            byte[] bytes;
            try {
                try {
                    if (db.getNumRecords() > 0) {
                        bytes = db.getRecord(recordId);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                        in.readUTF();
                        value = in.readInt();
                        in.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
            }
            closeDb();
            return value;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * 获取参数值
     *
     * @param key
     * @param recordId
     * @return
     */
    public int getInt(String key, int recordId) {
        // A missing entry reads as 0, so callers cannot tell it apart from a stored 0.
        return getDefaultInt(key, 0, recordId);
    }

    /**
     * 删除参数
     *
     * @param recordId
     */
    public void remove(int recordId) {
        openDb();
        if (db != null) {

            try {
                try {
                    // Deletion is tried only when the store has records; any error from
                    // deleteRecord is printed and swallowed.
                    if (db.getNumRecords() > 0) {
                        db.deleteRecord(recordId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
            }
            closeDb();
        } else {
            throw new NullPointerException();
        }

    }

    /**
     * 删除所有参数
     */
    public void removeAll() {
        // Opening first makes db non-null for the check below; the store is then deleted by name
        // while it is still open, and closeDb still runs afterwards because stateOpen is still
        // true.
        openDb();
        if (db != null) {
            try {
                RecordStore.deleteRecordStore(dbName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            closeDb();
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Decodes only the leading key of a record and compares it with the key from the last put or
     * get; a null searchKey gives false, and so do undecodable bytes, with the error printed to
     * stderr.
     */
    public boolean matches(byte[] bytes) {
        boolean rc = false;
        if (searchKey != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                String key = in.readUTF();
                rc = searchKey.equals(key);
                in.close();
            } catch (Exception e) {
                System.err.println(e);
            }

        }
        return rc;
    }
}
