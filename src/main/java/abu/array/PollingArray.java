package abu.array;

import abu.pool.service.Event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * List that drops elements older than the timeout; a parallel entries list keeps each element's
 * insert time at the same index, so every mutator updates both while it holds the list's lock.
 */
public class PollingArray<T> extends ArrayList<T>
{

	private static final long serialVersionUID = 1L;

	/**
	 * 构造一个会根据指定参数进行自动数据项过期处理的ArrayList-Like结构(选取默认检测处理间隔)。
	 * 
	 * @param timeout 过期超时时长，若数据项存在时间超过该值则便移除并同时调用监听器。
	 */
	public PollingArray(long timeout)
	{
		// Defaults to checking every 1000 ms when no interval is given.
		this(timeout, 1000, null);
	}

	/**
	 * 构造一个会根据指定参数进行自动数据项过期处理的ArrayList-Like结构。
	 * 
	 * @param timeout  过期超时时长，若数据项存在时间超过该值则便移除并同时调用监听器。
	 * @param interval 检测处理间隔。
	 */
	public PollingArray(long timeout, long interval)
	{
		this(timeout, interval, null);
	}

	/**
	 * 构造一个会根据指定参数进行自动数据项过期处理的ArrayList-Like结构(选取默认检测处理间隔)。
	 * 
	 * @param timeout  过期超时时长，若数据项存在时间超过该值则便移除并同时调用监听器。
	 * @param listener 过期处理监听器。
	 */
	public PollingArray(long timeout, Event listener)
	{
		this(timeout, 1000, listener);
	}

	/**
	 * 构造一个会根据指定参数进行自动数据项过期处理的ArrayList-Like结构。
	 * 
	 * @param timeout  过期超时时长，若数据项存在时间超过该值则便移除并同时调用监听器。
	 * @param interval 检测处理间隔。
	 * @param listener 过期处理监听器。
	 */
	public PollingArray(long timeout, long interval, Event listener)
	{
		this.timeout = timeout;
		this.interval = interval;
		this.listener = listener;

		// Each instance starts its own polling thread at construction; the loop ends once the list
		// is collected, and the thread is a daemon, so it does not keep the process alive.
		Thread expirer = new Thread(new Expirer<T>(this), "PollingArrayHandlerThread");
		expirer.setDaemon(true);
		expirer.start();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean add(T e)
	{
		// Mutators hold the list's lock, as the expirer does, so no thread sees the two lists
		// differ in size.
		boolean result = super.add(e);
		synchronized (entries)
		{
			entries.add(new Entry(e));
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void add(int index, T e)
	{
		super.add(index, e);
		synchronized (entries)
		{
			entries.add(index, new Entry(e));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean addAll(Collection<? extends T> c)
	{
		boolean result = super.addAll(c);
		synchronized (entries)
		{
			for (T e : c)
			{
				entries.add(new Entry(e));
			}
			return result;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean addAll(int index, Collection<? extends T> c)
	{
		boolean result = super.addAll(index, c);
		synchronized (entries)
		{
			for (T e : c)
			{
				// Index is advanced per element so entries keep the same order as the inserted
				// block.
				entries.add(index++, new Entry(e));
			}
			return result;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void clear()
	{
		super.clear();
		synchronized (entries)
		{
			entries.clear();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized T remove(int index)
	{
		T e = super.remove(index);

		synchronized (entries)
		{
			entries.remove(index);
		}

		return e;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean remove(Object o)
	{
		boolean result = super.remove(o);

		synchronized (entries)
		{
			// Matches by value through Entry.equals, the same test as the element's removal, so
			// the first entry with an equal value is the one at the removed position.
			entries.remove(new Entry((T) o));
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected synchronized void removeRange(int fromIndex, int toIndex)
	{
		super.removeRange(fromIndex, toIndex);

		synchronized (entries)
		{
			// Removes at fromIndex repeatedly; each removal shifts the rest left, so toIndex minus
			// fromIndex removals clear the range.
			for (; fromIndex < toIndex; toIndex--)
			{
				entries.remove(fromIndex);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean removeAll(Collection<?> c)
	{
		boolean result = super.removeAll(c);

		synchronized (entries)
		{
			// Every element contained in c is gone, each copy of a value included, so every entry
			// whose value c contains goes too.
			entries.removeIf(entry -> c.contains(entry.value));
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean retainAll(Collection<?> c)
	{
		return removeIf(e -> !c.contains(e));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean removeIf(Predicate<? super T> filter)
	{
		// Removes through remove(int), which drops the entry at the same index.
		boolean result = false;
		for (int index = size() - 1; index >= 0; index--)
		{
			if (filter.test(get(index)))
			{
				remove(index);
				result = true;
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void replaceAll(UnaryOperator<T> operator)
	{
		// Replaces through set, so each new element gets a new entry.
		for (int index = 0; index < size(); index++)
		{
			set(index, operator.apply(get(index)));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void sort(Comparator<? super T> c)
	{
		// Sorts the entries by value, then puts the values back in the entries' order, so each
		// element keeps its own time.
		synchronized (entries)
		{
			entries.sort((a, b) -> c == null ? ((Comparable<Object>) a.value).compareTo(b.value) : c.compare(a.value, b.value));
			for (int index = 0; index < entries.size(); index++)
			{
				super.set(index, entries.get(index).value);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized T set(int index, T e)
	{
		T oldE = super.set(index, e);
		synchronized (entries)
		{
			// Replacing an element restarts its timeout, since a new Entry takes the current time.
			entries.set(index, new Entry(e));
		}

		return oldE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void trimToSize()
	{
		super.trimToSize();
		synchronized (entries)
		{
			entries.trimToSize();
		}
	}

	/**
	 * 关联的内部条目结构。
	 * 
	 */
	final class Entry
	{

		private T value;
		private long time;

		public Entry(T e)
		{
			value = e;
			time = Calendar.getInstance().getTimeInMillis();
		}

		@Override
		public final boolean equals(Object o)
		{
			// Equality is by value only, ignoring time; null values are equal to each other.
			return Objects.equals(value, ((Entry) o).value);
		}

	}

	/**
	 * 列表数据项过期检测、处理线程任务类。
	 * 
	 */
	static final class Expirer<T> implements Runnable
	{

		// The list is held weakly, so a list that nothing else holds is collected and the loop ends.
		private WeakReference<PollingArray<T>> array;
		private long interval;

		public Expirer(PollingArray<T> pa)
		{
			array = new WeakReference<PollingArray<T>>(pa);
			interval = pa.interval;
		}

		@Override
		public final void run()
		{
			ArrayList<T> expired = new ArrayList<T>();
			PollingArray<T>.Entry e = null;
			PollingArray<T> owner;
			boolean remove = false;
			long now;

			for (;;)
			{
				try
				{
					// An interrupt only skips to the next sleep; the thread cannot be stopped this
					// way.
					Thread.sleep(interval);
				}
				catch (InterruptedException e0)
				{
					continue;
				}

				now = Calendar.getInstance().getTimeInMillis();

				owner = array.get();
				if (owner == null)
				{
					return;
				}

				// The list's lock, which every mutator holds, guards the entries too.
				synchronized (owner)
				{
					for (int index = 0; index < owner.entries.size(); index++)
					{
						e = owner.entries.get(index);
						// An entry expires once its age reaches the timeout; with timeout 5000 and
						// an entry stored at 1000, it is collected at any check from 6000 on.
						if ((now - e.time) >= owner.timeout)
						{
							expired.add(e.value);
						}
					}

					// Expired values are removed through the list's remove(Object), which also
					// drops the matching entry from the entries list.
					synchronized (owner)
					{
						T t;
						for (int i = 0; i < expired.size(); i++)
						{
							t = expired.get(i);
							// The listener is told only when the removal actually found the value.
							if (remove = owner.remove(t) && owner.listener != null)
							{
								// A listener that throws does not stop the expiry.
								try
								{
									owner.listener.notice(t);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
					}

					expired.clear();
				}
				// Between checks the list is held only weakly.
				e = null;
				owner = null;
			}
		}
	}

	private ArrayList<Entry> entries = new ArrayList<Entry>();
	private long timeout;
	private long interval;
	private Event listener;
}
