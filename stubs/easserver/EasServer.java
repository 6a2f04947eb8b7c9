// Stand-in for an Exchange ActiveSync server (served by no registry, and none can be had here): a small HTTP server
// on loopback that keeps its users, folders and messages in memory; the class comment tells what it answers.
package easserver;

import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.Address;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stand-in for an Exchange ActiveSync server, which can't be had here: a small HTTP server on
 * loopback that keeps its users' folders and messages in memory and answers the commands the
 * program sends (OPTIONS, FolderSync, Sync, SendMail, Ping, MoveItems, MeetingResponse), in WBXML written and read
 * with the program's own adapter.Serializer and adapter.Parser (tags as code page times 64 plus
 * token). Messages travel as MIME (the Sync body type 4). A Sync's Change commands set a message's
 * read and flag, its Delete commands remove it (or move it to Deleted Items, unless the request's
 * DeletesAsMoves is 0); MoveItems moves it and answers its new id. A MeetingResponse keeps the user's answer on the
 * meeting request and takes it out of its folder into Deleted Items. A sent message goes into the sender's Sent Items
 * and the inbox of each recipient who is a user here; a message delivered to an inbox (deliver,
 * or a POST to /deliver?to=LOGIN by hand) ends the waiting Ping of that folder (a user's newer
 * Ping ends the older one, as its client gave that up). Provisioning,
 * ItemOperations and the other commands are not asked for by the program and not answered.
 */
public class EasServer {

    public static final String PROTOCOL_VERSIONS = "12.1,14.0,14.1";
    private static final String COMMANDS = "Sync,SendMail,FolderSync,Ping,MoveItems,MeetingResponse";

    // FolderHierarchy (code page 7)
    private static final int FOLDER_DISPLAY_NAME = 455;
    private static final int FOLDER_SERVER_ID = 456;
    private static final int FOLDER_PARENT_ID = 457;
    private static final int FOLDER_TYPE = 458;
    private static final int FOLDER_STATUS = 460;
    private static final int FOLDER_CHANGES = 462;
    private static final int FOLDER_ADD = 463;
    private static final int FOLDER_SYNC_KEY = 466;
    private static final int FOLDER_FOLDER_SYNC = 470;
    private static final int FOLDER_COUNT = 471;
    // AirSync (code page 0)
    private static final int SYNC_SYNC = 5;
    private static final int SYNC_ADD = 7;
    private static final int SYNC_CHANGE = 8;
    private static final int SYNC_DELETE = 9;
    private static final int SYNC_KEY = 11;
    private static final int SYNC_SERVER_ID = 13;
    private static final int SYNC_STATUS = 14;
    private static final int SYNC_COLLECTION = 15;
    private static final int SYNC_CLASS = 16;
    private static final int SYNC_DELETES_AS_MOVES = 30;
    private static final int SYNC_COLLECTION_ID = 18;
    private static final int SYNC_MORE_AVAILABLE = 20;
    private static final int SYNC_WINDOW_SIZE = 21;
    private static final int SYNC_COMMANDS = 22;
    private static final int SYNC_COLLECTIONS = 28;
    private static final int SYNC_APPLICATION_DATA = 29;
    // Email (code page 2)
    private static final int EMAIL_READ = 149;
    private static final int EMAIL_FLAG = 186;
    private static final int EMAIL_FLAG_STATUS = 187;
    // AirSyncBase (code page 17)
    private static final int BASE_TYPE = 1094;
    private static final int BASE_BODY = 1098;
    private static final int BASE_DATA = 1099;
    // Move (code page 5)
    private static final int MOVE_ITEMS = 325;
    private static final int MOVE_MOVE = 326;
    private static final int MOVE_SRC_MSG_ID = 327;
    private static final int MOVE_SRC_FLD_ID = 328;
    private static final int MOVE_DST_FLD_ID = 329;
    private static final int MOVE_RESPONSE = 330;
    private static final int MOVE_STATUS = 331;
    private static final int MOVE_DST_MSG_ID = 332;
    // MeetingResponse (code page 8)
    private static final int MEETING_CALENDAR_ID = 517;
    private static final int MEETING_COLLECTION_ID = 518;
    private static final int MEETING_RESPONSE = 519;
    private static final int MEETING_REQUEST_ID = 520;
    private static final int MEETING_REQUEST = 521;
    private static final int MEETING_RESULT = 522;
    private static final int MEETING_STATUS = 523;
    private static final int MEETING_USER_RESPONSE = 524;
    // Ping (code page 13)
    private static final int PING_PING = 837;
    private static final int PING_STATUS = 839;
    private static final int PING_HEARTBEAT_INTERVAL = 840;
    private static final int PING_FOLDERS = 841;
    private static final int PING_FOLDER = 842;
    private static final int PING_ID = 843;
    // ComposeMail (code page 21)
    private static final int COMPOSE_SEND_MAIL = 1349;
    private static final int COMPOSE_MIME = 1360;

    private static final int FOLDER_TYPE_INBOX = 2;
    private static final int FOLDER_TYPE_DELETED = 4;
    private static final int FOLDER_TYPE_SENT = 5;
    private static final int FOLDER_TYPE_USER_MAIL = 12;

    /** A message of a folder. */
    private static final class Item {
        final String id;
        final byte[] mime;
        boolean read;
        boolean flagged;
        /** The user's answer to a meeting request: 1 accepted, 2 tentative, 3 declined; 0 none. */
        int response;

        Item(String id, byte[] mime, boolean read) {
            this.id = id;
            this.mime = mime;
            this.read = read;
        }
    }

    /** A folder, with the items that each sync key it gave out stands for. */
    private static final class Folder {
        final String id;
        final String name;
        final int type;
        final LinkedHashMap<String, Item> items = new LinkedHashMap<>();
        final Map<String, Set<String>> states = new HashMap<>();
        int lastKey;
        /** The items when a Ping last reported the folder changed. */
        Set<String> pinged = new HashSet<>();

        Folder(String id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        /**
         * Whether the folder holds what the client's newest sync key does not, and did not yet
         * when a Ping last reported it.
         */
        boolean changedSinceLastSync() {
            Set<String> known = states.get(Integer.toString(lastKey));
            return known != null && !known.equals(items.keySet())
                    && !pinged.equals(items.keySet());
        }
    }

    private static final class User {
        final String password;
        /** The number of Pings the user sent: a new one ends the one that waits (its client gave it up). */
        int pings;
        final LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();

        User(String password) {
            this.password = password;
        }
    }

    private final HttpServer mHttp;
    private final Map<String, User> mUsers = new HashMap<>();
    private int mNextId = 1;
    private boolean mStopped;

    /** A server on loopback; port 0 takes a free one. */
    public EasServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A Ping waits for changes: each request gets a thread of its own
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.createContext("/Microsoft-Server-ActiveSync", this::handle);
        mHttp.createContext("/deliver", this::handleDeliver);
    }

    public void start() {
        mHttp.start();
    }

    public void stop() {
        synchronized (this) {
            mStopped = true;
            notifyAll();
        }
        mHttp.stop(0);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** A user (the login the program sends) with Inbox, Drafts, Deleted Items and Sent Items. */
    public synchronized void addUser(String login, String password) {
        User user = new User(password);
        mUsers.put(login.toLowerCase(), user);
        addFolder(user, "Inbox", FOLDER_TYPE_INBOX);
        addFolder(user, "Drafts", 3);
        addFolder(user, "Deleted Items", FOLDER_TYPE_DELETED);
        addFolder(user, "Sent Items", FOLDER_TYPE_SENT);
    }

    /** A mail folder of the user's own. */
    public synchronized void addFolder(String login, String name) {
        addFolder(mUsers.get(login.toLowerCase()), name, FOLDER_TYPE_USER_MAIL);
    }

    private void addFolder(User user, String name, int type) {
        String id = Integer.toString(mNextId++);
        user.folders.put(id, new Folder(id, name, type));
    }

    /** Puts a message (MIME) into the user's inbox, or the folder of that name. */
    public synchronized void deliver(String login, String folderName, byte[] mime) {
        User user = mUsers.get(login.toLowerCase());
        for (Folder folder : user.folders.values()) {
            if (folderName == null ? folder.type == FOLDER_TYPE_INBOX : folder.name.equals(folderName)) {
                String id = folder.id + ":" + mNextId++;
                folder.items.put(id, new Item(id, mime, false));
                notifyAll();
                return;
            }
        }
        throw new IllegalArgumentException("no folder " + folderName + " of " + login);
    }

    /** The number of Pings the user sent so far. */
    public synchronized int pings(String login) {
        return mUsers.get(login.toLowerCase()).pings;
    }

    /** The messages (MIME) of the user's folder of that name. */
    public synchronized List<byte[]> messages(String login, String folderName) {
        return messages(login, folderName, item -> true);
    }

    /** The read messages (MIME) of the user's folder of that name. */
    public synchronized List<byte[]> readMessages(String login, String folderName) {
        return messages(login, folderName, item -> item.read);
    }

    /** The flagged messages (MIME) of the user's folder of that name. */
    public synchronized List<byte[]> flaggedMessages(String login, String folderName) {
        return messages(login, folderName, item -> item.flagged);
    }

    private List<byte[]> messages(String login, String folderName, Predicate<Item> filter) {
        List<byte[]> messages = new ArrayList<>();
        for (Folder folder : mUsers.get(login.toLowerCase()).folders.values()) {
            if (folder.name.equals(folderName)) {
                for (Item item : folder.items.values()) {
                    if (filter.test(item)) {
                        messages.add(item.mime);
                    }
                }
            }
        }
        return messages;
    }

    /** The messages (MIME) of the user's folder of that name that were answered so (a MeetingResponse's 1, 2, 3). */
    public synchronized List<byte[]> answeredMessages(String login, String folderName, int response) {
        return messages(login, folderName, item -> item.response == response);
    }

    /** Loads the messages of a directory of LOGIN/FOLDER/*.eml (FOLDER INBOX is the inbox). */
    public synchronized void preload(File directory) throws IOException {
        File[] logins = directory.listFiles(File::isDirectory);
        for (File login : logins == null ? new File[0] : logins) {
            User user = mUsers.get(login.getName().toLowerCase());
            File[] folders = user == null ? null : login.listFiles(File::isDirectory);
            for (File folder : folders == null ? new File[0] : folders) {
                String name = "INBOX".equalsIgnoreCase(folder.getName()) ? null : folder.getName();
                if (name != null && messages(login.getName(), name).isEmpty()
                        && user.folders.values().stream().noneMatch(f -> f.name.equals(name))) {
                    addFolder(login.getName(), name);
                }
                File[] files = folder.listFiles((dir, file) -> file.endsWith(".eml"));
                Arrays.sort(files == null ? new File[0] : files);
                for (File file : files == null ? new File[0] : files) {
                    deliver(login.getName(), name, Files.readAllBytes(file.toPath()));
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            User user = authenticate(exchange);
            if (user == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"eas\"");
                send(exchange, 401, null);
            } else if ("OPTIONS".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("MS-ASProtocolVersions", PROTOCOL_VERSIONS);
                exchange.getResponseHeaders().add("MS-ASProtocolCommands", COMMANDS);
                send(exchange, 200, null);
            } else {
                String command = query(exchange, "Cmd");
                InputStream body = exchange.getRequestBody();
                byte[] answer;
                if ("FolderSync".equals(command)) {
                    answer = folderSync(user, body);
                } else if ("Sync".equals(command)) {
                    answer = sync(user, body);
                } else if ("Ping".equals(command)) {
                    answer = ping(user, body);
                } else if ("SendMail".equals(command)) {
                    answer = sendMail(user, body);
                } else if ("MoveItems".equals(command)) {
                    answer = moveItems(user, body);
                } else if ("MeetingResponse".equals(command)) {
                    answer = meetingResponse(user, body);
                } else {
                    send(exchange, 501, null);
                    return;
                }
                send(exchange, 200, answer);
            }
        } catch (Exception e) {
            send(exchange, 500, null);
        }
    }

    private void handleDeliver(HttpExchange exchange) throws IOException {
        String login = query(exchange, "to");
        synchronized (this) {
            if (login == null || !mUsers.containsKey(login.toLowerCase())) {
                send(exchange, 404, null);
                return;
            }
            deliver(login, null, exchange.getRequestBody().readAllBytes());
        }
        send(exchange, 200, null);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body != null) {
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.ms-sync.wbxml");
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The user of the request's Basic login, or null. */
    private synchronized User authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String login = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                StandardCharsets.UTF_8);
        int colon = login.indexOf(':');
        User user = colon < 0 ? null : mUsers.get(login.substring(0, colon).toLowerCase());
        return user != null && user.password.equals(login.substring(colon + 1)) ? user : null;
    }

    /** A request's tags: the values of those that hold text, in order, by tag. */
    private static final class Request extends Parser {
        final List<int[]> starts = new ArrayList<>();
        final List<String> values = new ArrayList<>();
        final Set<Integer> valueTags;

        Request(InputStream in, Integer... valueTags) throws IOException {
            super(in);
            this.valueTags = new HashSet<>(Arrays.asList(valueTags));
            parse();
        }

        @Override
        public boolean parse() throws IOException {
            while (nextTag(0) != END_DOCUMENT) {
                starts.add(new int[] {tag});
                values.add(valueTags.contains(tag) ? new String(getValueBytesForMime(),
                        StandardCharsets.ISO_8859_1) : null);
            }
            return true;
        }

        String first(int tag) {
            for (int i = 0; i < starts.size(); i++) {
                if (starts.get(i)[0] == tag) {
                    return values.get(i);
                }
            }
            return null;
        }
    }

    private synchronized byte[] folderSync(User user, InputStream body) throws IOException {
        Request request = new Request(body, FOLDER_SYNC_KEY);
        String key = request.first(FOLDER_SYNC_KEY);
        Serializer s = new Serializer();
        s.start(FOLDER_FOLDER_SYNC).data(FOLDER_STATUS, "1").data(FOLDER_SYNC_KEY, "1");
        if ("0".equals(key)) {
            // The folders are sent once; this stand-in's folder list does not change later
            s.start(FOLDER_CHANGES).data(FOLDER_COUNT, Integer.toString(user.folders.size()));
            for (Folder folder : user.folders.values()) {
                s.start(FOLDER_ADD).data(FOLDER_SERVER_ID, folder.id).data(FOLDER_PARENT_ID, "0")
                        .data(FOLDER_DISPLAY_NAME, folder.name)
                        .data(FOLDER_TYPE, Integer.toString(folder.type)).end();
            }
            s.end();
        }
        s.end().done();
        return s.toByteArray();
    }

    private synchronized byte[] sync(User user, InputStream body) throws IOException {
        Request request = new Request(body, SYNC_KEY, SYNC_COLLECTION_ID, SYNC_WINDOW_SIZE,
                SYNC_SERVER_ID, EMAIL_READ, EMAIL_FLAG_STATUS, SYNC_DELETES_AS_MOVES);
        String key = request.first(SYNC_KEY);
        Folder folder = user.folders.get(request.first(SYNC_COLLECTION_ID));
        Serializer s = new Serializer();
        s.start(SYNC_SYNC).start(SYNC_COLLECTIONS).start(SYNC_COLLECTION)
                .data(SYNC_CLASS, "Email");
        Set<String> known = folder == null ? null
                : "0".equals(key) ? new HashSet<>() : folder.states.get(key);
        if (known == null) {
            s.data(SYNC_KEY, "0").data(SYNC_COLLECTION_ID, String.valueOf(request.first(
                    SYNC_COLLECTION_ID))).data(SYNC_STATUS, folder == null ? "8" : "3");
            s.end().end().end().done();
            return s.toByteArray();
        }
        // The client's changes: read and flag (Status 2 sets it, an empty Flag clears it), and
        // deletes, which go to Deleted Items unless DeletesAsMoves is 0; they are not sent back.
        Set<String> now = new HashSet<>(known);
        boolean deletesAsMoves = !"0".equals(request.first(SYNC_DELETES_AS_MOVES));
        int command = 0;
        Item changed = null;
        for (int i = 0; i < request.starts.size(); i++) {
            int tag = request.starts.get(i)[0];
            String value = request.values.get(i);
            if (tag == SYNC_CHANGE || tag == SYNC_DELETE) {
                command = tag;
            } else if (tag == SYNC_SERVER_ID) {
                changed = folder.items.get(value);
                if (changed != null && command == SYNC_DELETE) {
                    folder.items.remove(changed.id);
                    now.remove(changed.id);
                    Folder trash = folderOfType(user, FOLDER_TYPE_DELETED);
                    if (deletesAsMoves && trash != null && trash != folder) {
                        moveTo(trash, changed);
                    }
                    changed = null;
                }
            } else if (tag == EMAIL_READ && changed != null) {
                changed.read = "1".equals(value);
            } else if (tag == EMAIL_FLAG && changed != null) {
                changed.flagged = i + 1 < request.starts.size()
                        && request.starts.get(i + 1)[0] == EMAIL_FLAG_STATUS
                        && "2".equals(request.values.get(i + 1));
            }
        }
        known = new HashSet<>(now);
        List<Item> added = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        String window = request.first(SYNC_WINDOW_SIZE);
        int windowSize = "0".equals(key) ? 0 : window == null ? 100 : Integer.parseInt(window);
        boolean more = false;
        for (Item item : folder.items.values()) {
            if (!known.contains(item.id)) {
                if (added.size() < windowSize) {
                    added.add(item);
                    now.add(item.id);
                } else {
                    more = !"0".equals(key);
                }
            }
        }
        for (String id : known) {
            if (!folder.items.containsKey(id)) {
                deleted.add(id);
                now.remove(id);
            }
        }
        String newKey = Integer.toString(++folder.lastKey);
        folder.states.put(newKey, now);
        s.data(SYNC_KEY, newKey).data(SYNC_COLLECTION_ID, folder.id).data(SYNC_STATUS, "1");
        if (more) {
            s.tag(SYNC_MORE_AVAILABLE);
        }
        if (!added.isEmpty() || !deleted.isEmpty()) {
            s.start(SYNC_COMMANDS);
            for (Item item : added) {
                s.start(SYNC_ADD).data(SYNC_SERVER_ID, item.id).start(SYNC_APPLICATION_DATA)
                        .data(EMAIL_READ, item.read ? "1" : "0")
                        .start(BASE_BODY).data(BASE_TYPE, "4")
                        .data(BASE_DATA, new String(item.mime, StandardCharsets.ISO_8859_1))
                        .end().end().end();
            }
            for (String id : deleted) {
                s.start(SYNC_DELETE).data(SYNC_SERVER_ID, id).end();
            }
            s.end();
        }
        s.end().end().end().done();
        return s.toByteArray();
    }

    private static Folder folderOfType(User user, int type) {
        for (Folder folder : user.folders.values()) {
            if (folder.type == type) {
                return folder;
            }
        }
        return null;
    }

    /** Puts the item into the folder under a new id of that folder: the new id. */
    private String moveTo(Folder folder, Item item) {
        Item moved = new Item(folder.id + ":" + mNextId++, item.mime, item.read);
        moved.flagged = item.flagged;
        moved.response = item.response;
        folder.items.put(moved.id, moved);
        return moved.id;
    }

    /**
     * Moves each message of a Move to its target folder: status 3 with the new id, 1 when the
     * message is not in the source folder, 2 when the target is no folder or the source itself.
     */
    private synchronized byte[] moveItems(User user, InputStream body) throws IOException {
        Request request = new Request(body, MOVE_SRC_MSG_ID, MOVE_SRC_FLD_ID, MOVE_DST_FLD_ID);
        Serializer s = new Serializer();
        s.start(MOVE_ITEMS);
        // Each Move's message, source and target ids
        List<String[]> moves = new ArrayList<>();
        for (int i = 0; i < request.starts.size(); i++) {
            int tag = request.starts.get(i)[0];
            if (tag == MOVE_MOVE) {
                moves.add(new String[3]);
            } else if (tag >= MOVE_SRC_MSG_ID && tag <= MOVE_DST_FLD_ID && !moves.isEmpty()) {
                moves.get(moves.size() - 1)[tag - MOVE_SRC_MSG_ID] = request.values.get(i);
            }
        }
        for (String[] move : moves) {
            String id = move[0];
            Folder source = user.folders.get(move[1]);
            Folder target = user.folders.get(move[2]);
            Item item = source == null ? null : source.items.get(id);
            s.start(MOVE_RESPONSE).data(MOVE_SRC_MSG_ID, String.valueOf(id));
            if (item == null) {
                s.data(MOVE_STATUS, "1");
            } else if (target == null || target == source) {
                s.data(MOVE_STATUS, "2");
            } else {
                source.items.remove(id);
                s.data(MOVE_STATUS, "3").data(MOVE_DST_MSG_ID, moveTo(target, item));
            }
            s.end();
        }
        s.end().done();
        notifyAll();
        return s.toByteArray();
    }

    /**
     * Answers each Request of a MeetingResponse: the meeting request keeps the user's answer and
     * leaves its folder for Deleted Items; status 1 with the calendar id of the meeting (none when
     * declined), 2 when the folder holds no such message.
     */
    private synchronized byte[] meetingResponse(User user, InputStream body) throws IOException {
        Request request = new Request(body, MEETING_USER_RESPONSE, MEETING_COLLECTION_ID,
                MEETING_REQUEST_ID);
        // Each Request's answer, folder and message ids
        List<String[]> answers = new ArrayList<>();
        for (int i = 0; i < request.starts.size(); i++) {
            int tag = request.starts.get(i)[0];
            if (tag == MEETING_REQUEST) {
                answers.add(new String[3]);
            } else if (!answers.isEmpty()) {
                String[] answer = answers.get(answers.size() - 1);
                if (tag == MEETING_USER_RESPONSE) {
                    answer[0] = request.values.get(i);
                } else if (tag == MEETING_COLLECTION_ID) {
                    answer[1] = request.values.get(i);
                } else if (tag == MEETING_REQUEST_ID) {
                    answer[2] = request.values.get(i);
                }
            }
        }
        Serializer s = new Serializer();
        s.start(MEETING_RESPONSE);
        for (String[] answer : answers) {
            Folder folder = user.folders.get(answer[1]);
            Item item = folder == null ? null : folder.items.get(answer[2]);
            s.start(MEETING_RESULT).data(MEETING_REQUEST_ID, String.valueOf(answer[2]));
            if (item == null) {
                s.data(MEETING_STATUS, "2");
            } else {
                item.response = Integer.parseInt(answer[0]);
                folder.items.remove(item.id);
                Folder trash = folderOfType(user, FOLDER_TYPE_DELETED);
                if (trash != null && trash != folder) {
                    moveTo(trash, item);
                }
                s.data(MEETING_STATUS, "1");
                if (item.response != 3) {
                    s.data(MEETING_CALENDAR_ID, Integer.toString(mNextId++));
                }
            }
            s.end();
        }
        s.end().done();
        notifyAll();
        return s.toByteArray();
    }

    private byte[] ping(User user, InputStream body) throws IOException, InterruptedException {
        Request request = new Request(body, PING_HEARTBEAT_INTERVAL, PING_ID);
        String heartbeat = request.first(PING_HEARTBEAT_INTERVAL);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < request.starts.size(); i++) {
            if (request.starts.get(i)[0] == PING_ID) {
                ids.add(request.values.get(i));
            }
        }
        long end = System.currentTimeMillis()
                + (heartbeat == null ? 480 : Long.parseLong(heartbeat)) * 1000L;
        List<String> changed = new ArrayList<>();
        synchronized (this) {
            int ping = ++user.pings;
            notifyAll();
            while (changed.isEmpty() && !mStopped && user.pings == ping
                    && System.currentTimeMillis() < end) {
                for (String id : ids) {
                    Folder folder = user.folders.get(id);
                    if (folder != null && folder.changedSinceLastSync()) {
                        changed.add(id);
                        folder.pinged = new HashSet<>(folder.items.keySet());
                    }
                }
                if (changed.isEmpty()) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        }
        Serializer s = new Serializer();
        s.start(PING_PING).data(PING_STATUS, changed.isEmpty() ? "1" : "2");
        if (!changed.isEmpty()) {
            s.start(PING_FOLDERS);
            for (String id : changed) {
                s.data(PING_FOLDER, id);
            }
            s.end();
        }
        s.end().done();
        return s.toByteArray();
    }

    /** Keeps the message in Sent Items and delivers it to the recipients who are users here. */
    private synchronized byte[] sendMail(User user, InputStream body) throws Exception {
        Request request = new Request(body, COMPOSE_MIME);
        byte[] mime = request.first(COMPOSE_MIME).getBytes(StandardCharsets.ISO_8859_1);
        for (Folder folder : user.folders.values()) {
            if (folder.type == FOLDER_TYPE_SENT) {
                String id = folder.id + ":" + mNextId++;
                folder.items.put(id, new Item(id, mime, true));
            }
        }
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(mime));
        Address[] recipients = message.getAllRecipients();
        for (Address address : recipients == null ? new Address[0] : recipients) {
            String login = ((InternetAddress) address).getAddress();
            if (login != null && mUsers.containsKey(login.toLowerCase())) {
                deliver(login, null, mime);
            }
        }
        notifyAll();
        return null;
    }

    /**
     * Starts the server by hand: --port N (0 or none: a free one), --user LOGIN:PASSWORD (more
     * than one may be given), --preload DIR (DIR/LOGIN/FOLDER/*.eml).
     */
    public static void main(String[] args) throws IOException {
        int port = 0;
        List<String[]> users = new ArrayList<>();
        File preload = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--user".equals(args[i])) {
                users.add(args[i + 1].split(":", 2));
            } else if ("--preload".equals(args[i])) {
                preload = new File(args[i + 1]);
            }
        }
        EasServer server = new EasServer(port);
        for (String[] user : users) {
            server.addUser(user[0], user[1]);
        }
        if (preload != null) {
            server.preload(preload);
        }
        server.start();
        System.out.println("ActiveSync stand-in on 127.0.0.1:" + server.getPort());
    }
}
