package standin;

/*
 * Stand-in for the push provider's XMPP side: starts Prosody (Debian's prosody package) with the
 * configuration stubs/xmpp/prosody.cfg.lua, filled with this run's folder target/prosody (pidfile,
 * data, a self-signed certificate made here with openssl, log), on 127.0.0.1:5222; and its sending
 * side, a bot account (bot@localhost, registered in-band on first use) that logs in with smack and
 * sends a chat message to <client id>@localhost (StandInServer's /standin/push). The data folder is
 * emptied at each start: every run registers its accounts anew.
 */

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XmppServer {

	static final String DOMAIN = "localhost", BOT = "bot", BOT_PASSWORD = "standin-bot";
	private static final int PORT = 5222;
	private static Process prosody;
	private static XMPPConnection bot;

	/** Starts Prosody once per JVM; stops Debian's own prosody service first if it holds the port. */
	public static synchronized void start() {
		if (prosody != null) {
			return;
		}
		if (answers() && new File("/run/prosody/prosody.pid").exists()) {
			System.out.println("[xmpp] port " + PORT + " held by Debian's prosody service: prosodyctl stop");
			run(new File("."), "prosodyctl", "stop");
			waitFor(false);
		}
		if (answers()) {
			throw new IllegalStateException("[xmpp] port " + PORT + " on 127.0.0.1 is in use: stop what holds it (e.g. 'service prosody stop') and run again");
		}
		File dir = new File("target/prosody").getAbsoluteFile();
		try {
			if (dir.exists()) {
				try (Stream<java.nio.file.Path> all = Files.walk(dir.toPath())) {
					all.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
				}
			}
			new File(dir, "data").mkdirs();
			String cfg = Files.readString(new File("stubs/xmpp/prosody.cfg.lua").toPath()).replace("@DIR@", dir.getPath());
			Files.writeString(new File(dir, "prosody.cfg.lua").toPath(), cfg);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=localhost",
				"-keyout", "localhost.key", "-out", "localhost.crt");
		try {
			prosody = new ProcessBuilder("prosody", "-F", "--config", dir + "/prosody.cfg.lua").directory(dir).redirectErrorStream(true)
					.redirectOutput(new File(dir, "prosody.out")).start();
		} catch (IOException e) {
			throw new IllegalStateException("[xmpp] cannot run prosody (apt-get install prosody openssl): " + e.getMessage());
		}
		Runtime.getRuntime().addShutdownHook(new Thread(XmppServer::stop));
		if (!waitFor(true)) {
			stop();
			throw new IllegalStateException("[xmpp] prosody did not open port " + PORT + ": see " + dir + "/prosody.log and prosody.out");
		}
		System.out.println("[xmpp] prosody listening on 127.0.0.1:" + PORT + " (" + dir + ")");
	}

	public static synchronized void stop() {
		if (bot != null) {
			bot.disconnect();
			bot = null;
		}
		if (prosody != null) {
			prosody.destroy();
			try {
				if (!prosody.waitFor(10, TimeUnit.SECONDS)) {
					prosody.destroyForcibly();
				}
			} catch (InterruptedException e) {
				prosody.destroyForcibly();
			}
			prosody = null;
			System.out.println("[xmpp] prosody stopped");
		}
	}

	/** The bot sends a chat message to <clientId>@localhost (logging in, and registering, on first use). */
	static synchronized String push(String clientId, String text) throws XMPPException {
		if (bot == null || !bot.isAuthenticated()) {
			ConnectionConfiguration config = new ConnectionConfiguration(DOMAIN, PORT, DOMAIN);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			config.setSASLAuthenticationEnabled(false);
			config.setReconnectionAllowed(false);
			XMPPConnection c = new XMPPConnection(config);
			c.connect();
			try {
				new AccountManager(c).createAccount(BOT, BOT_PASSWORD);
			} catch (XMPPException e) {
				// conflict: registered earlier in this run
			}
			c.login(BOT, BOT_PASSWORD, "standin");
			bot = c;
		}
		String to = clientId + "@" + DOMAIN;
		bot.getChatManager().createChat(to, null).sendMessage(text);
		return to;
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean waitFor(boolean open) {
		for (int i = 0; i < 100; i++) {
			if (answers() == open) {
				return true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	static void run(File dir, String... command) {
		try {
			Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				System.out.println("[xmpp] " + String.join(" ", command) + " failed: " + out);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("[xmpp] cannot run " + command[0] + " (apt-get install prosody openssl): " + e.getMessage());
		}
	}
}
