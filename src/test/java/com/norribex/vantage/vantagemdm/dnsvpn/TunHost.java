/*
 * Connects the VPN service to a pair of connected loopback UDP channels: open() builds the pair
 * and hands one descriptor to the TunBuilder shadow, whose establish() gives it to the service as
 * its tun, and the tests talk to the other end through ask() and answer(). Calls go open, then a
 * start method, then ask and answer, then close. All state is static, so only one test at a time
 * may use it. ask builds raw IPv4/UDP DNS query packets, and answer parses replies at fixed
 * offsets into a map keyed by DNS id.
 */
package com.norribex.vantage.vantagemdm.dnsvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.vpn.VpnConnectionTransparentScreen;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the filtering VPN (dnsvpn/VpnImpl) under Robolectric, for the tests that run it.
 * VpnService.Builder.establish() has no shadow: TunBuilder hands VpnImpl one end of a connected pair of
 * local UDP sockets as its tun descriptor (one datagram = one IP packet, as a tun device gives them), and
 * the test writes and reads IP packets on the other end. The Builder's String overloads use Android's
 * InetAddress.parseNumericAddress, which a desktop JVM lacks; they go to the InetAddress overloads.
 * VpnImpl loads the native stand-in (target/native) into one class loader only: use these tests with
 * one Robolectric configuration per JVM.
 */
public final class TunHost {

	/** Use with @Config(shadows = TunHost.TunBuilder.class). */
	@Implements(VpnService.Builder.class)
	public static class TunBuilder {
		/**
		 * Set by open() before the VPN starts and read by establish().
		 */
		static volatile FileDescriptor tun;
		/**
		 * Set by establish() and polled by startRequestedVpn; volatile so the polling thread sees
		 * a write made on any thread.
		 */
		static volatile boolean established;

		@RealObject
		VpnService.Builder real;

		@Implementation
		protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
			return real.addAddress(InetAddress.getByName(address), prefixLength);
		}

		@Implementation
		protected VpnService.Builder addRoute(String address, int prefixLength) throws Exception {
			return real.addRoute(InetAddress.getByName(address), prefixLength);
		}

		@Implementation
		protected VpnService.Builder addDnsServer(String address) throws Exception {
			return real.addDnsServer(InetAddress.getByName(address));
		}

		@Implementation
		protected ParcelFileDescriptor establish() {
			established = true;
			// Wraps the raw descriptor in a ParcelFileDescriptor through its FileDescriptor
			// constructor, called by reflection.
			return ReflectionHelpers.callConstructor(ParcelFileDescriptor.class,
					ReflectionHelpers.ClassParameter.from(FileDescriptor.class, tun));
		}
	}

	/**
	 * device is the service's end of the pair and stays blocking; test is the test's end.
	 */
	private static DatagramChannel device;
	private static DatagramChannel test;
	private static ServiceController<VpnImpl> vpn;
	/**
	 * Replies read so far, keyed by DNS id, so a reply read while waiting for another id is kept
	 * for its own caller.
	 */
	private static final Map<Integer, String> answers = new HashMap<>();
	/**
	 * ask pre-increments, so the first id is 0x4001; ids are written into the packet as a 16-bit
	 * short.
	 */
	private static int lastId = 0x4000;

	private TunHost() {
	}

	/** A fresh tun for the next VPN start. */
	public static void open() throws Exception {
		// Both channels bind to free loopback ports and then connect to each other, so each
		// exchanges datagrams only with its peer.
		device = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		test = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		device.connect(test.getLocalAddress());
		test.connect(device.getLocalAddress());
		// Non-blocking so answer() can poll: a read with nothing waiting returns 0 instead of
		// stalling the test.
		test.configureBlocking(false);
		TunBuilder.tun = descriptorOf(device);
		TunBuilder.established = false;
		answers.clear();
	}

	/** Starts the VpnImpl the app asked for (its next started service) as Android would; true once its tunnel is up. */
	public static boolean startRequestedVpn() throws Exception {
		vpn = AppHost.startService(VpnImpl.class);
		// Returns false at once when no service was requested; otherwise waits up to 5 s for
		// establish().
		return vpn != null && AppHost.await(() -> TunBuilder.established, 5000);
	}

	/**
	 * Starts the VPN as MpcUtil.startVpnIfNeeded has the transparent VPN screen start it, on a device where
	 * the user consented before (VpnService.prepare gives no consent intent); true once its tunnel is up.
	 */
	public static boolean startVpnWithConsentGiven() throws Exception {
		ShadowVpnService.setPrepareResult(null);
		Activity screen = AppHost.start(new Intent(AppHost.app(), VpnConnectionTransparentScreen.class)
				.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_start").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// The && starts the service only when the screen has already finished.
		return screen.isFinishing() && startRequestedVpn();
	}

	/** Sends a DNS A query for the domain through the tunnel; returns its id. */
	public static int ask(String domain) throws Exception {
		int id = ++lastId;
		test.write(ByteBuffer.wrap(query(domain, id)));
		return id;
	}

	/**
	 * The address answered to the query with this id, "" for an answer without one, null when none came in
	 * time. A desktop FileInputStream throws on a non-blocking descriptor where Android's returns 0, so this
	 * tun blocks: while waiting, the host keeps VpnImpl's loop turning (as other traffic on the device
	 * would) with a packet the engine ignores, so queued answers go out.
	 */
	public static String answer(int id, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		ByteBuffer packet = ByteBuffer.allocate(4096);
		while (!answers.containsKey(id) && System.currentTimeMillis() < end) {
			packet.clear();
			// At least 40 bytes covers IPv4 (20), UDP (8) and the DNS header (12); shorter reads,
			// including 0 when nothing is waiting, count as no reply.
			if (test.read(packet) >= 40) {
				int qEnd = 28 + 12;
				// Walks the question's labels from offset 40: each length byte skips itself plus
				// that many bytes, up to the zero terminator. For news.example: 40 + 5 + 8 = 53,
				// where the zero byte is.
				while (packet.get(qEnd) != 0) {
					qEnd += packet.get(qEnd) + 1;
				}
				// Skips the zero byte with QTYPE and QCLASS (5), then the answer's fixed part
				// taken as a 2-byte name pointer, type, class, TTL and length (12): for
				// news.example 53 + 5 + 12 = 70, the first address byte.
				int rdata = qEnd + 5 + 12;
				// The id is read unsigned from the DNS header; an answer count of zero at offset
				// 28 + 6 gives the empty string, otherwise the four address bytes are joined as a
				// dotted quad.
				answers.put(packet.getShort(28) & 0xffff, packet.getShort(28 + 6) == 0 ? "" : (packet.get(rdata) & 0xff) + "."
						+ (packet.get(rdata + 1) & 0xff) + "." + (packet.get(rdata + 2) & 0xff) + "." + (packet.get(rdata + 3) & 0xff));
			} else {
				// No reply yet: a one-byte packet wakes the service's loop, then the main looper
				// runs and the test waits 50 ms before reading again.
				test.write(ByteBuffer.wrap(new byte[1]));
				AppHost.idle(0);
				Thread.sleep(50);
			}
		}
		// null if this id never arrived before the deadline.
		return answers.get(id);
	}

	/** Stops the VPN as the system would, wakes its packet loop so it ends, and closes the tun. */
	public static void close() throws Exception {
		if (vpn != null) {
			// After destroy the service's loop may still be blocked reading its tun; the one-byte
			// write wakes it, and the 200 ms pause lets it end before the descriptor is closed.
			vpn.destroy();
			vpn = null;
			test.write(ByteBuffer.wrap(new byte[1]));
			Thread.sleep(200);
		}
		if (device != null) {
			// Closing device closes the descriptor the service was given.
			device.close();
			test.close();
			device = null;
		}
	}

	/**
	 * The filtering rule PERMANENT in blacklist mode, set on the stand-in server for the managed device
	 * (ManagedDevice.start) and fetched by the app: the server's "filteringRules" command.
	 */
	public static void sendBlacklistRule(String[] blocked, String[] exceptions) throws Exception {
		// For blocked {a.example} and no exceptions this builds [{ruleName: PERMANENT, blacklist:
		// {urls: [a.example], exceptions: [], categories: []}}].
		JSONObject blacklist = new JSONObject().put("urls", new JSONArray(blocked)).put("exceptions", new JSONArray(exceptions))
				.put("categories", new JSONArray());
		JSONArray rules = new JSONArray().put(new JSONObject().put("ruleName", "PERMANENT").put("blacklist", blacklist));
		// The result of the server call is handed to ManagedDevice.fetch, so the app loads the
		// rule before a test starts the VPN.
		ManagedDevice.fetch(ManagedDevice.server.setFilteringRules(ManagedDevice.mappingId, rules));
	}

	private static FileDescriptor descriptorOf(DatagramChannel channel) throws Exception {
		// The channel keeps its descriptor in a private field of a JDK class that is not opened to tests;
		// sun.misc.Unsafe (module jdk.unsupported) reads it.
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		// objectFieldOffset locates the private fd field of the channel's runtime class, and
		// getObject reads it from this channel.
		Object offset = unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, channel.getClass().getDeclaredField("fd"));
		return (FileDescriptor) unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, channel, offset);
	}

	/** An IPv4/UDP packet from 10.0.0.2:40000 to the tunnel's DNS address (any address: the tun carries only DNS) port 53. */
	private static byte[] query(String name, int id) {
		ByteBuffer dns = ByteBuffer.allocate(512);
		// DNS header: the id, flags 0x0100 (recursion desired), one question and no other records.
		dns.putShort((short) id).putShort((short) 0x0100).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
		for (String label : name.split("\\.")) {
			dns.put((byte) label.length()).put(label.getBytes());
		}
		// A zero length byte ends the name; type 1 (A) and class 1 (IN) follow.
		dns.put((byte) 0).putShort((short) 1).putShort((short) 1);
		int dnsLength = dns.position();
		ByteBuffer packet = ByteBuffer.allocate(28 + dnsLength);
		// 0x45 is IPv4 with a 20-byte header; the int after the length zeroes the identification
		// and fragment fields; TTL is 64 and protocol 17 is UDP; both checksums stay 0. For a.b
		// the DNS part is 12 + 2 + 2 + 1 + 4 = 21 bytes, so the packet is 49.
		packet.put((byte) 0x45).put((byte) 0).putShort((short) (28 + dnsLength)).putInt(0)
				.put((byte) 64).put((byte) 17).putShort((short) 0)
				.put(new byte[]{10, 0, 0, 2}).put(new byte[]{10, 0, 0, 1})
				.putShort((short) 40000).putShort((short) 53).putShort((short) (8 + dnsLength)).putShort((short) 0)
				.put(dns.array(), 0, dnsLength);
		return packet.array();
	}
}
