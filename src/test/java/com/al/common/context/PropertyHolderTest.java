/*
 * Tests the static PropertyHolder store: reading one, several or all properties, prefix lookups
 * with and without stripping the prefix, and which listeners hear each put. PropertyHolder state
 * outlives each test, so every test uses its own key prefix and the @After step clears the
 * listeners.
 */
package com.al.common.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class PropertyHolderTest
{
	/** Records "key=value" of each event it hears. */
	private static class Recorder implements IPropertyListener
	{
		final List<String> heard = new ArrayList<>();

		@Override
		public void changed(PropertyEvent event)
		{
			heard.add(event.getKey() + "=" + event.getValue());
		}
	}

	/**
	 * Clears all listeners so recorders from one test never hear puts made by the next.
	 */
	@After
	public void removeListeners()
	{
		PropertyHolder.removeListener();
	}

	@Test
	public void storesAndReadsProperties()
	{
		Properties local = new Properties();
		local.put("store.db.url", "jdbc:x");
		local.put("store.db.user", "sa");
		PropertyHolder.addProperties(local);
		PropertyHolder.setProperties("store.name", "n");
		assertEquals("jdbc:x", PropertyHolder.getProperties("store.db.url"));
		// Only keys that exist come back: "store.missing" is absent, so the map holds just
		// store.name.
		Map<String, String> some = PropertyHolder.getProperties("store.name", "store.missing");
		assertEquals(Collections.singletonMap("store.name", "n"), some);

		Properties copy = PropertyHolder.getProperties();
		copy.put("store.copy", "c");
		assertNull(PropertyHolder.getProperties("store.copy"));

		// By default the prefix is stripped, so "store.db.user" comes back as "user"; only url and
		// user match, giving size 2.
		Properties erased = PropertyHolder.getPropertiesByPrefix("store.db.");
		assertEquals(2, erased.size());
		assertEquals("sa", erased.get("user"));
		// With false the full keys are kept, so the entry is still "store.db.url".
		Properties kept = PropertyHolder.getPropertiesByPrefix("store.db.", false);
		assertEquals("jdbc:x", kept.get("store.db.url"));
		assertEquals(2, kept.size());
	}

	@Test
	public void globalListenerHearsEveryPutKeyListenerOnlyItsKey()
	{
		Recorder global = new Recorder();
		Recorder keyed = new Recorder();
		Recorder both = new Recorder();
		PropertyHolder.addListener(global);
		PropertyHolder.addListener("hear.a", keyed);
		PropertyHolder.addListener(both);
		// Registered both globally and for "hear.a", yet "both" is expected to hear "hear.a=1"
		// only once.
		PropertyHolder.addListener("hear.a", both);
		PropertyHolder.setProperties("hear.a", "1");
		// An int value is expected to reach listeners as the text "2".
		PropertyHolder.setProperties("hear.b", 2);
		assertEquals(Arrays.asList("hear.a=1", "hear.b=2"), global.heard);
		assertEquals(Arrays.asList("hear.a=1"), keyed.heard);
		assertEquals(Arrays.asList("hear.a=1", "hear.b=2"), both.heard);
	}

	@Test
	public void addPropertiesNotifiesForEachEntry()
	{
		Recorder global = new Recorder();
		Recorder keyed = new Recorder();
		PropertyHolder.addListener(global);
		PropertyHolder.addListener("add.a", keyed);
		Properties local = new Properties();
		local.put("add.a", "1");
		local.put("add.b", "2");
		PropertyHolder.addProperties(local);
		// Properties is a Hashtable with no fixed iteration order, so the events are sorted before
		// comparing.
		Collections.sort(global.heard);
		assertEquals(Arrays.asList("add.a=1", "add.b=2"), global.heard);
		assertEquals(Arrays.asList("add.a=1"), keyed.heard);
	}

	@Test
	public void removalsStopWhatTheyName()
	{
		Recorder keyed = new Recorder();
		Recorder global = new Recorder();
		Recorder other = new Recorder();
		PropertyHolder.addListener("rm.a", keyed);
		// The key listener is gone before any put, so keyed hears nothing.
		PropertyHolder.removeKeyListener("rm.a");
		PropertyHolder.addListener(global);
		PropertyHolder.addListener("rm.a", other);
		// Removing one global listener leaves the key listener "other" in place, so it still hears
		// "rm.a=1".
		PropertyHolder.removeListener(global);
		PropertyHolder.setProperties("rm.a", "1");
		assertEquals(Arrays.asList("rm.a=1"), other.heard);
		// The no-argument form also drops key listeners: the second put reaches no one and other
		// stays at one event.
		PropertyHolder.removeListener();
		PropertyHolder.setProperties("rm.a", "2");
		assertEquals(1, other.heard.size());
		assertEquals(0, keyed.heard.size() + global.heard.size());
	}
}
