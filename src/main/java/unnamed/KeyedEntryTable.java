/*
 * Looks up bean properties by name in a fixed-size hash table of chained, immutable entries. The
 * constructor sizes the table from the property count and pushes each property onto the head of
 * its bucket's chain. get tries a fast identity match on the name before falling back to equals.
 * replace rebuilds a single bucket's chain. Both iteration and forEachIndexed walk the buckets in
 * index order and each chain front to back, so the indexes they assign follow iteration order.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.codehaus.jackson.map.deser.SettableBeanProperty;

public final class KeyedEntryTable
{
  private final Entry[] buckets;
  /**
   * Number of properties given to the constructor; replace does not change it.
   */
  private final int count;
  private final int mask;
  
  public KeyedEntryTable(Collection<SettableBeanProperty> paramCollection)
  {
    this.count = paramCollection.size();
    int i = tableSizeFor(this.count);
    this.mask = (i - 1);
    Entry[] arrayOfEntry = new Entry[i];
    Iterator localIterator = paramCollection.iterator();
    while (localIterator.hasNext())
    {
      SettableBeanProperty localBeanProperty = (SettableBeanProperty)localIterator.next();
      String str = localBeanProperty.getName();
      int j = this.mask & str.hashCode();
      // Later properties sit ahead of earlier ones in the same bucket, so a duplicate name is
      // found first in its newer entry.
      arrayOfEntry[j] = new Entry(arrayOfEntry[j], str, localBeanProperty);
    }
    this.buckets = arrayOfEntry;
  }
  
  // Smallest power of two (at least 2) that leaves room above the entry count
  private static final int tableSizeFor(int paramInt)
  {
    // With 5 entries the target is 10 and the size is 16; with 40 the target is 50 and the size is
    // 64; with none the size stays 2.
    int j = paramInt <= 32 ? paramInt + paramInt : (paramInt >> 2) + paramInt;
    int i;
    for (i = 2; i < j; i += i) {}
    return i;
  }
  
  public final SettableBeanProperty get(String paramString)
  {
    // A null name fails here with a NullPointerException; an empty bucket returns null.
    int i = paramString.hashCode();
    int j = i & this.mask;
    Entry localEntry = this.buckets[j];
    if (localEntry == null) {
      return null;
    }
    if (localEntry.key == paramString) {
      return localEntry.value;
    }
    // Identity comparison first; falls back to equals() over the whole bucket
    do
    {
      localEntry = localEntry.next;
      if (localEntry == null)
      {
        for (localEntry = this.buckets[j]; localEntry != null; localEntry = localEntry.next) {
          if (paramString.equals(localEntry.key)) {
            return localEntry.value;
          }
        }
        return null;
      }
    } while (localEntry.key != paramString);
    return localEntry.value;
  }
  
  public final void replace(SettableBeanProperty paramBeanProperty)
  {
    String str = paramBeanProperty.getName();
    // Uses the same mask as get, since the bucket count is a power of two.
    int i = str.hashCode() & -1 + this.buckets.length;
    Entry localEntry1 = this.buckets[i];
    Entry localEntry2 = null;
    boolean bool = false;
    while (localEntry1 != null)
    {
      // Every entry except the first one whose name matches is copied into a new chain in reverse
      // order. Later entries with the same name are kept, and the order of the bucket changes,
      // which changes iteration order.
      if ((bool) || (!localEntry1.key.equals(str))) {
        localEntry2 = new Entry(localEntry2, localEntry1.key, localEntry1.value);
      } else {
        bool = true;
      }
      localEntry1 = localEntry1.next;
    }
    if (!bool) {
      throw new NoSuchElementException("No entry '" + paramBeanProperty + "' found, can't replace");
    }
    // The new property goes to the head of the rebuilt chain, so get finds it first.
    this.buckets[i] = new Entry(localEntry2, str, paramBeanProperty);
  }
  
  public final int size()
  {
    return this.count;
  }
  
  public final Iterator<SettableBeanProperty> iterator()
  {
    return new EntryIterator(this.buckets);
  }
  
  public final void forEachIndexed()
  {
    int i = 0;
    Entry[] arrayOfEntry = this.buckets;
    int j = arrayOfEntry.length;
    for (int k = 0; k < j; k++) {
      for (Entry localEntry = arrayOfEntry[k]; localEntry != null; localEntry = localEntry.next)
      {
        // Indexes run from 0 to count minus 1 in the same order the iterator returns the
        // properties.
        localEntry.value.assignIndex(i);
        i++;
      }
    }
  }
  
  private static final class Entry
  {
    public final String key;
    public final Entry next;
    public final SettableBeanProperty value;
    
    public Entry(Entry paramEntry, String paramString, SettableBeanProperty paramBeanProperty)
    {
      this.next = paramEntry;
      this.key = paramString;
      this.value = paramBeanProperty;
    }
  }
  
  private static final class EntryIterator
    implements Iterator
  {
    private final Entry[] buckets;
    private Entry nextEntry;
    private int nextIndex;
    
    public EntryIterator(Entry[] paramArrayOfEntry)
    {
      this.buckets = paramArrayOfEntry;
      int i = 0;
      int j = this.buckets.length;
      for (int k = 0; k < j; k++)
      {
        // After the loop, nextIndex points one past the first non-empty bucket, or equals the
        // length when every bucket is empty and hasNext is false.
        int i2 = i + 1;
        Entry localEntry2 = this.buckets[i];
        if (localEntry2 != null)
        {
          this.nextEntry = localEntry2;
          i = i2;
          break;
        }
        i = i2;
      }
      this.nextIndex = i;
    }
    
    @Override
    public final boolean hasNext()
    {
      return this.nextEntry != null;
    }
    
    @Override
    public final Object next()
    {
      Entry localEntry = this.nextEntry;
      if (localEntry == null) {
        throw new NoSuchElementException();
      }
      Object localObject = localEntry.next;
      // A finished chain moves on to the next non-empty bucket; nextEntry becomes null once the
      // buckets are used up.
      while ((localObject == null) && (this.nextIndex < this.buckets.length)) {
        localObject = this.buckets[(this.nextIndex++)];
      }
      this.nextEntry = ((Entry)localObject);
      return localEntry.value;
    }
    
    @Override
    public final void remove()
    {
      throw new UnsupportedOperationException();
    }
  }
}
