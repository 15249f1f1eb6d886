/*
 * A HashMap whose iterator first walks the map's entry set and then hands out extra entries that a
 * caller adds through enqueue during the walk, in the order they were added. hasNext stays true
 * while either source has entries. Removal through the iterator is rejected.
 */
package cydeLio.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class CCDHashMap<K, V> extends HashMap<K, V>
	implements Iterable<Map.Entry<K, V>>
{
	private static final long serialVersionUID = -2944463138473602536L;
	public static class QueueIterator<K, V>
		implements Iterator<Map.Entry<K, V>>
	{
		private Queue<Map.Entry<K, V>> queue;
		private Iterator<Map.Entry<K, V>> iterator;
		
		public QueueIterator(CCDHashMap<K, V> hashMap)
		{
			Set<Map.Entry<K, V>> set = hashMap.entrySet();
			this.iterator = set.iterator();
			this.queue    = new LinkedList<Map.Entry<K,V>>();
		}
		
		@Override
		public boolean hasNext()
		{
			if (!this.iterator.hasNext() && this.queue.isEmpty())
				return false;
			return true;
		}

		@Override
		public Map.Entry<K, V> next()
		{
			if (this.iterator.hasNext())
				return this.iterator.next();
			// Reached only once the entry-set iterator is exhausted, so queued entries always come
			// after every map entry; with both sources empty this throws NoSuchElementException.
			return this.queue.remove();
		}

		@Override
		public void remove()
		{
			throw (new UnsupportedOperationException());
		}
		
		public void enqueue(Map.Entry<K, V> elem)
		{
			this.queue.add(elem);
		}
	}
	
	@Override
	public QueueIterator<K, V> iterator()
	{
		return (new QueueIterator<K, V>(this));
	}
}
