/*
 * Stores properties in a Properties table and runs listeners whenever a value is put. Global
 * listeners in listeners hear every key, and per-key listeners in keyListeners hear only their
 * key. Every method here locks the same object, and putAll goes through put so that bulk loads
 * notify listeners too.
 */
package com.al.common.context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 自定义拓展的Properties对象
 */
class PropertiesListenerHolder extends Properties implements IPropertyListenerHolder
{
	private static final long serialVersionUID = 599067980261905629L;

	private Map<String, Set<IPropertyListener>> keyListeners = new HashMap<>();

	private Set<IPropertyListener> listeners = new HashSet<>();

    @Override
    public synchronized Object put(Object key, Object value)
    {
    	Object v = super.put(key, value);
    	PropertyEvent event = null;
    	// The event is built only when some listener could receive it. With no global listeners
    	// and no entry for this key, it stays null and neither loop runs.
    	if(!listeners.isEmpty() || keyListeners.containsKey(key))
    	{// 当前存在属性变更事件才进行该对象的构建，否则浪费资源。
    		event = new PropertyEvent(key.toString(), value.toString());
    	}
		// Global listeners run before key listeners, and both see the value already stored.
		for (IPropertyListener pl : listeners)
		{
			pl.changed(event);
		}
		
    	Set<IPropertyListener> pls = keyListeners.get(key);
		if(pls == null || pls.isEmpty()) return v;
		
		for (IPropertyListener pl : pls) 
		{
			pl.changed(event);
		}
    	return v;
    }

	@Override
	public synchronized void putAll(Map<?, ?> t)
	{
		// 逐个经过put,使每个条目都触发监听
		for (Map.Entry<?, ?> e : t.entrySet())
		{
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public synchronized void removeListener(IPropertyListener listener)
	{
		// 清除内部组
		Iterator<IPropertyListener> it = listeners.iterator();
		while(it.hasNext())
		{
			IPropertyListener p = it.next();
			if(listener == null || p.equals(listener))
			{
				it.remove();
			}
		}
		// 清除key对应的事件组
		Iterator<String> keys = keyListeners.keySet().iterator();
		while(keys.hasNext())
		{
			// Sets are emptied in place, so key entries stay in keyListeners with no listeners.
			it = keyListeners.get(keys.next()).iterator();
			while(it.hasNext())
			{
				IPropertyListener p = it.next();
				if(listener == null || p.equals(listener))
				{
					it.remove();
				}
			}
		}
	}

	@Override
	public synchronized void removeListener()
	{
		this.removeListener(null);
	}

	@Override
	public synchronized void removeKeyListener(String key)
	{
		Set<IPropertyListener> ls = keyListeners.get(key);
		if(ls == null) return;
		Iterator<IPropertyListener> it = ls.iterator();
		while(it.hasNext())
		{
			it.next();
			it.remove();
		}
	}

	@Override
	public synchronized void addListener(IPropertyListener listener)
	{
		if(listeners.contains(listener)) return;
		listeners.add(listener);
	}

	@Override
	public synchronized void addListener(String key, IPropertyListener listener)
	{
		// This is skipped when the listener is already global, because it already hears every put
		// of this key.
		if(listeners.contains(listener)) return;
		Set<IPropertyListener> set = keyListeners.get(key);
		if(set == null)
		{
			set = new HashSet<>();
			set.add(listener);
		}
		else if(!set.contains(listener))
		{
			set.add(listener);
		}
		// Writing the set back only matters when it was newly created.
		keyListeners.put(key, set);
	}
}
