// Stand-in for the Backendless server, which can't be had here: keeps the `setting` table in memory and
// answers the PersistenceService calls that the Backendless SDK sends to {url}/v1/binary, read and
// written with the weborb classes inside the SDK's jar.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weborb.message.Body;
import weborb.message.Header;
import weborb.message.Message;
import weborb.reader.AnonymousObject;
import weborb.reader.MessageDataReader;
import weborb.reader.NamedObject;
import weborb.types.IAdaptingType;
import weborb.types.TypedObject;
import weborb.util.io.Serializer;
import weborb.v3types.AckMessage;
import weborb.v3types.ErrMessage;
import weborb.v3types.ReqMessage;
import weborb.v3types.V3Message;

public class BackendlessServer {
    private static final String TABLE = "setting";
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*('[^']*'|[\\w.-]+)\\s*");
    private final File seedFile;
    /**
     * Rows live only in memory, and seed() discards every write; Backendless keeps data
     * persistently.
     */
    private final List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
    private final HttpServer server;

    /** Starts on 127.0.0.1 and a free port, with the table seeded from the properties file. */
    public BackendlessServer(File seedFile) throws IOException {
        this.seedFile = seedFile;
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Empties the table and inserts the row of the data file again. */
    public synchronized void seed() throws IOException {
        Properties row = new Properties();
        try (Reader in = new FileReader(seedFile)) {
            row.load(in);
        }
        HashMap<String, Object> values = new HashMap<String, Object>();
        for (String column : row.stringPropertyNames()) {
            values.put(column, Integer.valueOf(row.getProperty(column)));
        }
        rows.clear();
        insert(values);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        V3Message answer;
        ReqMessage request = null;
        try {
            Message message = new MessageDataReader().readMessage(exchange.getRequestBody());
            request = (ReqMessage) ((IAdaptingType) ((Object[]) message.getRequestBodyData())[0]).defaultAdapt();
            Object[] args = (Object[]) ((Object[]) request.body.body)[0];
            answer = new AckMessage(request.messageId, request.clientId, answer(request.operation, args), null);
        } catch (Exception e) {
            ErrMessage fault = new ErrMessage();
            fault.correlationId = request == null ? null : request.messageId;
            // Every failure gets fault code 1000 whatever its cause; Backendless uses a distinct
            // code for each kind of error.
            fault.faultCode = "1000";
            fault.faultString = String.valueOf(e.getMessage());
            fault.faultDetail = fault.faultString;
            answer = fault;
        }
        try {
            byte[] bytes = Serializer.toBytes(new Message(3, new Header[0], new Body[]{new Body("null", "null", -1, answer)}), 1);
            exchange.getResponseHeaders().add("Content-type", "application/x-amf");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** args: appId, version, table name, then the operation's own arguments. */
    private synchronized Object answer(String operation, Object[] args) {
        // Only the one `setting` table exists, and args[0] and args[1], the app id and version,
        // are never checked; Backendless serves every table of an app and rejects unknown app ids.
        if (!TABLE.equals(value(args[2]))) {
            throw new IllegalArgumentException("Table not found: " + value(args[2]));
        }
        if ("find".equals(operation)) {
            return find(fields(args[3]));
        } else if ("first".equals(operation)) {
            return typed(rows.get(0));
        } else if ("last".equals(operation)) {
            return typed(rows.get(rows.size() - 1));
        } else if ("findById".equals(operation)) {
            return typed(row((String) value(args[3])));
        } else if ("create".equals(operation) || "update".equals(operation) || "save".equals(operation)) {
            HashMap<String, Object> values = fields(args[3]);
            values.remove("___class");
            String id = (String) values.get("objectId");
            if ("create".equals(operation) || ("save".equals(operation) && id == null)) {
                return typed(insert(values));
            }
            HashMap<String, Object> row = row(id);
            values.remove("created");
            row.putAll(values);
            row.put("updated", new Date());
            return typed(row);
        } else if ("remove".equals(operation)) {
            rows.remove(row((String) fields(args[3]).get("objectId")));
            return System.currentTimeMillis();
        }
        throw new IllegalArgumentException("Unsupported operation: " + operation);
    }

    private HashMap<String, Object> insert(HashMap<String, Object> values) {
        values.put("objectId", UUID.randomUUID().toString().toUpperCase());
        values.put("created", new Date());
        values.put("updated", null);
        rows.add(values);
        return values;
    }

    private HashMap<String, Object> row(String objectId) {
        for (HashMap<String, Object> row : rows) {
            if (row.get("objectId").equals(objectId)) {
                return row;
            }
        }
        throw new IllegalArgumentException("Unable to find data object with id " + objectId);
    }

    /** A page of the rows that the where clause keeps, as a typed BackendlessCollection. */
    private TypedObject find(HashMap<String, Object> query) {
        String where = (String) query.get("whereClause");
        int offset = ((Number) query.get("offset")).intValue();
        int pageSize = ((Number) query.get("pageSize")).intValue();
        List<Object> found = new ArrayList<Object>();
        for (HashMap<String, Object> row : rows) {
            if (where == null || where.trim().isEmpty() || matches(row, where)) {
                found.add(typed(row));
            }
        }
        HashMap<String, Object> collection = new HashMap<String, Object>();
        collection.put("data", found.subList(Math.min(offset, found.size()), Math.min(offset + pageSize, found.size())).toArray());
        collection.put("totalObjects", found.size());
        collection.put("offset", offset);
        return new TypedObject("com.backendless.services.persistence.BackendlessCollection", collection);
    }

    /** Understands only `column = value` terms joined by `and`; a value may be quoted. */
    private static boolean matches(Map<String, Object> row, String where) {
        for (String term : where.split("(?i)\\s+and\\s+")) {
            Matcher equality = TERM.matcher(term);
            if (!equality.matches()) {
                throw new IllegalArgumentException("Unsupported where clause: " + where);
            }
            if (!equality.group(2).replaceAll("^'(.*)'$", "$1").equals(String.valueOf(row.get(equality.group(1))))) {
                return false;
            }
        }
        return true;
    }

    private static TypedObject typed(HashMap<String, Object> row) {
        return new TypedObject(TABLE, new HashMap<String, Object>(row));
    }

    /** The fields of a typed object as sent by the SDK, adapted to plain Java values. */
    private static HashMap<String, Object> fields(Object namedObject) {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        Map<?, ?> properties = ((AnonymousObject) ((NamedObject) namedObject).getTypedObject()).getProperties();
        for (Map.Entry<?, ?> property : properties.entrySet()) {
            fields.put((String) property.getKey(), value(property.getValue()));
        }
        return fields;
    }

    private static Object value(Object sent) {
        Object value = sent instanceof IAdaptingType ? ((IAdaptingType) sent).defaultAdapt() : sent;
        return value instanceof Double && (Double) value == Math.rint((Double) value) ? Integer.valueOf(((Double) value).intValue()) : value;
    }
}
