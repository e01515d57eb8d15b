/*
 * Checks the game's data and settings layers under Robolectric without starting the game:
 * DataBuffer's bytes against java.io.DataOutputStream and back, StringManager's settings and
 * language files, HCLib's global properties and the server-params download, and AppCtrl's resource
 * lookup. The @Before step gives AppCtrl a bare activity as context before each test. HCLib keeps
 * its properties in a static field, so the HCLib test first calls restart to forget anything
 * loaded earlier. The download helper waits for the background thread before any assert reads the
 * result.
 */
package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DataBuffer, StringManager, HCLib and AppCtrl's resources, without starting the game. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	@Before
	public void context()
	{
		// what AppCtrl's resources and files need: an activity
		AppCtrl.context = Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void dataBufferRoundTrips() throws Exception
	{
		DataBuffer db = new DataBuffer(4); // grows
		db.write((byte)-2);
		db.write((short)-300);
		db.write(0x12345678);
		db.write(true);
		db.write("Ab\u00e9\u20ac");
		// A null string is written as an empty UTF string, so it reads back as "" rather than
		// null; the arrays instead keep null through a -1 length.
		db.write((String)null);
		db.write(new byte[] {1, -1});
		db.write((byte[])null);
		db.write(new int[] {-1, 70000});
		db.write((int[])null);
		db.write(new boolean[] {false, true});
		db.write((boolean[])null);
		// writeMy writes only the first 3 ints, each cut to one byte, after an int count: {1, 200,
		// 3, 4} gives 3, then 1, -56, 3, and the 4 is dropped; it reads back through readArray.
		db.writeMy(new int[] {1, 200, 3, 4}, 3);

		// the bytes are java.io.DataOutput's, arrays with an int length (-1 = null)
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bos);
		d.writeByte(-2); d.writeShort(-300); d.writeInt(0x12345678); d.writeBoolean(true);
		// writeUTF puts a 2-byte length before modified UTF-8: A and b take one byte each, é two
		// and € three, so the string costs 2 + 7 = 9 bytes.
		d.writeUTF("Ab\u00e9\u20ac"); d.writeUTF("");
		d.writeInt(2); d.write(new byte[] {1, -1}); d.writeInt(-1);
		d.writeInt(2); d.writeInt(-1); d.writeInt(70000); d.writeInt(-1);
		d.writeInt(2); d.writeBoolean(false); d.writeBoolean(true); d.writeInt(-1);
		d.writeInt(3); d.write(new byte[] {1, (byte)200, 3});
		// Equal arrays also mean getData returns exactly the written bytes, with none of the grown
		// buffer's spare room.
		assertArrayEquals(bos.toByteArray(), db.getData());

		DataBuffer in = new DataBuffer(db.getData());
		// read returns the byte unsigned, so the -2 written first comes back as 254.
		assertEquals(254, in.read());
		assertEquals(-300, in.readShort());
		assertEquals(0x12345678, in.readInt());
		assertTrue(in.readBoolean());
		assertEquals("Ab\u00e9\u20ac", in.readString());
		assertEquals("", in.readString());
		assertArrayEquals(new byte[] {1, -1}, in.readArray());
		assertNull(in.readArray());
		assertArrayEquals(new int[] {-1, 70000}, in.readIntArray());
		assertNull(in.readIntArray());
		assertArrayEquals(new boolean[] {false, true}, in.readBoolArray());
		assertNull(in.readBoolArray());
		assertArrayEquals(new byte[] {1, (byte)200, 3}, in.readArray());
		// past the end: 0s
		assertEquals(0, in.readInt());
		assertEquals(0, in.readByte());

		// the shipped stage.d as the game reads it: a 12000-byte zero-padded buffer
		DataBuffer st = new DataBuffer(Loader.readData("stage.d"));
		// The data starts with a count n, then n ints; at least 109 are required, so indices 68
		// and 69 surely exist.
		int n = st.readInt();
		assertTrue("count " + n, n >= 109);
		int[] v = new int[n];
		for (int i = 0; i < n; i++)
			v[i] = st.readInt();
		assertEquals(1280, v[68]);
		assertEquals(720, v[69]);
		assertEquals(0, st.readInt());
	}

	@Test
	public void stringManager() throws Exception
	{
		// A missing key returns the key itself from the one-argument getter and the given default
		// from the two-argument one.
		StringManager.init("translate", true);
		assertEquals("en,ru", StringManager.getProperty("LANGUAGES"));
		assertEquals("Русский", StringManager.getProperty("LANG_ru"));
		assertEquals("NO_SUCH_KEY", StringManager.getProperty("NO_SUCH_KEY"));
		assertEquals("d", StringManager.getProperty("NO_SUCH_KEY", "d"));
		// comment lines are no entries, even with a '=' in them
		String comment = "# Settings (StringManager.init(\"translate\")): KEY";
		assertEquals(comment, StringManager.getProperty(comment));
		// The int getter parses the value, negatives included, and falls back to the default both
		// for a missing key and for a value that is no number, such as "en,ru".
		assertEquals(2, StringManager.getProperty("TSS", 7));
		assertEquals(-6, StringManager.getProperty("LSK1", 7));
		assertEquals(7, StringManager.getProperty("LANGUAGES", 7));
		assertEquals(7, StringManager.getProperty("NO_SUCH_KEY", 7));
		assertTrue(StringManager.getProperty("VIBRA", false));
		assertFalse(StringManager.getProperty("USKOR", true));
		assertTrue(StringManager.getProperty("NO_SUCH_KEY", true));

		// a language file adds to the settings and overwrites the previous language
		StringManager.init("trans", 1, true);
		assertEquals("Приключение", StringManager.getProperty("T0"));
		// Switching back to index 0 must replace T0 again, while LANGUAGES, which comes from the
		// settings file, stays.
		StringManager.init("trans", 0, true);
		assertEquals("Adventure", StringManager.getProperty("T0"));
		assertEquals("en,ru", StringManager.getProperty("LANGUAGES"));

		// Empty fields are kept, a trailing one too: "a,,b," gives four parts.
		assertArrayEquals(new String[] {"a", "", "b", ""}, StringManager.SplitValue("a,,b,", ','));

		// characters of a language's texts missing from the font's alphabet, each once
		StringManager.langs = StringManager.SplitValue("en,ru", ',');
		// abc is the printable ASCII range from ' ' to '~', 95 characters.
		String abc = "";
		for (char c = ' '; c < 127; c++)
			abc += c;
		String ru = StringManager.getDopChars("t0", abc, "ru");
		assertTrue(ru, ru.indexOf('П') >= 0 && ru.indexOf('р') >= 0);
		for (int i = 0; i < ru.length(); i++)
			assertTrue(ru, abc.indexOf(ru.charAt(i)) < 0 && ru.indexOf(ru.charAt(i)) == i);
		assertTrue(StringManager.getDopChars("t0", abc, "en").indexOf('П') < 0);
	}

	/** Forgets the loaded global properties: the next use loads them from the file, as after a restart. */
	static void restart() throws Exception
	{
		java.lang.reflect.Field f = HCLib.class.getDeclaredField("props");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts downloadServerParams with the server url set and waits for its thread. */
	static void download(String url) throws Exception
	{
		// The url goes in through a JVM system property set before the call.
		System.setProperty("hclib.server.url", url);
		HCLib.downloadServerParams();
		// The download runs on a thread named "ServerParams"; it is looked up among the live
		// threads and joined for up to 20 s. If it has already ended it is not listed and nothing
		// is waited for.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey().getName().equals("ServerParams"))
				e.getKey().join(20000);
	}

	@Test
	public void hclibPropertiesAndServerParams() throws Exception
	{
		// Start from an empty in-memory state so values loaded by earlier tests don't reach the
		// asserts.
		restart();
		HCLib.setGlobalProperty("s", "v=1");
		HCLib.setGlobalProperty("i", -5);
		HCLib.setGlobalProperty("l", 1L << 40);
		HCLib.setGlobalProperty("b", true);
		HCLib.setGlobalProperty("gone", "x");
		// Setting null removes the key: after saving and reloading, the getter returns the default
		// "d".
		HCLib.setGlobalProperty("gone", (String)null);
		HCLib.saveGlobalProperties();
		restart();
		assertEquals("v=1", HCLib.getGlobalProperty("s", "d"));
		assertEquals(-5, HCLib.getGlobalProperty("i", 0));
		assertEquals(1L << 40, HCLib.getGlobalProperty("l", 0L));
		assertTrue(HCLib.getGlobalProperty("b", false));
		assertEquals("d", HCLib.getGlobalProperty("gone", "d"));
		// The int getter gives its default 3 because "v=1" is no number; "v=1" also shows that a
		// '=' inside a value survives saving and loading.
		assertEquals(3, HCLib.getGlobalProperty("s", 3));

		// no server: the defaults stay
		int port;
		// Binds a free loopback port and closes it at once, so nothing listens there and the
		// download below fails to connect.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		download("http://127.0.0.1:" + port + "/p");
		HCLib.reInitActionsParams();
		assertEquals("d", HCLib.getGlobalProperty("foo", "d"));
		assertEquals(0, HCLib.getActiaType(1));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p", x -> {
			// A '#' line, a blank line and a line without '=' give no entries; "foo = bar" is
			// trimmed to foo and bar, and "a=b=c" splits at the first '='.
			byte[] b = "# c=1\nfoo = bar\n\nbad line\nactia_type_1=1\na=b=c\n".getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			download("http://127.0.0.1:" + server.getAddress().getPort() + "/p");
		} finally {
			server.stop(0);
		}
		// A successful answer sets needToReInitAct, and getActiaType(1) reads 1 after
		// reInitActionsParams.
		assertTrue(HCLib.needToReInitAct);
		HCLib.reInitActionsParams();
		assertEquals("bar", HCLib.getGlobalProperty("foo", "d"));
		assertEquals("b=c", HCLib.getGlobalProperty("a", "d"));
		assertEquals("d", HCLib.getGlobalProperty("# c", "d"));
		assertEquals(1, HCLib.getActiaType(1));

		// a later failed download keeps the last answer
		download("http://127.0.0.1:" + port + "/p");
		// After restart drops the in-memory properties, readServerParams brings back foo = bar:
		// the earlier answer was stored and the failed download did not replace it.
		restart();
		HCLib.readServerParams();
		assertEquals("bar", HCLib.getGlobalProperty("foo", "d"));
	}

	@Test
	public void resources() throws Exception
	{
		// A leading '/' makes no difference: both names open the same bytes.
		InputStream a = AppCtrl.getResourceAsStream("/stage.d"), b = AppCtrl.getResourceAsStream("stage.d");
		assertNotNull(a);
		assertNotNull(b);
		byte[] x = a.readAllBytes(), y = b.readAllBytes();
		// The file itself is 440 bytes, so the 12000-byte buffer read in dataBufferRoundTrips is
		// the file followed by zeros.
		assertEquals(440, x.length);
		assertArrayEquals(x, y);
		// A missing file gives null, not an exception.
		assertNull(AppCtrl.getResourceAsStream("/no/such.file"));
		// sounds are stored uncompressed, so they have a descriptor
		assertNotNull(AppCtrl.getResourceAsAssetFileDescriptor("/s/0.ogg"));
		assertNotNull(AppCtrl.getResourceAsAssetFileDescriptor("s/0.ogg"));
		assertNull(AppCtrl.getResourceAsAssetFileDescriptor("/no/such.file"));
	}
}
