/*
 * Emulates a record store on top of the app's private files. Each record lives in its own file
 * named after the store and the record id, and a separate info file holds only the record count.
 * Open stores are cached by name in htRSOpened with an open counter, so repeated opens share one
 * instance until the last close. Every file operation runs under the htRSOpened lock. Add, change
 * and delete notify registered listeners afterwards.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class RecordStore {
    public static final int AUTHMODE_PRIVATE = 0;
    public static final int AUTHMODE_ANY = 1;
	
    /**
     * Shared cache of open stores keyed by name. It also serves as the global lock for every file
     * access.
     */
    private final static Hashtable htRSOpened = new Hashtable();
	
    private static String EXT = ".datrms";
    private static String DEBUG_TAG = "RS";
	
    private String strRecordStoreName = null;
    /**
     * Highest record id handed out so far; valid ids are 1 to this value. It is also the value
     * persisted in the info file.
     */
    private int iRecordsCounter = 0;
    /**
     * Number of unmatched opens. Every public accessor treats a value of zero or less as a closed
     * store.
     */
    private int iOpenedCounter = 0;
    private final Vector vRecordListeners = new Vector();
	
    private static final int EVENT_RECORD_ADDED = 0;
    private static final int EVENT_RECORD_CHANGED = 1;
    private static final int EVENT_RECORD_DELETED = 2;
	
	
    /**
     * A missing info file means a new store. That is an error unless creation is allowed, in which
     * case an info file with count 0 is written. Any other load failure is handled the same way.
     */
    private RecordStore(String strRecordStoreName_, boolean boolCreateIfNecessary) throws RecordStoreException, RecordStoreNotFoundException {
        strRecordStoreName = strRecordStoreName_;
        iRecordsCounter = 0;
        try {
            loadRSInfo();
        } catch (java.io.FileNotFoundException e) {
            if (!boolCreateIfNecessary)
                throw new RecordStoreNotFoundException();
            saveRSInfo();
        } catch (Exception e) {
            System.out.println("!!! TUT !!! strRecordStoreName = " + strRecordStoreName + "  iRecordsCounter = " + iRecordsCounter + " createIfNecessary =  " + boolCreateIfNecessary );
            if (!boolCreateIfNecessary)
				throw new RecordStoreException("constr " + e);
            saveRSInfo();
        }
    }
	
	
    /**
     * Removes each record file and then the info file. It opens the store first, so a store that
     * does not exist raises RecordStoreNotFoundException. The counter is then forced to 1, so the
     * single close drops the cached instance even if other opens are outstanding.
     */
    public static void deleteRecordStore(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException {
        synchronized (htRSOpened) {
            RecordStore recordStore = (RecordStore)htRSOpened.get(recordStoreName);
            recordStore = openRecordStore(recordStoreName, false);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                recordStore.deleteRecord(i);
            }
            recordStore.iOpenedCounter = 1;
            recordStore.closeRecordStore();
            AppCtrl.context.deleteFile(recordStoreName + EXT);
        }
    }
	
	
    public static RecordStore openRecordStore(String strRecordStoreName_, boolean boolCreateIfNecessary) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
        return openRecordStore(strRecordStoreName_, boolCreateIfNecessary, 0, true);
    }
	
    public static RecordStore openRecordStore(String strRecordStoreName_, boolean boolCreateIfNecessary, int iAuthMode, boolean boolWriteable) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
        // Names must be 1 to 32 characters and the auth mode 0 or 1; anything else throws
        // IllegalArgumentException before any file is touched.
        if (strRecordStoreName_ == null || strRecordStoreName_.length() < 1 || strRecordStoreName_.length() > 32 || (iAuthMode != 0 && iAuthMode != 1) )
            throw new IllegalArgumentException();
		
        synchronized (htRSOpened) {
            RecordStore recordStore = (RecordStore)htRSOpened.get(strRecordStoreName_);
            // The first open builds the instance and loads its count from disk. Later opens only
            // increment the counter and reuse that same object.
            if (recordStore == null) {
                recordStore = new RecordStore(strRecordStoreName_, boolCreateIfNecessary);
                recordStore.iOpenedCounter = 1;
                htRSOpened.put(strRecordStoreName_, recordStore);
            } else {
                recordStore.iOpenedCounter++;
            }
			
            return recordStore;
        }
    }
	
    /**
     * The vendor and suite names are not used: this opens by store name alone and never creates.
     */
    public static RecordStore openRecordStore (String recordStoreName, String vendorName, String suiteName) throws RecordStoreException, RecordStoreNotFoundException {
        return RecordStore.openRecordStore(recordStoreName, false);
    }
	
	
    /**
     * Only validates the auth mode; no state is changed.
     */
    public void setMode(int iAuthMode, boolean boolWriteable) throws RecordStoreException {
        if (iAuthMode != 0 && iAuthMode != 1) 
            throw new IllegalArgumentException();
    }
	
	
    /**
     * Closing more times than the store was opened throws. On the last close the instance leaves
     * the cache and loses its listeners, so the next open builds a fresh instance that rereads the
     * info file.
     */
    public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
        synchronized (htRSOpened) {
            if (iOpenedCounter <= 0)
                throw new RecordStoreNotOpenException();
			
            iOpenedCounter--;
            if (iOpenedCounter <= 0) {
                htRSOpened.remove(strRecordStoreName);
                vRecordListeners.removeAllElements();
            }
        }
    }
	
	
    public String getName() throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        return strRecordStoreName;
    }
	
	
    public int getNumRecords() throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        return iRecordsCounter;
    }
	
	
    public int getSize() throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        // The size is 2 plus the length of each record file; records of 10 and 30 bytes give 42.
        // Records whose size lookup fails are skipped.
        int iCurrentSize = 2;
        for (int i = 1; i <= iRecordsCounter; i++) {
            try {
                iCurrentSize += getRecordSize(i);
            } catch (Exception e) {
            }
        }
        return iCurrentSize;
    }
	
	
    public int getSizeAvailable() throws RecordStoreNotOpenException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        return 10485760; // 10 MB
    }

    public void addRecordListener(RecordListener recordListener_) {
        synchronized (vRecordListeners) {
            vRecordListeners.add(recordListener_);
        }
    }
	
	
    public void removeRecordListener(RecordListener recordListener_) {
        synchronized (vRecordListeners) {
            vRecordListeners.remove(recordListener_);
        }
    }
	
	
    public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        return iRecordsCounter + 1;
    }
	
	
    /**
     * Writes the requested slice into a new file numbered count + 1. The counter is raised only
     * after the write, then persisted, then listeners are told. With a count of 2, this writes
     * record 3 and returns 3. Any failure is rethrown as RecordStoreException prefixed with "aR ".
     */
    public int addRecord(byte abyteData_[], int iOffset_, int iNum_)
		throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        synchronized (htRSOpened) {
            FileOutputStream out = null;
            try {
                byte abyteData[] = new byte[iNum_];
                System.arraycopy(abyteData_, iOffset_, abyteData, 0, iNum_);
                out = AppCtrl.context.openFileOutput(strRecordStoreName + "_" + (iRecordsCounter + 1) + EXT, Context.MODE_PRIVATE);
                out.write(abyteData);
                out.flush();
                Utils.closeOutputStream(out);
                iRecordsCounter++;
                saveRSInfo();
                notifyRecordListeners(EVENT_RECORD_ADDED, iRecordsCounter);
				
            } catch (Exception e) {
                throw new RecordStoreException("aR " + e.getMessage());
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (Exception ignored) {
                }
            }
            return iRecordsCounter;
        }
    }
	
	
    /**
     * Only the record file is deleted. The counter is unchanged, so ids are not reused. A later
     * getRecord on this id fails with a RecordStoreException from the missing file.
     */
    public void deleteRecord(int iRecordId_) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        if (iRecordId_ < 1 || iRecordId_ > iRecordsCounter)
            throw new InvalidRecordIDException();
        synchronized (htRSOpened) {
            AppCtrl.context.deleteFile(strRecordStoreName + "_" + iRecordId_ + EXT);
            saveRSInfo();
            notifyRecordListeners(EVENT_RECORD_DELETED, iRecordId_);
        }
    }
	
	
    public int getRecordSize(int iRecordId_) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        if (iRecordId_ < 1 || iRecordId_ > iRecordsCounter)
            throw new InvalidRecordIDException();
        synchronized (htRSOpened) {
            int iRetVal = 0;
            try {
                // File.length() gives 0 for a missing file, so a deleted record reports size 0.
                iRetVal = (int) (AppCtrl.context.getFileStreamPath(strRecordStoreName + "_" + iRecordId_ + EXT).length());
            } catch (Exception ignored) {
            }
			
            return iRetVal;
        }
    }
	
	
    /**
     * Returns 0 for an empty record without touching the buffer. It throws if the space after the
     * offset is too small: with a 16-byte buffer, offset 10 and an 8-byte record, 6 < 8 throws.
     */
    public int getRecord(int iRecordId_, byte abyteData_[], int iOffset_) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte abyteRet[] = getRecord(iRecordId_);
		
        if (abyteRet == null || abyteRet.length == 0)
            return 0;
		
        if (abyteData_.length - iOffset_ < abyteRet.length)
            throw new ArrayIndexOutOfBoundsException();
		
        System.arraycopy(abyteRet, 0, abyteData_, iOffset_, abyteRet.length);
        return abyteRet.length;
    }
	
	
    public byte[] getRecord(int iRecordId_) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        if (iRecordId_ < 1 || iRecordId_ > iRecordsCounter)
            throw new InvalidRecordIDException();
        synchronized (htRSOpened) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(AppCtrl.context.openFileInput(strRecordStoreName + "_" + iRecordId_ + EXT));
                // The buffer is sized from available() on the freshly opened file stream, and
                // readFully then fills it completely.
                byte abyteRet[] = new byte[in.available()];
                in.readFully(abyteRet);
                return abyteRet;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new RecordStoreException("gR " + "FNF " + e.getMessage());
            } catch (Exception e) {
                throw new RecordStoreException("gR " + e.getMessage());
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
	
	
    /**
     * Replaces the whole record file with the given slice. The record count is unchanged but is
     * rewritten, and then change listeners are notified.
     */
    public void setRecord(int iRecordId_, byte abyteData_[], int iOffset_, int iNum_)throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
        if (iOpenedCounter <= 0)
            throw new RecordStoreNotOpenException();
        if (iRecordId_ < 1 || iRecordId_ > iRecordsCounter)
            throw new InvalidRecordIDException();
        synchronized (htRSOpened) {
            FileOutputStream out = null;
            try {
                out = AppCtrl.context.openFileOutput(strRecordStoreName + "_" + iRecordId_ + EXT, Context.MODE_PRIVATE);
                out.write(abyteData_, iOffset_, iNum_);
                out.flush();
                Utils.closeOutputStream(out);
                saveRSInfo();
                notifyRecordListeners(EVENT_RECORD_CHANGED, iRecordId_);
            } catch(Exception e) {
                throw new RecordStoreException("sR " + e.getMessage());
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
	
	
    /**
     * Stores the record count as a single big-endian int in the info file, overwriting the
     * previous contents. Write errors are logged and rethrown as RecordStoreException.
     */
    private void saveRSInfo() throws RecordStoreException {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(AppCtrl.context.openFileOutput(strRecordStoreName + EXT, Context.MODE_PRIVATE));
            out.writeInt(iRecordsCounter);
            out.flush();
            Utils.closeOutputStream(out);
        } catch (IOException e) {
            Log.e(DEBUG_TAG, "sRSI '" + strRecordStoreName + "' w error!");
            throw new RecordStoreException("" + e.getMessage());
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception ignored) {
			
            }
        }
    }
	
	
    /**
     * A FileNotFoundException is passed through unchanged, so the constructor can tell a missing
     * store from a damaged one. An empty or short file fails readInt and becomes a
     * RecordStoreException.
     */
    private void loadRSInfo() throws RecordStoreException, java.io.FileNotFoundException {
        DataInputStream in = null;
        try {
            in = new DataInputStream(AppCtrl.context.openFileInput(strRecordStoreName + EXT));
            iRecordsCounter = in.readInt();
        } catch (java.io.FileNotFoundException fnfe) {
            throw fnfe;
        } catch (IOException e) {
            throw new RecordStoreException("" + e.getMessage());
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ignored) {
			
            }
        }
    }

	
		
    /**
     * Called while the htRSOpened lock is held, so listeners run inside the file-access lock. Null
     * entries are skipped, and the event code selects which callback each listener receives.
     */
    private void notifyRecordListeners(int iEvent_, int iRecordnum_) {
        synchronized (vRecordListeners) {
            for (int i = 0; i < vRecordListeners.size(); i++) {
                RecordListener recordListener = (RecordListener)vRecordListeners.elementAt(i);
                if (recordListener != null) {
                    switch(iEvent_) {
						
                        case EVENT_RECORD_ADDED:
                            recordListener.recordAdded(this, iRecordnum_);
                            break;
							
                        case EVENT_RECORD_CHANGED:
                            recordListener.recordChanged(this, iRecordnum_);
                            break;
							
                        case EVENT_RECORD_DELETED:
                            recordListener.recordDeleted(this, iRecordnum_);
                            break;
                    }
                }
            }
        }
    }
	
}
