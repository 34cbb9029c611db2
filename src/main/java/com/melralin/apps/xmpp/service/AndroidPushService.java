/*
 * Runs a background Android service that holds an XMPP connection for receiving push messages.
 * When the network is up, onStartCommand sets up preferences and notification defaults, starts an
 * AppKeyTask thread, and arms an alarm that restarts the service every ten minutes. The helpers
 * connect, login, register and checkServerConfig share the connection field; login dereferences
 * it, so connect must have set it first. After authenticating, login fetches offline messages,
 * announces presence, opens a chat with a bot address and checks the server config. On failure the
 * helpers log, schedule a one-shot alarm five minutes ahead and stop the service; message bodies
 * leave through broadcastMessage.
 */
package com.melralin.apps.xmpp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONObject;

import com.melralin.apps.common.util.AppLog;
import com.melralin.apps.common.util.HttpFetcher;
import com.melralin.apps.xmpp.config.AppPrefs;

public class AndroidPushService extends Service
{
    public static final String START_MODE = "start_mode";
    public static final String LOG_TAG = "AndroidPushService";
    /**
     * Refreshed in onCreate and on every onStartCommand; broadcastMessage, login and register use
     * it for broadcasts, notifications and alarms.
     */
    Context context;
    Handler handler = new ServiceHandler(this);
    /**
     * Shared by connect, login, register and addContact; it is null until connect builds one, and
     * connect and register set it back to null after a failure.
     */
    org.jivesoftware.smack.XMPPConnection connection;
    /**
     * Registers Smack parsers keyed by element name and namespace, so matching incoming stanzas
     * become typed packets or extensions. connect calls this before building each new connection,
     * so the same pairs are registered again on every reconnect.
     */
    public void configure(ProviderManager manager){
        // Private Data Storage
        manager.addIQProvider("query","jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());
 
        // Time
        try {
            // Loaded by reflection; if the class is missing, only a warning is logged and
            // jabber:iq:time stays without a parser.
            manager.addIQProvider("query","jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
            } 
        catch (ClassNotFoundException e) {
            Log.w("TestClient", "Can't load class for org.jivesoftware.smackx.packet.Time");
            }
 
        // Roster Exchange
        manager.addExtensionProvider("x","jabber:x:roster", new RosterExchangeProvider());
 
        // Message Events
        manager.addExtensionProvider("x","jabber:x:event", new org.jivesoftware.smackx.provider.MessageEventProvider());
 
        // Chat State
        manager.addExtensionProvider("active","http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
        // Each chat-state element name is a separate registration key, so the same provider type
        // is added once per state.
        manager.addExtensionProvider("composing","http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
        manager.addExtensionProvider("paused","http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
        manager.addExtensionProvider("inactive","http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
        manager.addExtensionProvider("gone","http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
 
        // XHTML
        manager.addExtensionProvider("html","http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());    
 
        // Group Chat Invitations
        manager.addExtensionProvider("x","jabber:x:conference", new org.jivesoftware.smackx.GroupChatInvitation.Provider());
 
        // Service Discovery # Items   
        manager.addIQProvider("query","http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
 
        // Service Discovery # Info
        manager.addIQProvider("query","http://jabber.org/protocol/disco#info", new org.jivesoftware.smackx.provider.DiscoverInfoProvider());
 
        // Data Forms
        manager.addExtensionProvider("x","jabber:x:data", new org.jivesoftware.smackx.provider.DataFormProvider());       
 
        // MUC User
        manager.addExtensionProvider("x","http://jabber.org/protocol/muc#user", new MUCUserProvider());
 
        // MUC Admin    
        manager.addIQProvider("query","http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
 
        // MUC Owner    
        manager.addIQProvider("query","http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
 
        // Delayed Delivery
        manager.addExtensionProvider("x","jabber:x:delay", new org.jivesoftware.smackx.provider.DelayInformationProvider());
 
        // Version
        try{
            // Also loaded by reflection, but a missing class is ignored without any log entry.
            manager.addIQProvider("query","jabber:iq:version",Class.forName("org.jivesoftware.smackx.packet.Version"));
            } 
        catch (ClassNotFoundException e){
            }
 
        // VCard
        manager.addIQProvider("vCard","vcard-temp", new VCardProvider());
 
        // Offline Message Requests
        manager.addIQProvider("offline","http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
 
        // Offline Message Indicator
        manager.addExtensionProvider("offline","http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());  
 
        // Last Activity
        manager.addIQProvider("query","jabber:iq:last", new LastActivity.Provider());
 
        // User Search
        manager.addIQProvider("query","jabber:iq:search", new org.jivesoftware.smackx.search.UserSearch.Provider());
 
        // SharedGroupsInfo
        manager.addIQProvider("sharedgroup","http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());
 
        // JEP-33: Extended Stanza Addressing
        manager.addExtensionProvider("addresses","http://jabber.org/protocol/address", new MultipleAddressesProvider());
 
        //   FileTransfer
        manager.addIQProvider("si","http://jabber.org/protocol/si", new StreamInitiationProvider());
        // File-transfer support: SOCKS5 bytestreams, plus in-band bytestream open, close and data
        // stanzas.
        manager.addIQProvider("query","http://jabber.org/protocol/bytestreams", new org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider());
        manager.addIQProvider("open","http://jabber.org/protocol/ibb", new OpenIQProvider());
        manager.addIQProvider("close","http://jabber.org/protocol/ibb", new CloseIQProvider());
        manager.addExtensionProvider("data","http://jabber.org/protocol/ibb", new DataPacketProvider());
 
        // Privacy 
        manager.addIQProvider("query","jabber:iq:privacy", new PrivacyProvider());
         
        // AdHoc Command Data    
        manager.addIQProvider("command", "http://jabber.org/protocol/commands", new org.jivesoftware.smackx.provider.AdHocCommandDataProvider());
        // Each ad-hoc command error condition is its own element in the commands namespace, so
        // each needs its own provider.
        manager.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands",
                                     new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.MalformedActionError());
        manager.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands",
                                     new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadLocaleError());
        manager.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands",
                                     new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadPayloadError());
        manager.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands",
                                     new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadSessionIDError());
        manager.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands",
                                     new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.SessionExpiredError());
    }
    /**
     * Binding is not offered; returning null means components can only start and stop this
     * service.
     */
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    public void onCreate()
    {
        super.onCreate();
        this.context = getBaseContext();
        AppLog.info(LOG_TAG, "Android Push Service: v2.1.5");
    }
    /**
     * DisconnectTask runs on its own thread, so onDestroy returns without waiting for the network
     * teardown.
     */
    public void onDestroy()
    {
        
        (new Thread(new DisconnectTask(this))).start();
        AppLog.info(LOG_TAG, "onDestroy");
        super.onDestroy();
    }
    /**
     * Left empty; all start handling is in onStartCommand.
     */
    public void onStart(Intent intent, int startId)
    {
    }
    /**
     * Does nothing but log and stop when there is no network; otherwise it initializes state and
     * arms the repeating alarm. It returns START_STICKY on every path, including after stopSelf.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        try
        {
            context = getBaseContext();
            if (AppLog.isNetworkAvailable(this))
            {
                AppPrefs.init(this);
                // Only starts without the from_receive extra are counted, and a null intent from a
                // sticky restart counts too; alarm and connectivity restarts set that extra. For
                // example, a user start moves a launch count of 3 to 4.
                if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("from_receive"))
                	AppPrefs.put("pref_launch_num", AppPrefs.getLaunchNum() + 1);
                try
                {
                    // Gives synchronous XMPP requests 10 seconds to be answered.
                    SmackConfiguration.setPacketReplyTimeout(10000);
                    // When no title is stored, one is built from the app label; a label "Chat"
                    // yields "New message from Chat".
                    if (AppPrefs.getNotificationTitle() == null || "".equals(AppPrefs.getNotificationTitle()))
                    {
                        PackageManager pm = getPackageManager();
                        ApplicationInfo ai = getApplicationInfo();
                        AndroidPush.setNotificationTitle(context, new StringBuilder("New message from ").append(pm.getApplicationLabel(ai)).toString());
                    }
                    // The else belongs to the inner if: the app's own icon is used when it has
                    // one, and the system email icon otherwise.
                    if (AppPrefs.getNotificationIcon() == 0)
                    	if (getApplicationInfo().icon != 0)
                    		AppPrefs.setNotificationIcon(context.getApplicationInfo().icon);
                    	else
                    		AppPrefs.setNotificationIcon(android.R.drawable.sym_action_email);
                    
                    ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Saves the current network type name, or an empty string when nothing is
                    // active; ConnectionChangedReceiver compares against this value later.
                    AppPrefs.put("pref_old_connection_type", (connMgr != null && connMgr.getActiveNetworkInfo() != null) ? connMgr.getActiveNetworkInfo().getTypeName() : "");
                }
                catch (Exception e)
                {
                	// A failure in this setup is only logged; the AppKeyTask and the alarm below
                	// still go ahead.
                	AppLog.error(LOG_TAG, "init--" + e.getMessage());
                }
                (new Thread(new AppKeyTask(this,(byte) 0))).start();
                Context context = this.context;
                AppLog.info(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++");
                // 600000 ms is ten minutes, used both as the first delay and as the repeat period.
                int interval = 600000;
                Intent alarm = new Intent(context, AndroidPushService.class);
                alarm.putExtra("from_receive", true);
                // Request code 0 with this component gives the same PendingIntent that
                // scheduleAlarm builds, and AlarmManager replaces an alarm set with an equal
                // intent. So the two alarms replace each other instead of stacking.
                PendingIntent pending = PendingIntent.getService(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
                ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pending);
            }
            else
            {
                AppLog.info(LOG_TAG, "Android Push Service quit because no network connection");
                stopSelf();
            }
        }
        catch (Exception ex)
        {
            AppLog.info(LOG_TAG, "Android Push Service unexpected quit");
            stopSelf();
        }
        return START_STICKY;
    }
    /**
     * Reads a string from the application's manifest meta-data. It returns an empty string when
     * the package lookup fails or there is no meta-data bundle, and Bundle.getString gives null
     * when the key is absent.
     */
    public String getMetaData(Context context, String name)
    {
        String meta = "";
        try
        {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
        	AppLog.error(LOG_TAG, "Failed to load meta-data, NameNotFound: " + nnfe.getMessage());
        }
        catch (NullPointerException npe)
        {
        	AppLog.error(LOG_TAG, "Failed to load meta-data, NullPointer: " + npe.getMessage());
        }
        return meta;
    }
    /**
     * Tries the primary endpoint first and the backup only when the result is -10. That code is
     * set only when the fetcher returned one of its connectivity-failure texts; server status
     * codes go through unchanged.
     */
    final ConnectionConfig checkServerConfig()
    {
        ConnectionConfig cc = fetchServerConfig("https://api-primary.example/api/app/");
        if(cc.resultCode == -10)
        	cc = fetchServerConfig("https://api-backup.example/api/app/");
        return cc;
    }
    /**
     * Result codes set here: -5 when no app key is stored, -10 for the fetcher's two failure
     * texts, and otherwise the server's JSON status. An exception, such as malformed JSON, is
     * logged and returns the object with whatever fields were set up to that point.
     */
    private ConnectionConfig fetchServerConfig(String url)
    {
        ConnectionConfig connConfig = new ConnectionConfig(this);
        try
        {
            HttpFetcher hf = new HttpFetcher();
            String appKey = AppPrefs.getAppKey();
            if (appKey == null || "".equals(appKey))
            {
                connConfig.resultCode = -5;
                connConfig.message = "Do you assign the value of app_key in the AndroidManifest.xml? ";
            }
            else
            {
                String androidId = AppPrefs.getAndroidId();
                // Sends app_key, android_id, api_version and sdk_version as query parameters;
                // api_version comes out as "1.2.0128" after the concat.
                String jsonString = hf.fetch(new StringBuilder(String.valueOf(url)).append("?app_key=").append(appKey).append("&android_id=").append(androidId).append("&api_version=").append("1.2.".concat("0128")).append("&sdk_version=").append("2.1.5").toString());
                if ("Unable to retrieve information. Please try again later.".equals(jsonString) || "No data connection. Turn off Airplane mode or enable Wifi.".equals(jsonString))
                    connConfig.resultCode = -10;
                else
                {
                    JSONObject responseJSON = new JSONObject(jsonString);
                    // optInt gives 0 when status is missing, and login accepts 0 and 1 as success.
                    connConfig.resultCode = responseJSON.optInt("status");
                    connConfig.message = responseJSON.optString("msg");
                    connConfig.host = responseJSON.optString("host");
                    connConfig.port = responseJSON.optString("port");
                    connConfig.registerUrl = responseJSON.optString("register_url");
                    connConfig.username = responseJSON.optString("android_id");
                    connConfig.bot = responseJSON.optString("bot", "");
                }
            }
        }
        catch (Exception e)
        {
        	AppLog.error(LOG_TAG, "checkAppKeyValid--" + e.getMessage());
        }
        return connConfig;
    }
    /**
     * Returns the existing connection while it is connected. Otherwise it waits 3 seconds,
     * re-registers providers, accepts all roster subscriptions, and connects to port 5222 using
     * the host as the service name. On failure it disconnects, clears the field and returns null.
     */
    final XMPPConnection connect(String host)
    {
    	try
    	{
    	    if (connection != null && connection.isConnected())
    	    	return connection;
    	    else
    	    {
    	    	Thread.sleep(3000);
    	    	AppLog.info(LOG_TAG, "connecting...");
    	    	configure(ProviderManager.getInstance());
    	    	Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
 
    	    	SmackConfiguration.setPacketReplyTimeout(10000);
    	    	// TLS is mandatory for this connection, and no presence is sent at connect time.
    	    	ConnectionConfiguration connConfig = new ConnectionConfiguration(host, 5222, host);
    	    	connConfig.setReconnectionAllowed(true);
    	    	// Initial presence is held back because login sends it only after offline messages
    	    	// are fetched; with flexible offline retrieval, presence would make the server
    	    	// push stored messages on its own.
    	    	connConfig.setSendPresence(false);
    	    	connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
    	    	// With SASL off, Smack's login falls back to the older non-SASL jabber:iq:auth
    	    	// authentication.
    	    	connConfig.setSASLAuthenticationEnabled(false);
    	    	connConfig.setCompressionEnabled(false);

    	    	connection = new XMPPConnection(connConfig);
    	    	connection.connect();
    	    }
     	}
    	catch (Exception ex) 
    	{
    		AppLog.error(LOG_TAG, "Android push connection failed." + ex.getMessage());
    		if (connection != null) 
    		{
    			if (connection.isConnected())
    				connection.disconnect();
    			connection = null;
    		}
    	}
    	return connection;
    }
    /**
     * Runs at most twice. With attempt 0, a first XMPPException whose text holds DIGEST-MD5 or 401
     * registers the account, reconnects and loops; a second failure makes attempt 2, schedules the
     * five-minute alarm and stops. A first failure without those markers only logs.
     */
    static void login(AndroidPushService service, String host, String username, String password, int attempt)
    {
        // Loops only to retry once after re-registering on an authentication failure
        while (true)
        {
            try
            {
                // When already authenticated, setup is skipped and only the server-config check
                // below runs.
                if (!service.connection.isAuthenticated())
                {
                    service.connection.login(username, password);
                    if (service.connection.isAuthenticated())
                    {
                        AppLog.info(LOG_TAG, "connect successfully");
                        service.addContact();
                        // Constructing the manager attaches service discovery to this connection;
                        // the instance itself is not kept.
                        new ServiceDiscoveryManager(service.connection);
                        try
                        {
                            // Every offline body is broadcast. Senders are keyed by the part
                            // before the first slash, so "a@h/phone" becomes "a@h". deleteMessages
                            // runs only after the loop, so an exception partway leaves the
                            // messages on the server.
                            OfflineMessageManager offlineManager = new OfflineMessageManager(service.connection);
                            Iterator iterator = offlineManager.getMessages();
                            AppLog.info(LOG_TAG, "offline msg count: " + offlineManager.getMessageCount());
                            Map<String, ArrayList<Message>> messagesBySender = new HashMap<String, ArrayList<Message>>();
                            while (iterator.hasNext())
                            {
                                Message message = (Message) iterator.next();
                                AppLog.info(LOG_TAG, "offline msgs, Received message: " + message.getBody());
                                service.broadcastMessage(message.getBody());
                                String sender = message.getFrom().split("/")[0];
                                if (messagesBySender.containsKey(sender))
                                {
                                    messagesBySender.get(sender).add(message);
                                    continue;
                                }
                                ArrayList<Message> list = new ArrayList<Message>();
                                list.add(message);
                                messagesBySender.put(sender, list);
                            }
                            offlineManager.deleteMessages();
                        }
                        catch (Exception e)
                        {
                            AppLog.error(LOG_TAG, "receiveOfflineMsg--error: " + e.getMessage());
                        }
                        // Available presence goes out only after offline messages have been read
                        // and deleted.
                        Presence presence = new Presence(Presence.Type.available);
                        service.connection.sendPacket(presence);
                        ChatManager chatManager = service.connection.getChatManager();
                        // The chat listener is attached before createChat, so the chat opened next
                        // also reaches it.
                        chatManager.addChatListener(new ChatCreatedListener(service, (byte) 0));
                        // A non-empty bot address in the preferences replaces this default.
                        String bot = "bot@relay.example";
                        if (AppPrefs.getBot() != null && !"".equals(AppPrefs.getBot()))
                        {
                            bot = AppPrefs.getBot();
                        }
                        chatManager.createChat(bot, null);
                        // Collection runs unless pref_need_collect was stored as false.
                        if (AppPrefs.preferences.getBoolean("pref_need_collect", true))
                        {
                            AppLog.collect(service.context, "");
                        }
                    }
                }
                // Runs after every successful pass, even when login was skipped; any status other
                // than 0 or 1 logs the server message and stops the service.
                ConnectionConfig cc = service.checkServerConfig();
                if (cc.resultCode != 0 && cc.resultCode != 1)
                {
                    AppLog.error(LOG_TAG, cc.message);
                    service.stopSelf();
                }
            }
            catch (XMPPException e)
            {
                AppLog.error(LOG_TAG, "Failed to login to xmpp server. Caused by: " + e.getMessage());
                String message = e.getMessage();
                if (++attempt < 2)
                {
                    if (message != null && (message.contains("DIGEST-MD5") || message.contains("401")))
                    {
                        // register only sends the request and RegisterListener handles the reply.
                        // The connection is then cycled, and the loop logs in again after a
                        // 3-second pause.
                        service.register(host);
                        service.connection.disconnect();
                        try
                        {
                            service.connection.connect();
                        }
                        catch (XMPPException e2)
                        {
                            e2.printStackTrace();
                        }
                        try
                        {
                            Thread.sleep(3000);
                        }
                        catch (Exception e2)
                        {
                        }
                        continue;
                    }
                }
                else
                {
                    // 300000 ms is five minutes; this one-shot alarm replaces the repeating one
                    // because both use the same PendingIntent.
                    scheduleAlarm(service.context, System.currentTimeMillis() + 300000);
                    AppLog.error(LOG_TAG, "Android push login failed." + e.getMessage());
                    service.stopSelf();
                }
            }
            catch (Exception e)
            {
                scheduleAlarm(service.context, System.currentTimeMillis() + 300000);
                AppLog.error(LOG_TAG, "Android push login failed." + e.getMessage());
                service.stopSelf();
            }
            return;
        }
    }
    /**
     * Sets a single wake-up start of this service at the given wall-clock time. It carries
     * from_receive, so the start is not counted as a launch.
     */
    static void scheduleAlarm(Context context, long firetime)
    {
        Intent intentRegister = new Intent(context, AndroidPushService.class);
        intentRegister.putExtra("from_receive", true);
        PendingIntent appIntent = PendingIntent.getService(context, 0,
            intentRegister, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                        Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
            firetime,
            appIntent);
    } 
    /**
     * Sends an IQ set that registers the Android id as username with the password held in pwd. The
     * listener is added before sending and filtered by this packet's id, so the reply cannot
     * arrive before it is in place. Any exception clears the connection, schedules a retry five
     * minutes out and stops the service.
     */
    final void register(String host)
    {
        try
        {
            ConnectionConfig cc = new ConnectionConfig(this);
            String pwd = "YOUR_APP_KEY";
            String username = AppPrefs.getAndroidId();
            Registration reg = new Registration();
            AndFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()),
                new PacketTypeFilter(IQ.class));
            RegisterListener listener = new RegisterListener(this, cc, host, username);
            connection.addPacketListener(listener, filter);
            reg.setType(IQ.Type.SET);
            reg.setAttributes(new HashMap<String, String>());
            reg.getAttributes().put("username", username);
            reg.getAttributes().put("password", pwd);
            connection.sendPacket(reg);
        }
        catch (Exception ex)
        {
        	AppLog.error(LOG_TAG, "Android push register failed." + ex.getMessage());
            if (connection != null)
            {
                if (connection.isConnected())
                    connection.disconnect();
                connection = null;
            }
            scheduleAlarm(context, System.currentTimeMillis() + 300000);
            stopSelf();
        }
    }
    /**
     * Adds a roster listener, then a roster entry for the bot address in the group "push";
     * failures are only logged.
     */
    final void addContact()
    {
        try
        {
            Roster roster = connection.getRoster();
            roster.addRosterListener(new RosterPresenceListener(this));
            roster.createEntry("bot@relay.example", "", new String[]{"push"});
        }
        catch (XMPPException e)
        {
        	AppLog.error(LOG_TAG, "addAContact--" + e.getMessage());
        }
        catch (Exception e)
        {
        	AppLog.error(LOG_TAG, "addAContact--" + e.getMessage());
        }
    }
    /**
     * Sends an intent whose action is the package name, limited to this package by setPackage,
     * with the body under message_content. It also shows a notification unless pref_notify_show is
     * stored as false.
     */
    final void broadcastMessage(String msg)
    {
        Intent intent = new Intent(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("message_content", msg);
        sendBroadcast(intent);
        if (AppPrefs.preferences.getBoolean("pref_notify_show", true))
        {
            Bundle msgbundle = new Bundle();
            msgbundle.putString("message_content", msg);
            NotificationBar notifier = new NotificationBar();
            notifier.notifi(context, msgbundle);
        }
    }
}
