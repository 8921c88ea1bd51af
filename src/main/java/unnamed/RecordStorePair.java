/*
 * Holds two record-store names and the index of the active one. openActive opens the active store;
 * recreateInactive empties and reopens the other one; deleteActive removes the active store and
 * switches to the other. The constructor chooses index 0 if that store can be opened, otherwise
 * index 1.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorePair
{
  public String[] names;
  private int activeIndex = 0;

  public RecordStorePair(String activeName, String backupName)
  {
    this.names = new String[2];
    this.names[0] = activeName;
    this.names[1] = backupName;

    try
    {
      // With create set to false, a missing store throws. Any failure here, including getSize or
      // close, selects the second name.
      RecordStore rs = RecordStore.openRecordStore(this.names[0], false);
      rs.getSize();
      rs.closeRecordStore();
    }
    catch (Exception e) {
      this.activeIndex = 1;
    }
  }

  public final synchronized RecordStore openActive() throws RecordStoreNotFoundException, RecordStoreException, RecordStoreFullException
  {
    RecordStore rs;
    return rs = RecordStore.openRecordStore(this.names[this.activeIndex], true);
  }

  public final synchronized RecordStore recreateInactive() throws RecordStoreNotFoundException, RecordStoreException, RecordStoreFullException {
    // The other index: (0+1)%2 = 1 and (1+1)%2 = 0.
    int backupIndex = (this.activeIndex + 1) % 2;
    String backupName = this.names[backupIndex];

    try {
      // Delete errors are swallowed, so the store is reopened with create set to true whatever the
      // delete did.
      RecordStore.deleteRecordStore(backupName);
    }
    catch (RecordStoreNotFoundException e) {
    }
    catch (Exception e) {
    }
    RecordStore rs;
    return rs = RecordStore.openRecordStore(backupName, true);
  }

  public final synchronized void deleteActive() throws RecordStoreNotFoundException, RecordStoreException
  {
    try
    {
      RecordStore.deleteRecordStore(this.names[this.activeIndex]);
    } catch (RecordStoreNotFoundException e) {
    }
    catch (Exception e) {
    }
    // The index switches even when the delete failed.
    this.activeIndex = ((this.activeIndex + 1) % 2);
  }
}
